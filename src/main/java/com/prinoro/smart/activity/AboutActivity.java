/*
 * Shows the about screen: an abstract text read from a string resource and passed through
 * StringUtils filtering, a title bar whose back button closes the screen, and a version label
 * filled from AppUtils. onCreate sets the layout first, then binds views, then writes the version.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.AppUtils;
import com.prinoro.common.utils.StringUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class  AboutActivity extends BaseActivity {

    TextView tvVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);

        // initView must run first because it assigns tvVersion, which updateVersion writes to.
        initView();
        updateVersion();
    }

    private void initView(){
        tvVersion = (TextView)findViewById(R.id.tvVersion);
        String source = getResources().getString(R.string.about_inf_ocu);
        StringUtils.ToDBC(source);
        String dec = StringUtils.StringFilter(source);

        TextView tvAbout = (TextView)findViewById(R.id.tvAbstract);
        tvAbout.setText(dec);

        initTitlebar();
    }

    private void initTitlebar(){
        CustomTitlebar titlebar = (CustomTitlebar)findViewById(R.id.ctAbout);
        // The title bar gets an empty left text, the about title, and no right text.
        titlebar.initCustom("", 0, getResources().getString(R.string.about_title),
                null, -1);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View v) {
                // Only the left image button is handled; any other button type falls through and
                // does nothing.
                switch (type)
                {
                    case LeftimgBtn:{
                        finish();
                        break;
                    }
                }
            }
        });
    }

    private void updateVersion(){
        String version = AppUtils.getApkVersion(this);

        String about = getResources().getString(R.string.about_version);
        // about_version is a format string with one slot, which takes the version string from
        // AppUtils.
        about = String.format(about, version);
        tvVersion.setText(about);
    }
}
