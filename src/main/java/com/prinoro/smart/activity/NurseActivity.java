/*
 * Displays a static nurse-introduction page: a layout plus a title bar whose left button closes
 * the activity.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

/**
 * 护工介绍
 */
public class NurseActivity extends BaseActivity {

    TextView tvVersion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nurse);

        initView();
    }

    private void initView() {

        initTitlebar();
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ctNurse);
        // No right-hand button text is passed, so the only button handled is the left one.
        titlebar.initCustom("", 0,
                getResources().getString(R.string.nurse_title),
                null, -1);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View clickbtn) {
                switch (type) {
                    // Any other button type falls through the switch and is ignored.
                    case LeftimgBtn:
                        NurseActivity.this.finish();
                        break;
                }
            }
        });
    }
}
