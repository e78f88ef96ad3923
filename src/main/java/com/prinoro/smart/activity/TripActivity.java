/*
 * Displays the trip management screen. Only its title bar is set up: the title comes from string
 * resources, and the left button closes the activity.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

/**
 *     行程管理模块UI展示
 *
 */

public class TripActivity extends BaseActivity {

    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip);
        initView();
    }

    /**
     * 初始化UI
     */
    private void initView() {
        initTitlebar();
    }

    /**
     * 初始化顶部tilebar
     */
    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ctTrip);
        // The title comes from R.string.trip_title, and the right-side text and image arguments
        // are left null and -1.
        titlebar.initCustom("", 0, getResources().getString(R.string.trip_title), null, -1);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    // The left button is the only handled case, and it closes this screen.
                    case LeftimgBtn:
                        finish();

                        break;

                    default:
                        break;

                }
            }
        });
    }

}
