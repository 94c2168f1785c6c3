// Stand-in for the Weibo SDK's WbShareHandler: a share with text completes, one without fails, without the Weibo app.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

/**
 * The result travels in an intent extra (0 success, 1 cancel, 2 failure) to doResultIntent, as
 * the SDK returns it; it is handed to the sharing activity when that is the callback.
 */
public class WbShareHandler {
    private static final String EXTRA_RESULT = "weibo_share_result";
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (!(activity instanceof WbShareCallback)) {
            return;
        }
        boolean hasText = message.textObject != null && !TextUtils.isEmpty(message.textObject.text);
        final Intent result = new Intent().putExtra(EXTRA_RESULT, hasText ? 0 : 2);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                doResultIntent(result, (WbShareCallback) activity);
            }
        });
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        int code = intent.getIntExtra(EXTRA_RESULT, 2);
        if (code == 0) {
            callback.onWbShareSuccess();
        } else if (code == 1) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
