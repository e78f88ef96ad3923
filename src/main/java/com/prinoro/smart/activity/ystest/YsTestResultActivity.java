/*
 * Shows one measurement result passed in through the intent, flags abnormal values in red and
 * reports it. initData reads the result, the selected member's uid and a time-of-day code;
 * initView then fills every field from them, so it must run second. The glucose rating depends on
 * whether the time code marks fasting, and the code is also mapped to a different value for the
 * cloud upload. When the member is the current user, the values are also pushed into UserManager's
 * cache. Unless the uid is "-1", the result is uploaded and a toast confirms success.
 */
package com.prinoro.smart.activity.ystest;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.HealthUtils;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.main.BaseActivity;

public class YsTestResultActivity extends BaseActivity {

    TextView tvGlucoseStand;
    YsResult mYsResult;
    String uidSel = "";
    int timeSec;
    /**
     * Stays 1 for any timeSec other than 0, 2 or 3, such as 1.
     */
    int strTimeSecCloud = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ys_test_result);

        SoftHideKeyBoardUtil.assistActivity(this);
        // Must precede initView, which reads mYsResult, uidSel and timeSec.
        initData();
        initView();
    }

    private void initView() {
        initTitlebar();
        tvGlucoseStand = (TextView) findViewById(R.id.tvGlucoseStand);
        TextView tvValueGlucose = (TextView) findViewById(R.id.tvValueGlucose);
        TextView tvValueOxygen = (TextView) findViewById(R.id.tvValueOxygen);
        TextView tvValuePulse = (TextView) findViewById(R.id.tvValuePulse);
        TextView tvValueBloodVelocity = (TextView) findViewById(R.id.tvValueBloodVelocity);
        TextView tvValueHemoglobin = (TextView) findViewById(R.id.tvValueHemoglobin);
        TextView tvValueBodyT = (TextView) findViewById(R.id.tvValueBodyT);
        TextView tvValueBodyH = (TextView) findViewById(R.id.tvValueBodyH);
        TextView tvValueAmbientT = (TextView) findViewById(R.id.tvValueAmbientT);
        TextView tvValueAmbientH = (TextView) findViewById(R.id.tvValueAmbientH);
        TextView tvGlucoseIn = (TextView) findViewById(R.id.tvGlucoseIn);
        TextView tvTimeTest = (TextView) findViewById(R.id.tvTimeTest);
        TextView tvTimeSect = (TextView) findViewById(R.id.tvTimeSect);
        TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
        // Without a result only the title bar is set up and nothing is uploaded.
        if(mYsResult!=null){
            tvValueGlucose.setText(mYsResult.glucose);
            tvGlucoseIn.setText(mYsResult.glucose);
            // 1 = 正常, 3 = 偏高
            if(HealthUtils.statusGlugocse(mYsResult.glucose,timeSec==0?1:2)!=1){
                tvValueGlucose.setTextColor(getResources().getColor(R.color.ocu_red));
                tvStatus.setText("血糖结果:"+(HealthUtils.statusGlugocse(mYsResult.glucose,timeSec==0?1:2)==3?"偏高":"偏低"));
                tvGlucoseStand.setText( timeSec==0?"3.8~6.1":"3.8~7.8");
            }else{
                tvStatus.setText("血糖结果:正常");
            }

            // Stamped with the current time when the screen is built, not a time carried in the
            // result.
            tvTimeTest.setText("测量时间:"+ DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis()));

            // Local codes map to cloud codes 0→1, 2→3, 3→4; other codes leave the section label
            // unset.
            if(timeSec==0){
                tvTimeSect.setText("测量时段:清晨空腹");
                strTimeSecCloud = 1;
            }else if(timeSec==2){
                tvTimeSect.setText("测量时段:餐后二小时");
                strTimeSecCloud = 3;
            }else if(timeSec==3){
                strTimeSecCloud = 4;
                tvTimeSect.setText("测量时段:餐后三小时");
            }

            tvValueOxygen.setText(mYsResult.oxygen);
            // Each vital sign is shown red when its HealthUtils status is anything other than 1.
            if(HealthUtils.statusOxygen(mYsResult.oxygen)!=1){
                tvValueOxygen.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValuePulse.setText(mYsResult.pulseRate);
            if(HealthUtils.statusHeartRate(mYsResult.pulseRate)!=1){
                tvValuePulse.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValueBloodVelocity.setText(mYsResult.bloodVelocity);
            if(HealthUtils.statusBloodVelocity(mYsResult.bloodVelocity)!=1){
                tvValueBloodVelocity.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValueHemoglobin.setText(mYsResult.hemoglobin);
            if(HealthUtils.statusHemoglobin(mYsResult.hemoglobin)!=1){
                tvValueHemoglobin.setTextColor(getResources().getColor(R.color.ocu_red));
            }

            // Temperature and humidity values are shown without any range check.
            tvValueBodyT.setText(mYsResult.bodyTemperature);
            tvValueBodyH.setText(mYsResult.bodyHumidity);

            tvValueAmbientT.setText(mYsResult.ambientTemperature);
            tvValueAmbientH.setText(mYsResult.ambientHumidity);

            // Updates the local cache for the current user only; other family members' values go
            // only to the upload.
            if(FamilyManage.getInstance().isMe(uidSel)){
                //如果当前选择自己的话，刷新一下自己的数据
                UserManager.getInstance().updateGlucose(mYsResult.glucose);
                UserManager.getInstance().updateOxygen(mYsResult.oxygen);
                UserManager.getInstance().updateTemper(mYsResult.bodyTemperature);
                UserManager.getInstance().updateBloodVelocity(mYsResult.bloodVelocity);

            }
            // "-1" skips the upload but comes after the local cache update.
            if(uidSel.equals("-1")){
                return;
            }
           // The cloud time code is sent as a string. Only reason 1000 produces feedback; any
           // other outcome is silent.
           GTDataManager.getInstance().uploadOcuWcData(mYsResult,uidSel,""+strTimeSecCloud,new OnCallback<String>() {
               @Override
               public void onCallback(int reason, String msg, String content) {
                   if(reason == 1000){
                       ToastUtils.showShortToast(YsTestResultActivity.this,"测量数据上报成功，你可以在健康数据中查看");

                   }
               }
           });
        }
    }

    private void initTitlebar() {
        CustomTitlebar ct = (CustomTitlebar) findViewById(R.id.ctWcResult);
        ct.initCustom("", 0, "测量结果", "", -1);
        ct.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });
    }

    private void initData() {
        final Intent it = this.getIntent();
        // The intent must carry extras, and uidSel must be non-null since equals is later called
        // on it.
        mYsResult = (YsResult)it.getExtras().get("ysResultContent");
        uidSel = it.getStringExtra("ysUidSel");
        // A missing time code defaults to 2, which is rated as non-fasting and uploaded as 3.
        timeSec = it.getIntExtra("ysResultTime",2);
    }
}
