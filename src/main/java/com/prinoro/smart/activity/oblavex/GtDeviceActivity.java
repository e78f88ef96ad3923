/*
 * Shows the connection state of the wrist device and opens its test screens. onCreate gets the
 * GtDeviceAgent singleton and initialises it with the application context. Each onResume hands the
 * agent this Activity and runs startDevice, which registers this Activity as the status listener
 * and either reports a working device or connects to the stored default device. Status callbacks
 * drive the status text and schedule follow-up work on mHandler: a reconnect 2.5 s after codes 3
 * or 5, and a bind 1 s after code 2. The blood-pressure and ECG entries open only while the agent
 * reports it works normally.
 */
package com.prinoro.smart.activity.oblavex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinoro.common.OnCallback;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.gtdata.GTDataManager;
import com.prinoro.smart.bussiness.gtdevice.GtDeviceAgent;
import com.prinoro.smart.bussiness.ysdevice.command.YsResult;
import com.prinoro.smart.main.BaseActivity;

/**
 * oblavex 智能手环界面
 */
public class GtDeviceActivity extends BaseActivity implements View.OnClickListener
, GtDeviceAgent.DeviceStatusListener{

    TextView tvDeviceStatus;

    GtDeviceAgent mGtDeviceAgent;
    /**
     * Created in onCreate with the default constructor, so it runs on the main thread; it holds
     * the delayed reconnect and bind runnables.
     */
    Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_device);
        initData();
        initView();
        initTitlebar();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Done on each resume, before startDevice, so the agent is given the Activity that is now
        // in front.
        mGtDeviceAgent.renewContext(this);

        startDevice();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        // Drops pending retries and bind tasks, then releases the shared agent before the Activity is torn down.
        mHandler.removeCallbacksAndMessages(null);
        mGtDeviceAgent.destroy();
        super.onDestroy();
    }

    private void initData() {
        mHandler =new Handler();
        mGtDeviceAgent = GtDeviceAgent.getInstance();
        // The application context is passed here, while renewContext later passes the Activity
        // itself.
        mGtDeviceAgent.init(getApplicationContext());
    }

    private void initView() {
        tvDeviceStatus = (TextView) findViewById(R.id.tvDeviceStatus);

        LinearLayout llBloodTest = (LinearLayout) findViewById(R.id.llBloodPressureTest);
        llBloodTest.setOnClickListener(this);

        LinearLayout llEcgTest = (LinearLayout) findViewById(R.id.llEcgTest);
        llEcgTest.setOnClickListener(this);
        LinearLayout llHrTest = (LinearLayout) findViewById(R.id.llHeartRateTest);
        llHrTest.setOnClickListener(this);
        // The heart-rate entry is hidden, so its case in onClick is not reached from this layout.
        llHrTest.setVisibility(View.GONE);
    }

    private void initTitlebar() {
        CustomTitlebar titlebar = (CustomTitlebar) findViewById(R.id.ctGtDevice);
        titlebar.initCustom("返回", 0, "健康腕表", "设备", -1);

        titlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType btnType, View v) {
                switch (btnType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    case RighttvBtn:
                        goDeviceScan();
                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llBloodPressureTest:
                goBloodTest();
                break;
            case R.id.llEcgTest:
                goEcgTest();
                break;
            case R.id.llHeartRateTest:
                goHeartTest();
                break;
        }
    }

    /**
     * 进入设备扫描界面;
     */
    private void goDeviceScan() {

        startActivity(new Intent(this,GtDeviceScanActivity.class));
    }
    /**
     * Opens the blood-pressure screen only when the agent reports normal work; otherwise a toast
     * asks the user to search for and connect the device.
     */
    private void goBloodTest(){
        if(mGtDeviceAgent.isWorkNormal())
            startActivity(new Intent(this,GtBloodTestActivity.class));
        else
            ToastUtils.showShortToast(this,"设备工作不正常，请尝试搜寻设备、连接后使用");

    }
    private void goEcgTest(){
        if(mGtDeviceAgent.isWorkNormal())
            startActivity(new Intent(this,GtEcgTestActivity.class));
        else
            ToastUtils.showShortToast(this,"设备工作不正常，请尝试搜寻设备、连接后使用");
    }
    /**
     * Unlike the other two entries, this one does not check isWorkNormal.
     */
    private void goHeartTest(){
        startActivity(new Intent(this,GtHeartRateTestActivity.class));
    }
    /**
     * Re-registers this Activity as listener on each call. An empty or null default device leaves
     * only the no-device text; a stored one starts a connect whose outcome arrives through
     * onStatusChange.
     */
    private void startDevice(){
        mGtDeviceAgent.setDeviceStatusListener(this);
        if(!mGtDeviceAgent.isWorkNormal()) {
            String defaultDevice = mGtDeviceAgent.getDefaultDevice(this);
            if (!TextUtils.isEmpty(defaultDevice)) {
                updateStartConnect();
                mGtDeviceAgent.connect(defaultDevice);
            }
            else {
                updateNoDevice();
            }
        }
        else{
           updateWorkNormal();
        }
    }

    /**
     * Retries startDevice after 2500 ms; because each failure status schedules another retry, a
     * device that keeps failing is retried every 2.5 s until onDestroy clears the handler.
     */
    private void startConnectDelayAfterDisConnect(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startDevice();
            }
        },2500);
    }
    /**
     * Binding runs 1000 ms after the code-2 status and is given this Activity.
     */
    private void startBind(){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils.d("GTDeviceActivity", "startBind");
                mGtDeviceAgent.bind(GtDeviceActivity.this);
            }
        },1000);
    }

    //region UI status update

    private void updateStartConnect(){

        tvDeviceStatus.setText("正在连接设备");
    }
    private void updateConnectSuccess(){
        tvDeviceStatus.setText("连接设备成功,开始绑定设备...");
    }
    private void updateConnectFailure(){
        tvDeviceStatus.setText("连接设备失败，请检查蓝牙设置");
    }

    private void updateNoDevice() {
        tvDeviceStatus.setText("无有效设备,请进入设置菜单配置");
    }

    private void updateWorkNormal(){
        tvDeviceStatus.setText("设备正常，欢迎使用");
    }

    private void updateStartBind(){
        tvDeviceStatus.setText("开始绑定设备...");
    }
    //endregion

    //region event call back

    @Override
    public void onStatusChange(int State) {

        // Codes 3 and 5 share the failure path; any code other than 2, 3, 5 and 11 leaves the UI
        // unchanged.
        switch (State){
            case 3:
            case 5:
                updateConnectFailure();
                startConnectDelayAfterDisConnect();
                break;
            case 2:
                // The bind is only scheduled here, so the bind-start text appears before bind
                // actually runs.
                startBind();
                updateStartBind();
                break;
            case 11:
                updateWorkNormal();
                break;
            default:
                break;
        }
    }
    //endregion

    /**测试接口上传*/
    private void doTestUploadHighGlucose() {
        // Fills a YsResult with fixed sample values and uploads it with empty second and third
        // arguments; status 1000 shows the success toast.
        YsResult ysResult = new YsResult();
        ysResult.glucose = "13";
        ysResult.oxygen= "80";
        ysResult.pulseRate = "70";
        ysResult.ambientHumidity = "89";

        GTDataManager.getInstance().uploadOcuWcData(ysResult, "", "", new OnCallback<String>() {
            @Override
            public void onCallback(int status, String msg, String data) {
                if (status == 1000) {
                    ToastUtils.showShortToast(GtDeviceActivity.this, "数据上报成功，你可以在健康数据中查看");
                }
            }
        });
    }

}
