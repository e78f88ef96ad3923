/*
 * Shows one set of readings from a YsResult passed in the launch intent, marks out-of-range values
 * in red, and then shares the reading. initData must run before initView, because initView reads
 * the result, the selected member uid and the measurement period that initData pulls from the
 * intent. After filling the views, initView copies four values into the local user profile when
 * the member is the signed-in user. Unless the member is the temporary user, it then uploads the
 * whole result to the cloud with a period code and shows a toast on success.
 */
package com.prinoro.smart.activity.body_fat_scale;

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

public class TZTestResultActivity extends BaseActivity {

    YsResult mYsResult;
    TextView tvGlucoseStand;
    String uidSel = "";
    /**
     * Measurement-period index from the intent: 0 is fasting, and 2 and 3 are two and three hours
     * after a meal. It also picks the glucose reference range.
     */
    int timeSec;
    /**
     * Period code sent with the upload. initView sets it from timeSec (0→1, 2→3, 3→4), and it
     * keeps 1 for any other index.
     */
    int strTimeSecCloud = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ys_test_result);
        SoftHideKeyBoardUtil.assistActivity(this);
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

        if (mYsResult != null) {
            tvValueGlucose.setText(mYsResult.glucose);
            tvGlucoseIn.setText(mYsResult.glucose);
            // statusGlugocse returns 1 for normal and 3 for high, as the text below shows; any
            // other value is shown as low. The second argument is 1 for the fasting period and 2
            // for every other period.
            if (HealthUtils.statusGlugocse(mYsResult.glucose, timeSec == 0 ? 1 : 2) != 1) {
                tvValueGlucose.setTextColor(getResources().getColor(R.color.ocu_red));
                tvStatus.setText("血糖结果:" + (HealthUtils.statusGlugocse(mYsResult.glucose, timeSec == 0 ? 1 : 2) == 3 ? "偏高" : "偏低"));
                // The reference range is written only for abnormal results: 3.8~6.1 when fasting,
                // 3.8~7.8 otherwise.
                tvGlucoseStand.setText(timeSec == 0 ? "3.8~6.1" : "3.8~7.8");
            } else {
                tvStatus.setText("血糖结果:正常");
            }
            // Stamped with the phone's clock when the screen is built, not with a time carried in
            // the result.
            tvTimeTest.setText("测量时间:" + DateUtils.getDateWithFormatYYYYMMDDHHMMSS(System.currentTimeMillis()));
            if (timeSec == 0) {
                tvTimeSect.setText("测量时段:清晨空腹");
                strTimeSecCloud = 1;
            } else if (timeSec == 2) {
                tvTimeSect.setText("测量时段:餐后二小时");
                strTimeSecCloud = 3;
            } else if (timeSec == 3) {
                strTimeSecCloud = 4;
                tvTimeSect.setText("测量时段:餐后三小时");
            }
            // Each remaining vital turns red when its HealthUtils status is anything other than 1.
            // Temperature and humidity values are shown without a check.
            tvValueOxygen.setText(mYsResult.oxygen);
            if (HealthUtils.statusOxygen(mYsResult.oxygen) != 1) {
                tvValueOxygen.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValuePulse.setText(mYsResult.pulseRate);
            if (HealthUtils.statusHeartRate(mYsResult.pulseRate) != 1) {
                tvValuePulse.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValueBloodVelocity.setText(mYsResult.bloodVelocity);
            if (HealthUtils.statusBloodVelocity(mYsResult.bloodVelocity) != 1) {
                tvValueBloodVelocity.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValueHemoglobin.setText(mYsResult.hemoglobin);
            if (HealthUtils.statusHemoglobin(mYsResult.hemoglobin) != 1) {
                tvValueHemoglobin.setTextColor(getResources().getColor(R.color.ocu_red));
            }
            tvValueBodyT.setText(mYsResult.bodyTemperature);
            tvValueBodyH.setText(mYsResult.bodyHumidity);
            tvValueAmbientT.setText(mYsResult.ambientTemperature);
            tvValueAmbientH.setText(mYsResult.ambientHumidity);

            // Only the signed-in user's own reading updates the cached profile values; family
            // members and the temporary user are left out.
            if (FamilyManage.getInstance().isMe(uidSel)) {
                UserManager.getInstance().updateGlucose(mYsResult.glucose);
                UserManager.getInstance().updateOxygen(mYsResult.oxygen);
                UserManager.getInstance().updateTemper(mYsResult.bodyTemperature);
                UserManager.getInstance().updateBloodVelocity(mYsResult.bloodVelocity);
            }
            // "-1" is the uid the member picker gives the temporary user, whose readings are shown
            // but not uploaded.
            if (uidSel.equals("-1")){
                return;
            }
            // The callback reacts only to status 1000, with a success toast; other statuses pass
            // silently.
            GTDataManager.getInstance().uploadOcuWcData(mYsResult, uidSel, strTimeSecCloud + "",
                    new OnCallback<String>() {
                        @Override
                        public void onCallback(int status, String s, String error) {
                        if (status == 1000) {
                            ToastUtils.showShortToast(TZTestResultActivity.this, "测量数据上报成功，你可以在健康数据中查看");
                        }
                    }
            });

        }
    }

    private void initTitlebar() {
        CustomTitlebar ctWcResult = (CustomTitlebar) findViewById(R.id.ctWcResult);
        ctWcResult.initCustom("", 0, "测量结果", "", -1);
        // Only the left image button is handled, and it closes the screen.
        ctWcResult.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType buttonType, View btn) {
                switch (buttonType) {
                    case LeftimgBtn:
                        finish();
                        break;
                }
            }
        });

    }

    private void initData() {
        Intent intent = getIntent();
        mYsResult = (YsResult) intent.getExtras().get("ysResultContent");
        uidSel = intent.getStringExtra("ysUidSel");
        // When the period extra is missing, timeSec falls back to 2, the two-hours-after-meal
        // period.
        timeSec = intent.getIntExtra("ysResultTime", 2);
    }
}
