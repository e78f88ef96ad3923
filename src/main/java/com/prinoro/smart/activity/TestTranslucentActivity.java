/*
 * Shows the device layout with the status bar made translucent through StatusBarUtil, which runs
 * after the content view is set.
 */
package com.prinoro.smart.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;

import com.prinoro.common.utils.StatusBarUtil;
import com.prinoro.smart.R;

/**
 * 用于test 透明状态栏
 */

public class TestTranslucentActivity extends AppCompatActivity {

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ys_device);
        StatusBarUtil.setActivityTranslcent(this);
    }
}
