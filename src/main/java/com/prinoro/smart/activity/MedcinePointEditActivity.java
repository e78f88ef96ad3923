/*
 * Edits one time point of a medicine schedule. A ScheduleDay and its list index arrive in the
 * launching intent, and the screen shows the time as HH:mm together with the content text. A
 * picker lets the user change the hour and minute, and saving sends the edited object and the same
 * index back as the activity result. The displayed time text is the source of truth: onClick and
 * doSave both parse it back into the object's hour and minute.
 */
package com.prinoro.smart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.timepicker.CustomDatePicker;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.schedule.beans.ScheduleDay;
import com.prinoro.smart.main.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MedcinePointEditActivity extends BaseActivity implements View.OnClickListener {

	CustomTitlebar mTitlebar;

	LinearLayout llTimePoint;
	TextView tvTimePoint;
	EditText etContent;

	CustomDatePicker mCustomDatePickerTime;

	ScheduleDay mScheduleDay;
	/**
	 * Passed back unchanged with the result so the caller can tell which entry was edited.
	 */
	int mIndex; // 默认-1

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_timepoint_edit);

		initView();
		// initView and initData must both come before updateByInit, which reads the views and
		// mScheduleDay.
		initData();

		updateByInit();
	}

	private void initData() {
		Intent intent = getIntent();
		// Requires the launching intent to carry extras with this key; the object is edited in
		// place and sent back.
		mScheduleDay = (ScheduleDay) intent.getExtras().getSerializable("medcineTimeObj");
		mIndex = intent.getIntExtra("medcineTimeIndex", -1);
	}

	private void initView() {
		llTimePoint = (LinearLayout) findViewById(R.id.llTimePoint);
		llTimePoint.setOnClickListener(this);
		tvTimePoint = (TextView) findViewById(R.id.tvTimePoint);
		etContent = (EditText) findViewById(R.id.etContent);

		initTitlebar();
	}

	private void initTitlebar() {
		mTitlebar = (CustomTitlebar) findViewById(R.id.ctMedcineTimePointEdit);
		mTitlebar.initCustom("", 0, getResources().getString(R.string.medcine_time_point_edit_title), "保存", -1);

		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
				switch (btnType) {
				case LeftimgBtn:
					finish();
					break;
				case RighttvBtn:
					doSave();
					break;

				default:
					break;
				}

			}
		});
	}

	private void updateByInit() {

		// Zero-padded, so hour 7 and minute 5 show as 07:05, the form that doSave and onClick
		// split on the colon.
		tvTimePoint.setText(String.format(Locale.CHINA, "%02d:%02d", mScheduleDay.hour, mScheduleDay.minute));
		etContent.setText(mScheduleDay.content);

	}

	private void doSave() {
		mScheduleDay.content = etContent.getText().toString();

		// An empty time text cancels without a result intent. Otherwise the text is parsed, so
		// "07:05" gives hour 7 and minute 5.
		String timeStr = tvTimePoint.getText().toString().trim();
		if (TextUtils.isEmpty(timeStr)) {
			setResult(RESULT_CANCELED);
			finish();
		} else {

			try {
				String strH = timeStr.split(":")[0];
				String strM = timeStr.split(":")[1];

				mScheduleDay.hour = Integer.parseInt(strH);
				mScheduleDay.minute = Integer.parseInt(strM);

				// Reuses the launching intent as the result, so it carries the original extras
				// with these two keys overwritten.
				Intent intent = getIntent();
				Bundle bundle = new Bundle();

				bundle.putSerializable("medcineTimeObj", mScheduleDay);
				intent.putExtra("medcineTimeIndex", mIndex);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);

				finish();
			} catch (Exception e) {
				e.printStackTrace();
				setResult(RESULT_CANCELED);
				finish();
			}
		}
	}

	private void showTimePicker(int hour, int minute) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		// The picker is built once and then reused. Its range runs from today at 00:00 to the same
		// time one month later and is fixed when the picker is first created.
		if (mCustomDatePickerTime == null) {

			Date now = new Date();

			now.setHours(0);
			now.setMinutes(0);
			String minTimeStr = format.format(now);

			now.setMonth(now.getMonth() + 1);
			String maxTimeStr = format.format(now);

			mCustomDatePickerTime = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
				@Override
				public void handle(String time) { // 回调接口，获得选中的时间
					doAfterSelectTime(time);
				}
			}, minTimeStr, maxTimeStr);// 时间区间为后一个月

			mCustomDatePickerTime.showSpecificTime(true); // 显示时和分	
			mCustomDatePickerTime.setIsLoop(true); // 允许循环滚动

			mCustomDatePickerTime.setItemVisible(false, false, false, true, true);
		}

		// The preselected value uses today's date with the requested hour and minute, formatted
		// like the range strings; for example, hour 8 and minute 30 end in " 08:30".
		Date nowTime = new Date();
		nowTime.setHours(hour);
		nowTime.setMinutes(minute);

		mCustomDatePickerTime.show(format.format(nowTime));
	}

	private void doAfterSelectTime(String time) {

		// Expects "yyyy-MM-dd HH:mm". The part after the space, for example "08:30", sets hour 8
		// and minute 30 and becomes the displayed text.
		String strTime = time.split(" ")[1];
		String strH = strTime.split(":")[0];
		String strM = strTime.split(":")[1];
		mScheduleDay.hour = Integer.parseInt(strH);
		mScheduleDay.minute = Integer.parseInt(strM);
		tvTimePoint.setText(strTime);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.llTimePoint:

			// Re-reads the hour and minute from the displayed text so the picker opens at the time
			// currently shown.
			String timeStr = tvTimePoint.getText().toString().trim();
			String strH = timeStr.split(":")[0];
			String strM = timeStr.split(":")[1];
			mScheduleDay.hour = Integer.parseInt(strH);
			mScheduleDay.minute = Integer.parseInt(strM);

			showTimePicker(mScheduleDay.hour, mScheduleDay.minute);
			break;

		}
	}

}
