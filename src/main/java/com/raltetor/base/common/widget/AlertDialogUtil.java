/*
 * Builds the app's common dialogs: one- and two-button prompts, a bottom item list and custom-view
 * dialogs. All of them go through showDialog, which makes a titleless Dialog with a transparent
 * background. The static mDialog holds the current dialog. Every public show first calls canShow,
 * which dismisses the current dialog, and then show stores the new one. Click handlers dismiss
 * before calling back, so a listener that opens another dialog keeps it. showDialog and
 * dismissQuietly are public for callers that track their own dialog, as ProgressDialogUtil does.
 */
package com.raltetor.base.common.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetor.base.common.R;
import com.raltetor.base.common.utils.JLog;

import java.util.List;

/**
 * 通用对话框，同一时间只显示一个
 */
public class AlertDialogUtil {
    /**
     * The current dialog. It is null before any show, after dismissDialog, or when showDialog
     * returned null.
     */
    private static Dialog mDialog;

    /**
     * Callbacks for the two buttons. The one-button dialog only ever calls
     * onLeftButtonClickListener.
     */
    public interface OnClickListener {
        void onLeftButtonClickListener();

        void onRightButtonClickListener();
    }

    /**
     * Receives the zero-based index into the items list given to showMultiItemDialog.
     */
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * 左按钮确定，右按钮取消；点击后先关闭对话框再回调
     */
    public static void showTwoButtonDialog(Context ctx, String title, String content, final OnClickListener listener) {
        showButtonDialog(ctx, title, content, listener, true);
    }

    /**
     * 单按钮提示框，点击后关闭并回调listener的onLeftButtonClickListener
     */
    public static void showOneButtonDialog(Context ctx, String title, String content, final OnClickListener listener) {
        showButtonDialog(ctx, title, content, listener, false);
    }

    /**
     * Shared body of both button dialogs. twoButtons decides whether the right button and the
     * divider stay.
     */
    private static void showButtonDialog(Context ctx, String title, String content, final OnClickListener listener, boolean twoButtons) {
        if (!canShow(ctx)) {
            return;
        }
        View view = LayoutInflater.from(ctx).inflate(R.layout.base_dialog_button, null);
        setTextOrGone((TextView) view.findViewById(R.id.base_dialog_title), title);
        setTextOrGone((TextView) view.findViewById(R.id.base_dialog_content), content);
        view.findViewById(R.id.base_dialog_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so a dialog opened by the listener is not closed
                // by this dismissal. The listener may be null.
                dismissDialog();
                if (listener != null) {
                    listener.onLeftButtonClickListener();
                }
            }
        });
        View right = view.findViewById(R.id.base_dialog_right);
        if (twoButtons) {
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog();
                    if (listener != null) {
                        listener.onRightButtonClickListener();
                    }
                }
            });
        } else {
            // In the one-button form, the right button and its divider are hidden and the right
            // button gets no listener.
            right.setVisibility(View.GONE);
            view.findViewById(R.id.base_dialog_divider).setVisibility(View.GONE);
        }
        // The width is 80% of the screen: on a 1080-pixel-wide display, (int)(1080 * 0.8f) = 864
        // pixels.
        show(ctx, view, Gravity.CENTER, (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.8f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 底部弹出的选项列表，标题和副标题为空时不显示
     */
    public static void showMultiItemDialog(Context ctx, String title, String subTitle, List<String> items, final OnItemClickListener listener) {
        if (!canShow(ctx)) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View view = inflater.inflate(R.layout.base_dialog_multi_item, null);
        setTextOrGone((TextView) view.findViewById(R.id.base_dialog_title), title);
        setTextOrGone((TextView) view.findViewById(R.id.base_dialog_content), subTitle);
        LinearLayout container = (LinearLayout) view.findViewById(R.id.base_dialog_items);
        // A null list shows only the title and subtitle.
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Each row is inflated against the container without being attached, so it gets
                // the container's layout params. It is then added below.
                TextView item = (TextView) inflater.inflate(R.layout.base_item_dialog, container, false);
                item.setText(items.get(i));
                // The index is copied into a final local so each row reports its own index, not
                // the loop's last value.
                final int position = i;
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                        if (listener != null) {
                            listener.onItemClick(position);
                        }
                    }
                });
                container.addView(item);
            }
        }
        // Full width and anchored to the bottom of the screen.
        show(ctx, view, Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Shows the caller's view centered at 85% of screen width. Nothing is inflated here.
     */
    public static void showCustomViewDialog(Context ctx, View view) {
        if (!canShow(ctx)) {
            return;
        }
        show(ctx, view, Gravity.CENTER, (int) (ctx.getResources().getDisplayMetrics().widthPixels * 0.85f),
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 全屏透明背景的对话框，view按gravity放置
     */
    public static void showWithCustomView(Context ctx, View view, int gravity) {
        if (!canShow(ctx)) {
            return;
        }
        // The window is MATCH_PARENT both ways.
        show(ctx, view, gravity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public static void dismissDialog() {
        // Cleared before dismissing, so isShowing and later shows never see the old dialog.
        Dialog dialog = mDialog;
        mDialog = null;
        dismissQuietly(dialog);
    }

    /**
     * 关闭dialog（可为null）；窗口已失效时只记日志
     */
    public static void dismissQuietly(Dialog dialog) {
        if (dialog == null) {
            return;
        }
        try {
            // Because of the isShowing check, a second call on the same dialog does nothing.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (RuntimeException e) {
            JLog.e("AlertDialogUtil", "dismiss: " + e.getMessage());
        }
    }

    public static boolean isShowing() {
        // This is false after dismissDialog. It is also false once the dialog was closed by back
        // or an outside touch, because mDialog stays set then but the dialog no longer reports
        // showing.
        return mDialog != null && mDialog.isShowing();
    }

    private static boolean canShow(Context ctx) {
        // Dismissal happens before the context check, so a show call with a null or finishing
        // context still closes the current dialog.
        dismissDialog();
        return ctx != null && !(ctx instanceof Activity && ((Activity) ctx).isFinishing());
    }

    private static void setTextOrGone(TextView textView, String text) {
        // Null or empty text hides the view. Otherwise the view keeps whatever visibility the
        // layout gave it.
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(text);
        }
    }

    private static void show(Context ctx, View view, int gravity, int width, int height) {
        // Every dialog shown through here is cancelled by a touch outside it. A failed show stores
        // null.
        mDialog = showDialog(ctx, view, true, gravity, width, height);
    }

    /**
     * 无标题、透明背景的对话框；显示失败（如窗口已失效）时返回null
     */
    public static Dialog showDialog(Context ctx, View view, boolean cancelOnTouchOutside, int gravity, int width, int height) {
        // A view can have only one parent, so a view still attached elsewhere, such as a reused
        // custom view, is detached first.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        Dialog dialog = new Dialog(ctx);
        // requestWindowFeature has to come before setContentView, or the platform throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves all drawing to the content view. setLayout
            // applies the caller's width and height.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(gravity);
            window.setLayout(width, height);
        }
        try {
            dialog.show();
            return dialog;
        } catch (RuntimeException e) {
            JLog.e("AlertDialogUtil", "show: " + e.getMessage());
            return null;
        }
    }
}
