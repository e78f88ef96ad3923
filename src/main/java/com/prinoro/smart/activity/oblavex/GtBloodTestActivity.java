/*
 * Runs one blood-pressure measurement from a button press and shows its outcome. doStart locks the
 * start button, starts a timer-driven round progress animation and asks the shared GtDeviceAgent
 * for a reading. The listener then unlocks the button and either shows a failure or passes the
 * BpResponse to the upload, display and user-data steps. View updates for a result go through a
 * Handler on the main looper, while the timer task advances the progress bar from its own thread
 * through the shared progress field. onDestroy cancels the timer.
 */
package com.prinoro.smart.activity.oblavex;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.roundprogressbar.RoundProgressBar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.gtdevice.GtDeviceAgent;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;
import com.oblavex.smartdevice.api.bean.BpResponse;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 血压测量
 */
public class GtBloodTestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GtBloodTestActivity";

    /**
     * Bound to the main looper in onCreate, so runnables posted here touch views on the UI thread.
     */
    Handler mHandler;
    ImageView ivStepPrepare;
    RoundProgressBar rpbLoad;
    Button btStart;
    TextView tvTipPrepare,tvLastTime;
    TextView tvHeightBlood;
    TextView tvLowBlood;
    TextView tvPulse;

    Timer mTimer;
    LoadTimeTask mTimerTask;
    /**
     * Tick count shared by startProgress, which resets it to 0, and LoadTimeTask, which increments
     * it.
     */
    int progress = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_blood_test);
        mHandler=new Handler(getMainLooper());
        initView();
        initTitlebar();
    }

    private void initView() {
        ivStepPrepare = (ImageView) findViewById(R.id.ivStepPrepare);
        rpbLoad = (RoundProgressBar) findViewById(R.id.rpbLoad);
        // Max of 25 ticks; at one tick per 1300 ms with the first at once, the bar is full after
        // 24 × 1.3 = 31.2 s.
        rpbLoad.setMax(25);
        btStart = (Button) findViewById(R.id.btStart);
        btStart.setOnClickListener(this);
        tvTipPrepare = (TextView) findViewById(R.id.tvStepTip);
        tvLastTime = (TextView) findViewById(R.id.tvLastTime);
        tvHeightBlood = (TextView)findViewById(R.id.tvHeightBlood);
        tvLowBlood = (TextView)findViewById(R.id.tvLowBlood);
        tvPulse = (TextView)findViewById(R.id.tvPulse);
    }


    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ctGtBloodTest);
        titlebar.initCustom("返回", 0, "血压测量", "", -1);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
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

    }

    /**
     * enable=false makes the button unclickable and selected, so the layout can style the locked
     * state; true reverses both.
     */
    private void updateStartButton(boolean enable) {
        btStart.setClickable(enable);
        btStart.setSelected(!enable);
    }

    private void updateFailure() {
        ivStepPrepare.setVisibility(View.VISIBLE);
        rpbLoad.setVisibility(View.GONE);
        tvTipPrepare.setText("血压测量失败");
    }

    /**
     * Posts to the main-looper handler so the view changes run on the UI thread whichever thread
     * calls it. A systolic above 210 shows only the failure tip and leaves the earlier numbers in
     * place; otherwise systolic, diastolic and hr are written as text.
     */
    private void updateResult(final BpResponse response) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ivStepPrepare.setVisibility(View.VISIBLE);
                rpbLoad.setVisibility(View.GONE);
                if (response.getSystolic() > 210) {
                    tvTipPrepare.setText("血压测量失败");
                } else {
                    tvTipPrepare.setText("血压测量完成");
                    tvHeightBlood.setText("" + response.getSystolic());
                    tvLowBlood.setText("" + response.getDiastolic());
                    tvPulse.setText(""+response.hr);
                }
            }
        });

    }

    private void startProgress() {

        ivStepPrepare.setVisibility(View.GONE);
        rpbLoad.setVisibility(View.VISIBLE);
        // The Timer is created once and reused by later measurements; only stopProgress, called
        // from onDestroy, cancels it.
        if (null == mTimer)
            mTimer = new Timer();
        mTimerTask = new LoadTimeTask();
        progress = 0;
        // Delay 0 gives the first tick immediately, then one every 1300 ms.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1300);
    }

    /**
     * Cancels both the current task and the Timer; either can still be null if no measurement was
     * started.
     */
    private void stopProgress() {
        if (null != mTimerTask) {
            mTimerTask.cancel();
        }

        if (null != mTimer) {
            mTimer.cancel();
        }
    }

    @Override
    protected void onDestroy() {
        stopProgress();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int strId = v.getId();
        if (strId == R.id.btStart) {
            doStart();
        }

    }

    private void doStart() {

        updateStartButton(false);
        startProgress();

        // On a result, the button is re-enabled first, then the reading is uploaded, shown and
        // stored in the user's health data. A systolic value above 210 is only shown as failed.
        GtDeviceAgent.getInstance().startBloodPressureTest(new GtDeviceAgent.BloodPressureTestListener() {
            @Override
            public void onResult(BpResponse response) {

                // Runs before the 210 check so the button is usable again even when the reading is
                // rejected.
                updateStartButton(true);
                if (response.getSystolic() > 210) {
                    updateResult(response);
                    return;
                }
                doUploadData(response);
                updateResult(response);
                // The local user values are updated only for readings that passed the 210 check,
                // after the upload calls are issued.
                UserManager.getInstance().updateHealthBp(response.systolic,response.diastolic);
                UserManager.getInstance().updateHeartRate(response.hr+"");

            }

            @Override
            public void onFailure() {
                updateStartButton(true);
                updateFailure();
            }
        });

    }

    /**
     * The blood-pressure pair is uploaded only when response is non-null and diastolic is below
     * 200, e.g. 120/80 goes up and 150/205 does not; the heart rate is sent in either case. Only
     * status 1000 from the blood-pressure upload shows the success toast.
     */
    private void doUploadData(BpResponse response) {
        if (response != null && response.getDiastolic() < 200)
            GTDataManager.getInstance().uploadOcuBpData("" + response.systolic , "" + response.diastolic, new OnCallback<String>() {
                @Override
                public void onCallback(int status, String msg, String data) {
                    if (status == 1000) {
                        ToastUtils.showShortToast(GtBloodTestActivity.this, "数据上报成功，你可以在健康数据中查看");
                    }

                }
            });

        // The heart-rate callback ignores its status.
        GTDataManager.getInstance().uploadOcuHrData("" + response.hr, new OnCallback<String>() {
            @Override
            public void onCallback(int status, String msg, String data) {
            }
        });

    }
    /**
     * Returns early with a log line when diastolic exceeds 200; otherwise uploads systolic and
     * diastolic and shows the toast on status 1000.
     */
    private void doUploadHrData(BpResponse response) {
        if (response != null && response.getDiastolic() > 200) {
            LogUtils.d(TAG, "the bloood value is unvalid");
            return;
        }

        GTDataManager.getInstance().uploadOcuBpData("" + response.systolic, "" + response.diastolic, new OnCallback<String>() {
            @Override
            public void onCallback(int status, String msg, String data) {
                if (status == 1000) {
                    ToastUtils.showShortToast(GtBloodTestActivity.this, "数据上报成功，你可以在健康数据中查看");
                }
            }
        });
    }

    /**
     * Runs on the Timer's thread; each run adds one to progress and sets it on the bar.
     */
    class LoadTimeTask extends TimerTask {

        @Override
        public void run() {
            progress++;
            rpbLoad.setProgress(progress);
            // Cancels itself on the 27th tick, when progress reaches 27, about 26 × 1.3 = 33.8 s
            // after start.
            if (progress > 26) cancel();
        }
    }
}
