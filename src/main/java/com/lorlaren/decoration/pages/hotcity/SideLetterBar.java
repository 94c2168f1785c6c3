/*
 * Draws a vertical strip of index labels, the locate and hot headers followed by A to Z, and
 * reports the label under the finger while it is pressed or dragged. Each touch maps its y
 * coordinate to one of 28 equal slots. Entering a new slot highlights that label, shows it in the
 * optional overlay TextView and calls the listener. Lifting or cancelling clears the highlight and
 * hides the overlay.
 */
package com.lorlaren.decoration.pages.hotcity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorlaren.decoration.R;

/**
 * 侧边栏
 */
public class SideLetterBar extends View {

    private OnLetterChangedListener onLetterChangedListener;
    private static final String[] letters = {
            "定位", "热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"
    };
    /**
     * Index of the highlighted label, or -1 when none is touched.
     */
    private int choose = -1;
    private Paint paint = new Paint();
    private TextView overlay;
    private boolean showBg = false;


    public SideLetterBar(Context context) {
        super(context);
    }

    public SideLetterBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideLetterBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOverlay(TextView textView) {
        this.overlay = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showBg) {
            canvas.drawColor(Color.TRANSPARENT);
        }

        int height = getHeight();// 获取对应高度
        int width = getWidth(); // 获取对应宽度
        // Integer division, so leftover pixels stay unused at the bottom of the bar.
        int singleHeight = height / letters.length;// 获取每一个字母的高度

        for (int i = 0; i < letters.length; i++) {
            // The paint is reset at the end of each pass, so size, color and anti-aliasing are set
            // again for every label.
            paint.setTextSize(getResources().getDimension(R.dimen.dimen_12));
            paint.setColor(Color.parseColor("#8c8c8c"));
            paint.setAntiAlias(true);
            if (i == choose) {
                paint.setColor(Color.parseColor("#5c5c5c"));
            }
            // Each label is centered horizontally, with its baseline at the bottom of its slot:
            // with 20 px slots, label 2 sits at y 60.
            float xPos = width / 2 - paint.measureText(letters[i]) / 2;
            float yPos = singleHeight * i + singleHeight;
            canvas.drawText(letters[i], xPos, yPos, paint);
            paint.reset();// 重置画笔
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        final float y = event.getY();
        final int oldChoose = choose;
        final OnLetterChangedListener listener = onLetterChangedListener;
        // Example: a 560 px tall bar touched at y 100 gives 100 / 560 * 28 = 5, the label D.
        final int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Fires only when the finger enters a different slot and a listener is set.
                // Indexes outside 0 to 27, as when the finger moves past the bar's end, are
                // ignored.
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onLetterChanged(letters[c]);
                        choose = c;
                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setText(letters[c]);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_DOWN:
                showBg = true;
                if (oldChoose != c && listener != null) {
                    if (c >= 0 && c < letters.length) {
                        listener.onLetterChanged(letters[c]);
                        choose = c;
                        invalidate();
                        if (overlay != null) {
                            overlay.setVisibility(View.VISIBLE);
                            overlay.setText(letters[c]);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clears the highlight and hides the overlay, so the next press reports its label
                // even if it lands on the same slot.
                showBg = false;
                choose = -1;
                invalidate();
                if (overlay != null) {
                    overlay.setVisibility(View.GONE);
                }
                break;
        }
        // Returning true without calling super consumes every event, so View's own handling,
        // including onTouchEvent, is not run for touches on this bar.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 向外公开的方法
     */
    public void setOnLetterChangedListener(OnLetterChangedListener onLetterChangedListener) {
        this.onLetterChangedListener = onLetterChangedListener;
    }

    /**
     * 接口
     */
    public interface OnLetterChangedListener {
        void onLetterChanged(String letter);
    }
}
