/*
 * Centered vertical layout that inflates base_no_fav_empty_view into itself and adds no behavior
 * of its own.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.raltetor.base.common.R;

/**
 * 收藏为空时的提示，含提示文字tv_tip和“去逛逛”按钮tv_go
 */
public class NoFavEmptyView extends LinearLayout {

    public NoFavEmptyView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.base_no_fav_empty_view, this);
    }
}
