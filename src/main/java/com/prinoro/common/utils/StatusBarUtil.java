/*
 * Colors or clears the status bar and navigation bar behind an Activity, with a path per API
 * level. From Lollipop it sets window colors directly. On KitKat it turns on translucent bars and
 * paints them with views sized from system dimension resources. Below KitKat it does nothing. The
 * KitKat status path needs the content view already set, because it marks the content's first
 * child to fit system windows.
 */
package com.prinoro.common.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;

/**
 * 非API全透明状态栏的工具类
 */

public class StatusBarUtil
{
    /**
     * Lets content draw under a transparent status bar. setSystemUiVisibility replaces the whole
     * flag set, so any UI flags set earlier on the decor view are cleared.
     */
    public static void setActivityTranslcent(Activity act)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            act.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            act.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            act.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏,这样才能让 ContentView 向上
        }
    }

    public static void setStatusBarColor(Activity activity, int statusColor)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activity.getWindow().setStatusBarColor(statusColor);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
// 生成一个状态栏大小的矩形
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);//设置透明状态栏,这样才能让 ContentView 向上
            // KitKat has no status bar color call, so a plain view of the status bar's height and
            // color is added to the decor view. Each call adds another such view.
            View statusView = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));
            statusView.setLayoutParams(params);
            statusView.setBackgroundColor(statusColor);
// 添加 statusView 到布局中
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            decorView.addView(statusView);
// 设置根布局的参数
            View rootView = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
            // Pads the root layout by the system bar insets so its content starts below the
            // colored view. getChildAt(0) is only non-null once setContentView has run.
            rootView.setFitsSystemWindows(true);
        }
    }
    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度
     */
    private static int getStatusBarHeight(Activity context)
    {
        // Looks up the platform's status_bar_height dimension by name. getDimensionPixelOffset
        // truncates to whole pixels, so 24.75 px becomes 24.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = resources.getDimensionPixelOffset(resourceId);
        return statusBarHeight;
    }

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    private static int getStatusBarHeight(Activity activity, String type)
    {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int statusBarHeight = -1;
        try
        {
            // The static int field of the internal R$dimen class is the resource id, which is then
            // resolved to pixels with rounding. Any failure along the way yields -1.
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            statusBarHeight = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeight);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            statusBarHeight = -1;
        }
        return statusBarHeight;
    }



    /**
     * 设置虚拟键盘颜色
     *
     * @param view     虚拟键盘
     * @param keyColor 颜色值
     */
    public static void setNavigationColor(Activity activity, int keyColor, View view)
    {
        // On Lollipop and later the navigation bar is given keyColor directly. view is used only
        // in the KitKat branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            activity.getWindow().setNavigationBarColor(keyColor);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            // A null view returns before any window flag is set, so the navigation bar is left as
            // it was.
            if (null == view) return;
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // A translucent navigation bar lets the layout extend behind it, so the view grows by
            // the bar's height and takes the color. With no bar, the view is hidden. Each call
            // adds the height again, and the view needs a fixed pixel height for the sum to be a
            // size.
            boolean hasNavigationBar = hasNavigationBarShow(activity.getWindowManager());
            if (hasNavigationBar)
            {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                params.height += getNavigationBarHeight(activity);
                view.setLayoutParams(params);
                view.setBackgroundColor(keyColor);
            }
            else
            {
                view.setVisibility(View.GONE);
            }
        }
    }

    private static int getNavigationBarHeight(Activity activity)
    {
        Resources resources = activity.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
//获取NavigationBar的高度
        int height = resources.getDimensionPixelOffset(resourceId);
        return height;
    }

    /**
     * getRealMetrics needs API 17; the only caller is the KitKat branch, so the requirement holds.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean hasNavigationBarShow(WindowManager wm)
    {
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getRealMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
//可能有虚拟按键的情况
        int heightPixels = outMetrics.heightPixels;
        int widthPixels = outMetrics.widthPixels;
        // Real size minus the size left to the app. For example, a real height of 1920 and a
        // usable height of 1794 give h = 126, which means a bar is present.
        int w = screenWidth - widthPixels;
        int h = screenHeight - heightPixels;
        if (w > 0 || h > 0)
        {
            return true;
        }
        return false;
    }
}
