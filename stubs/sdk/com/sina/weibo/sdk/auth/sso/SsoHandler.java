// Stand-in for the Weibo SDK's SsoHandler: signs in, without the Weibo app, as the account in weibo.properties.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class SsoHandler {

    public SsoHandler(Activity activity) {
    }

    /**
     * Answers on the UI thread, as the SDK does once the user has confirmed.
     */
    public void authorize(final WbAuthListener listener) {
        final Properties p = new Properties();
        try {
            InputStream in = Oauth2AccessToken.class.getResourceAsStream("weibo.properties");
            p.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        } catch (Exception e) {
            // an empty account gives an invalid session
        }
        // Always answers onSuccess, even with no account; the SDK calls cancel or onFailure when
        // sign-in does not go through.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(new Oauth2AccessToken(p.getProperty("uid"), p.getProperty("access_token"),
                        Long.parseLong(p.getProperty("expires_in", "0"))));
            }
        });
    }

    /**
     * Nothing comes back through activity results: authorize answers by itself.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
