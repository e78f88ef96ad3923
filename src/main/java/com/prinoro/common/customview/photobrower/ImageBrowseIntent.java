/*
 * Starts ImageBrowseActivity with a list of picture addresses and the index to open first, passed
 * under the key constants below.
 */
package com.prinoro.common.customview.photobrower;

import android.content.Context;
import android.content.Intent;

import com.prinoro.common.customview.photobrower.ui.ImageBrowseActivity;

import java.util.ArrayList;

/**
 * Opens the picture browser on a list of picture addresses at one of them.
 */
public class ImageBrowseIntent {
    public static final String PARAM_URL_SINGLE = "param_url_single";
    public static final String PARAM_URL_GROUP = "param_url_group";
    public static final String PARAM_RES_ID_SINGLE = "param_res_id_single";
    public static final String PARAM_RES_ID_GROUP = "param_res_id_group";
    public static final String PARAM_POSITION = "param_position";

    /**
     * Only the group and position keys are filled here; this method does not set the single-item
     * or resource-id keys.
     */
    public static void showUrlImageBrowse(Context context, ArrayList<String> urls, int position) {
        Intent intent = new Intent(context, ImageBrowseActivity.class);
        intent.putStringArrayListExtra(PARAM_URL_GROUP, urls);
        intent.putExtra(PARAM_POSITION, position);
        context.startActivity(intent);
    }
}
