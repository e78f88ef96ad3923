/*
 * Static helpers that load an image source into an ImageView with the photo browser's placeholder
 * and error drawables. The source can be a URL string, a resource id or anything else Glide
 * accepts as the Object argument. The Activity overloads can also make a tap on the image finish
 * that activity: the three-argument Activity overload always turns this on, while the Context
 * overload never does.
 */
package com.prinoro.common.customview.photobrower.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prinoro.smart.GlideApp;
import com.prinoro.smart.R;

/**
 * <p>Glide图片加载辅助类</p>
 */

public final class GlideHelper {

    public static void load(Context context, Object url, ImageView imageView) {
        GlideApp.with(context)
                .load(url)
                .placeholder(R.drawable.phpto_brower_img_placeholder)
                .error(R.drawable.phpto_brower_img_error)
                .into(imageView);
    }

    public static void load(final Activity activity, Object url, ImageView imageView) {
        load(activity, url, imageView, true);
    }

    public static void load(final Activity activity, Object path, ImageView imageView, boolean isFinish) {

        GlideApp.with(activity)
                .load(path)
                .placeholder(R.drawable.phpto_brower_img_placeholder)
                .error(R.drawable.phpto_brower_img_error)
                .into(imageView);
        // When on, the click listener replaces any listener already set on the image view.
        if (isFinish) {
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.finish();
                }
            });
        }
    }
}
