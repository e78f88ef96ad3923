/*
 * Edits one medication reminder schedule. An id greater than 0 in the "medcineId" extra loads that
 * schedule from ScheduleManager and works on a Gson copy of it; otherwise a new bean is made with
 * type 1 and a one-day range. Time points are listed with an add row as the list footer. Tapping a
 * row or the footer opens MedcinePointEditActivity with request 1101, and its result replaces or
 * appends an entry and re-sorts the list; a long press asks before deleting. The end day is chosen
 * in a date picker, and save writes the title into the bean and passes it to
 * ScheduleManager.saveSchedule.
 */
package com.prinoro.smart.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.dialog.CustomDialogEx;
import com.prinoro.common.customview.timepicker.CustomDatePicker;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.MedcineTimePointAdapter;
import com.prinoro.smart.bussiness.schedule.ScheduleManager;
import com.prinoro.smart.bussiness.schedule.beans.ScheduldBean;
import com.prinoro.smart.bussiness.schedule.beans.ScheduleDay;
import com.prinoro.smart.main.BaseActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * 编辑用药提醒（时间）
 *
 */
public class FamilyMemberMedcineSetActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    CustomTitlebar mTitlebar;

    LinearLayout llTitle;
    EditText etTitle;
    LinearLayout llStartDay;
    LinearLayout llEndDay;
    ListView lvMedcineTime;
    TextView tvTitle;
    TextView tvStartDay;
    TextView tvEndDay;

    MedcineTimePointAdapter mMedcineTimePointAdapter;
    CustomDialogEx mCustomDialog;

    /**
     * Overwritten in onCreate with 45dp in pixels before any view uses it.
     */
    int heighButton = 35;

    ScheduldBean mScheduldBean;
    long mScheduleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_medcine_set);
        // Must run before initView, which builds the footer row with this height; initView in turn
        // must precede initData, which attaches the adapter to the list found there.
        heighButton = ScreenUtils.dip2px(this, 45);
        initView();
        initData();
        // If initData closed the screen because the schedule was missing, the bean is still null
        // and this call returns without touching the views.
        updateMedcineSchedule(mScheduldBean);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1101, the time point editor, changes the list.
        if(requestCode == 1101 && resultCode == Activity.RESULT_OK) {
            updateByEditScheduleDay(data);
        }
    }

    private void initData() {
        // Any id of 0 or less, including the default -1, creates a new schedule.
        mScheduleId = getIntent().getLongExtra("medcineId",-1);
        if(mScheduleId > 0) {//修改用药计划
            ScheduldBean scheduleBean = ScheduleManager.getInstance().getSchedule(mScheduleId);
            if(scheduleBean == null) {
                ToastUtils.showShortToast(this, "system occurrent a exception , please exit this page");
                finish();
                return;
            }
            Gson gson = new Gson();
            // The JSON round trip gives a separate object, so edits here do not change the one
            // getSchedule returned until saveSchedule is called.
            mScheduldBean  = gson.fromJson(gson.toJson(scheduleBean), new TypeToken<ScheduldBean>(){}.getType());
            // A schedule can come back without a day list; an empty list keeps add, remove and
            // sort from failing.
            if(mScheduldBean.scheduleDayList == null) {
                mScheduldBean.scheduleDayList = new ArrayList<>();
            }
        }else {//创建用药计划
            mScheduldBean = ScheduleManager.getInstance().getNewScheduleBean();
            mScheduldBean.scheduleType = 1;
            mScheduldBean.startDay = System.currentTimeMillis();
            // 24*60*60*1000 is 86,400,000 ms, so the new plan ends exactly one day after it
            // starts; the value fits in an int.
            mScheduldBean.endDay = System.currentTimeMillis() + 24*60*60*1000;

        }
        //时间点列表
        mMedcineTimePointAdapter = new MedcineTimePointAdapter(this, mScheduldBean.scheduleDayList);
        // Every change elsewhere edits scheduleDayList in place and then calls
        // notifyDataSetChanged on this adapter.
        lvMedcineTime.setAdapter(mMedcineTimePointAdapter);
        // There is no header, so a row's position is its index in scheduleDayList; the footer
        // handles its own click through onClick.
        lvMedcineTime.setOnItemClickListener(this);
        lvMedcineTime.setOnItemLongClickListener(this);
    }

    private void initView() {

        llTitle = (LinearLayout) findViewById(R.id.llTitle);
        etTitle = ((EditText) findViewById(R.id.etTitle));
        llTitle.setOnClickListener(this);

        llStartDay = ((LinearLayout) findViewById(R.id.llStartDay));
        llStartDay.setOnClickListener(this);

        llEndDay = ((LinearLayout) findViewById(R.id.llEndDay));
        llEndDay.setOnClickListener(this);

        tvTitle = ((TextView) findViewById(R.id.tvTitle));
        tvStartDay = ((TextView) findViewById(R.id.tvStartDay));
        tvEndDay = ((TextView) findViewById(R.id.tvEndDay));

        lvMedcineTime = (ListView) findViewById(R.id.lvMedTimePoint);
        // The add row is built in code with height heighButton and the id
        // ocu_custom_add_timepoint, which onClick routes to goEditTimePoint(-1).
        LinearLayout mAddLayout = new LinearLayout(this);
        mAddLayout.setLayoutParams(new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, heighButton));
        mAddLayout.setBackgroundColor(getResources().getColor(R.color.white));
        mAddLayout.setGravity(Gravity.CENTER);
        mAddLayout.setId(R.id.ocu_custom_add_timepoint);
        mAddLayout.setOnClickListener(this);

        TextView mTextView = new TextView(this);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setGravity(Gravity.CENTER);
        mTextView.setText(" 新增用药提醒时间点");
        mTextView.setTextColor(getResources().getColor(R.color.ocu_blue));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first or the icon would not show.
        Drawable drawable = getResources().getDrawable(R.drawable.ocu_common_add_blue);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        mTextView.setCompoundDrawables(drawable,null,null,null);
        mAddLayout.addView(mTextView);
        // The footer is added here, before initData sets the adapter.
        lvMedcineTime.addFooterView(mAddLayout);

        initTitlebar();
    }

    private void updateMedcineSchedule(ScheduldBean schedule) {
        if(schedule == null) {
            return;
        }
        etTitle.setText(schedule.title);
        tvStartDay.setText(DateUtils.getDateWithFormatYYYYMMDD(schedule.startDay));
        tvEndDay.setText(DateUtils.getDateWithFormatYYYYMMDD(schedule.endDay));
    }

    private void updateByEditScheduleDay(Intent intent) {
        // Index -1 marks a new point that is only appended; otherwise the old entry is removed and
        // the edited one appended. Example: editing index 1 of three entries removes it and
        // appends the new value, and the sort puts it in place.
        ScheduleDay scheduleDay = (ScheduleDay) intent.getExtras().getSerializable("medcineTimeObj");
        int index = intent.getIntExtra("medcineTimeIndex", -1);
        if(index >= 0) {
            mScheduldBean.scheduleDayList.remove(index);
        }
        mScheduldBean.scheduleDayList.add(scheduleDay);
        // A null comparator sorts by ScheduleDay's natural ordering, so ScheduleDay must be
        // Comparable or this throws ClassCastException.
        Collections.sort(mScheduldBean.scheduleDayList,null);
        mMedcineTimePointAdapter.notifyDataSetChanged();
    }


    private void showDialogDel(int idex) {
        // The dialog is built once and reused; the callback is set again on each show so it
        // deletes the index of the current long press.
        if(mCustomDialog == null) {
            mCustomDialog = new CustomDialogEx(this);
            mCustomDialog.setContent("删除时间点", "你确定删除这个时间点吗？", "取消", "确定");
        }
        mCustomDialog.setButtonProperty(new CustomDialogEx.IDialogsCallBack() {
            @Override
            public void DialogsCallBack(CustomDialogEx.ButtonType mTypeBtn, CustomDialogEx dialog) {
                switch (mTypeBtn) {
                    case leftButton:
                        mCustomDialog.dismiss();
                        break;
                    case rightButton:
                        doDelTimePoint(idex);
                        mCustomDialog.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });
        mCustomDialog.show();
    }

    // 初始化主界面标题
    private void initTitlebar() {
        mTitlebar = (CustomTitlebar) findViewById(R.id.ctFamilyMedcineSet);
        // The right text button, "保存", triggers doSave.
        mTitlebar.initCustom("", 0, getResources().getString(R.string.member_medcine_set_title), "保存", -1);
        mTitlebar.setButtonOnClickCallback((BtnType, view) -> {
            switch (BtnType) {
                case LeftimgBtn:
                    finish();
                    break;
                case RighttvBtn:
                    doSave();
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Only the title is read at save time; dates and time points were already written into the
     * bean when they were edited.
     */
    private void doSave() {
        String title = etTitle.getText().toString();
        mScheduldBean.title = title;
        ScheduleManager.getInstance().saveSchedule(mScheduldBean.id, mScheduldBean);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llStartDay:
                doSelectStartDay();
                break;
            case R.id.llEndDay:
                // Opens the picker at the current end day.
                showDatePicker(mScheduldBean.endDay, true);
                break;
            case R.id.ocu_custom_add_timepoint://添加用药时间点
                goEditTimePoint(-1);break;
            default:break;
        }
    }

    // 删除时间点
    private void doDelTimePoint(int index) {
        // Removes by list position, the same index the long press reported.
        mScheduldBean.scheduleDayList.remove(index);
        mMedcineTimePointAdapter.notifyDataSetChanged();
    }


    private void doSelectStartDay() {

    }


    private void doSelectEndDay() {

    }


    private void goEditTimePoint(int index) {
        Intent intent = new Intent(this, MedcinePointEditActivity.class);
        Bundle bundle = new Bundle();
        ScheduleDay medTimeObj;
        // A negative index sends an empty ScheduleDay; the index is sent along so the result can
        // replace the entry it came from.
        if(index < 0) {
            medTimeObj = new ScheduleDay();
        }else {
            medTimeObj = mScheduldBean.scheduleDayList.get(index);
        }
        bundle.putSerializable("medcineTimeObj", medTimeObj);
        intent.putExtras(bundle);
        intent.putExtra("medcineTimeIndex",index);
        startActivityForResult(intent,1101);
    }

    private void showDatePicker(long time, boolean timeNotChange) {
        // The picker is built once, on the first call, with a range from that moment to five years
        // later; Date.getYear counts from 1900, so adding 5 moves the year ahead by five.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        if(mCustomDatePickerDate == null) {
            Date nowDate = new Date();
            String now = dateFormat.format(new Date());
            nowDate.setYear(nowDate.getYear()+5);
            String end = dateFormat.format(nowDate);
            mCustomDatePickerDate = new CustomDatePicker(this, new CustomDatePicker.ResultHandler() {
                @Override
                public void handle(String timeString) {
                    // The picker's string is parsed with the same pattern used to format its
                    // range.
                    mScheduldBean.endDay = DateUtils.getTimeFormByFormat(timeString, "yyyy-MM-dd HH:mm");
                    updateMedcineSchedule(mScheduldBean);
                }
            }, now, end);
            mCustomDatePickerDate.showSpecificTime(false); // 不显示时和分
            mCustomDatePickerDate.setIsLoop(false); // 不允许循环滚动
            mCustomDatePickerDate.setItemVisible(true,true,true,false,false);
        }
        // The picker opens at the given time, formatted with that same pattern.
        Date selectDate = new Date(time);
        mCustomDatePickerDate.show(dateFormat.format(selectDate));
    }

    CustomDatePicker mCustomDatePickerTime;
    CustomDatePicker mCustomDatePickerDate;
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        goEditTimePoint(position);
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        showDialogDel(position);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
