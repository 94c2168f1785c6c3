/*
 * Colors the area behind a translucent status bar. When the window has FLAG_TRANSLUCENT_STATUS,
 * the constructor adds a hidden, full-width view of status-bar height at the top of the DecorView,
 * or reuses one already tagged there. The two setters then show, hide or tint that view. They do
 * nothing when no view was found or created.
 */
package com.raltetor.base.common.utils;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 状态栏设为透明（FLAG_TRANSLUCENT_STATUS）后，在DecorView顶部放一块状态栏高度的着色View
 */
public class SystemBarTintManager {
    private static final String TINT_TAG = "base_status_bar_tint";

    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        Window window = activity.getWindow();
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        boolean translucent = (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        // The lookup by tag keeps a second manager on the same activity from stacking another
        // view.
        View tint = decorView.findViewWithTag(TINT_TAG);
        // Without the translucent flag no view is created, but an existing tagged view is still
        // reused.
        if (tint == null && translucent) {
            tint = new View(activity);
            tint.setTag(TINT_TAG);
            tint.setVisibility(View.GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity), Gravity.TOP);
            decorView.addView(tint, params);
        }
        statusBarTintView = tint;
    }

    private static int getStatusBarHeight(Activity activity) {
        // The height comes from the platform's status_bar_height dimension. If that resource is
        // not found, getIdentifier returns 0 and the view gets height 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        if (statusBarTintView != null) {
            statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void setStatusBarTintColor(int color) {
        if (statusBarTintView != null) {
            statusBarTintView.setBackgroundColor(color);
        }
    }
}
