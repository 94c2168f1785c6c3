/*
 * Sends a named event to Umeng analytics, with the application instance as context.
 */
package com.lorlaren.decoration.utils;

import com.lorlaren.decoration.JApplication;
import com.umeng.analytics.MobclickAgent;

public class UmengEventUtil {

    public static void onEvent(String eventId) {
        MobclickAgent.onEvent(JApplication.getInstance(), eventId);
    }
}
