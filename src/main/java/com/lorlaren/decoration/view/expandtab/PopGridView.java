/*
 * A GridView that measures to the full height of all its rows. It can hand touches that land on no
 * item to a listener, which then decides whether the touch is consumed.
 */
package com.lorlaren.decoration.view.expandtab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class PopGridView extends GridView {

    public PopGridView(Context context, AttributeSet attrs, int defStyle, int defStyleRes){
        super(context,attrs,defStyle,defStyleRes);
    }

    public PopGridView(Context context, AttributeSet attrs, int defStyle){
        super(context,attrs,defStyle);
    }

    public PopGridView(Context context,android.util.AttributeSet attrs){
        super(context,attrs);
    }

    public PopGridView(Context context){
        super(context);
    }

    private OnTouchInvalidPositionListener mTouchInvalidPosListener;

    public static interface OnTouchInvalidPositionListener{
        /**
         * Receives the masked action, such as ACTION_DOWN or ACTION_UP, not the MotionEvent
         * itself.
         */
        boolean onTouchInvalidPosition(int motionEvent);
    }

    public void setOnTouchInvalidPositionListener(OnTouchInvalidPositionListener listener){
        mTouchInvalidPosListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Without a listener the grid handles touches like a plain GridView.
        if (mTouchInvalidPosListener == null){
            return super.onTouchEvent(ev);
        }

        if (!isEnabled()){
            // A disabled view that is clickable still consumes the touch
            // events, it just doesn't respond to them.
            return isClickable() || isLongClickable();
        }

        // pointToPosition returns INVALID_POSITION for points over no item, such as gaps between
        // cells or empty space below the last row.
        int motionPosition = pointToPosition((int) ev.getX(),(int) ev.getY());
        if (motionPosition == INVALID_POSITION){
            // touches outside any item are passed on, and the listener decides whether they are consumed
            super.onTouchEvent(ev);
            return mTouchInvalidPosListener.onTouchInvalidPosition(ev.getActionMasked());
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is shifted right by two because a measure spec keeps its mode in the top two
        // bits; AT_MOST with this large bound lets the grid take the height of all rows instead of
        // scrolling.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
