// Stand-in for the QQ open SDK's Tencent: signs in as the account in qq.properties and completes shares with a title and link, without the QQ app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Answers come on the UI thread straight to the listener given, so onActivityResultData has
 * nothing left to deliver.
 */
public class Tencent {
    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    private static Properties account() {
        Properties p = new Properties();
        try {
            InputStream in = Tencent.class.getResourceAsStream("qq.properties");
            p.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            // an empty account: the requests report an error
        }
        return p;
    }

    /**
     * The scope is ignored and no sign-in screen is shown, while the SDK asks the user to grant
     * those permissions.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        Properties p = account();
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
            reply.put("openid", p.getProperty("openid"));
            reply.put("access_token", p.getProperty("access_token"));
            reply.put("expires_in", p.getProperty("expires_in"));
        } catch (Exception e) {
            // JSONObject.put only fails on non-finite numbers
        }
        answer(listener, p.getProperty("openid") == null ? null : reply);
        return 0;
    }

    /** Completes a share that has the title and link QQ requires; refuses one without. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("ret", 0);
        } catch (Exception e) {
            // as in login
        }
        answer(listener, TextUtils.isEmpty(params.getString("title")) || TextUtils.isEmpty(params.getString("targetUrl")) ? null : reply);
    }

    /**
     * Posts onComplete with the reply, or onError when there is none.
     */
    private static void answer(final IUiListener listener, final JSONObject reply) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (reply != null) {
                    listener.onComplete(reply);
                } else {
                    listener.onError(new UiError(-1, "no QQ account configured or share incomplete", null));
                }
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public String getAccessToken() {
        return token.getAccessToken();
    }

    public QQToken getQQToken() {
        return token;
    }
}
