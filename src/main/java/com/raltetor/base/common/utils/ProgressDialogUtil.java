/*
 * Keeps at most one loading dialog in a static field. Each show dismisses the previous dialog,
 * inflates base_loading_dialog with the given text and passes it to AlertDialogUtil.showDialog,
 * centered and not cancelable by an outside touch. This dialog is tracked apart from
 * AlertDialogUtil's own, so both can be up at once.
 */
package com.raltetor.base.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltetor.base.common.R;
import com.raltetor.base.common.widget.AlertDialogUtil;

/**
 * 全局唯一的加载对话框，点外部不关闭
 */
public final class ProgressDialogUtil {
    /**
     * Null when nothing is shown, and also when showDialog failed and returned null.
     */
    private static Dialog loadingDialog;

    private ProgressDialogUtil() {
    }

    public static void showLoadingDialog(Context context, int messageResId) {
        dismissLoadingDialog();
        // A null or finishing activity context gets no new dialog, but the old one has still been
        // dismissed above.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        View view = View.inflate(context, R.layout.base_loading_dialog, null);
        ((TextView) view.findViewById(R.id.base_loading_text)).setText(messageResId);
        loadingDialog = AlertDialogUtil.showDialog(context, view, false, Gravity.CENTER,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void dismissLoadingDialog() {
        Dialog dialog = loadingDialog;
        // The field is cleared before dismissing, so it never points at a dialog being closed.
        loadingDialog = null;
        AlertDialogUtil.dismissQuietly(dialog);
    }
}
