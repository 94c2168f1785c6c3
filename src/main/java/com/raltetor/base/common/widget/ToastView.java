/*
 * Shows short custom-layout toasts near the bottom of the screen and keeps only the latest one in
 * a shared static field, so each new toast first cancels the previous one; the exception helper
 * maps network and parsing failures to fixed messages.
 */
package com.raltetor.base.common.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONException;
import com.raltetor.base.common.R;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ToastView {
    /**
     * Holds the most recently shown toast; each show replaces it and closeToastIfShowing cancels
     * it.
     */
    private static Toast mToast;

    public static void showAutoDismiss(Context ctx, String content) {
        // Runs before the null check, so even a null context clears the current toast.
        closeToastIfShowing();
        if (ctx == null) {
            return;
        }
        if (null != ctx.getApplicationContext()) {
            // The application context keeps the static toast from referencing an Activity.
            ctx = ctx.getApplicationContext();
        }
        View v = LayoutInflater.from(ctx).inflate(
                R.layout.toast_bottom, null);
        TextView text = ((TextView) v.findViewById(R.id.toast_text));
        text.setText(content);
        mToast = new Toast(ctx);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 200);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(v);
        mToast.show();
    }

    /**
     * 隐藏已存在的Toast
     */
    public static void closeToastIfShowing() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * 根据异常类型显示提示信息
     */
    public static void showNetWorkExceptionAutoDissmiss(Context context,
                                                        Throwable ex) {
        // A null or unmatched throwable fails every instanceof test and gets the generic message.
        if (ex instanceof SocketTimeoutException) {
            showAutoDismiss(context, "网络请求超时");
        } else if (ex instanceof ConnectException) {
            showAutoDismiss(context, "网络连接错误，请检查网络后再试");
        } else if (ex instanceof JSONException) {
            showAutoDismiss(context, "解析异常，请稍后再试");
        } else {
            showAutoDismiss(context, "程序异常，请稍后再试");
        }
    }

}
