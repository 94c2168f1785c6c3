package com.raltetor.base.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.raltetor.base.common.R;

/**
 * 全局唯一的加载对话框，直到dismissLoadingDialog才关闭
 */
public final class ProgressDialogUtil {
    private static Dialog loadingDialog;

    private ProgressDialogUtil() {
    }

    public static void showLoadingDialog(Context context, int messageResId) {
        dismissLoadingDialog();
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        View view = View.inflate(context, R.layout.base_loading_dialog, null);
        ((TextView) view.findViewById(R.id.base_loading_text)).setText(messageResId);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            dialog.show();
            loadingDialog = dialog;
        } catch (RuntimeException e) {
            // 窗口已失效（如Activity已销毁）
            JLog.e("ProgressDialogUtil", "show: " + e.getMessage());
        }
    }

    public static void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        loadingDialog = null;
        if (dialog == null) {
            return;
        }
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            JLog.e("ProgressDialogUtil", "dismiss: " + e.getMessage());
        }
    }
}
