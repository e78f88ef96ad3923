/*
 * Lets the user scan for nearby Bluetooth LE devices of the supported kind, pick one from a list,
 * connect to it, bind it, and then store its MAC address. Scanning goes through the shared
 * GtDeviceAgent singleton, whose listener feeds each accepted device into deviceList, the list
 * that backs the adapter. While a scan runs, the scan icon switches between two images. Tapping a
 * row stops the scan and connects, and status codes then arrive through onStatusChange, which
 * starts binding after a delay and saves the address once binding succeeds. Delayed work and the
 * UI updates made from scan callbacks go through mHandler on the main looper.
 */
package com.prinoro.smart.activity.oblavex;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.DeviceAdapter;
import com.prinoro.smart.bussiness.gtdevice.GtDeviceAgent;
import com.prinoro.smart.main.BaseActivity;
import com.oblavex.smartdevice.api.bean.BLEDevice;
import com.oblavex.smartdevice.interfaces.OnScannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：设备的扫描及绑定实现
 */

public class GtDeviceScanActivity extends BaseActivity implements View.OnClickListener, GtDeviceAgent.DeviceStatusListener {
    ListView mLvDevice;
    /**
     * Backing list shared with mDeviceAdapter; it is cleared at each scan start and read by index
     * on row taps, so its order must match what the list shows.
     */
    List<BLEDevice> deviceList;
    DeviceAdapter mDeviceAdapter;
    ImageView ivScan;
    TextView tvScanStatus;

    /**
     * Bound to the main looper in initData, so posted runnables run on the UI thread; onDestroy
     * clears all of its pending work.
     */
    Handler mHandler;
    /**
     * Process-wide agent from GtDeviceAgent.getInstance(); this screen registers itself with it as
     * context and as status listener.
     */
    GtDeviceAgent mGtDeviceAgent;
    final String DEVICE_HEAD = "W269";
    protected static final String TAG = "GtDeviceScanActivity";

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
        // Must exist before startScanDevice at the end of this method, because the scan animation
        // and the status updates post to it.
        mHandler = new Handler(getMainLooper());

        mGtDeviceAgent = GtDeviceAgent.getInstance();
        // Hands this activity to the shared agent as its context before any scan or connect call
        // is made.
        mGtDeviceAgent.renewContext(this);
        deviceList = new ArrayList<>();
        mDeviceAdapter = new DeviceAdapter(this, deviceList);

        mLvDevice.setAdapter(mDeviceAdapter);

        mLvDevice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The MAC is kept in the mac field here because doAfterBindSuccess saves it later,
                // when status 11 arrives, and has no other link to the chosen device.
                mac = deviceList.get(i).getMacAddress();
                doOnSelectDevice(deviceList.get(i));
            }
        });

        //listen for device status
        mGtDeviceAgent.setDeviceStatusListener(this);

        //start scan
        startScanDevice();
    }

    private void initTitlebar() {
        CustomTitlebar ctTitlebar = (CustomTitlebar) findViewById(R.id.ctGtEcgTest);
        String title = "设备扫描";
        ctTitlebar.initCustom("返回", 0, title, null, -1);

        ctTitlebar.setButtonOnClickCallback(new CustomTitlebar.ButtonCallback() {
            @Override
            public void OnClickResultCallback(CustomTitlebar.ButtonType mylayoutType, View mview) {
                switch (mylayoutType) {
                    case LeftimgBtn:
                        finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Builds the final status text from the list size; for example, three found devices give
     * 设备搜索完成，找到3设备, and an empty list gives the not-found message.
     */
    private void updateOnScanComplete() {
        String text = "";
        if (deviceList.isEmpty()) {
            text = "设备搜索完成，未找到任何设备";
        } else {
            text = "设备搜索完成，找到" + deviceList.size() + "设备";
        }
        final String finalText = text;
        updateStatus(finalText);
    }

    /**
     * Posts the text change to the main looper, so scan callbacks can call this whatever thread
     * they arrive on.
     */
    private void updateStatus(final String finalText) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                tvScanStatus.setText(finalText);
            }
        });
    }

    private void updateNoDevice() {

    }

    private void updateOnScanFailure() {
        String text = "设备搜索失败";

        updateStatus(text);
    }

    /**
     * 开始扫描设备
     *
     */
    private void startScanDevice() {
        startScanAnim();

        // Clearing and notifying before the new scan drops the results of any earlier scan, so a
        // rescan from the scan icon starts from an empty list.
        deviceList.clear();
        mDeviceAdapter.notifyDataSetChanged();

        // Results stream in through onNext until onComplete or onError; each of those two endings
        // writes a final status line and stops the icon animation.
        mGtDeviceAgent.startScan(new OnScannerListener() {
            @Override
            public void onComplete() {
                Log.d(TAG, "搜索完成");
                updateOnScanComplete();

                stopScanAnim();
            }

            @Override
            public void onError(Throwable throwable) {
                updateOnScanFailure();

                Log.d(TAG, "搜索 error = " + throwable.getMessage());

                stopScanAnim();
            }

            @Override
            public void onNext(BLEDevice bleDevice) {
                Log.d(TAG, "正在搜索..." + bleDevice.getMacAddress() + " name: " + bleDevice.getName());
                addDeviceToList(bleDevice);
            }
        });
    }

    /**
     * Stops the agent's scan and the icon animation; used both when a row is tapped and in
     * onDestroy.
     */
    private void stopScanDevice() {
        mGtDeviceAgent.stopScan();

        stopScanAnim();
    }

    /**
     * Runs startBind on the main looper 1000 ms later; a pending bind is dropped if the activity
     * is destroyed first, because onDestroy removes all handler callbacks.
     */
    private void bindDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startBind();
            }
        }, 1000);
    }


    private void addDeviceToList(final BLEDevice bleDevice) {
        // Keeps only devices the agent accepts through isGtDevice and skips any already listed,
        // judged by List.contains and so by BLEDevice.equals; the adapter refresh is posted to the
        // main looper.
        if (!deviceList.contains(bleDevice) && mGtDeviceAgent.isGtDevice(bleDevice)) {
            deviceList.add(bleDevice);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mDeviceAdapter.notifyDataSetChanged();
                }
            });
        }
    }


    /**
     * Called from the row click after mac is set; it stops the scan before starting the connection
     * to the chosen device.
     */
    private void doOnSelectDevice(final BLEDevice bleDevice) {
        //stop scan;
        stopScanDevice();
        //start connect;
        startDevice(bleDevice);
    }

    private void startDevice(BLEDevice bleDevice) {
        // Sets this activity as status listener again before connecting, so connection results
        // reach onStatusChange even if the agent's listener has changed since initData.
        mGtDeviceAgent.setDeviceStatusListener(this);
        mGtDeviceAgent.connect(bleDevice.getMacAddress());

        // The status line is set directly here, without mHandler, because this path starts from
        // the row click on the UI thread.
        updateStartConnect();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivScan:
                startScanDevice();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        stopScanDevice();
        // Passing null removes every pending callback and message, including the animation loop
        // and any delayed bind.
        mHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    /**
     * Maps the agent's numeric status codes to UI steps: 2 starts the delayed bind, 11 finishes
     * binding, and 3, 5 and 12 show the connect-failure text; any other code is ignored.
     */
    @Override
    public void onStatusChange(int connectStatus) {
        switch (connectStatus) {
            case 2:
                // connected: bind after a short delay
                bindDelay();
                updateStartBind();
                break;
            case 3:
                updateConnectFailure();
                break;
            case 5:
                updateConnectFailure();
                break;
            case 11:
                doAfterBindSuccess();
                break;
            case 12:
                updateConnectFailure();
                //连接失败 请重试
                break;
            default:
                break;
        }
    }

    /**
     * Set in the row click and read by doAfterBindSuccess when binding completes.
     */
    String mac = "";
    /**
     * Runs when status 11 arrives; it shows the ready text and stores the address in shared
     * preferences through SharePreferenceManager.
     */
    private void doAfterBindSuccess() {
        //业务处理
        updateWorkNormal();
        //保存绑定手环记录到当前手机
        SharePreferenceManager.getInstance().saveGtDevMac(this, mac);
    }

    private void updateStartConnect() {
        String str = "系统正在连接设备";
        tvScanStatus.setText(str);
    }


    private void updateConnectSuccess() {
        String str = "连接设备成功";
        tvScanStatus.setText(str);
    }

    private void updateConnectFailure() {
        String str = "连接设备失败";
        tvScanStatus.setText(str);
    }


    private void updateWorkNormal() {
        String str = "设备链接成功，可以正常使用了";
        tvScanStatus.setText(str);
    }

    private void updateStartBind() {
        String str = "开始绑定设备";
        tvScanStatus.setText(str);
    }

    private void startBind() {
        mGtDeviceAgent.bind(this);
    }

    private void doBind() {
        mGtDeviceAgent.bind(this);
    }

    /**
     * 开始扫描Anim
     */

    boolean isScanRunning = false;
    /**
     * Flips on each animation tick to choose which of the two scan drawables is shown.
     */
    boolean isImageA = false;
    /**
     * Sets the running flag and posts the first tick; rScanAnim then reposts itself every 500 ms.
     */
    private void startScanAnim() {
        isScanRunning = true;
        runScanAnim();
    }

    /**
     * Removing the pending runnable ends the tick chain, and the icon keeps whichever drawable it
     * showed last.
     */
    private void stopScanAnim() {
        mHandler.removeCallbacks(rScanAnim);
    }

    /**
     * Each tick flips isImageA and swaps the icon image, so the first tick shows anim_1 and the
     * next shows anim_2; a full cycle of both images takes 1000 ms.
     */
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
    private void runScanAnim() {
        mHandler.postDelayed(rScanAnim, 500);
    }
}
