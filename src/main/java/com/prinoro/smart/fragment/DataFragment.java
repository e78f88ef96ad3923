/*
 * Shows the blood-glucose history of the last 60 days as a scrollable graph and as a list.
 * onCreateView builds the views, then initData binds the list adapter to mGdataList and starts a
 * query for the signed-in user; choosing a family member restarts the query for that member. Each
 * query is a QueryHistoryBean kept in mQueryBean. Pages are requested one after another through
 * GTDataManager, and each page is merged into the one shared list, sorted, stripped of duplicate
 * test times and redrawn in both the graph and the list.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.datagraphview.DataGdGraphCordinate;
import com.prinoro.common.customview.datagraphview.DataGdGraphView;
import com.prinoro.common.utils.Common;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.core.net.beans.BsRecord;
import com.prinoro.core.net.beans.PFamilyMember;
import com.prinoro.core.net.beans.PRequestGData;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.HistoryGDAdapter;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.constants.Constant;
import com.prinoro.smart.main.BaseFragment;
import com.prinoro.smart.main.OcuHealthApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DataFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "recordView";

    CustomTitlebar         mTitlebar;

    HorizontalScrollView   hsFigure;

    TextView               tvSwitchGraph, tvSwitchTable;

    LinearLayout           llRecordGraphContainer, llRecordTableContainer;

    TextView               tvAveBeforeDinnerMon, tvAveAfterDinnerMon, tvAveBeforeSleepMon,
            tvAveBeforeDinnerWeek, tvAveAfterDinnerWeek, tvAveBeforeSleepWeek;

    // 图表数据分析
    float                  fAveBeforeDinnerMon, fAveAfterDinnerMon, fAveBeforeSleepMon,
            fAveBeforeDinnerWeek, fAveAfterDinnerWeek, fAveBeforeSleepWeek;

    // 图表控件
    RelativeLayout         rlReaderContainer;

    DataGdGraphView        mTemperView;

    DataGdGraphCordinate   mCordinate;

    View                   vMask;

    // 表格控件
    ListView               lvHistory;

    HistoryGDAdapter       mHistoryGDAdapter;

    // 数据源
    List<PRequestGData.PGData> mGdataList;

    int total=0;//数据总数

    int pageIndex = 0;//当前加载的页面

    /**
     * The latest query; each callback compares its own bean with this field by reference to decide
     * whether its reply still applies.
     */
    GTDataManager.QueryHistoryBean mQueryBean;//当前的查询

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before initData, which attaches the adapter to lvHistory; the graph
        // tab is selected last.
        View view=inflater.inflate(R.layout.fragment_data, container, false);
        initView(view);
        // These flags change the host activity's window, so they stay set after this fragment is
        // gone.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initData();
        doSelectSwitch(true);
        return view;
    }

    /**
     * 初始化视图控件
     */
    private void initView(View view) {

        initGraphView(view);
        tvSwitchGraph = (TextView) view.findViewById(R.id.tvSwitchGraph);
        tvSwitchTable = (TextView) view.findViewById(R.id.tvSwitchTable);
        llRecordGraphContainer = (LinearLayout) view.findViewById(R.id.llRecordGraphContainer);
        llRecordTableContainer = (LinearLayout) view.findViewById(R.id.llRecordTableContainer);
        lvHistory = (ListView) view.findViewById(R.id.lvHistory);

        initTitlebar(view);
    }

    private void initTitlebar(View view) {
        mTitlebar = (CustomTitlebar) view.findViewById(R.id.tb_history);
        mTitlebar
                .initCustom("", -1, "健康数据.本人", "设备", -1);
        mTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {

            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View button) {
                switch (type) {
                    case RightimgBtn:

                        break;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK) {
            return;
        } else {
            switch (requestCode) {
                // 家庭成员选择
                case Constant.REQUEST_CODE_FAMILY_SELECT: {
                    PFamilyMember.Member member = null;

                    try {
                        member = (PFamilyMember.Member) data.getSerializableExtra(Constant.KEY_EXTRACT_FAMILY_MEMBER);
                        LogUtils.d(TAG, "onActivityResult ,familyId:" + member.clan_id);
                        startQueryHistory(member.clan_id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * 初始化显示数据
     */
    private void initData() {
        // This runs after initView so that lvHistory exists. The adapter holds this list instance,
        // which is why later code clears and refills it instead of assigning a new list.
        mGdataList = new ArrayList<>();
        mHistoryGDAdapter = new HistoryGDAdapter(getActivity(), mGdataList);
        lvHistory.setAdapter(mHistoryGDAdapter);
        startQueryHistory(UserManager.getInstance().uid);
        // Replaces the title text set in initTitlebar with the glucose title for the user.
        updateTitle("本人");
    }

    /**
     * 更新选择成员之后的数据
     * 
     * @param member
     */
    private void doOnSelectMember(PFamilyMember.Member member) {

        mGdataList.clear();
        startQueryHistory(member.clan_id);

    }

    /**
     * 参照表格和图形的选择 更新界面
     * 
     * @param isTab 是否为图表
     */
    private void doSelectSwitch(boolean isTab) {
        // Selects the matching tab and shows only its container: true shows the graph, false shows
        // the list.
        updateSwitchTab(isTab);
        updateSwitchContainer(isTab);
    }

    /**
     * 更新Title
     * 
     * @param title 名称
     */
    private void updateTitle(String title) {
        mTitlebar.setTitleTxt("血糖数据." + title);
    }

    /**
     * 更新图表UI
     * 
     * @param isTab 是否为图表
     */
    private void updateSwitchTab(boolean isTab) {
        if (isTab) {
            tvSwitchGraph.setSelected(true);
            tvSwitchTable.setSelected(false);
        } else {
            tvSwitchGraph.setSelected(false);
            tvSwitchTable.setSelected(true);
        }
    }

    /**
     * 更新Container可见
     * 
     * @param isTab 是否为图表
     */
    private void updateSwitchContainer(boolean isTab) {
        if (isTab) {
            llRecordGraphContainer.setVisibility(View.VISIBLE);
            llRecordTableContainer.setVisibility(View.GONE);
        } else {
            llRecordGraphContainer.setVisibility(View.GONE);
            llRecordTableContainer.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 更新平均值
     * 
     * @param json
     */
    private void updateAverage(JSONObject json) {
        // 血糖值

        double avgmonthval_before_breakfast = 0;
        try {
            avgmonthval_before_breakfast = json.getDouble("cQOfMonthval");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double avgmonthval_after_breakfast = 0;
        try {
            avgmonthval_after_breakfast = json.getDouble("cHOfMonthVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double avgmonthval_sleep = 0;
        try {
            avgmonthval_sleep = json.getDouble("sQHOfMonthVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double avgweekval_before_breakfast = 0;
        try {
            avgweekval_before_breakfast = json.getDouble("cQOfWeekVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double avgweekval_after_breakfast = 0;
        try {
            avgweekval_after_breakfast = json.getDouble("cHOfWeekVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        double avgweekval_sleep = 0;

        try {
            avgweekval_sleep = json.getDouble("sQOfWeekVal");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tvAveBeforeDinnerMon.setText("餐前月平均:" + Common.getFormatFloat(avgmonthval_before_breakfast));
        tvAveAfterDinnerMon.setText("餐后月平均:" + Common.getFormatFloat(avgmonthval_after_breakfast));
        tvAveBeforeSleepMon.setText("睡前月平均:" + Common.getFormatFloat(avgmonthval_sleep));

        tvAveBeforeDinnerWeek.setText("餐前周平均:" + Common.getFormatFloat(avgweekval_before_breakfast));
        tvAveAfterDinnerWeek.setText("餐后周平均:" + Common.getFormatFloat(avgweekval_after_breakfast));
        tvAveBeforeSleepWeek.setText("睡前周平均:" + Common.getFormatFloat(avgweekval_sleep));
    }

    /**
     * 更新数据表格
     */
    private void updateHistoryTable() {
        // 更新数据
        mHistoryGDAdapter.notifyDataSetChanged();
    }

    /**
     * 数据分析
     * 
     * @param list
     */
    private void analysisData(List<BsRecord> list) {

        if (list == null) {
            return;
        }

        double aveBeforeDinner = 0, aveAfterDinner = 0, aveBeforeSleep = 0;

        int nBeforeDinner = 0, nAfterDinner = 0, nBeforeSleep = 0;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).type == 1) {
                aveBeforeDinner += list.get(i).val;
                nBeforeDinner++;
            } else if (list.get(i).type == 2) {
                aveAfterDinner += list.get(i).val;
                nAfterDinner++;
            } else if (list.get(i).type == 3) {
                aveBeforeSleep += list.get(i).val;
                nBeforeSleep++;
            }
        }

        if (nBeforeDinner > 0) {
            fAveBeforeDinnerMon = (float) (aveBeforeDinner / nBeforeDinner);
        }

        if (nAfterDinner > 0) {
            fAveAfterDinnerMon = (float) (aveAfterDinner / nAfterDinner);
        }

        if (nBeforeSleep > 0) {
            fAveBeforeSleepMon = (float) (aveBeforeSleep / nBeforeSleep);
        }
    }

    /**
     * 初始化图表界面
     *
     * @param rootView 视图根目录
     */
    private void initGraphView(View rootView) {
        // ScreenUtils.init must run before updateTemperView reads screenHeight to size the graph.
        ScreenUtils.init(getActivity());

        hsFigure = (HorizontalScrollView) rootView.findViewById(R.id.hsFigure);

        rlReaderContainer = (RelativeLayout) rootView.findViewById(R.id.rlReaderContainer);

        mTemperView = (DataGdGraphView) rootView.findViewById(R.id.tvFigure);

        vMask = rootView.findViewById(R.id.vMask);
    }

    /**
     * 更新图表
     * 
     */
    private void updateTemperView() {

        // The graph is half the screen height, for example 960 on a screen height of 1920.
        float gh = ScreenUtils.screenHeight / 2.0F;

        // An empty list only produces a warning; the graph is still rebuilt from it below.
        if (mGdataList == null || mGdataList.size() <= 0) {
            Toast.makeText(getActivity(), "未获取到历史数据", Toast.LENGTH_SHORT).show();
        }

        // 保存滚动scrollview之前的位移
        final int oldOffset = hsFigure.getScrollX();

        mCordinate =
                new DataGdGraphCordinate((int) gh, mGdataList, 4.0F,
                        6.9F);

        Log.i(TAG, mCordinate + " # " + mCordinate.height);

        // The graph view and the reader container both take the width and height that
        // DataGdGraphCordinate computed from the list.
        mTemperView.setLayoutParams(new RelativeLayout.LayoutParams((int) mCordinate.wdith,
                (int) mCordinate.height));
        mTemperView.figure(mCordinate);

        mTemperView.initYaxisRead(rlReaderContainer);
        rlReaderContainer.setLayoutParams(new RelativeLayout.LayoutParams((int) mCordinate.wdith,
                (int) mCordinate.height));

        // The mask is as wide as the x position of the first point, so it covers the strip to the
        // left of the first data point at full graph height.
        vMask.setLayoutParams(new RelativeLayout.LayoutParams((int) mCordinate.xPointXAxis[0],
                (int) mCordinate.height));

        // 重新定位
        hsFigure.post(new Runnable() {
            @Override
            public void run() {
                hsFigure.scrollTo(oldOffset > 0 ? oldOffset : 0, 0);
            }
        });
    }

    /**
     * 显示历史
     * 
     * @param userId 用户id
     */
    private void startQueryHistory(String userId) {
        // The query window is the 60 days up to the moment of the call.
        Calendar endTime = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        startTime.add(Calendar.DAY_OF_YEAR, -60);
        // 免费版本下Id为空，强制设为初始化用户id
        if (TextUtils.isEmpty(userId) && OcuHealthApplication.getInstance().isFreeUser()) {
            userId = "100";
            Toast.makeText(getActivity(), R.string.data_manage_toast_free_user_data,
                    Toast.LENGTH_SHORT).show();
        }

        // 查询全部的历史数据
        GTDataManager.QueryHistoryBean queryHistoryBean = new GTDataManager.QueryHistoryBean();
        queryHistoryBean.startTime = startTime;
        queryHistoryBean.endTime = endTime;
        queryHistoryBean.userId = userId;
        // Pages are only ever added to the list, so clearing it here keeps rows of the previous
        // member out of the new results.
        if (mGdataList != null) {
            mGdataList.clear();
        }

        // This is set before the request goes out, so a reply still pending for the previous query
        // no longer matches and is dropped.
        mQueryBean = queryHistoryBean;
        doQueryHistoryForGraph(queryHistoryBean);
    }

    /**
     * 分页请求历史数据，更新图表
     */
    private void doQueryHistoryForGraph(final GTDataManager.QueryHistoryBean queryBean) {

        // Sends one page request for queryBean. On success doAfterQuerySuccess may call this again
        // with the same bean, so each page is requested only after the previous reply, and every
        // page of one query passes the identity check.
        LogUtils.d(TAG, queryBean.toString());

        GTDataManager.getInstance().requestHistoryData(queryBean,
                new OnCallback<PRequestGData>() {
                    @Override
                    public void onCallback(int code, String message, PRequestGData result) {
                        // A reply to an earlier query, or one that comes after the screen has
                        // gone, is dropped; the screen queries again when it is shown.
                        if (queryBean != mQueryBean || getActivity() == null) {
                            return;
                        }
                        // 1000 is the success code; any other code shows a toast and ends the
                        // paging for this query.
                        if (code == 1000) {
                            doAfterQuerySuccess(queryBean, result);
                        } else {
                            Toast.makeText(getActivity(), "历史记录查询失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * 历史记录查询成功后的数据处理
     * 
     * @param queryBean 上次的查询条件
     * @param result 查询历史记录数据
     */
    private void doAfterQuerySuccess(GTDataManager.QueryHistoryBean queryBean, PRequestGData result) {
        // A null or empty page ends the paging without touching the list or the views. Otherwise
        // the server's counts are copied onto queryBean before the page is merged.
        if (result != null && result.list != null && !result.list.isEmpty()) {
            queryBean.total = result.dataCount;
            queryBean.pageTotal = result.pageCount;
            queryBean.page = result.pageIndex;

            // 纪录图表数据源
            mGdataList.addAll(result.list);
            // The whole list is sorted again after each page, so rows from every page end up in
            // the single PGData ordering.
            Collections.sort(mGdataList);

            // 去掉相邻的重复测试时间
            for (int i = mGdataList.size() - 1; i > 0; i--) {
                if (mGdataList.get(i).test_time.equals(mGdataList.get(i - 1).test_time)) {
                    mGdataList.remove(i);
                }
            }

            // The graph and the list are redrawn after every page, so the screen fills in as pages
            // arrive.
            updateTemperView();

            // 纪录表格数据源
            updateHistoryTable();

            // curSize adds the current size of the whole merged list each time. With 50 new rows
            // per page and no duplicates, it goes 50, 150, 300 and then 500.
            queryBean.curSize += mGdataList.size();
            // page starts from the server's pageIndex and moves past the page just handled before
            // the next request.
            queryBean.page++;

            // 未加载完毕 递归加载
            if (queryBean.page < queryBean.pageTotal && queryBean.curSize < 400) {
                doQueryHistoryForGraph(queryBean);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            default: {
                break;
            }
        }
    }

}
