package com.lorlaren.decoration.pages.mine;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlaren.decoration.AppTestSupport;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.mine.login.LoginActivity;
import com.lorlaren.decoration.stubserver.StubServer;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account and mine tests do as the user: type, read the app's toast, log in on the login screen. */
public final class Steps {
    private Steps() {
    }

    /** The text of the latest toast (the app's ToastView puts it in its own layout), or null. */
    public static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : text(t.getView().findViewById(com.raltetor.base.common.R.id.toast_text));
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Clicks the left (confirm) button of the app's latest dialog. */
    public static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(com.raltetor.base.common.R.id.base_dialog_left).performClick();
    }

    /** The stand-in server's user with this value under this key, or null. */
    public static Map<String, Object> user(StubServer server, String key, String value) {
        for (Map<String, Object> u : server.users()) {
            if (value.equals(u.get(key))) {
                return u;
            }
        }
        return null;
    }

    /** Logs in on the login screen's password tab and waits until it closes. */
    public static void login(String phone, String password) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.tv_login_by_pwd).performClick();
        type(a, R.id.text_phone, phone);
        type(a, R.id.text_password, password);
        a.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", a::isFinishing);
    }

    /** Asks for an SMS code with the screen's button and returns the new code the server made. */
    public static String requestCode(StubServer server, Activity a, String phone) {
        String before = server.smsCode(phone);
        a.findViewById(R.id.btn_regain_code).performClick();
        AppTestSupport.waitFor("sms code", () -> server.smsCode(phone) != null && !server.smsCode(phone).equals(before));
        return server.smsCode(phone);
    }

    /** Logs in with an SMS code on the login screen; an unknown phone becomes a new user without a password. */
    public static void smsLogin(StubServer server, String phone) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(a, R.id.text_phone1, phone);
        type(a, R.id.text_code, requestCode(server, a, phone));
        a.findViewById(R.id.tv_login).performClick();
        AppTestSupport.waitFor("login", a::isFinishing);
    }
}
