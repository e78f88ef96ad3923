package com.prinoro.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen size in pixels and dp/px conversion; init must run before the fields are read.
 */
public class ScreenUtils {
    public static int screenWidth;
    public static int screenHeight;
    private static float density = 1f;

    public static void init(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dip2px(float dp) {
        return (int) (dp * density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(float px) {
        return (int) (px / density + (px < 0 ? -0.5f : 0.5f));
    }

    /** A size given in the design's dp, in pixels of this screen. */
    public static int GetScreenScaleSize(int size) {
        return dip2px(size);
    }
}
