/*
 * Adds nothing to ViewPager except the two-argument constructor needed to inflate it from XML.
 */
package com.lorlaren.decoration.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 引导页的 ViewPager，翻页由页面的触摸监听驱动
 */
public class MyViewPage extends ViewPager {
    public MyViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
