/*
 * Detail screen for the arm blood-pressure device. onCreate sets the layout, then sets up the
 * title bar with a left button that closes the activity and a right label. initData takes no
 * action yet.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class DeviceArmBpActivity extends BaseActivity {
    /******************UI***********************************/
    /**
     * 顶部bar
     * */
    CustomTitlebar mTitlebar;

    /********************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_arm_bp);

        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void initView(){
        initTitlebar();
    }


    private void initTitlebar(){
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctDeviceArmBp);

        // The left button gets an empty label and the right label is "设备", with -1 passed as the
        // last argument. This callback handles only the left image button and ignores every other
        // button.
        mTitlebar.initCustom("", 0, "臂式血压计", "设备", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype, View view) {
                switch (buttontype) {
                    case LeftimgBtn:
                        DeviceArmBpActivity.this.finish();
                        break;

                    default:
                        break;
                }
            }
        });
    }


    private void initData() {

    }


}
