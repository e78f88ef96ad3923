package com.prinoro.common.customview.image_selector.utils;

import android.app.Activity;
import android.content.Intent;

import com.prinoro.common.customview.image_selector.ImageSelectorActivity;

/**
 * Opens the picture picker; the chosen file paths come back to onActivityResult as the
 * ArrayList&lt;String&gt; extra "select_result".
 */
public class ImageSelector {
    public static final String SELECT_RESULT = "select_result";

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private boolean useCamera;
        private boolean single;
        private int maxSelectCount;

        public Builder useCamera(boolean useCamera) {
            this.useCamera = useCamera;
            return this;
        }

        public Builder setSingle(boolean single) {
            this.single = single;
            return this;
        }

        public Builder setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
            return this;
        }

        public void start(Activity activity, int requestCode) {
            Intent intent = new Intent(activity, ImageSelectorActivity.class);
            intent.putExtra(ImageSelectorActivity.KEY_CAMERA, useCamera);
            intent.putExtra(ImageSelectorActivity.KEY_MAX, single ? 1 : maxSelectCount);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
