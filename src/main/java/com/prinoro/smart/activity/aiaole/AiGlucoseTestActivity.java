/*
 * Runs a glucose reading through the shared XBDeviceGlucoseAgent and shows the value. The activity
 * registers as the agent's decode and connection listener and forwards resume, pause and destroy
 * to it. Once connected, it has the agent send a reply 500 ms later, and it repeats that reply for
 * every decoded non-result frame whose cmd is 0. A decoded glucose result frame is shown on
 * screen, uploaded and saved to the user profile, all on the main thread.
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
import com.prinoro.smart.bussiness.device.xinbiao.XBDeviceGlucoseAgent;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBAGlucoseResultCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBADecodeListener;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.user.UserManager;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.main.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class AiGlucoseTestActivity extends BaseActivity implements View.OnClickListener, OnXBADecodeListener,
        XBDeviceGlucoseAgent.ConnectListener {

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
    XBDeviceGlucoseAgent mXBDevice;
    Handler mHandler;

    Timer mTimer;
    LoadTimeTask mTimerTask;
    Handler mMainHandler;

    final String defaultMacBp = "44:A6:E5:07:95:39";
    /**
     * Address handed to the agent in initXBDeviceAgent to choose which meter it uses.
     */
    String defaultMacGlucose = "44:A6:E5:04:C5:B3";
    final long TIMEOUT_TEST = 40 * 1000;

    int progress = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ai_glucose_test);

        mHandler = new Handler(getMainLooper());

        initView();

        initTitlebar();

        initData();

        initXBDeviceAgent();
    }

    @Override
    protected void onDestroy() {
        // Listeners are cleared before teardown, so the shared agent keeps no reference to this
        // activity after it is destroyed.
        mXBDevice.setOnDecoderListener(null);
        mXBDevice.setConnectListener(null);
        mXBDevice.onDestory();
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
        // Ring of 25 steps; once startProgress runs, LoadTimeTask adds one step every 1300 ms.
        rpbLoad.setMax(25);

        btStart = findViewById(R.id.btStart);
        btStart.setOnClickListener(this);

        tvTipPrepare = findViewById(R.id.tvStepTip);
        tvLastTime = findViewById(R.id.tvLastTime);
        // The glucose reading is written into tvHeightBlood by updateResult.
        tvHeightBlood = findViewById(R.id.tvHeightBlood);
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = findViewById(R.id.ctGtBloodTest);
        titlebar.initCustom("返回", 0, getResources().getString(R.string.ai_glucose_title), "", -1);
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
        mXBDevice = XBDeviceGlucoseAgent.getInstance();
        mXBDevice.init(this, defaultMacGlucose);
        mXBDevice.setOnDecoderListener(this);
        mXBDevice.setConnectListener(this);
    }

    /**
     * Increments the shared progress count once per tick and cancels itself after progress passes
     * 26, which is on the 27th tick.
     */
    class LoadTimeTask extends TimerTask {
        @Override
        public void run() {
            progress++;
            rpbLoad.setProgress(progress);
            if (progress > 26) {
                this.cancel();
            }
        }
    }

    private void updateStartButton(boolean flag) {
        btStart.setClickable(flag);
        btStart.setSelected(!flag);
    }

    /**
     * Timeout fallback for startResetDelay. After TIMEOUT_TEST (40000 ms) it re-enables start and
     * shows the timeout tip, unless cancelResetDelay removed it first.
     */
    Runnable runDelayReset = new Runnable() {

        @Override
        public void run() {
            updateStartButton(true);
            tvTipPrepare.setText(R.string.ai_test_timeout);
        }
    };

    private void updateFailure(){
        ivStepPrepare.setVisibility(View.VISIBLE);
        rpbLoad.setVisibility(View.GONE);

        tvTipPrepare.setText("血糖测量失败");
    }

    /**
     * Posts to mHandler on the main looper and shows the string unchanged, with no range check, so
     * any text the result frame carried appears as the value.
     */
    private void updateResult(final String result){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                ivStepPrepare.setVisibility(View.VISIBLE);
                rpbLoad.setVisibility(View.GONE);

                tvTipPrepare.setText("血糖测量完成");
                tvHeightBlood.setText(result);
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
        mMainHandler.postDelayed(runDelayReset, TIMEOUT_TEST);
    }

    private void cancelResetDelay() {
        mMainHandler.removeCallbacks(runDelayReset);
    }

    /**
     * Restarts the tick count at 0 and schedules a new task on the reused Timer, with the first
     * tick immediately and then one every 1300 ms.
     */
    private void startProgress(){
        ivStepPrepare.setVisibility(View.GONE);
        rpbLoad.setVisibility(View.VISIBLE);

        if (mTimer == null)
            mTimer = new Timer();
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
    }

    /**
     * Waits 500 ms on the main-looper handler before asking the agent to send its reply. Called
     * after connecting and after each non-result frame with cmd 0.
     */
    private void doRpyDelay() {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mXBDevice.doRply();
            }
        }, 500);
    }

    /**
     * Only a null reading is skipped. Any other string becomes the glucose field of a YsResult and
     * is sent along with two empty strings; errorCode 1000 alone brings up the success toast.
     */
    private void doUploadData(final String result) {
        if (result == null) {
            LogUtils.d(TAG, "the bloood value is unvalid");
            return;
        }
        YsResult info = new YsResult();
        info.glucose = result;
        GTDataManager.getInstance().uploadOcuWcData(info, "", "", new OnCallback<String>() {
            @Override
            public void onCallback(int errorCode, String msg, String data) {
                if (errorCode == 1000) {
                    ToastUtils.showShortToast(AiGlucoseTestActivity.this, "数据上报成功，你可以在健康数据中查看");
                }
            }
        });
    }

    @Override
    public void onDecode(final XBARevCommand cmd) {
        // The frame is handled two posts later on the main-looper handler. A glucose result is
        // displayed, uploaded and written to the profile, in that order. A non-result frame with
        // cmd 0 schedules another reply, and all other frames are ignored.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cmd instanceof XBAGlucoseResultCmd) {
                            XBAGlucoseResultCmd result = (XBAGlucoseResultCmd) cmd;
                            updateResult(result.glucose);
                            doUploadData(result.glucose);

                            UserManager.getInstance().updateGlucose(result.glucose);
                        } else if (cmd.cmd == 0) {
                            doRpyDelay();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onScan(BluetoothDevice device) {
        // Scan results are only logged.
        LogUtils.d(TAG, "scan a device: " + device.getAddress() + "  name: " + device.getName());
    }

    @Override
    public void prepareConnect() {

    }

    @Override
    public void onConnected(String mac) {
        updateOnConnected();
        // The reply is scheduled 500 ms after connecting instead of being sent from inside this
        // callback.
        doRpyDelay();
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
