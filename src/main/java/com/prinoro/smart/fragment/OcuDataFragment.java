/*
 * Shows a member's health history (blood pressure, glucose, oxygen, blood flow velocity and,
 * without its own tab, heart rate) as a horizontally scrolling chart, with a fallback panel when
 * there is nothing to show. A tab tap records the chosen type in mSelectedSwitch and asks
 * GTDataManager for that type's records. Each reply is dropped unless that type is still selected,
 * so a slow reply cannot overwrite a newer tab. Accepted records become a sorted list of
 * OcuDataReadMuti points in the shared mOcuDataReadList. One of the graph-view methods then builds
 * an AnnoDataGraphCordinate from that list, sizes the chart, its axis reader and its mask to it,
 * and scrolls after layout.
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
import java.util.Collections;
import java.util.List;

public class OcuDataFragment extends BaseFragment implements View.OnClickListener, ActionSheetDialog.OnSheetItemClickListener {
    private static final String TAG = "recordView";

    /**
     * Data-type codes shared by the tab highlight, the query dispatch and the stale-reply checks;
     * SWITCH_HR can be dispatched but has no tab view of its own.
     */
    final static int SWITCH_BP = 1;
    final static int SWITCH_GLUCOSE = 2;
    final static int SWITCH_OXYGEN = 3;
    final static int SWITCH_HR = 4;
    final static int SWITCH_BV = 5;

    TextView tvSwitchBp;
    TextView tvSwitchGlucose;
    TextView tvSwitchOxygen;
    TextView tvSwitchBV;
    TextView tvTimeStart;
    TextView tvTimeEnd;
    TextView tvTimeSelect;
    TextView tvSelectType1, tvSelectType2, tvSelectType3;
    TextView tvColorA;
    TextView tvColorB;
    TextView tvTimeUpdate;
    TextView tvUnit;
    View vColorB;

    /**
     * The chart view, the scroll container around it, the container that receives the Y-axis
     * readout, and the mask over the axis area are all resized together from the same coordinate
     * object on every redraw.
     */
    AnnoDataGraphViewMuti mOcuDataGraphView;
    HorizontalScrollView hsFigure;
    RelativeLayout rlReaderContainer;
    /**
     * Point list for the current chart, replaced on every accepted reply and read again by the
     * graph-view methods, so those methods must only run after one of the update*View builders has
     * filled it.
     */
    List<OcuDataReadMuti> mOcuDataReadList;
    /**
     * Geometry of the current chart; the posted scroll runnables read this field when they run,
     * not when they are posted, so a later redraw before they run makes them use the newer
     * geometry.
     */
    BaseCordinate mOcuDataCordinate;
    View vMask;
    CustomTitlebar mTitlebar;

    /**
     * Inflates the layout and binds views before initData, because query callbacks write straight
     * into those views. initData already starts the blood pressure query; the doSelectSwitch call
     * that follows also highlights the BP tab and issues that query a second time.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_bs_history_graph, container, false);
        initView(view);

        // translucent status and navigation bars
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initData();
        doSelectSwitch(SWITCH_BP);
        return view;
    }

    /**
     * One handler for every clickable view wired in initView; views are told apart by resource id
     * and any id not listed falls through with no effect.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tvSwitchBp) {
            doSelectSwitch(SWITCH_BP);

        } else if (i == R.id.tvSwitchGlucose) {
            doSelectSwitch(SWITCH_GLUCOSE);

        } else if (i == R.id.tvSwitchOxygen) {
            doSelectSwitch(SWITCH_OXYGEN);

        } else if (i == R.id.tvSwitchBloodVelocity) {
            doSelectSwitch(SWITCH_BV);

        } else if (i == R.id.tvTimeSect) {
            showTimeSelect();

        } else if (i == R.id.tvSelectType1) {
            doOnClickSelectType1();

        } else if (i == R.id.tvSelectType2) {
            doOnClickSelectType2();

        } else if (i == R.id.tvSelectType3) {
            doOnClickSelectType3();

        }

    }

    /**
     * Looks up every view and wires click listeners; the empty-data and graph containers must be
     * found here because updateEmptyData and the graph-view methods toggle them with no null
     * check.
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
        vColorB = view.findViewById(R.id.vColorB);
        tvTimeUpdate = (TextView) view.findViewById(R.id.tvTimeUpdate);
        tvUnit = (TextView) view.findViewById(R.id.tvUnit);


        tvSwitchBp.setOnClickListener(this);
        tvSwitchGlucose.setOnClickListener(this);
        tvSwitchOxygen.setOnClickListener(this);
        tvSwitchBV.setOnClickListener(this);

        llRecordGraphContainer = (LinearLayout) view.findViewById(R.id.llRecordGraphContainer);
        llEmptyData = (LinearLayout) view.findViewById(R.id.llEmptyData);

        initGraphView(view);

        initTitlebar(view);
    }

    /**
     * The right image button case is matched but does nothing, so the title bar currently only
     * shows its title on a transparent background.
     */
    private void initTitlebar(View view) {
        mTitlebar = (CustomTitlebar) view.findViewById(R.id.tb_history);
        mTitlebar.initCustom("", -1, "健康数据", "", -1);
        mTitlebar.setBackgroundColor(getResources().getColor(R.color.transparent));
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType useButton, View btnView) {
                switch (useButton) {
                    case RightimgBtn:
                        break;
                }
            }
        });
    }

    /**
     * Only request code 1 with RESULT_OK is handled: the member passed as a Serializable extra
     * under "member" is read and its clan_id logged. A null intent, a missing extra or a wrong
     * type all throw inside the try and are printed, not propagated.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(Activity.RESULT_OK == resultCode && requestCode == 1) {
            try {
                PFamilyMember.Member member = (PFamilyMember.Member) data.getSerializableExtra("member");
                LogUtils.d("recordView", "onActivityResult ,familyId:" + member.clan_id);
            } catch(Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void initData() {
        // The current user id is read from UserManager but not passed on; the queries below always
        // send 0.
        String tabUserId = UserManager.getInstance().uid;
        doSwitchData(SWITCH_BP);
    }

    /**
     * Tab highlight and data query always go together, so the selected tab and mSelectedSwitch
     * agree after each tap.
     */
    private void doSelectSwitch(int selectSwitch) {
        updateSwitchTab(selectSwitch);
        doSwitchData(selectSwitch);

    }


    private void doOnClickTimeSect() {

    }

    /**
     * The action sheet is built lazily on first use and then reused, so its items and listener are
     * fixed after the first call. Its three items are ranges of the last 7 days, 30 days and 3
     * months; item taps arrive in onClick(int).
     */
    private void showTimeSelect() {
        if(mActionSheetDialog == null) {
            String[] items = {"最近7天", "最近30天", "最近3个月"};
            mActionSheetDialog = new ActionSheetDialog(getActivity()).builder().setTitle("请选择血型")
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .setSheetItemList(items, ActionSheetDialog.SheetItemColor.Black,
                            this);
        }
        mActionSheetDialog.show();
    }

    /**
     * Clears all four tabs first so exactly one stays selected; SWITCH_HR matches no case, leaving
     * every tab unselected.
     */
    private void updateSwitchTab(int selectSwitch) {
        tvSwitchBp.setSelected(false);
        tvSwitchGlucose.setSelected(false);
        tvSwitchOxygen.setSelected(false);
        tvSwitchBV.setSelected(false);
        switch (selectSwitch) {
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
        }

    }

    /**
     * Stores the type before the query starts, since each callback compares against this field to
     * decide whether its reply is still wanted. Glucose, oxygen and blood velocity share the same
     * request and differ only in which field the callback later reads.
     */
    private void doSwitchData(int dataType) {
        mSelectedSwitch = dataType;
        switch (dataType) {
            case SWITCH_BP:
                doQueryBp();
                break;
            case SWITCH_GLUCOSE:
                doQueryWcData(SWITCH_GLUCOSE);
                break;
            case SWITCH_OXYGEN:
                doQueryWcData(SWITCH_OXYGEN);
                break;
            case SWITCH_HR:
                doQueryHr();
                break;
            case SWITCH_BV:
                doQueryWcData(SWITCH_BV);
                break;
        }
    }

    /**
     * ScreenUtils is initialised before any chart is drawn because the graph-view methods size the
     * chart from its screenHeight and screenWidth.
     */
    private void initGraphView(View view) {
        ScreenUtils.init(getActivity());
        hsFigure = (HorizontalScrollView) view.findViewById(R.id.hsFigure);
        rlReaderContainer = (RelativeLayout) view.findViewById(R.id.rlReaderContainer);
        mOcuDataGraphView = (AnnoDataGraphViewMuti) view.findViewById(R.id.tvFigure);
        vMask = (View) view.findViewById(R.id.vMask);
    }

    private void doOnClickSelectType1() {

    }

    private void doOnClickSelectType2() {

    }

    private void doOnClickSelectType3() {

    }

    PRequestOcuBp mPRequestOcuBp;

    /**
     * Only errcode 1000 with a non-empty list draws the chart; any other code, a null reply or an
     * empty list shows the empty panel. If the user has switched tabs in the meantime, the reply
     * is ignored, e.g. tapping glucose before the BP reply arrives sets mSelectedSwitch to 2 and
     * the BP callback returns early.
     */
    private void doQueryBp() {
        GTDataManager.getInstance().queryOcuBp(0, new OnCallback<PRequestOcuBp>() {
            @Override
            public void onCallback(int errcode, String msg, PRequestOcuBp responseData) {
                if(mSelectedSwitch != SWITCH_BP) {
                    return;
                }
                if(errcode == 1000) {
                    if(responseData == null || responseData.list == null || responseData.list.isEmpty()) {
                        updateEmptyData();
                        return;
                    }
                    updateBpView(responseData);
                } else {
                    updateEmptyData();
                }
            }
        });
    }

    PRequestOcuHr mPRequestOcuHr;

    /**
     * Same success and stale-reply rules as the blood pressure query, checked against SWITCH_HR.
     */
    private void doQueryHr() {
        GTDataManager.getInstance().queryOcuHr(0, new OnCallback<PRequestOcuHr>() {
            @Override
            public void onCallback(int errcode, String msg, PRequestOcuHr responseData) {
                if(mSelectedSwitch != SWITCH_HR) {
                    return;
                }
                if(errcode == 1000) {
                    if(responseData == null || responseData.list == null || responseData.list.isEmpty()) {
                        updateEmptyData();
                        return;
                    }
                    updateHrView(responseData);
                } else {
                    updateEmptyData();
                }
            }
        });
    }

    PRequestOcuWc mPRequestOcuWc;

    /**
     * wcType is captured per request, so switching from glucose to oxygen drops the glucose reply
     * (2 does not equal 3) even though both requests hit the same endpoint. On success the
     * captured type picks the view builder.
     */
    private void doQueryWcData(final int wcType) {
        GTDataManager.getInstance().queryOcuWc(0, new OnCallback<PRequestOcuWc>() {
            @Override
            public void onCallback(int errcode, String msg, PRequestOcuWc responseData) {
                if(wcType != mSelectedSwitch) {
                    return;
                }
                if(errcode == 1000) {
                    if(responseData == null || responseData.list == null || responseData.list.isEmpty()) {
                        updateEmptyData();
                        return;
                    }
                    if(wcType == SWITCH_BV) {
                        updateBVView(responseData);
                    } else if(wcType == SWITCH_OXYGEN) {
                        updateOxygenView(responseData);
                    } else if(wcType == SWITCH_GLUCOSE) {
                        updateGlucoseView(responseData);
                    }
                } else {
                    updateEmptyData();
                }
            }
        });
    }

    LinearLayout llEmptyData;
    LinearLayout llRecordGraphContainer;

    /**
     * Type of the most recently selected data; see doSwitchData for why it is set before each
     * query starts.
     */
    int mSelectedSwitch;
    int total = 0;
    int pageIndex = 0;

    /**
     * Hides the graph and shows the empty panel; a later successful reply reverses this in the
     * graph-view methods, except the heart rate path, which does not touch these two containers.
     */
    private void updateEmptyData() {
        llEmptyData.setVisibility(View.VISIBLE);
        llRecordGraphContainer.setVisibility(View.GONE);
    }

    /**
     * Each record becomes one point with two values, systolic first then diastolic, matching the A
     * and B legend labels set below. The list is sorted with OcuDataReadMuti's own ordering, and
     * the update time shown is the date of the first point after that sort. The Y range 20 to 290
     * is passed as min then max.
     */
    private void updateBpView(PRequestOcuBp ocuBp) {
        mPRequestOcuBp = ocuBp;
        mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
        for(int i = 0; i < ocuBp.list.size(); i++) {
            OcuDataReadMuti ocuDataRead = new OcuDataReadMuti();
            ocuDataRead.setDate(ocuBp.list.get(i).uh_addtime);
            ocuDataRead.setValue(new String[] {ocuBp.list.get(i).high_pressure, ocuBp.list.get(i).low_tension});
            mOcuDataReadList.add(ocuDataRead);
        }
        Collections.sort(mOcuDataReadList);
        tvColorB.setText("舒张压");
        tvColorA.setText("收缩压");
        tvColorB.setVisibility(View.VISIBLE);
        vColorB.setVisibility(View.VISIBLE);
        // get(0) is safe here because the caller returns early on an empty list.
        tvTimeUpdate.setText("更新时间:" + mOcuDataReadList.get(0).date);
        tvUnit.setText("单位:mmHg");
        mOcuDataGraphView.setType(1);
        updateAscGraphView(true, 20, 290);
    }

    /**
     * Builds one single-value point per record; only the list is rebuilt here, while the legend,
     * unit, update time and graph type are left as set by whichever view ran before.
     */
    private void updateHrView(PRequestOcuHr ocuHr) {
        mPRequestOcuHr = ocuHr;
        mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
        for(int i = 0; i < ocuHr.list.size(); i++) {
            OcuDataReadMuti ocuDataRead = new OcuDataReadMuti();
            ocuDataRead.setDate(ocuHr.list.get(i).uh_addtime);
            ocuDataRead.setValue(new String[] {ocuHr.list.get(i).heart_rate});
            mOcuDataReadList.add(ocuDataRead);
        }
        Collections.sort(mOcuDataReadList);
        Collections.sort(mOcuDataReadList);
        updateHrGraphView(true);
    }

    /**
     * A point counts as normal only when checkResult equals "1"; null or any other value marks it
     * as exceptional. Glucose is drawn through its own graph method with a fixed 2 to 20 range and
     * no section line.
     */
    private void updateGlucoseView(PRequestOcuWc ocuWc) {
        mPRequestOcuWc = ocuWc;
        mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
        for(int i = 0; i < ocuWc.list.size(); i++) {
            OcuDataReadMuti ocuDataRead = new OcuDataReadMuti();
            ocuDataRead.setDate(ocuWc.list.get(i).uh_addtime);
            ocuDataRead.setValue(new String[] {ocuWc.list.get(i).blood_glucose});
            if(ocuWc.list.get(i).checkResult != null && ocuWc.list.get(i).checkResult.equals("1")) {
                ocuDataRead.isExcep = false;
            } else {
                ocuDataRead.isExcep = true;
            }
            mOcuDataReadList.add(ocuDataRead);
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
     * Exceptional status comes from HealthUtils.statusOxygen, where only a result of 1 counts as
     * normal. An empty reading skips that check and leaves isExcep at the value OcuDataReadMuti
     * starts with. The chart uses a 60 to 105 range.
     */
    private void updateOxygenView(PRequestOcuWc ocuWc) {
        mPRequestOcuWc = ocuWc;
        mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
        for(int i = 0; i < ocuWc.list.size(); i++) {
            OcuDataReadMuti ocuDataRead = new OcuDataReadMuti();
            ocuDataRead.setDate(ocuWc.list.get(i).uh_addtime);
            ocuDataRead
                    .setValue(new String[] {ocuWc.list.get(i).blood_oxygen_saturation});
            if(!TextUtils.isEmpty(ocuWc.list.get(i).blood_oxygen_saturation)) {
                ocuDataRead.isExcep = HealthUtils.statusOxygen(ocuWc.list.get(i).blood_oxygen_saturation) == 1 ? false : true;
            }
            mOcuDataReadList.add(ocuDataRead);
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
     * Same pattern as oxygen, using HealthUtils.statusBloodVelocity for the exceptional flag,
     * graph type 4 and a 100 to 550 range.
     */
    private void updateBVView(PRequestOcuWc ocuWc) {
        mPRequestOcuWc = ocuWc;
        mOcuDataReadList = new ArrayList<OcuDataReadMuti>();
        for(int i = 0; i < ocuWc.list.size(); i++) {
            OcuDataReadMuti ocuDataRead = new OcuDataReadMuti();
            ocuDataRead.setDate(ocuWc.list.get(i).uh_addtime);
            ocuDataRead.setValue(new String[] {ocuWc.list.get(i).blood_flow_velocity});
            if(!TextUtils.isEmpty(ocuWc.list.get(i).blood_flow_velocity)) {
                ocuDataRead.isExcep = HealthUtils.statusBloodVelocity(ocuWc.list.get(i).blood_flow_velocity) == 1 ? false : true;
            }
            mOcuDataReadList.add(ocuDataRead);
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
     * Same drawing steps as updateAscGraphView but keeps the user's horizontal position. If the
     * old scroll offset is positive it is restored; otherwise the view scrolls to half of
     * xSectMin, e.g. an xSectMin of 300 gives 150.
     */
    private void updateDesGraphView(boolean showSectLine, float YsectMin, float YsectMax) {
        llEmptyData.setVisibility(View.GONE);
        llRecordGraphContainer.setVisibility(View.VISIBLE);
        String date = mOcuDataReadList.get(0).date;
        float height = ScreenUtils.screenHeight / 2.0F;
        final int oldOffset = hsFigure.getScrollX();
        // The coordinate constructor takes the maximum before the minimum, so the arguments are
        // swapped relative to this method's own parameter order.
        mOcuDataCordinate = new AnnoDataGraphCordinate((int) height, mOcuDataReadList, YsectMax, YsectMin, showSectLine);
        Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
        mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));
        mOcuDataGraphView.figure(mOcuDataCordinate);
        mOcuDataGraphView.initYaxisRead(rlReaderContainer);
        rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));

        vMask.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.xOPoint, (int) mOcuDataCordinate.height));

        hsFigure.post(new Runnable() {
            @Override
            public void run() {
                hsFigure.scrollTo(oldOffset > 0 ? oldOffset : (int) (mOcuDataCordinate.xSectMin / 2.0F), 0);
            }
        });
    }

    /**
     * Shows the graph container, builds the coordinate from the current list at half the screen
     * height (a 1920 px screen gives 960), and gives the chart and the reader container the
     * coordinate's width and height. The mask is as wide as xOPoint, covering the area left of the
     * X origin.
     */
    private void updateAscGraphView(boolean showSectLine, float YsectMin, float YsectMax) {
        llEmptyData.setVisibility(View.GONE);
        llRecordGraphContainer.setVisibility(View.VISIBLE);
        String date = mOcuDataReadList.get(0).date;
        float height = ScreenUtils.screenHeight / 2.0F;
        final int oldOffset = hsFigure.getScrollX();
        mOcuDataCordinate = new AnnoDataGraphCordinate((int) height, mOcuDataReadList, YsectMax, YsectMin, showSectLine);
        Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
        mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));
        mOcuDataGraphView.figure(mOcuDataCordinate);
        mOcuDataGraphView.initYaxisRead(rlReaderContainer);
        rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));

        vMask.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.xOPoint, (int) mOcuDataCordinate.height));

        // Posted so it runs after the new layout params have been applied. It then scrolls to the
        // right end: chart width minus screen width, e.g. 2000 minus 1080 gives 920.
        hsFigure.post(new Runnable() {
            @Override
            public void run() {
                hsFigure.scrollTo((int) (mOcuDataCordinate.wdith - ScreenUtils.screenWidth), 0);
            }
        });
    }

    /**
     * Same steps as updateAscGraphView with a fixed range of 2 to 20, passed as max 20 then min 2.
     */
    private void updateGlucoseGraphView(boolean showSectLine) {
        llEmptyData.setVisibility(View.GONE);
        llRecordGraphContainer.setVisibility(View.VISIBLE);
        float height = ScreenUtils.screenHeight / 2.0F;
        final int oldOffset = hsFigure.getScrollX();
        mOcuDataCordinate = new AnnoDataGraphCordinate((int) height, mOcuDataReadList, 20, 2, showSectLine);
        Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
        mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));
        mOcuDataGraphView.figure(mOcuDataCordinate);
        mOcuDataGraphView.initYaxisRead(rlReaderContainer);
        rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));

        vMask.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.xOPoint, (int) mOcuDataCordinate.height));

        hsFigure.post(new Runnable() {
            @Override
            public void run() {
                hsFigure.scrollTo((int) (mOcuDataCordinate.wdith - ScreenUtils.screenWidth), 0);
            }
        });

    }

    /**
     * Heart rate layout: range 20 to 200 (max given first), mask width from the first X-axis point
     * instead of xOPoint, and the old scroll offset kept or reset to 0. The empty and graph
     * containers are not toggled here, so the empty panel stays visible if an earlier reply showed
     * it.
     */
    private void updateHrGraphView(boolean showSectLine) {
        float height = ScreenUtils.screenHeight / 2.0F;
        final int oldOffset = hsFigure.getScrollX();
        mOcuDataCordinate = new AnnoDataGraphCordinate((int) height, mOcuDataReadList, 200, 20, showSectLine);
        Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
        mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));
        mOcuDataGraphView.figure(mOcuDataCordinate);
        mOcuDataGraphView.initYaxisRead(rlReaderContainer);
        rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));

        vMask.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.xPointXAxis[0], (int) mOcuDataCordinate.height));

        hsFigure.post(new Runnable() {
            @Override
            public void run() {
                hsFigure.scrollTo(oldOffset > 0 ? oldOffset : 0, 0);
            }
        });
    }

    /**
     * Same pattern as the heart rate layout with a range of 10 to 100.
     */
    private void updateOxygenGraphView(boolean showSectLine) {
        float height = ScreenUtils.screenHeight / 2.0F;
        final int oldOffset = hsFigure.getScrollX();
        mOcuDataCordinate = new AnnoDataGraphCordinate((int) height, mOcuDataReadList, 100, 10, showSectLine);
        Log.i(TAG, mOcuDataCordinate + " # " + mOcuDataCordinate.height);
        mOcuDataGraphView.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));
        mOcuDataGraphView.figure(mOcuDataCordinate);
        mOcuDataGraphView.initYaxisRead(rlReaderContainer);
        rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.wdith, (int) mOcuDataCordinate.height));

        vMask.setLayoutParams(new RelativeLayout.LayoutParams(
                (int) mOcuDataCordinate.xPointXAxis[0], (int) mOcuDataCordinate.height));

        hsFigure.post(new Runnable() {
            @Override
            public void run() {
                hsFigure.scrollTo(oldOffset > 0 ? oldOffset : 0, 0);
            }
        });
    }

    /**
     * Receives taps on the time-range action sheet items; case 0 is matched but does nothing, and
     * other positions are ignored.
     */
    @Override
    public void onClick(int where) {
        switch(where) {
            case 0:
                break;
        }
    }

    /**
     * Built lazily in showTimeSelect and reused on every later call.
     */
    ActionSheetDialog mActionSheetDialog;
}
