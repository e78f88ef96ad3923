/*
 * Shows one doctor's profile, which arrives in the launching Intent as a serializable
 * PDoctorList.Doctor under the key "doctor". onCreate binds the text views and titlebar first,
 * then calls initData. That order matters because updateView writes into those views. If the extra
 * is missing, the views keep whatever the layout gives them.
 */
package com.prinoro.smart.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.core.net.beans.PDoctorList;
import com.prinoro.smart.R;
import com.prinoro.smart.main.BaseActivity;

public class DoctorDetailActivity extends BaseActivity implements View.OnClickListener{
	
	CustomTitlebar mTitlebar;
	PDoctorList.Doctor mDoctor;
	
	private TextView tvName;
	private TextView tvProfess;
	private TextView tvSpecialInf;
	private TextView tvSpecialExpert;
	private TextView tvDoctorInf;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_detail);
		initView();
		initData();
	}
	
	private void initView() {
		
		// The three consult entries send their clicks to this activity's onClick.
		findViewById(R.id.llConsultFree).setOnClickListener(this);
		findViewById(R.id.llConsultText).setOnClickListener(this);
		findViewById(R.id.llConsultVideo).setOnClickListener(this);
		
		tvName = (TextView)findViewById(R.id.tvName);
		tvProfess = (TextView)findViewById(R.id.tvProfess);
		tvSpecialInf = (TextView)findViewById(R.id.tvSpecialInf);
		tvSpecialExpert = (TextView)findViewById(R.id.tvSpecialExpert);
		tvDoctorInf = (TextView)findViewById(R.id.tvDoctorInf);
		
		initTitlebar();
	}

	private void initTitlebar() {
		mTitlebar = (CustomTitlebar) findViewById(R.id.ctDoctorDetail);
		mTitlebar.initCustom("", 0, getResources().getString(R.string.diagnosis_list_title), "", -1);
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			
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
	
	private void initData(){
		// A missing extra gives null, which skips updateView; an object of another type would fail
		// this cast.
		mDoctor = (PDoctorList.Doctor) getIntent().getSerializableExtra("doctor");
		if (mDoctor != null){
			updateView();
		}
	}
	
	private void updateView(){
		tvName.setText(mDoctor.name);
		tvProfess.setText(mDoctor.technical_title);
		// Hospital name and level are shown on one line, separated by two spaces.
		tvSpecialInf.setText(mDoctor.hospital + "  " + mDoctor.hospital_level);
		tvSpecialExpert.setText(mDoctor.specialty_name);
		// Specialties and description are joined with a blank line between them. A null field
		// shows as the text "null" because of string concatenation.
		tvDoctorInf.setText("擅长：" + mDoctor.be_good_at + "\r\n\r\n简介：" + mDoctor.describe);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}
}
