/*
 * Passes calls through to android.util.Log at debug, error and verbose levels. It first swaps a
 * null tag for an empty one and, through String.valueOf, a null message for the text "null".
 */
package com.raltetor.base.common.utils;

import android.util.Log;

/**
 * android.util.Log的封装，tag和msg可以为null
 */
public final class JLog {

    private JLog() {
    }

    /**
     * Every level goes through this helper, so all of them treat a null tag the same way.
     */
    private static String tag(String tag) {
        return tag == null ? "" : tag;
    }

    public static void d(String tag, String msg) {
        Log.d(tag(tag), String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag(tag), String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag(tag), String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag(tag), String.valueOf(msg), tr);
    }

    public static void v(String tag, String msg) {
        Log.v(tag(tag), String.valueOf(msg));
    }
}
