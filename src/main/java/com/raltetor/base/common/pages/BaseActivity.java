/*
 * A base activity that requires subclasses to implement setStatusBar, which takes a color resource
 * id.
 */
package com.raltetor.base.common.pages;

import android.support.v7.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 设置状态栏颜色，colorResId为颜色资源id
     */
    public abstract void setStatusBar(int colorResId);
}
