/*
 * Image view that, once given a nonzero ratio, sets its height from its measured width.
 */
package com.lorlaren.decoration.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.drawee.view.SimpleDraweeView;

public class DynamicHeightImageView extends SimpleDraweeView {

    private float whRatio = 0f;

    public DynamicHeightImageView(Context context) {
        super(context);
    }

    public DynamicHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRatio(float ratio) {
        whRatio = ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With ratio 0 the size from the parent is kept; with width 600 and ratio 0.75 the height
        // becomes 450, the cast dropping any fraction.
        if (whRatio != 0f) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int)(width * whRatio));
        }

    }
}
