/*
 * Shows one measurement type at a time as a horizontally scrolling graph, with an empty panel as
 * the fallback. A tab click goes to doSelectSwitch, which highlights the tab and calls
 * doSwitchData. doSwitchData stores switchType and starts an asynchronous query on the
 * GTDataManager singleton. Each callback first checks that switchType still matches the requested
 * type, then either turns the result list into sorted OcuDataReadMuti readers or shows the empty
 * panel. The update*View methods set the legend, unit and update-time labels. A graph method then
 * builds an AnnoDataGraphCordinate at half the screen height and resizes the graph, reader
 * container and mask to it before scrolling.
 */
package com.prinoro.smart.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.datagraphview.frame.BaseCordinate;
import com.prinoro.common.customview.datagraphview.mutiview.AnnoDataGraphCordinate;
import com.prinoro.common.customview.datagraphview.mutiview.AnnoDataGraphViewMuti;
import com.prinoro.common.customview.datagraphview.mutiview.OcuDataReadMuti;
import com.prinoro.common.customview.dialog.ActionSheetDialog;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.HealthUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.core.net.beans.PFamilyMember;
import com.prinoro.core.net.beans.PRequestOcuBp;
import com.prinoro.core.net.beans.PRequestOcuHr;
import com.prinoro.core.net.beans.PRequestOcuWc;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class OcuDataWithTableFragment extends BaseFragment implements
		View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener {
	private static final String TAG = "recordView";

	public OcuDataWithTableFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// initView must bind every view before initData starts a query, because the query callback
		// writes to those views.
		View view = inflater.inflate(R.layout.activity_history_graph_table,
				container, false);
		initView(view);
		// The translucent status and navigation flags go on the host activity's window, not on
		// this fragment's view.
		getActivity().getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		initData();
		// initData has already set switchType to SWITCH_BP and queried it, so only the tab
		// highlight is applied here.
		updateSwitchTab(switchType);
		return view;
	}

	/**
	 * Sends the four measurement tabs through doSelectSwitch, the range label to the action sheet
	 * and the three type labels to their handlers. Heart rate has no case here; SWITCH_HR is
	 * handled only inside doSwitchData.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvSwitchBp:
			doSelectSwitch(SWITCH_BP);
			break;
		case R.id.tvSwitchGlucose:
			doSelectSwitch(SWITCH_GLUCOSE);
			break;
		case R.id.tvSwitchOxygen:
			doSelectSwitch(SWITCH_OXYGEN);
			break;
		case R.id.tvSwitchBloodVelocity:
			doSelectSwitch(SWITCH_BV);
			break;

		case R.id.tvTimeSect:
			showTimeSelect();
			break;
		case R.id.tvSelectType1:
			doOnClickSelectType1();
			break;
		case R.id.tvSelectType2:
			doOnClickSelectType2();
			break;
		case R.id.tvSelectType3:
			doOnClickSelectType3();
			break;
		default:
			break;
		}
	}

	/**
	 * View references bound once in initView. The query callbacks and update methods use them
	 * without null checks, so initView must run before any query.
	 */
	TextView tvSwitchBp;
	TextView tvSwitchGlucose;
	TextView tvSwitchOxygen;
	TextView tvSwitchBV;
	TextView tvTimeStart;
	TextView tvTimeEnd;
	TextView tvTimeSelect;
	TextView tvSelectType1;
	TextView tvSelectType2;
	TextView tvSelectType3;
	TextView tvColorA;
	TextView tvColorB;
	View vColorB;
	TextView tvUnit;
	TextView tvTimeUpdate;
	LinearLayout llRecordGraphContainer;
	LinearLayout llEmptyData;
	ActionSheetDialog mActionSheetDialog;

	/**
	 * Registers this fragment as the click listener on the range label, the three type labels and
	 * the four tabs, matching the ids onClick switches on. initGraphView and initTitlebar then
	 * bind the graph views and the title bar.
	 */
	private void initView(View view) {
		tvSwitchBp = (TextView) view.findViewById(R.id.tvSwitchBp);
		tvSwitchGlucose = (TextView) view.findViewById(R.id.tvSwitchGlucose);
		tvSwitchOxygen = (TextView) view.findViewById(R.id.tvSwitchOxygen);
		tvSwitchBV = (TextView) view.findViewById(R.id.tvSwitchBloodVelocity);
		tvTimeStart = (TextView) view.findViewById(R.id.tvTimeStart);
		tvTimeEnd = (TextView) view.findViewById(R.id.tvTimeEnd);
		tvTimeSelect = (TextView) view.findViewById(R.id.tvTimeSect);
		tvTimeSelect.setOnClickListener(this);
		tvSelectType1 = (TextView) view.findViewById(R.id.tvSelectType1);
		tvSelectType1.setOnClickListener(this);
		tvSelectType2 = (TextView) view.findViewById(R.id.tvSelectType2);
		tvSelectType2.setOnClickListener(this);
		tvSelectType3 = (TextView) view.findViewById(R.id.tvSelectType3);
		tvSelectType3.setOnClickListener(this);

		tvColorA = (TextView) view.findViewById(R.id.tvColorA);
		tvColorB = (TextView) view.findViewById(R.id.tvColorB);
		vColorB = (View) view.findViewById(R.id.vColorB);
		tvTimeUpdate = (TextView) view.findViewById(R.id.tvTimeUpdate);
		tvUnit = (TextView) view.findViewById(R.id.tvUnit);

		tvSwitchBp.setOnClickListener(this);
		tvSwitchGlucose.setOnClickListener(this);
		tvSwitchOxygen.setOnClickListener(this);
		tvSwitchBV.setOnClickListener(this);
		llRecordGraphContainer = (LinearLayout) view
				.findViewById(R.id.llRecordGraphContainer);
		llEmptyData = (LinearLayout) view.findViewById(R.id.llEmptyData);

		initGraphView(view);
		initTitlebar(view);
	}

	CustomTitlebar mTitlebar;

	/**
	 * Sets a fixed title and a transparent background. The button callback matches RightimgBtn and
	 * every other button but does nothing for any of them.
	 */
	private void initTitlebar(View view) {
		mTitlebar = (CustomTitlebar) view.findViewById(R.id.tb_history);
		mTitlebar.initCustom("", -1, "健康数据", "",
				-1);
		mTitlebar.setBackgroundColor(getResources().getColor(
				R.color.transparent));
		mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
			@Override
			public void OnClickResultCallback(CustomTitlebar.ButtonType button, View view) {
				switch (button) {
				case RightimgBtn:
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Acts only on RESULT_OK with request code 1: it reads the serializable "member" extra and
	 * logs its clan_id. A null Intent, or an extra that is missing or not a PFamilyMember.Member,
	 * throws inside the try and is printed instead of reaching the caller.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				try {
					PFamilyMember.Member item = (PFamilyMember.Member) data.getSerializableExtra("member");
					LogUtils.d(TAG, "onActivityResult ,familyId:" + item.clan_id);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * doSwitchData(1) selects SWITCH_BP, whose value is 1. switchType therefore becomes SWITCH_BP
	 * before the query, and the BP callback's guard passes.
	 */
	private void initData() {
		String uid = UserManager.getInstance().uid;
		doSwitchData(1);
	}

	/**
	 * A click on the tab already shown is ignored, so no duplicate query is sent. Otherwise the
	 * highlight changes at once and the graph follows when the callback returns.
	 */
	private void doSelectSwitch(int type) {
		if (type != switchType) {
			updateSwitchTab(type);
			doSwitchData(type);
		}
	}

	/**
	 * The sheet is built on first use and reused after that. This fragment is its item listener,
	 * so selections arrive in onClick(int).
	 */
	private void showTimeSelect() {

		if (mActionSheetDialog == null) {
			String[] dates = { "最近7天", "最近30天", "最近3个月" };
			mActionSheetDialog = new ActionSheetDialog(getActivity()).builder()
					.setTitle("请选择血型").setCancelable(true)
					.setCanceledOnTouchOutside(true)
					.setSheetItemList(dates, ActionSheetDialog.SheetItemColor.Black, this);
		}
		mActionSheetDialog.show();
	}

	/**
	 * All four tabs are cleared before one is selected, so exactly one is highlighted for the four
	 * tab types. SWITCH_HR or any other value leaves none selected.
	 */
	private void updateSwitchTab(int type) {
		tvSwitchBp.setSelected(false);
		tvSwitchGlucose.setSelected(false);
		tvSwitchOxygen.setSelected(false);
		tvSwitchBV.setSelected(false);
		switch (type) {
		case SWITCH_BP:
			tvSwitchBp.setSelected(true);
			break;
		case SWITCH_GLUCOSE:
			tvSwitchGlucose.setSelected(true);
			break;
		case SWITCH_OXYGEN:
			tvSwitchOxygen.setSelected(true);
			break;
		case SWITCH_BV:
			tvSwitchBV.setSelected(true);
			break;
		default:
			break;
		}
	}

	/**
	 * switchType is stored before the query starts, and this is what lets each callback spot a
	 * stale reply. If the user picks another tab while a request is in flight, the old callback
	 * sees a different switchType and returns without touching the views.
	 */
	private void doSwitchData(int switchType) {
		this.switchType = switchType;
		switch (switchType) {
		case SWITCH_BP:
			doQueryBp();
			break;
		case SWITCH_HR:
			doQueryHr();
			break;
		case SWITCH_OXYGEN:
			doQueryWcData(SWITCH_OXYGEN);
			break;
		case SWITCH_GLUCOSE:
			doQueryWcData(SWITCH_GLUCOSE);
			break;
		case SWITCH_BV:
			doQueryWcData(SWITCH_BV);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches like doSwitchData(int) but ignores data and leaves switchType unchanged. A query
	 * for a type other than the current switchType therefore returns early in its callback.
	 */
	private void doSwitchData(String data[], int switchType) {
		switch (switchType) {
		case SWITCH_BP:
			doQueryBp();
			break;
		case SWITCH_HR:
			doQueryHr();
			break;
		case SWITCH_OXYGEN:
			doQueryWcData(SWITCH_OXYGEN);
			break;
		case SWITCH_GLUCOSE:
			doQueryWcData(SWITCH_GLUCOSE);
			break;
		case SWITCH_BV:
			doQueryWcData(SWITCH_BV);
			break;
		default:
			break;
		}
	}

	/**
	 * Layout of the graph now on screen. Each graph method replaces it, and the posted scroll
	 * runnables read it when they run, so they use whichever coordinate is newest at that moment.
	 */
	BaseCordinate mOcuDataCordinate;

	View vMask;
	RelativeLayout rlReaderContainer;
	List<OcuDataReadMuti> mOcuDataReadList;
	AnnoDataGraphViewMuti mOcuDataGraphView; // 数据展示view
	HorizontalScrollView hsFigure; // 图表容器view

	/**
	 * ScreenUtils.init is called here, before any graph is built, because the graph methods read
	 * ScreenUtils.screenHeight and screenWidth.
	 */
	private void initGraphView(View view) {
		ScreenUtils.init(getActivity());
		hsFigure = (HorizontalScrollView) view.findViewById(R.id.hsFigure);
		rlReaderContainer = (RelativeLayout) view
				.findViewById(R.id.rlReaderContainer);
		mOcuDataGraphView = (AnnoDataGraphViewMuti) view
				.findViewById(R.id.tvFigure);
		vMask = view.findViewById(R.id.vMask);
	}

	PRequestOcuBp mPRequestOcuBp;
	PRequestOcuWc mPRequestOcuWc;
	/**
	 * Ids shared by tab selection, doSwitchData and the query callbacks. switchType holds the last
	 * one selected and starts as SWITCH_BP.
	 */
	static final int SWITCH_BP = 1;
	static final int SWITCH_GLUCOSE = 2;
	static final int SWITCH_OXYGEN = 3;
	static final int SWITCH_HR = 4;
	static final int SWITCH_BV = 5;
	int switchType = SWITCH_BP;
	int total = 0;
	int pageIndex = 0;

	/**
	 * Queries with argument 0 and draws the reply only if BP is still selected. Code 1000 with a
	 * non-empty list draws the graph; any other code, or a null or empty list, shows the empty
	 * panel.
	 */
	private void doQueryBp() {
		GTDataManager.getInstance().queryOcuBp(0, new OnCallback<PRequestOcuBp>(){
			@Override
			public void onCallback(int code, String msg, PRequestOcuBp result) {
				if (switchType != SWITCH_BP) {
					return;
				}
				if (code == 1000) {
					if(result!=null && result.list!=null && !result.list.isEmpty()){
						updateBpView(result);
					}else{
						updateEmptyData();
					}
				}else{
					updateEmptyData();
				}
			}
		});
	}

	/**
	 * Same flow as doQueryBp, but for the heart_rate list, guarded by SWITCH_HR and drawn through
	 * updateHrView.
	 */
	private void doQueryHr() {
		GTDataManager.getInstance().queryOcuHr(0, new OnCallback<PRequestOcuHr>(){
			@Override
			public void onCallback(int code, String msg, PRequestOcuHr result) {
				if (switchType != SWITCH_HR) {
					return;
				}
				if (code == 1000) {
					if(result!=null && result.list!=null && !result.list.isEmpty()){
						updateHrView(result);
					}else{
						updateEmptyData();
					}
				}else{
					updateEmptyData();
				}
			}
		});
	}

	/**
	 * One queryOcuWc response serves three types. wcType is captured so that the callback can both
	 * reject stale replies and choose which field of each item to plot. For example, asking for
	 * SWITCH_OXYGEN and then tapping glucose before the reply arrives means the oxygen reply is
	 * discarded.
	 */
	private void doQueryWcData(final int wcType) {
		GTDataManager.getInstance().queryOcuWc(0, new OnCallback<PRequestOcuWc>(){
			@Override
			public void onCallback(int code, String msg, PRequestOcuWc result) {
				if (wcType != switchType) {
					return;
				}
				if (code == 1000) {
					if(result!=null && result.list!=null && !result.list.isEmpty()){
						if (wcType == SWITCH_BV) {
							updateBVView(result);
						} else if (wcType == SWITCH_OXYGEN) {
							updateOxygenView(result);
						} else if (wcType == SWITCH_GLUCOSE) {
							updateGlucoseView(result);
						}
					}else{
						updateEmptyData();
					}
				}else{
					updateEmptyData();
				}
			}
		});
	}

	/**
	 * Same as doQueryWcData(int) but without the switchType check, and arr is not read. Its reply
	 * is drawn whichever tab is selected when it arrives.
	 */
	private void doQueryWcData(final int wcType, String[] arr) {
		GTDataManager.getInstance().queryOcuWc(0, new OnCallback<PRequestOcuWc>(){
			@Override
			public void onCallback(int code, String msg, PRequestOcuWc result) {
				if (code == 1000) {
					if(result!=null && result.list!=null && !result.list.isEmpty()){
						if (wcType == SWITCH_BV) {
							updateBVView(result);
						} else if (wcType == SWITCH_OXYGEN) {
							updateOxygenView(result);
						} else if (wcType == SWITCH_GLUCOSE) {
							updateGlucoseView(result);
						}
					}else{
						updateEmptyData();
					}
				}else{
					updateEmptyData();
				}
			}
		});
	}

	/**
	 * Swaps the graph container for the empty panel. The Asc, Des and glucose graph methods swap
	 * them back before drawing.
	 */
	private void updateEmptyData(){
		llEmptyData.setVisibility(View.VISIBLE);
		llRecordGraphContainer.setVisibility(View.GONE);
	}

	PRequestOcuHr mPRequestOcuHr;

	/**
	 * Each reader holds two values, high_pressure then low_tension in that order, so the graph
	 * gets two series. Callers reach here only with a non-empty list, and get(0) below depends on
	 * that after the sort by OcuDataReadMuti's own ordering.
	 */
	private void updateBpView(PRequestOcuBp result) {
		mPRequestOcuBp = result;
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();

		for (int i = 0; i < mPRequestOcuBp.list.size(); i++) {
			OcuDataReadMuti reader = new OcuDataReadMuti();
			reader.setDate(mPRequestOcuBp.list.get(i).uh_addtime);
			reader.setValue(new String[] { mPRequestOcuBp.list.get(i).high_pressure,
					mPRequestOcuBp.list.get(i).low_tension });
			mOcuDataReadList.add(reader);
		}

		Collections.sort(mOcuDataReadList);

		tvColorB.setText("舒张压");
		tvColorA.setText("收缩压");
		tvColorB.setVisibility(View.VISIBLE);
		vColorB.setVisibility(View.VISIBLE);
		tvTimeUpdate.setText("更新时间:" + mOcuDataReadList.get(0).date);
		tvUnit.setText("单位:mmHg");
		mOcuDataGraphView.setType(1);
		// Passes min 20 and max 290. updateAscGraphView hands them to the coordinate constructor
		// as 290, then 20.
		updateAscGraphView(true, 20, 290);
	}

	/**
	 * Builds single-value readers from heart_rate and plots them on a fixed 20 to 200 scale
	 * through updateHrGraphView. The legend, unit and time labels are not set here.
	 */
	private void updateHrView(PRequestOcuHr result) {
		mPRequestOcuHr = result;
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuHr.list.size(); i++) {
			OcuDataReadMuti reader = new OcuDataReadMuti();
			reader.setDate(mPRequestOcuHr.list.get(i).uh_addtime);
			reader.setValue(new String[] { mPRequestOcuHr.list.get(i).heart_rate });
			mOcuDataReadList.add(reader);
		}

		Collections.sort(mOcuDataReadList);

		Collections.sort(mOcuDataReadList);

		updateHrGraphView(true);
	}

	/**
	 * A reading counts as normal only when checkResult is exactly "1"; null or any other value
	 * sets isExcep. The scale is fixed at 2 to 20 inside updateGlucoseGraphView, and isDes is
	 * false here while the other types pass true.
	 */
	private void updateGlucoseView(PRequestOcuWc result) {
		mPRequestOcuWc = result;
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuWc.list.size(); i++) {
			OcuDataReadMuti reader = new OcuDataReadMuti();
			reader.setDate(mPRequestOcuWc.list.get(i).uh_addtime);
			reader.setValue(new String[] { mPRequestOcuWc.list.get(i).blood_glucose });
			if(mPRequestOcuWc.list.get(i).checkResult!=null && mPRequestOcuWc.list.get(i).checkResult.equals("1")){
				reader.isExcep = false;
			}else{
				reader.isExcep = true;
			}
			mOcuDataReadList.add(reader);
		}

		Collections.sort(mOcuDataReadList);

		tvColorA.setText("血糖");
		tvColorB.setVisibility(View.GONE);
		vColorB.setVisibility(View.GONE);
		tvTimeUpdate.setText("更新时间:" + mOcuDataReadList.get(0).date);
		tvUnit.setText("单位:mmol/L");
		mOcuDataGraphView.setType(2);
		updateGlucoseGraphView(false);
	}

	/**
	 * isExcep comes from HealthUtils.statusOxygen, where status 1 is normal and any other status
	 * is exceptional. An empty or null saturation skips the check, so that reader keeps its
	 * default isExcep. The scale is 60 to 105.
	 */
	private void updateOxygenView(PRequestOcuWc result) {
		mPRequestOcuWc = result;
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuWc.list.size(); i++) {
			OcuDataReadMuti reader = new OcuDataReadMuti();
			reader.setDate(mPRequestOcuWc.list.get(i).uh_addtime);
			reader.setValue(new String[] { mPRequestOcuWc.list.get(i).blood_oxygen_saturation });
			if(!TextUtils.isEmpty(mPRequestOcuWc.list.get(i).blood_oxygen_saturation)){
				reader.isExcep = HealthUtils.statusOxygen(mPRequestOcuWc.list.get(i).blood_oxygen_saturation)==1?false:true;
			}
			mOcuDataReadList.add(reader);
		}

		Collections.sort(mOcuDataReadList);

		tvColorA.setText("血氧");
		tvColorB.setVisibility(View.GONE);
		vColorB.setVisibility(View.GONE);
		tvTimeUpdate.setText("更新时间:" + mOcuDataReadList.get(0).date);
		tvUnit.setText("单位:%");
		mOcuDataGraphView.setType(3);
		updateAscGraphView(true, 60, 105);
	}

	/**
	 * Same pattern as updateOxygenView, using blood_flow_velocity and
	 * HealthUtils.statusBloodVelocity on a 100 to 550 scale.
	 */
	private void updateBVView(PRequestOcuWc result) {
		mPRequestOcuWc = result;
		mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
		for (int i = 0; i < mPRequestOcuWc.list.size(); i++) {
			OcuDataReadMuti reader = new OcuDataReadMuti();
			reader.setDate(mPRequestOcuWc.list.get(i).uh_addtime);
			reader.setValue(new String[] { mPRequestOcuWc.list.get(i).blood_flow_velocity });
			if(!TextUtils.isEmpty(mPRequestOcuWc.list.get(i).blood_flow_velocity)){
				reader.isExcep = HealthUtils.statusBloodVelocity(mPRequestOcuWc.list.get(i).blood_flow_velocity)==1?false:true;
			}
			mOcuDataReadList.add(reader);
		}

		Collections.sort(mOcuDataReadList);

		tvColorA.setText("血流速度");
		tvColorB.setVisibility(View.GONE);
		vColorB.setVisibility(View.GONE);
		tvTimeUpdate.setText("更新时间:" + mOcuDataReadList.get(0).date);
		tvUnit.setText("单位:ml/s");
		mOcuDataGraphView.setType(4);
		updateAscGraphView(true, 100, 550);
	}

	/**
	 * Builds the coordinate at half the screen height; for example, a 1920 px screen gives 960.
	 * The graph view and reader container are sized to the coordinate's wdith and height, and the
	 * mask to xOPoint wide. The scroll runs through post so that it happens after the new layout
	 * params have been applied.
	 */
	private void updateDesGraphView(boolean isDes, float min, float max) {
		llEmptyData.setVisibility(View.GONE);
		llRecordGraphContainer.setVisibility(View.VISIBLE);
		String month = mOcuDataReadList.get(0).date;
		float screenHeight = ScreenUtils.screenHeight;
		float height = screenHeight / 2;
		// oldOffset is read before the view is resized. The previous position therefore survives a
		// redraw; when it is 0, the view starts at half of xSectMin.
		int oldOffset = hsFigure.getScrollX();
		mOcuDataCordinate = new AnnoDataGraphCordinate((int) height,
				mOcuDataReadList, max, min, isDes);
		Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith), (int) (mOcuDataCordinate.height)));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);

		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith),
				(int) (mOcuDataCordinate.height)));

		vMask.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.xOPoint),
				(int) (mOcuDataCordinate.height)));
		hsFigure.post(new Runnable() {
			@Override
			public void run() {
				hsFigure.scrollTo(
						oldOffset > 0 ? oldOffset
								: (int) (mOcuDataCordinate.xSectMin / 2.0F), 0);
			}
		});
	}

	/**
	 * Same sizing as updateDesGraphView, but it always scrolls to the right end with scrollX =
	 * wdith - screenWidth. For example, a 3000 px graph on a 1080 px screen scrolls to 1920, which
	 * leaves the last screenful visible.
	 */
	private void updateAscGraphView(boolean isDes, float min, float max) {
		llEmptyData.setVisibility(View.GONE);
		llRecordGraphContainer.setVisibility(View.VISIBLE);
		String month = mOcuDataReadList.get(0).date;
		float screenHeight = ScreenUtils.screenHeight;
		float height = screenHeight / 2;
		int oldOffset = hsFigure.getScrollX();
		// The constructor takes max before min, the reverse of this method's parameter order.
		mOcuDataCordinate = new AnnoDataGraphCordinate((int) height,
				mOcuDataReadList, max, min, isDes);
		Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith), (int) (mOcuDataCordinate.height)));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);

		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith),
				(int) (mOcuDataCordinate.height)));

		vMask.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.xOPoint),
				(int) (mOcuDataCordinate.height)));
		hsFigure.post(new Runnable() {
			@Override
			public void run() {
				hsFigure.scrollTo((int)(mOcuDataCordinate.wdith - ScreenUtils.screenWidth), 0);
			}
		});
	}

	/**
	 * Works like updateAscGraphView, but the range is fixed at max 20 and min 2 instead of coming
	 * from parameters.
	 */
	private void updateGlucoseGraphView(boolean isDes) {
		llEmptyData.setVisibility(View.GONE);
		llRecordGraphContainer.setVisibility(View.VISIBLE);
		float screenHeight = ScreenUtils.screenHeight;
		float height = screenHeight / 2;
		int oldOffset = hsFigure.getScrollX();
		mOcuDataCordinate = new AnnoDataGraphCordinate((int) height,
				mOcuDataReadList, 20, 2, isDes);
		Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith), (int) (mOcuDataCordinate.height)));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);

		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith),
				(int) (mOcuDataCordinate.height)));

		vMask.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.xOPoint),
				(int) (mOcuDataCordinate.height)));
		hsFigure.post(new Runnable() {
			@Override
			public void run() {
				hsFigure.scrollTo((int)(mOcuDataCordinate.wdith - ScreenUtils.screenWidth), 0);
			}
		});
	}

	/**
	 * Fixed range of max 200 and min 20. The mask is as wide as the first x position,
	 * xPointXAxis[0], instead of xOPoint. The scroll keeps a positive previous offset and
	 * otherwise returns to 0 at the left edge. llEmptyData and llRecordGraphContainer are not
	 * toggled, so their visibility stays as the last call left it.
	 */
	private void updateHrGraphView(boolean isDes) {
		float screenHeight = ScreenUtils.screenHeight;
		float height = screenHeight / 2;
		int oldOffset = hsFigure.getScrollX();
		mOcuDataCordinate = new AnnoDataGraphCordinate((int) height,
				mOcuDataReadList, 200, 20, isDes);
		Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith), (int) (mOcuDataCordinate.height)));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);

		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith),
				(int) (mOcuDataCordinate.height)));

		vMask.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.xPointXAxis[0]),
				(int) (mOcuDataCordinate.height)));
		hsFigure.post(new Runnable() {

			@Override
			public void run() {
				hsFigure.scrollTo(oldOffset > 0 ? oldOffset : 0, 0);
			}
		});
	}

	/**
	 * Same as updateHrGraphView, with the range fixed at max 100 and min 10.
	 */
	private void updateOxygenGraphView(boolean isDes) {
		float screenHeight = ScreenUtils.screenHeight;
		float height = screenHeight / 2;
		int oldOffset = hsFigure.getScrollX();
		mOcuDataCordinate = new AnnoDataGraphCordinate((int) height,
				mOcuDataReadList, 100, 10, isDes);
		Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
		mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith), (int) (mOcuDataCordinate.height)));
		mOcuDataGraphView.figure(mOcuDataCordinate);
		mOcuDataGraphView.initYaxisRead(rlReaderContainer);

		rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.wdith),
				(int) (mOcuDataCordinate.height)));

		vMask.setLayoutParams(new RelativeLayout.LayoutParams(
				(int) (mOcuDataCordinate.xPointXAxis[0]),
				(int) (mOcuDataCordinate.height)));
		hsFigure.post(new Runnable() {

			@Override
			public void run() {
				hsFigure.scrollTo(oldOffset > 0 ? oldOffset : 0, 0);
			}
		});
	}

	/**
	 * Receives the index picked in the time-range sheet; the body takes no action on it.
	 */
	@Override
	public void onClick(int which) {
	}

	/**
	 * Returns {start, end} as formatted dates. end is taken before c is moved, so it is the
	 * current day. which 0, 1 and 2 move c back 7 days, one month and three months. Any other
	 * value leaves c unchanged, so start equals end. Calendar.add on MONTH clamps the day of
	 * month, so one month back from the 31st lands on the last day of a shorter month.
	 */
	private String[] getDaySect(int which) {
		Calendar c = Calendar.getInstance();
		String startV = null;
		String end = null;
		end = DateUtils.getDateWithFormatYYYYMMDD(c.getTimeInMillis());
		switch (which) {
		case 0:
			c.add(Calendar.DATE, -7);
			break;
		case 1:
			c.add(Calendar.MONTH, -1);
			break;
		case 2:
			c.add(Calendar.MONTH, -3);
			break;
		default:
			break;
		}

		startV = DateUtils.getDateWithFormatYYYYMMDD(c.getTimeInMillis());

		return new String[] { startV, end };
	}

	private void doOnClickSelectType1() {

	}

	private void doOnClickSelectType2() {

	}

	private void doOnClickSelectType3() {

	}

}
