/*
 * Stores the Android Context the SDK uses in a static field, so getContext returns null until
 * setContext has been called.
 */
package com.oblavex.smartdevice.context;

import android.content.Context;

/**
 * Sdk Context.
 */
public class SmartDeviceContext {

    /**
     * Static and set through the static setContext, so its value is independent of getInstance.
     * The singleton only exposes it.
     */
    private static Context context;

    private static SmartDeviceContext instance;

    public static synchronized SmartDeviceContext getInstance() {
        if (instance == null) {
            instance = new SmartDeviceContext();
        }
        return instance;
    }

    public static void setContext(Context context) {
        SmartDeviceContext.context = context;
    }

    public Context getContext() {
        return context;
    }

}
