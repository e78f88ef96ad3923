/*
 * Runs a blood pressure measurement through the shared XBDeviceAgent and shows its outcome. The
 * activity registers itself as the agent's decode and connection listener, forwards resume, pause
 * and destroy to it, and shows connection changes in the tip text. Pressing start asks the agent
 * to begin a test. If it starts, the activity locks the start button, runs a timer-driven progress
 * ring and arms a 40 second timeout. Decoded result and error frames are handled on the main
 * thread, where they update the screen, cancel the timeout and unlock the button; results are also
 * uploaded and stored in the user profile.
 */
package com.prinoro.smart.activity.aiaole;

import android.bluetooth.BluetoothDevice;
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
import com.prinoro.smart.bussiness.device.xinbiao.XBDeviceAgent;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBRevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpErrCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpProcessCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBpResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBDecodeListener;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.main.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class AiBloodTestActivity extends BaseActivity implements View.OnClickListener, OnXBDecodeListener,
        XBDeviceAgent.ConnectListener {

    private static final String TAG = "GtBloodTestActivity";

    ImageView ivStepPrepare;
    RoundProgressBar rpbLoad;
    Button btStart;
    TextView tvTipPrepare;
    TextView tvLastTime;

    TextView tvHeightBlood;
    TextView tvLowBlood;
    TextView tvPulse;

    /**
     * Shared instance from getInstance; this activity stays registered as its decode and connect
     * listener until onDestroy clears both.
     */
    XBDeviceAgent mXBDevice;
    Handler mHandler;

    /**
     * Timer and its current task that advance the progress ring; startProgress creates the Timer
     * lazily and reuses it, and stopProgress cancels both.
     */
    Timer mTimer;
    LoadTimeTask mTimerTask;
    Handler mMainHandler;

    final String defaultMacBp = "44:A6:E5:07:95:39";
    /**
     * Milliseconds before runDelayReset fires when neither a result nor an error arrives: 40 *
     * 1000 = 40000.
     */
    final long TIMEOUT_TEST = 40 * 1000;

    /**
     * Tick count shared between startProgress, which resets it to 0 on each start, and
     * LoadTimeTask, which increments it.
     */
    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_blood_test);

        mHandler = new Handler(getMainLooper());

        initView();

        initTitlebar();

        initData();

        initXBDeviceAgent();
    }

    @Override
    protected void onDestroy() {
        // Both listeners are cleared before teardown, so the shared instance from getInstance no
        // longer references this activity once it is destroyed.
        mXBDevice.setOnDecoderListener(null);
        mXBDevice.setConnectListener(null);
        mXBDevice.onDestory();
        // Cancels the running task and the Timer, which also ends the Timer's background thread.
        stopProgress();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mXBDevice.onResume();
    }

    @Override
    protected void onPause() {
        mXBDevice.onPause();
        super.onPause();
    }

    private void initView() {
        ivStepPrepare = findViewById(R.id.ivStepPrepare);

        rpbLoad = findViewById(R.id.rpbLoad);
        // The ring fills over 25 ticks; at one tick every 1300 ms that is 32.5 seconds, inside the
        // 40 second timeout.
        rpbLoad.setMax(25);

        btStart = findViewById(R.id.btStart);
        btStart.setOnClickListener(this);

        tvTipPrepare = findViewById(R.id.tvStepTip);
        tvLastTime = findViewById(R.id.tvLastTime);
        tvHeightBlood = findViewById(R.id.tvHeightBlood);
        tvLowBlood = findViewById(R.id.tvLowBlood);
        tvPulse = findViewById(R.id.tvPulse);
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = findViewById(R.id.ctGtBloodTest);
        titlebar.initCustom("返回", 0, "血压测量", "", -1);
        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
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

    private void initData() {
        mMainHandler = new Handler(getMainLooper());
    }

    private void initXBDeviceAgent() {
        mXBDevice = XBDeviceAgent.getInstance();
        mXBDevice.init(this, defaultMacBp);
        mXBDevice.setOnDecoderListener(this);
        mXBDevice.setConnectListener(this);
    }

    class LoadTimeTask extends TimerTask {
        @Override
        public void run() {
            progress++;
            rpbLoad.setProgress(progress);
            // Ticks go past the ring's maximum of 25, and the task cancels itself once progress
            // reaches 27. The first tick runs at time 0, so that is 26 * 1300 = 33800 ms later.
            if (progress > 26) {
                this.cancel();
            }
        }
    }

    /**
     * true makes the button clickable and unselected; false makes it unclickable and selected,
     * which is the state held while a test runs.
     */
    private void updateStartButton(boolean flag) {
        btStart.setClickable(flag);
        btStart.setSelected(!flag);
    }

    /**
     * Timeout fallback posted by startResetDelay. If no result or error frame cancels it within
     * TIMEOUT_TEST, it re-enables start and shows the timeout tip.
     */
    Runnable runDelayReset = new Runnable() {

        @Override
        public void run() {
            updateStartButton(true);
            tvTipPrepare.setText(R.string.ai_test_timeout);
        }
    };

    /**
     * Runs inside onDecode's main-thread runnable, so it sets the views directly; updateResult
     * instead posts its own work.
     */
    private void updateFailure(){
        ivStepPrepare.setVisibility(View.VISIBLE);
        rpbLoad.setVisibility(View.GONE);

        tvTipPrepare.setText("血压测量失败");
    }

    /**
     * Posts to mHandler on the main looper. A systolic reading above 210 is shown as a failed
     * measurement and leaves the value fields as they were, e.g. heigh 215 changes only the tip.
     */
    private void updateResult(final XBpResultCmd result){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ivStepPrepare.setVisibility(View.VISIBLE);
                rpbLoad.setVisibility(View.GONE);

                if (result.heigh > 210) {
                    tvTipPrepare.setText("血压测量失败");
                } else {
                    tvTipPrepare.setText("血压测量完成");
                    tvHeightBlood.setText(result.heigh + "");
                    tvLowBlood.setText(result.low + "");
                    tvPulse.setText(result.pulse + "");
                }
            }
        });

    }

    private void updateOnConnected() {
        tvTipPrepare.setText(R.string.ai_test_connect_success);
    }

    private void updateOnDisConnected() {
        tvTipPrepare.setText(R.string.ai_test_connect_failure);
    }

    private void startResetDelay(){
        // Each start posts another delayed reset; cancelResetDelay removes every pending post of
        // this same runnable.
        mMainHandler.postDelayed(runDelayReset, TIMEOUT_TEST);
    }

    private void cancelResetDelay() {
        mMainHandler.removeCallbacks(runDelayReset);
    }

    private void startProgress(){
        ivStepPrepare.setVisibility(View.GONE);
        rpbLoad.setVisibility(View.VISIBLE);

        // Cancels any earlier task before creating the next, so two tasks never increment progress
        // at once. The new task gets its first tick immediately and then one every 1300 ms.
        if (mTimer == null)
            mTimer = new Timer();
        if (mTimerTask != null)
            mTimerTask.cancel();
        mTimerTask = new LoadTimeTask();
        progress = 0;
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1300);
    }

    private void stopProgress(){
        if (mTimerTask != null)
            mTimerTask.cancel();

        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    // ============================================================================
    // ====================================业务模块=================================

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btStart)
            doStart();
    }

    private void doStart() {
        // When doStartTest returns false, only a toast is shown; no progress, button lock or
        // timeout begins.
        if (!mXBDevice.doStartTest()) {
            // alert
            ToastUtils.showShortToast(this, R.string.ai_test_dev_work_unvalid);
        } else {
            startProgress();
            updateStartButton(false);
            startResetDelay();
        }
    }

    private void doUploadData(XBpResultCmd result) {
        // Readings with systolic above 200 are logged and not uploaded. This cut is stricter than
        // updateResult's 210, so a reading of 205 shows as complete but is never reported.
        if (result == null || result.heigh > 200) {
            LogUtils.d(TAG, "the bloood value is unvalid");
            return;
        }
        // Both values are sent as strings. Only errorCode 1000 counts as success and brings up the
        // toast; other codes pass silently.
        GTDataManager.getInstance().uploadOcuBpData(result.heigh + "", result.low + "", new OnCallback<String>() {
            @Override
            public void onCallback(int errorCode, String msg, String data) {
                if (errorCode == 1000) {
                    ToastUtils.showShortToast(AiBloodTestActivity.this, "数据上报成功，你可以在健康数据中查看");
                }
            }
        });
    }

    @Override
    public void onDecode(final XBRevCommand cmd) {
        // Every decoded frame is handled on the main-looper handler, whatever thread the agent
        // calls back on, so views are only touched there. Result and error frames both unlock
        // start and cancel the pending timeout.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "ondecode " + cmd.cmd);
                if (cmd instanceof XBpProcessCmd) {
                    XBpProcessCmd process = (XBpProcessCmd) cmd;
                } else if (cmd instanceof XBpResultCmd) {
                    XBpResultCmd result = (XBpResultCmd) cmd;
                    updateResult(result);
                    doUploadData(result);

                    // The profile is updated even when doUploadData rejected the value, unless the
                    // screen shows it as a failed measurement.
                    if (result.heigh <= 210) {
                        UserManager.getInstance().updateHealthBp(result.heigh, result.low);
                        UserManager.getInstance().updateHeartRate(result.pulse+"");
                    }
                    updateStartButton(true);
                    cancelResetDelay();
                    LogUtils.d("ondecode blood", "heigh: " + result.heigh + " low: " + result.low + "  pulse: " + result.pulse);
                } else if (cmd instanceof XBpErrCmd) {
                    XBpErrCmd err = (XBpErrCmd) cmd;
                    updateFailure();
                    updateStartButton(true);
                    cancelResetDelay();
                }
            }
        });
    }

    @Override
    public void onScan(BluetoothDevice device) {
        // Scan results are only logged; connecting is left to the agent.
        LogUtils.d(TAG, "scan a device: " + device.getAddress() + "  name: " + device.getName());
    }

    @Override
    public void prepareConnect() {

    }

    @Override
    public void onConnected(String mac) {
        updateOnConnected();
    }

    @Override
    public void onDisConnect(String mac) {
        updateOnDisConnected();
    }

    @Override
    public void onScanFailure(int error) {

    }

    @Override
    public void onDiable(int error) {

    }

    private void goHistory() {
    }
}
