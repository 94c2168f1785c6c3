/*
 * ScrollView that reports each scroll position change, after the superclass has handled it, to a
 * single optional listener. Setting a new listener replaces the old one, and null stops the
 * reports.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 */
public class ObservableScrollView extends ScrollView {
    private OnObservableScrollViewScrollChanged listener;

    public interface OnObservableScrollViewScrollChanged {
        void onObservableScrollViewScrollChanged(int l, int t, int oldl, int oldt);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnObservableScrollViewScrollChanged(OnObservableScrollViewScrollChanged listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // New and old coordinates are passed straight through. Scrolling down from 0 to 120
        // reports t=120 and oldt=0.
        if (listener != null) {
            listener.onObservableScrollViewScrollChanged(l, t, oldl, oldt);
        }
    }
}
