/*
 * Small helpers for opening the dialer and converting dp to pixels.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raltetor.base.common.utils.DensityUtil;

public class AppUtils {

    /** Opens the dialer with the number; callers may pass an application context. */
    public static void callPhone(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Needed because the context may not be an Activity, and starting an activity from a
        // non-Activity context without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int dip2px(Context context, float dp) {
        return DensityUtil.dp2px(context, dp);
    }
}
