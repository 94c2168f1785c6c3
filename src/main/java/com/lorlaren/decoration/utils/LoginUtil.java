/*
 * Stores the login session and related values in one private SharedPreferences file, and checks
 * login form input. LoginResult, UserInfo and LastLoginInfo are written as JSON strings through
 * putData and read back by parsing the stored string; a parse error is logged and null is
 * returned. getUserId and getAppToken build on getLoginResult and fall back to an empty string.
 * Every write uses commit, so it has finished by the time the call returns. The three validators
 * are independent regex checks.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.LoginResult;
import com.lorlaren.decoration.bean.UserInfo;

import java.util.regex.Pattern;

public class LoginUtil {

    /**
     * Name of the preferences file shared by every method here, opened in MODE_PRIVATE.
     */
    private static String LOGIN_SP = "login_sp";
    private static String LAST_USERNAME = "last_username";
    private static final String TAG = LoginUtil.class.getSimpleName();
    public static final String LOGIN_RESULT = "login_result";
    public static final String USER_INFO = "user_info";
    public static final String CHANNEL = "channel";

    /**
     * Clears every key in the file, including the last-login info and the channel;
     * deleteAllWithoutLastUserName keeps the last-login entry.
     */
    public static void deleteAll(Context baseContext) {
        SharedPreferences preferences = baseContext.getSharedPreferences(LoginUtil.LOGIN_SP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }

    public static void putData(Context baseContext, String name, String json) {
        SharedPreferences preferences = baseContext.getSharedPreferences(LoginUtil.LOGIN_SP,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(name, json);
        editor.commit();
    }

    public static String getValueByKey(Context baseContext, String key) {
        SharedPreferences preferences = baseContext.getSharedPreferences(LoginUtil.LOGIN_SP,
                Context.MODE_PRIVATE);
        // Missing keys read as an empty string.
        return preferences.getString(key, "");
    }

    public static void saveLoginResult(Context baseContext, LoginResult loginResult) {
        putData(baseContext, LOGIN_RESULT, JsonConverter.toJsonString(loginResult));
    }

    public static LoginResult getLoginResult(Context baseContext) {
        LoginResult ret = null;
        try {
            // A missing key hands "" to the parser; any exception it throws ends in a log line and
            // a null result.
            ret = JsonConverter.parseObjectFromJsonString(
                    baseContext.getSharedPreferences(LoginUtil.LOGIN_SP, Context.MODE_PRIVATE).getString(
                            LOGIN_RESULT, ""), LoginResult.class);
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }

        return ret;
    }

    public static void saveUserInfo(Context baseContext, UserInfo userInfo) {
        putData(baseContext, USER_INFO, JsonConverter.toJsonString(userInfo));
    }

    public static UserInfo getUserInfo(Context baseContext) {
        UserInfo ret = null;
        try {
            ret = JsonConverter.parseObjectFromJsonString(
                    baseContext.getSharedPreferences(LoginUtil.LOGIN_SP, Context.MODE_PRIVATE).getString(
                            USER_INFO, ""), UserInfo.class);
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }

        return ret;
    }

    public static boolean isUserLogin(Context baseContext) {
        // Login state depends only on whether the stored UserInfo parses to a non-null object; the
        // stored LoginResult is not checked.
        return getUserInfo(baseContext) != null;

    }


    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;

        // A 1 followed by exactly ten digits: 13800000000 passes, while a leading +86, spaces or a
        // 12-digit number fail.
        String pattern = "^1[0-9]{10}$";
        if (phoneNumber != null && !phoneNumber.equals("")) {
            isValid = Pattern.compile(pattern).matcher(phoneNumber).matches();
        }
        return isValid;
    }

    public static boolean isEmailValid(String email) {
        boolean isValid = false;
        String pattern = "[\\w!#$%&'*+/=?^_`{|}~-]+(?:\\.[\\w!#$%&'*+/=?^_`{|}~-]+)*@(?:[\\w](?:[\\w-]*[\\w])?\\.)+[\\w](?:[\\w-]*[\\w])?";

        if (email != null && !email.equals("")) {
            isValid = Pattern.compile(pattern).matcher(email).matches();
        }
        return isValid;
    }

    public static boolean isPasswordValid(String password) {

        boolean isValid = false;
        /**
         * min 4 chars, max 16 chars
         */
        String pattern = "[a-z0-9A-Z_]{4,16}";

        if (password != null && !password.equals("")) {
            isValid = Pattern.compile(pattern).matcher(password).matches();
        }
        return isValid;
    }

    public static String getUserId(Context context) {
        String result = "";
        try {
            // With no stored session getLoginResult gives null, and the NullPointerException
            // raised here is caught, so the caller gets an empty string.
            result = getLoginResult(context).getUser_base_id();
        } catch (Exception e) {
            JLog.e("LoginUtil getUserId", e.toString());
        }
        return result;
    }


    public static String getAppToken(Context context) {
        String result = "";
        try {
            // As in getUserId, a missing session yields an empty string rather than an exception.
            result = getLoginResult(context).getAuth_token();
        } catch (Exception e) {
            JLog.e("LoginUtil getAppToken", e.toString());
        }
        return result;
    }

    /**
     * Last-login details, saved as JSON under last_username. isPwdLogin is a boxed Boolean, so it
     * can be null when it was never set.
     */
    public static class LastLoginInfo {

        Boolean isPwdLogin;
        String fastLoginName;
        String pwdLoginName;

        public Boolean getPwdLogin() {
            return isPwdLogin;
        }

        public void setPwdLogin(Boolean pwdLogin) {
            this.isPwdLogin = pwdLogin;
        }

        public String getFastLoginName() {
            return fastLoginName;
        }

        public void setFastLoginName(String fastLoginName) {
            this.fastLoginName = fastLoginName;
        }

        public String getPwdLoginName() {
            return pwdLoginName;
        }

        public void setPwdLoginName(String pwdLoginName) {
            this.pwdLoginName = pwdLoginName;
        }
    }

    public static LastLoginInfo getLastLoginInfo(Context baseContext) {
        LastLoginInfo ret = null;
        try {
            ret = JsonConverter.parseObjectFromJsonString(
                    baseContext.getSharedPreferences(LoginUtil.LOGIN_SP, Context.MODE_PRIVATE).getString(
                            LAST_USERNAME, ""), LastLoginInfo.class);
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }

        return ret;
    }

    public static void saveLastUsername(Context baseContext, LastLoginInfo lastLoginInfo) {
        putData(baseContext, LAST_USERNAME, JsonConverter.toJsonString(lastLoginInfo));
    }

    public static void saveChannel(Context baseContext, String channel) {
        // Stored raw rather than as JSON, so getChannel reads it back directly.
        putData(baseContext, CHANNEL, channel);
    }

    public static String getChannel(Context context) {
        String channel = "";
        try {
            channel = context.getSharedPreferences(LoginUtil.LOGIN_SP, Context.MODE_PRIVATE).getString(CHANNEL, "");
        } catch (Exception e) {
            JLog.e(TAG, e.toString());
        }
        return channel;
    }

    public static void deleteAllWithoutLastUserName(Context baseContext) {
        SharedPreferences preferences = baseContext.getSharedPreferences(LoginUtil.LOGIN_SP,
                Context.MODE_PRIVATE);
        // Read before clearing so it can be put back, and a missing entry is written back as an
        // empty string. The editor is reused after the first commit, so the second commit writes
        // only this one key.
        String lastUserName = preferences.getString(LAST_USERNAME, "");
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
        editor.putString(LoginUtil.LAST_USERNAME, lastUserName);
        editor.commit();
    }
}
