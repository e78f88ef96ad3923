/*
 * Shows short or long toasts from a string or a resource id through one shared Toast. The first
 * call creates it; later calls change its text and duration and show it again, so a new message
 * replaces the one on screen instead of queueing. The Toast keeps the Context it was first made
 * with.
 */
package com.prinoro.common.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * toast工具类
 */
public class ToastUtils
{
    private static Toast mToast;

    public static void showShortToast(Context ctx, int id)
    {
        showToast(ctx, id, Toast.LENGTH_SHORT);
    }

    public static void showShortToast(Context ctx, String txt)
    {
        showToast(ctx, txt, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context ctx, int id)
    {
        showToast(ctx, id, Toast.LENGTH_LONG);
    }

    public static void showLongToast(Context ctx, String txt)
    {
        showToast(ctx, txt, Toast.LENGTH_LONG);
    }

    public static void showToast(Context ctx, String message, int length)
    {
        // A null context is ignored even when a Toast already exists.
        if (ctx == null)
        {
            return;
        }
        if (mToast == null)
        {
            mToast = Toast.makeText(ctx, message, length);
        }
        else
        {
            mToast.setText(message);
            mToast.setDuration(length);
        }
        mToast.show();
    }

    public static void showToast(Context ctx, int resId, int length)
    {
        if (ctx == null)
        {
            return;
        }
        if (mToast == null)
        {
            mToast = Toast.makeText(ctx, resId, length);
        }
        else
        {
            mToast.setText(resId);
            mToast.setDuration(length);
        }
        mToast.show();
    }

}
