/*
 * Supplies two device identifiers. The first is a hardware id read from the telephony service,
 * falling back to ANDROID_ID. The second is a random UUID created on first request and kept in the
 * private "base_device" preferences file. Neither method returns null, and every later token call
 * reads back the same stored value.
 */
package com.raltetor.base.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceManager {
    private static final String PREFS = "base_device";
    private static final String KEY_TOKEN = "device_token";

    private DeviceManager() {
    }

    /**
     * IMEI；无权限或取不到时退回ANDROID_ID，不会返回null
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            JLog.e("DeviceManager", "getIMEI: " + e.getMessage());
        }
        // This covers both a null id (no telephony service, or the call threw, for example without
        // permission) and an empty one.
        if (TextUtils.isEmpty(imei)) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // ANDROID_ID can itself be null, so an empty string is returned in that case.
        return imei == null ? "" : imei;
    }

    /**
     * 本机设备标识：首次生成的UUID，保存后一直不变
     */
    public static synchronized String getDeviceToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = sp.getString(KEY_TOKEN, null);
        // Because the method is synchronized, concurrent first calls agree on one token. apply()
        // writes to disk later, but the preferences object holds the new value in memory at once.
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString();
            sp.edit().putString(KEY_TOKEN, token).apply();
        }
        return token;
    }
}
