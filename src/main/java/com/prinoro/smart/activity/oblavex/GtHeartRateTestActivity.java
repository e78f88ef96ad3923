/*
 * Measures heart rate with the connected device, then shows, uploads and stores the value.
 * Pressing start disables the button and calls the blood pressure test of the GtDeviceAgent
 * singleton. The heart rate is read from the hr field of the returned BpResponse. On a result the
 * value is shown, sent through GTDataManager and passed to UserManager; on failure only the tip
 * text changes, and both outcomes re-enable the start button.
 */
package com.prinoro.smart.activity.oblavex;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.gtdevice.GtDeviceAgent;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.oblavex.smartdevice.api.bean.BpResponse;

public class GtHeartRateTestActivity extends BaseActivity implements View.OnClickListener {


    TextView tvTipPrepare;
    Button btStart;

    TextView tvLastTime;
    TextView tvHeightBlood;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_heart_rate_test);
        initView();
        initTitlebar();
    }

    /**
     * tvHeightBlood is bound to the heart-rate view, so updateResult writes the measured rate into
     * it.
     */
    private void initView() {
        tvTipPrepare = (TextView) findViewById(R.id.tvStepTip);
        tvLastTime = (TextView) findViewById(R.id.tvLastTime);
        tvHeightBlood = (TextView) findViewById(R.id.tvHeartrate);
        btStart = (Button) findViewById(R.id.btStart);
        btStart.setOnClickListener(this);
    }

    private void initTitlebar() {
        CustomTitlebar ctTitlebar = (CustomTitlebar) findViewById(R.id.ctGtBloodTest);
        String title = "心率测量";
        ctTitlebar.initCustom("返回", 0, title, "",
            -1);
        ctTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType mylayoutType, View mview) {
                switch (mylayoutType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RightimgBtn:
                        goHistory();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void goHistory() {
        //History 数据显示；
    }
    /**
     * The button is unclickable and selected while a test runs, and clickable and not selected
     * afterwards.
     */
    private void updateStartButton(boolean isClickable) {
        btStart.setClickable(isClickable);
        btStart.setSelected(!isClickable);
    }
    /**
     * Only the tip text changes on failure; any heart-rate value shown earlier stays on screen.
     */
    private void updateFailure() {
        tvTipPrepare.setText("心率测量失败");
    }
    private void updateResult(String heartRate) {
        tvTipPrepare.setText("心率测量完成");
        tvHeightBlood.setText("" + heartRate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btStart:
                doStart();
                break;
            default:
                break;
        }
    }

    private void doStart() {
        updateStartButton(false);

        // The heart rate comes out of the blood pressure measurement, so this screen depends on
        // BpResponse.hr being filled in.
        GtDeviceAgent.getInstance().startBloodPressureTest(new GtDeviceAgent.BloodPressureTestListener() {
            @Override
            public void onResult(BpResponse bpResponse) {
                updateStartButton(true);
                updateResult("" + bpResponse.hr);
                //start upload data;
                doUploadData("" + bpResponse.hr);

                // After showing and uploading it, the same string is also handed to
                // UserManager.updateHeartRate.
                UserManager.getInstance().updateHeartRate("" + bpResponse.hr);
            }

            @Override
            public void onFailure() {
                updateStartButton(true);
                updateFailure();
            }
        });
    }

    private void doUploadData(String hr) {
        GTDataManager manager = GTDataManager.getInstance();

        // The toast is shown only when the callback type is 1000; any other type gives the user no
        // feedback.
        manager.uploadOcuHrData("" + hr, new OnCallback<String>() {
            @Override
            public void onCallback(int type, String code, String data) {
                if (type == 1000) {
                    ToastUtils.showShortToast(GtHeartRateTestActivity.this, "数据上报成功，你可以在健康数据中查看");
                }
            }
        });
    }
}
