/*
 * Lists nearby Bluetooth devices whose advertised name contains a fixed marker and lets the user
 * pick one as the agent's default device. On create it builds the title bar and views, registers
 * itself with the YsDeviceAgent singleton as connect listener and starts a scan. Each onScan
 * callback goes through a filter into deviceList, which the adapter renders directly. A
 * main-looper Handler carries list refreshes, status text and a two-frame scan icon animation that
 * reschedules itself every 500 ms. Tapping a row stops the animation, stores the device address on
 * the agent and closes the screen.
 */
package com.prinoro.smart.activity.ystest;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.BtDeviceAdapter;
import com.prinoro.smart.bussiness.ysdevice.YsDeviceAgent;
import com.prinoro.smart.bussiness.ysdevice.interfaces.ConnectListener;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class YsDeviceScanActivity extends BaseActivity implements View.OnClickListener,ConnectListener {
    protected static final String TAG = "GtDeviceScanActivity";
    /**
     * Only devices whose name contains this substring are listed; devices reporting no name are
     * dropped.
     */
    final String DEVICE_HEAD = "ITON";
    ListView mLvDevice;
    BtDeviceAdapter mDeviceAdapter;
    TextView tvScanStatus;
    Handler mHandler;
    /**
     * Gates rScanAnim: a frame only redraws and reschedules while this is true.
     */
    boolean isScanRunning = false;
    /**
     * Selects which of the two animation drawables the next frame shows.
     */
    boolean isImageA = false;
    ImageView ivScan;
    String mac = "";
    /**
     * The adapter renders this same list object, so after any change notifyDataSetChanged must run
     * on the main thread for the rows to match.
     */
    List<BluetoothDevice> deviceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gt_device_scan);
        initTitlebar();
        initView();
        initData();
    }

    private void initView() {
        ivScan = (ImageView) findViewById(R.id.ivScan);
        ivScan.setOnClickListener(this);
        tvScanStatus = (TextView) findViewById(R.id.tvScanStatus);
        mLvDevice = (ListView) findViewById(R.id.lvDevice);
    }

    private void initData() {
        // Bound to the main looper so callbacks arriving on other threads can still reach views
        // through post.
        mHandler = new Handler(getMainLooper());

        deviceList = new ArrayList<BluetoothDevice>();
        mDeviceAdapter = new BtDeviceAdapter(this, deviceList);
        mLvDevice.setAdapter(mDeviceAdapter);

        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes deviceList directly because the adapter was built on that
                // list.
                doOnSelectDevice(deviceList.get(position));
            }
        });
        //开始查询血氧设备
        YsDeviceAgent.getInstance().setConnectListener(this);

        // Runs after the listener is registered so the agent's onScan results reach this activity.
        startScanDevice();
    }

    private void initTitlebar() {
        CustomTitlebar ct = (CustomTitlebar) findViewById(R.id.ctGtEcgTest);
        ct.initCustom("返回", 0, "设备扫描", null, -1);
        ct.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType type, View v) {
                switch (type) {
                    case LeftimgBtn:
                        // Cancels the pending animation frame before finishing so it cannot touch
                        // ivScan afterwards.
                        stopScanDevice();
                        finish();
                        break;
                }
            }
        });
    }

    @Override
    public void prepareConnect() {

    }

    @Override
    public void onConnected(String mac) {

    }

    @Override
    public void onDisConnect(String mac) {

    }

    @Override
    public void onScan(final BluetoothDevice device) {
        Log.d(TAG,"正在搜索..."+device.getAddress()+" name: "+device.getName());
        // The callback may arrive off the main thread; addDeviceToList defers the adapter refresh
        // to the handler.
        addDeviceToList(device);
    }

    @Override
    public void onScanFailure(int errorCode) {

    }
    @Override
    public void onDiable(int status) {

    }
    private void updateOnScanComplete() {
        // With three stored devices this yields "设备搜索完成，找到3设备"; an empty list gives the not-found
        // text.
        final String status = deviceList.isEmpty() ? "设备搜索完成，未找到任何设备" : "设备搜索完成，找到" + deviceList.size() + "设备";
        updateStatus(status);
    }

    private void updateStatus(final String status) {
        // Posting lets callers on any thread change the status text.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tvScanStatus.setText(status);
            }
        });
    }

    private void updateOnScanFailure() {
        updateStatus("设备搜索失败");
    }

    private void updateNoDevice() {

    }

    private void startScanDevice() {
        startScanAnim();
        // Clearing and notifying before the new scan removes rows from an earlier scan.
        deviceList.clear();
        mDeviceAdapter.notifyDataSetChanged();
        YsDeviceAgent.getInstance().startScan(true);
    }

    private void stopScanDevice() {
        // Only cancels the animation; it does not ask the agent to stop scanning.
        stopScanAnim();
    }

    private void addDeviceToList(BluetoothDevice device) {
        // 存储设备结果, 避免重复
        if (!deviceList.contains(device) && device.getName() != null && device.getName().contains(DEVICE_HEAD)) {
            deviceList.add(device);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    private void doOnSelectDevice(final BluetoothDevice device) {
        stopScanDevice();
        // Hands the chosen address to the agent and clears its isScanDevice flag before the screen
        // closes.
        YsDeviceAgent.getInstance().setDefaultDevice(device.getAddress());
        YsDeviceAgent.getInstance().isScanDevice = false;
        this.finish();
    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ivScan:
                // A rescan clears the list, so devices found earlier reappear only if reported
                // again.
                startScanDevice();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void updateStartConnect() {
        // These helpers set text directly, so unlike updateStatus they must be called on the main
        // thread.
        tvScanStatus.setText("系统正在连接设备");
    }

    private void updateConnectSuccess() {
        tvScanStatus.setText("连接设备成功");
    }

    private void updateConnectFailure() {
        tvScanStatus.setText("连接设备失败");
    }

    private void updateWorkNormal() {
        tvScanStatus.setText("设备链接成功，可以正常使用了");
    }

    private void startScanAnim() {
        isScanRunning = true;
        runScanAnim();
    }

    private void stopScanAnim() {
        // Each frame schedules the next, so removing the pending one ends the chain.
        mHandler.removeCallbacks(rScanAnim);
    }


    private void runScanAnim() {
        // One frame every 500 ms; starting from isImageA false the first frame shows anim_1, the
        // next anim_2, and so on.
        mHandler.postDelayed(rScanAnim, 500);
    }

    Runnable rScanAnim = new Runnable() {
        @Override
        public void run() {
            if (isScanRunning) {
                isImageA = !isImageA;
                ivScan.setImageResource(isImageA ? R.drawable.ocu_gt_scan_anim_1 : R.drawable.ocu_gt_scan_anim_2);
                runScanAnim();
            }
        }
    };
}
