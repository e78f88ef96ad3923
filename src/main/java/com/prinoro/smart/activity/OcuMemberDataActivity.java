/*
 * Shows a family member's health readings as a horizontally scrolling chart, with four tabs for
 * blood pressure, glucose, oxygen and heart rate. A tab click goes through doSelectSwitch, which
 * marks the tab and starts a GTDataManager query for the member uid taken from the launching
 * Intent. A successful, non-empty reply becomes a sorted list of OcuDataReadMuti readings. One of
 * four graph methods builds an OcuDataGraphCordinateMuti from that list and uses it to size and
 * draw the graph view, the y-axis reader container and the left mask. mOcuDataReadList and
 * mOcuDataCordinate are shared and replaced on every draw, so whichever reply arrives last is what
 * is shown.
 */
package com.prinoro.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataGraphCordinateMuti;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataGraphViewMuti;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataReadMuti;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.core.net.beans.PFamilyMember;
import com.prinoro.core.net.beans.PRequestGData;
import com.prinoro.core.net.beans.PRequestOcuBp;
import com.prinoro.core.net.beans.PRequestOcuHr;
import com.prinoro.core.net.beans.PRequestOcuWc;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 成员数据
 */
public class OcuMemberDataActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Tab ids 1 to 4, passed through doSelectSwitch, updateSwitchTab and doSwitchData; SWITCH_BP
	 * also serves as the request code checked in onActivityResult.
	 */
	static final int SWITCH_BP = 1;
	static final int SWITCH_GLUCOSE = 2; 
	static final int SWITCH_OXYGEN = 3;
	static final int SWITCH_HR = 4;
	
	private static final String TAG = "recordView";

	CustomTitlebar mTitlebar;
	
	TextView tvSwitchBp,tvSwitchGlucose,tvSwitchOxygen,tvSwitchHR,tvDate;
	View vMask;
	
	int total = 0;
	int pageIndex = 0;
	
	/**
	 * Rebuilt from scratch by each update*View method and then read by the matching graph method,
	 * so it always holds only the most recent tab's readings.
	 */
	List<OcuDataReadMuti> mOcuDataReadList;
	OcuDataGraphViewMuti mOcuDataGraphView;
	/**
	 * Recreated on every draw; its wdith, height and xPointXAxis values set the sizes of the
	 * graph, reader container and mask.
	 */
	OcuDataGraphCordinateMuti mOcuDataCordinate;
	PRequestOcuBp mPRequestOcuBp;
	PRequestOcuHr mPRequestOcuHr;
	PRequestOcuWc mPRequestOcuWc;
	HorizontalScrollView hsFigure;
	RelativeLayout rlReaderContainer;
	LinearLayout llRecordGraphContainer;
	/**
	 * Replaced in initData by the "memberUid" extra, which is null when the Intent does not carry
	 * it; every query sends this value.
	 */
	String uid = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_history_graph);
		// Views are looked up before any query starts, because the query callbacks write to them;
		// initData must run before doSelectSwitch so uid is set when the tab's query is sent.
		initView();
		initData();
		doSelectSwitch(SWITCH_BP);
	}

	@Override
	public void onClick(View v) {
		// Maps each tab's view id to its SWITCH_ constant; clicks from any other view do nothing.
		switch (v.getId()) {
		case R.id.tvSwitchBp:
			doSelectSwitch(SWITCH_BP);
			break;
			
		case R.id.tvSwitchGlucose:
			doSelectSwitch(SWITCH_GLUCOSE);
			break;
			
		case R.id.tvSwitchHr:
			doSelectSwitch(SWITCH_HR);
			break;
			
		case R.id.tvSwitchOxygen:
			doSelectSwitch(SWITCH_OXYGEN);
			break;

		default:
			break;
		}
	}
	
	private void initView() {
		tvDate = (TextView)findViewById(R.id.tvDataTime);
		tvSwitchBp = (TextView)findViewById(R.id.tvSwitchBp);
		tvSwitchGlucose = (TextView)findViewById(R.id.tvSwitchGlucose);
		tvSwitchOxygen = (TextView)findViewById(R.id.tvSwitchOxygen);
		tvSwitchHR = (TextView)findViewById(R.id.tvSwitchHr);
		
		tvSwitchBp.setOnClickListener(this);
		tvSwitchGlucose.setOnClickListener(this);
		tvSwitchOxygen.setOnClickListener(this);
		tvSwitchHR.setOnClickListener(this);
		
		llRecordGraphContainer = (LinearLayout)findViewById(R.id.llRecordGraphContainer);
		// initGraphView also calls ScreenUtils.init, which has to happen before any graph method
		// reads ScreenUtils.screenHeight.
		initGraphView();
		initTitlebar();
	}

	private void initTitlebar() {
		mTitlebar = (CustomTitlebar)findViewById(R.id.tb_history);
		mTitlebar.initCustom("", 0,"健康数据.家属", "",
				0);
		mTitlebar.setBackgroundColor(getResources().getColor(R.color.transparent));

		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType type,
					View viewButtonClicked) {
				// Only the left image button is handled, and it closes the screen; other title bar
				// buttons are ignored.
				switch (type) {
				case LeftimgBtn:
					finish();
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on a successful result for request code SWITCH_BP, and only logs the returned
		// member's clan_id; any exception while reading the extra, including from a null data
		// Intent, is caught and printed.
		if(Activity.RESULT_OK == resultCode && SWITCH_BP == requestCode){
			try {
				PFamilyMember.Member member = (PFamilyMember.Member)data.getSerializableExtra("member");
				LogUtils.d(TAG, "onActivityResult ,familyId:"+member.clan_id );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	private void initData() {
		uid = getIntent().getStringExtra("memberUid");
		doSwitchData(SWITCH_BP);
	}

	private void doSelectSwitch(int project){
		updateSwitchTab(project);
		doSwitchData(project);
	}
	
	private void updateSwitchTab(int project) {
		
		// All four tabs are cleared first so that at most one stays selected; an unknown project
		// value leaves none selected.
		tvSwitchBp.setSelected(false);
		tvSwitchGlucose.setSelected(false);
		tvSwitchOxygen.setSelected(false);
		tvSwitchHR.setSelected(false);
		
		switch (project) {
		case SWITCH_BP:
			tvSwitchBp.setSelected(true);
			break;

		case SWITCH_GLUCOSE:
			tvSwitchGlucose.setSelected(true);
			break;

		case SWITCH_OXYGEN:
			tvSwitchOxygen.setSelected(true);
			break;
			
		case SWITCH_HR:
			tvSwitchHR.setSelected(true);
			break;

		default:
			break;
		}
	}
	
	private void doSwitchData(int project){
		// Each case starts one asynchronous query; the chart changes only when that query's
		// callback succeeds, and an unknown value sends no query.
		switch (project) {
		case SWITCH_BP:
			doQueryBp();
			break;

		case SWITCH_GLUCOSE:
			doQueryWcGlucose();
			break;

		case SWITCH_OXYGEN:
			doQueryWcOxygen();
			break;
			
		case SWITCH_HR:
			doQueryHr();
			break;

		default:
			break;
		}
	}
	
	private void initGraphView() {
		// Initialises the screen metrics that every graph method halves to get the chart height.
		ScreenUtils.init(this);
		hsFigure = (HorizontalScrollView)findViewById(R.id.hsFigure);
		rlReaderContainer = (RelativeLayout)findViewById(R.id.rlReaderContainer);
		mOcuDataGraphView = (OcuDataGraphViewMuti)findViewById(R.id.tvFigure);
		vMask = findViewById(R.id.vMask);
	
	}
	
	private void updateTemperView(final boolean toRight) {
		float screenHeight = ScreenUtils.screenHeight/2.0f; 
		final int oldOffset =hsFigure.getScrollX(); 
		mOcuDataCordinate = new OcuDataGraphCordinateMuti((int)screenHeight, mOcuDataReadList,4.0f,6.9f,toRight);
		Log.i(TAG, mOcuDataCordinate+" # "+mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith, (int)mOcuDataCordinate.height));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);
		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith,(int)mOcuDataCordinate.height));
		vMask.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.xPointXAxis[0], (int)mOcuDataCordinate.height));
		hsFigure.post(new Runnable() {
			public void run() {
				hsFigure.scrollTo(oldOffset>0?oldOffset:0, 0);
			}
			});
	}

	private void doQueryHistoryForGraph(GTDataManager.QueryHistoryBean bean) {
		LogUtils.d(TAG, bean.toString());
		GTDataManager.getInstance().requestHistoryData(bean,
				new OnCallback<PRequestGData>() {
					@Override
					public void onCallback(int code, String desc, PRequestGData callBackData) {
						if (code != 1000) {
							ToastUtils.showShortToast(OcuMemberDataActivity.this,
									"历史记录查询失败");
						}
					}
				});
	}
	
	/**
	 * 血压数据查询
	 */
	private void doQueryBp() {
		// A code of 1000 counts as success. Success with a null or empty list shows "no history"
		// and leaves the previous chart unchanged; any other code shows the failure toast. The
		// non-empty check matters because the graph methods read the first reading and the first x
		// point.
		GTDataManager.getInstance().queryOcuBp(0, uid, new OnCallback<PRequestOcuBp>() {
		@Override
		public void onCallback(int code, String desc, PRequestOcuBp callBackData) {
			if(code == 1000){
				if(null != callBackData && null != callBackData.list && !callBackData.list.isEmpty()){
					updateBpView(callBackData);
					return;
				}
				ToastUtils.showShortToast(OcuMemberDataActivity.this, "无历史记录");
				return;
			}
			ToastUtils.showShortToast(OcuMemberDataActivity.this, "历史记录查询失败");
		}
	});
}
	
	/**
	 * 心率数据查询
	 */
	private void doQueryHr() {
		GTDataManager.getInstance().queryOcuHr(0, uid, new OnCallback<PRequestOcuHr>() {
		@Override
		public void onCallback(int code, String desc, PRequestOcuHr callBackData) {
			if(code == 1000){
				if(null != callBackData && null != callBackData.list && !callBackData.list.isEmpty()){
					updateHrView(callBackData);
					return;
				}
				ToastUtils.showShortToast(OcuMemberDataActivity.this, "无历史记录");
				return;
			}
			ToastUtils.showShortToast(OcuMemberDataActivity.this, "历史记录查询失败");
		}
	});
}
	/**
	 * 血糖数据查询
	 */
	private void doQueryWcGlucose() {
		// Glucose and oxygen send the same queryOcuWc request; they differ only in which field of
		// each returned record is plotted.
		GTDataManager.getInstance().queryOcuWc(0, uid, new OnCallback<PRequestOcuWc>() {
		@Override
		public void onCallback(int code, String desc, PRequestOcuWc callBackData) {
			if(code == 1000){
				if(null != callBackData && null != callBackData.list && !callBackData.list.isEmpty()){
					updateGlucoseView(callBackData);
					return;
				}
				ToastUtils.showShortToast(OcuMemberDataActivity.this, "无历史记录");
				return;
			}
			ToastUtils.showShortToast(OcuMemberDataActivity.this, "历史记录查询失败");
		}
	});
}

	/**
	 * 血氧数据查询
	 */
	private void doQueryWcOxygen() {
		GTDataManager.getInstance().queryOcuWc(0, uid, new OnCallback<PRequestOcuWc>() {
		@Override
		public void onCallback(int code, String desc, PRequestOcuWc callBackData) {
			if(code == 1000){
				if(null != callBackData && null != callBackData.list && !callBackData.list.isEmpty()){
					updateOxygenView(callBackData);
					return;
				}
				ToastUtils.showShortToast(OcuMemberDataActivity.this, "无历史记录");
				return;
			}
			ToastUtils.showShortToast(OcuMemberDataActivity.this, "历史记录查询失败");
		}
	});
}
	/**
	 * Each blood pressure reading carries two values, high then low pressure, so the chart gets
	 * two series; the other tabs pass one value per reading.
	 */
	private void updateBpView(PRequestOcuBp bp) {
		mPRequestOcuBp = bp;
		
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuBp.list.size(); i++) {
			OcuDataReadMuti ocuDataReadMuti = new OcuDataReadMuti();
			ocuDataReadMuti.setDate(mPRequestOcuBp.list.get(i).uh_addtime);
			ocuDataReadMuti.setValue(new String[]{mPRequestOcuBp.list.get(i).high_pressure,mPRequestOcuBp.list.get(i).low_tension});
			mOcuDataReadList.add(ocuDataReadMuti);
		}
		// Ordered by OcuDataReadMuti's own compareTo, so the chart draws readings in that order no
		// matter how the server sent them.
		Collections.sort(mOcuDataReadList);
		updateGraphView(true);
	}
	
	private void updateHrView(PRequestOcuHr hr) {
		mPRequestOcuHr = hr;
		
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuHr.list.size(); i++) {
			OcuDataReadMuti ocuDataReadMuti = new OcuDataReadMuti();
			ocuDataReadMuti.setDate(mPRequestOcuHr.list.get(i).uh_addtime);
			ocuDataReadMuti.setValue(new String[]{mPRequestOcuHr.list.get(i).heart_rate});
			mOcuDataReadList.add(ocuDataReadMuti);
		}
		Collections.sort(mOcuDataReadList);
		updateHrGraphView(true);
	}
	
	/**
	 * Stores the reply in mPRequestOcuWc, the same field the oxygen tab overwrites.
	 */
	private void updateGlucoseView(PRequestOcuWc wc) {
		mPRequestOcuWc = wc;
		
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuWc.list.size(); i++) {
			OcuDataReadMuti ocuDataReadMuti = new OcuDataReadMuti();
			ocuDataReadMuti.setDate(mPRequestOcuWc.list.get(i).uh_addtime);
			ocuDataReadMuti.setValue(new String[]{mPRequestOcuWc.list.get(i).blood_glucose});
			mOcuDataReadList.add(ocuDataReadMuti);
		}
		Collections.sort(mOcuDataReadList);
		// glucose keeps its decimals: the chart's last flag says whether values are whole numbers
		updateGlucoseGraphView(false);
	}

	/**
	 * Plots blood_oxygen_saturation from the same record type that the glucose tab reads
	 * blood_glucose from.
	 */
	private void updateOxygenView(PRequestOcuWc wc) {
		mPRequestOcuWc = wc;
		
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuWc.list.size(); i++) {
			OcuDataReadMuti ocuDataReadMuti = new OcuDataReadMuti();
			ocuDataReadMuti.setDate(mPRequestOcuWc.list.get(i).uh_addtime);
			ocuDataReadMuti.setValue(new String[]{mPRequestOcuWc.list.get(i).blood_oxygen_saturation});
			mOcuDataReadList.add(ocuDataReadMuti);
		}
		Collections.sort(mOcuDataReadList);
		updateOxygenGraphView(true);
	}

	/**
	 * The four graph methods differ only in the pair of floats given to the coordinate model: 190
	 * and 40 here, 30 and 2 for glucose, 200 and 20 for heart rate, 100 and 10 for oxygen.
	 */
	private void updateGraphView(boolean toRight) {
		float screenHeight = ScreenUtils.screenHeight/2.0f; 
		// The scroll position is read before the views are resized so it can be restored once the
		// new sizes apply.
		final int oldOffset =hsFigure.getScrollX(); 
		// The chart height is half the screen height; for example, a screen 1920 pixels high gives
		// a 960-pixel chart.
		mOcuDataCordinate = new OcuDataGraphCordinateMuti((int)screenHeight, mOcuDataReadList,190.0f,40.0f,toRight);
		Log.i(TAG, mOcuDataCordinate+" # "+mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith, (int)mOcuDataCordinate.height));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);
		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith,(int)mOcuDataCordinate.height));
		// The mask is as wide as the x position of the first point, so it covers the strip left of
		// the first reading and needs a non-empty list.
		vMask.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.xPointXAxis[0], (int)mOcuDataCordinate.height));
		// Queued with post so the scroll runs on a later pass of the UI message queue, after the
		// new layout params have been set; a negative offset is clamped to 0.
		hsFigure.post(new Runnable() {
			public void run() {
				hsFigure.scrollTo(oldOffset>0?oldOffset:0, 0);
			}
			});
	}

/**
 * Same steps as updateGraphView, with the glucose pair of floats.
 */
private void updateGlucoseGraphView(boolean toRight) {
	float screenHeight = ScreenUtils.screenHeight/2.0f; 
	final int oldOffset =hsFigure.getScrollX(); 
	mOcuDataCordinate = new OcuDataGraphCordinateMuti((int)screenHeight, mOcuDataReadList,30.0f,2.0f,toRight);
	Log.i(TAG, mOcuDataCordinate+" # "+mOcuDataCordinate.height);
	mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith, (int)mOcuDataCordinate.height));
	mOcuDataGraphView.figure(mOcuDataCordinate);
	mOcuDataGraphView.initYaxisRead(rlReaderContainer);
	rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith,(int)mOcuDataCordinate.height));
	vMask.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.xPointXAxis[0], (int)mOcuDataCordinate.height));
	hsFigure.post(new Runnable() {
		public void run() {
			hsFigure.scrollTo(oldOffset>0?oldOffset:0, 0);
		}
		});
}

private void updateHrGraphView(boolean toRight) {
	// Only the heart rate chart writes tvDate, using the first reading after sorting; switching to
	// another tab leaves the last text shown.
	String time = mOcuDataReadList.get(0).date;
	tvDate.setText("时间："+time);
	float screenHeight = ScreenUtils.screenHeight/2.0f; 
	final int oldOffset =hsFigure.getScrollX(); 
	mOcuDataCordinate = new OcuDataGraphCordinateMuti((int)screenHeight, mOcuDataReadList,200.0f,20.0f,toRight);
	Log.i(TAG, mOcuDataCordinate+" # "+mOcuDataCordinate.height);
	mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith, (int)mOcuDataCordinate.height));
	mOcuDataGraphView.figure(mOcuDataCordinate);
	mOcuDataGraphView.initYaxisRead(rlReaderContainer);
	rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith,(int)mOcuDataCordinate.height));
	vMask.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.xPointXAxis[0], (int)mOcuDataCordinate.height));
	hsFigure.post(new Runnable() {
		public void run() {
			hsFigure.scrollTo(oldOffset>0?oldOffset:0, 0);
		}
		});
}

/**
 * Same steps as updateGraphView, with the oxygen pair of floats.
 */
private void updateOxygenGraphView(boolean toRight) {
	float screenHeight = ScreenUtils.screenHeight/2.0f; 
	final int oldOffset =hsFigure.getScrollX(); 
	mOcuDataCordinate = new OcuDataGraphCordinateMuti((int)screenHeight, mOcuDataReadList,100.0f,10.0f,toRight);
	Log.i(TAG, mOcuDataCordinate+" # "+mOcuDataCordinate.height);
	mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith, (int)mOcuDataCordinate.height));
	mOcuDataGraphView.figure(mOcuDataCordinate);
	mOcuDataGraphView.initYaxisRead(rlReaderContainer);
	rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.wdith,(int)mOcuDataCordinate.height));
	vMask.setLayoutParams(new RelativeLayout.LayoutParams((int)mOcuDataCordinate.xPointXAxis[0], (int)mOcuDataCordinate.height));
	hsFigure.post(new Runnable() {
		public void run() {
			hsFigure.scrollTo(oldOffset>0?oldOffset:0, 0);
		}
		});
}

	
}
