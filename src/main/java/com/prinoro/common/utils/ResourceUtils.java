package com.prinoro.common.utils;

import com.prinoro.smart.main.AppContext;

/**
 * Resources read through the application context.
 */
public class ResourceUtils {
    public static String getResourcesString(int resId) {
        return AppContext.getInstance().getAppContext().getString(resId);
    }

    public static int getResourcesColor(int colorResId) {
        return AppContext.getInstance().getAppContext().getResources().getColor(colorResId);
    }
}
