/*
 * Staggered grid layout manager that reports it cannot scroll vertically, so a RecyclerView using
 * it never scrolls vertically on its own. This suits a grid placed inside an outer scrolling
 * parent. Both constructors pass their arguments straight to StaggeredGridLayoutManager.
 */
package com.lorlaren.decoration.view.photoview;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

public class MyStaggeredGridLayoutManager extends StaggeredGridLayoutManager {
    public MyStaggeredGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
