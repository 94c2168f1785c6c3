/*
 * Persists onboarding-guide state in the private SharedPreferences file "app_gui_sp": the guide
 * page data, two finished flags, two skip timestamps and a map of failure tracking parameters.
 * Each saver opens the file, puts one key and calls commit(), which writes synchronously. Each
 * getter reads the same key back. The two timestamp getters pass the stored string through
 * getAllowDay, so they return whether the guide may be shown again rather than the time itself.
 * The class holds no state of its own beyond the key names.
 */
package com.lorlaren.decoration.utils.sputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.raltetor.base.common.utils.JLog;
import com.raltetor.base.common.utils.JsonConverter;
import com.lorlaren.decoration.bean.AppGuiListBean;

import java.util.Map;

public class AppGuiSPUtil {

    private static String APP_GUI_SP = "app_gui_sp";
    private static final String DATA_KEY = "data_key";
    private static final String FINISH_KEY = "skip_key";
    private static final String TIME_KEY = "time_key";
    private static final String FINISH_DESIGN_KEY = "finish_design_key";
    private static final String DESIGN_LAYER_KEY = "design_layer_key";
    private static final String FAIL_PARAMS_KEY = "fail_params_key";

    /**
     * 保存引导页面数据
     *
     * @param context
     */
    public static void saveData(Context context, AppGuiListBean appGuiListBean) {
        // A null bean is ignored, so any previously saved guide data stays in place.
        if (appGuiListBean != null) {
            SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(DATA_KEY, JsonConverter.toJsonString(appGuiListBean));
            editor.commit();
        }
    }

    /**
     * 获取引导页面数据
     */
    public static AppGuiListBean getData(Context context) {
        AppGuiListBean appGuiListBean = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            // When nothing has been saved, an empty string goes to the parser; any exception it
            // throws is logged and null is returned.
            String json = settings.getString(DATA_KEY, "");
            appGuiListBean = JsonConverter.parseObjectFromJsonString(json, AppGuiListBean.class);
        } catch (Exception e) {
            JLog.e("SPUtil", e.toString());
        }
        return appGuiListBean;
    }

    /**
     * 保存引导页跳过标志
     *
     * @param context
     * @param finish
     */
    public static void saveFinishGuide(Context context, boolean finish) {
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FINISH_KEY, finish);
        editor.commit();
    }

    /**
     * 获取引导页跳过标志
     *
     * @param context
     */
    public static Boolean getFinishGuide(Context context) {
        // The preference default of false means the guide counts as not finished until
        // saveFinishGuide(context, true) is called.
        Boolean b = false;
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        b = settings.getBoolean(FINISH_KEY, false);
        return b;
    }


    /**
     * 保存引导页跳时间
     *
     * @param context
     */
    public static void saveSkipTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The time is stored as a decimal string of epoch milliseconds, not as a long, because
        // getAllowDay parses it back with Long.parseLong.
        editor.putString(TIME_KEY, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * 获取引导页跳时间
     *
     * @param context
     */
    public static Boolean getSkipTime(Context context) {
        // Returns true when no skip time is stored or more than seven whole days have passed. A
        // NumberFormatException from a malformed stored value is swallowed, and the method then
        // returns false.
        Boolean b = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String savDate = settings.getString(TIME_KEY, "");
            b = getAllowDay(savDate);
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * 保存设计引导页跳过标志
     *
     * @param context
     * @param finish
     */
    public static void saveFinishDesign(Context context, boolean finish) {
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FINISH_DESIGN_KEY, finish);
        editor.commit();
    }

    /**
     * 获取设计引导页跳过标志
     *
     * @param context
     */
    public static Boolean getFinishDesign(Context context) {
        Boolean b = false;
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        b = settings.getBoolean(FINISH_DESIGN_KEY, false);
        return b;
    }

    /**
     * 保存设计分享引导图时间
     *
     * @param context
     */
    public static void saveDesignLayerTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // This stamp is kept separate from TIME_KEY, so the share guide and the main guide each
        // have their own seven-day window.
        editor.putString(DESIGN_LAYER_KEY, String.valueOf(System.currentTimeMillis()));
        editor.commit();
    }

    /**
     * 获取设计页面分享引导时间
     *
     * @param context
     */
    public static Boolean getDesignLayerTime(Context context) {
        Boolean b = false;
        try {
            SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String savDate = settings.getString(DESIGN_LAYER_KEY, "");
            // Uses the same rule as getSkipTime: true when nothing is stored or the stamp is older
            // than seven whole days, and false if parsing fails.
            b = getAllowDay(savDate);
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * 判断时间大于指定间隔
     *
     * @param savDate
     * @return
     */
    private static Boolean getAllowDay(String savDate) {
        // An empty value means nothing has been saved yet, so the interval counts as already
        // passed.
        if (TextUtils.isEmpty(savDate)) {
            return true;
        } else {
            // The elapsed milliseconds are divided by 86,400,000 with integer division, which
            // truncates to whole days. Example: 7.9 days elapsed gives day = 7, so the result is
            // false; 8.2 days gives 8, which is greater than 7, so the result is true. If the
            // clock has moved back, the day count is negative and the result is false.
            int day = (int) ((System.currentTimeMillis() - Long.parseLong(savDate)) / (1000 * 60 * 60 * 24));
            if (day > 7) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * 保存失败埋点参数
     *
     * @param context
     * @param params
     */
    public static void saveFailParams(Context context, Map<String, String> params) {
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Replaces any previously saved parameters as a whole; there is no merging with earlier
        // entries.
        editor.putString(FAIL_PARAMS_KEY, JsonConverter.toJsonString(params));
        editor.commit();
    }

    public static void removeFailParams(Context context) {
        SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Deletes only the failure parameters; the other guide keys in the same file are
        // untouched.
        editor.remove(FAIL_PARAMS_KEY);
        editor.commit();
    }

    /**
     * 获取失败埋点参数
     */
    public static Map<String, String> getFailParams(Context context) {
        Map<String, String> params = null;
        try {
            SharedPreferences settings = context.getSharedPreferences(APP_GUI_SP, Context.MODE_PRIVATE);
            String json = settings.getString(FAIL_PARAMS_KEY, "");
            // The map is parsed as a raw Map type, so callers get unchecked String values. Parse
            // errors are logged and null is returned.
            params = JsonConverter.parseObjectFromJsonString(json, Map.class);
        } catch (Exception e) {
            Log.e("AppGuiSPUtil", "an error occured while writing file...", e);
        }
        return params;
    }
}
