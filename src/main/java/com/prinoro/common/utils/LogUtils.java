/*
 * Each message goes through String.valueOf before reaching android.util.Log, so a null message is
 * logged as the text null.
 */
package com.prinoro.common.utils;

import android.util.Log;

/**
 * Log wrapper over android.util.Log; the one-argument forms log under a default tag.
 */
public class LogUtils {
    public static final String TAG = "OcuHealth";

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * Logs only the throwable and its stack trace under the tag, with no message.
     */
    public static void w(String tag, Throwable tr) {
        Log.w(tag, tr);
    }
}
