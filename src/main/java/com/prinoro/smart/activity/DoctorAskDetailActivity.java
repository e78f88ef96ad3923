/*
 * Shows a health question detail screen. It inflates its layout and sets up the titlebar so that
 * only the left image button responds, and that button closes the activity.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class DoctorAskDetailActivity extends BaseActivity {
	protected static final String TAG = "DoctorAskDetailActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_ask_detail);
		initView();
	}

	private void initView() {
		initTitlebar();
	}
	
	private void initTitlebar() {
		CustomTitlebar ctDoctorAskDetail = (CustomTitlebar) findViewById(R.id.ctDoctorAskDetail);
		// The right label is empty, and the callback below handles only LeftimgBtn, so any other
		// button type does nothing.
		ctDoctorAskDetail.initCustom("", 0, "健康问答详情", "", -1);
		ctDoctorAskDetail.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType buttontype, View v) {
				switch (buttontype) {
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
