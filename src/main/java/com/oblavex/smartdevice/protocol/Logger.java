/*
 * Sends Android info and debug log lines only while the public static switch enabled is true,
 * which it is at start. Calls without a tag log under "SmartDeviceManager".
 */
package com.oblavex.smartdevice.protocol;

import android.util.Log;

public class Logger {
    public static boolean enabled = true;

    public static void logInfo(String msg) {
        if (enabled)
            Log.i("SmartDeviceManager", msg);
    }

    public static void logInfoWithTag(String tag, String msg) {
        if (enabled)
            Log.i(tag, msg);
    }

    public static void logDebug(String msg) {
        if (enabled)
            Log.d("SmartDeviceManager", msg);
    }

    public static void logDebugWithTag(String tag, String msg) {
        if (enabled)
            Log.d(tag, msg);
    }
}
