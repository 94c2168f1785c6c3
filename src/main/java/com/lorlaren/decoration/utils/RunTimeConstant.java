/*
 * Holds device, app and config values as mutable statics that request code reads directly. init
 * fills them from string resources, the package manager, Build fields and system services. Each
 * lookup is wrapped so that a failure or null becomes an empty string rather than an exception.
 * flagCleanMemoryObj is assigned last, so a non-null value means every field has been filled, and
 * testing it tells whether init must run again.
 */
package com.lorlaren.decoration.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import com.raltetor.base.common.utils.DeviceManager;
import com.lorlaren.decoration.R;

/**
 * Values sent with every request. The settings come from res/values/config.xml, the rest from the
 * device. Every String stays non-null, because the request builders reject null values.
 */
public class RunTimeConstant {

    /**
     * Stays empty until init reads it from resources.
     */
    public static String HOST = "";
    public static String SIGN_KEY = "";
    /** Offset added to the local clock (ms) before signing. */
    public static long SYNCH_TIMESTAMP = 0;
    public static String APP_IDENTIFIER = "";
    public static String APP_VERSION = "";
    /**
     * Not set by init, so it keeps this default.
     */
    public static String SERVER_VERSION = "1.0";
    public static String APP_NAME = "";
    public static String DEVICE_IMEI = "";
    public static String DEVICE_ANDROIDID = "";
    public static String ANDROID_MAC_ID = "";
    public static String DEVICE_MODEL = "";
    public static String ROM_NAME = "";
    public static String ROM_VERSION = "";
    public static String MAC_OS = "android";
    public static String MAC_OS_V = "";
    public static String NET_TYPE = "";
    public static String WECHAT_APP_ID = "";
    public static String QQ_APP_ID = "";
    /** Null until init has run; null again once the process lost its statics. */
    public static Object flagCleanMemoryObj;

    public static synchronized void init(Context context) {
        // Resources and system services come from the application context, whatever context is
        // passed.
        Context ctx = context.getApplicationContext();
        HOST = ctx.getString(R.string.host);
        SIGN_KEY = ctx.getString(R.string.sign_key);
        APP_IDENTIFIER = ctx.getString(R.string.app_identifier);
        WECHAT_APP_ID = ctx.getString(R.string.wechat_app_id);
        QQ_APP_ID = ctx.getString(R.string.qq_app_id);
        // sent in request headers, which take ASCII only
        APP_NAME = ctx.getPackageName();
        try {
            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            // versionName can be null, which nonNull turns into an empty string.
            APP_VERSION = nonNull(info.versionName);
        } catch (Exception e) {
            APP_VERSION = "";
        }
        DEVICE_IMEI = nonNull(DeviceManager.getIMEI(ctx));
        DEVICE_ANDROIDID = nonNull(Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
        // Any failure reading the Wi-Fi info gives an empty string.
        ANDROID_MAC_ID = macAddress(ctx);
        DEVICE_MODEL = nonNull(Build.MODEL);
        ROM_NAME = nonNull(Build.MANUFACTURER);
        ROM_VERSION = nonNull(Build.DISPLAY);
        MAC_OS_V = nonNull(Build.VERSION.RELEASE);
        // Measured once here; nothing in this class refreshes it when the network changes later.
        NET_TYPE = netType(ctx);
        flagCleanMemoryObj = new Object();
    }

    private static String macAddress(Context ctx) {
        try {
            WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            return nonNull(wifi.getConnectionInfo().getMacAddress());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Example: no active or connected network gives "none", and Wi-Fi gives "wifi". A mobile link
     * with subtype "LTE" gives "lte", and a mobile link with an empty subtype falls back to the
     * lower-cased type name, such as "mobile".
     */
    private static String netType(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            String sub = info.getSubtypeName();
            return sub == null || sub.length() == 0 ? info.getTypeName().toLowerCase() : sub.toLowerCase();
        } catch (Exception e) {
            return "";
        }
    }

    private static String nonNull(CharSequence s) {
        return s == null ? "" : s.toString();
    }
}
