/*
 * NestedScrollView that passes every scroll position change to one optional listener. While
 * stopMove is set, it neither takes touches from its children nor scrolls on its own touches.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可回调滚动位置、可暂时禁止手势滚动的NestedScrollView（代码滚动不受影响）
 */
public class MyNestedScrollView extends NestedScrollView {
    /**
     * volatile, so a value set off the main thread is seen by the touch handlers.
     */
    private volatile boolean stopMove;
    private OnScrollChanged onScrollChanged;

    public interface OnScrollChanged {
        void onScroll(int x, int scrollY, int oldx, int oldy);
    }

    public MyNestedScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChanged(OnScrollChanged onScrollChanged) {
        this.onScrollChanged = onScrollChanged;
    }

    public void setStopMove(boolean stopMove) {
        this.stopMove = stopMove;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener runs after super, once the view has already scrolled.
        if (onScrollChanged != null) {
            onScrollChanged.onScroll(l, t, oldl, oldt);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting lets children keep the gesture while scrolling is stopped.
        return !stopMove && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 禁止滚动时吞掉手势
        return stopMove || super.onTouchEvent(ev);
    }
}
