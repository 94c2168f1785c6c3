// Stand-in for the QQ open SDK's UserInfo: reports the nickname and picture of the account in qq.properties.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Needs a signed-in session (openid and token set). The reply comes on the UI thread with
     * nickname and figureurl_qq_2, as the QQ API gives them.
     */
    public void getUserInfo(final IUiListener listener) {
        final JSONObject reply = new JSONObject();
        try {
            Properties p = new Properties();
            InputStream in = com.tencent.tauth.Tencent.class.getResourceAsStream("qq.properties");
            p.load(new InputStreamReader(in, "UTF-8"));
            in.close();
            // Only ret, nickname and figureurl_qq_2 are set, while the QQ API reply also carries
            // fields such as gender and the other figure URLs.
            reply.put("ret", 0);
            reply.put("nickname", p.getProperty("nickname"));
            reply.put("figureurl_qq_2", p.getProperty("figureurl_qq_2"));
        } catch (Exception e) {
            // no settings: answered below as an error
        }
        final boolean ok = token != null && token.isSessionValid() && reply.has("nickname");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ok) {
                    listener.onComplete(reply);
                } else {
                    listener.onError(new UiError(-1, "not signed in to QQ", null));
                }
            }
        });
    }
}
