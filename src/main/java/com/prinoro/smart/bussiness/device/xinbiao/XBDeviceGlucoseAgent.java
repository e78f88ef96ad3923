/*
 * Runs a Bluetooth LE glucose meter session through one shared instance. It binds
 * XBBluetoothLeService, listens for its GATT connect and disconnect broadcasts, and either
 * connects to a known address or runs XBDevScaner until the wanted address appears. startWork can
 * be re-entered: the first call only binds the service, and onServiceConnected then connects or
 * calls startWork again; later calls check Bluetooth support and then scan or connect. While the
 * host is in front, onResume reschedules startWork every 8 seconds. Decoded frames from XBADecoder
 * pass through an inner listener to the one given to setOnDecoderListener, and init must run
 * before startWork because it supplies the Context and the Handler.
 */
package com.prinoro.smart.bussiness.device.xinbiao;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.oblavex.smartdevice.protocol.HexUtil2;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.device.blecommon.XBDevScaner;
import com.prinoro.smart.bussiness.device.interfaces.BleDevScanListener;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBASndCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBASndRpyCmd;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBADecodeListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * xinbiao  血糖仪逻辑处理
 */
public class XBDeviceGlucoseAgent implements BleDevScanListener {

    private static final String TAG = "YsDeviceAgent";
    /**
     * Created on the first getInstance call with an unsynchronized check, so it is expected to be
     * reached from one thread, normally the main thread.
     */
    private static XBDeviceGlucoseAgent instance;

    public static XBDeviceGlucoseAgent getInstance() {
        if (instance == null) {
            instance = new XBDeviceGlucoseAgent();
        }
        return instance;
    }

    private boolean isInit = false;
    private boolean isFront = false;
    private boolean isConnected = false;
    /**
     * Guards registerReceiver so that repeated startBleService calls register the receiver only
     * once; onDestory clears it after unregistering.
     */
    private boolean isReceiverRegistered = false;
    /**
     * Holds the result of bindService and is checked before each unbindService, so the service is
     * never unbound twice.
     */
    private boolean isBound = false;
    /**
     * The address to connect to. An empty value makes startWork scan instead; it is set by init, a
     * matching scan result, or switchDevice.
     */
    private String curDevSSID = "";
    /**
     * Address filter handed to XBDevScaner.startScan and compared in onScan; when it is empty,
     * every scanned device is reported to the listener.
     */
    private String serialId = "";

    public XBDeviceGlucoseAgent() {
    }


    /**
     * 数据初始化
     *
     * @param serialId 设备id
     */
    public void init(Context context, String serialId) {
        // If Bluetooth later turns out to be off, goEnableBle casts this context to Activity, so
        // an Activity is expected here.
        this.mContext = context;
        mBluetoothDevices = new ArrayList<>();
        // The no-argument Handler binds to the calling thread's Looper, so init must run on a
        // looper thread; the status loop and read task post to it.
        mHandler = new Handler();

        // A null or empty serialId clears the scan filter but leaves any earlier curDevSSID in
        // place.
        if (TextUtils.isEmpty(serialId)) {
            this.serialId = "";
        } else {
            this.serialId = serialId;
            curDevSSID = serialId;
        }
    }

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Devices already seen in the current scan, used by onScan to drop repeat reports; startScan
     * replaces it each time.
     */
    private List<BluetoothDevice> mBluetoothDevices; // 扫描的设备列表

    private XBBluetoothLeService mBluetoothLeService;
    private BluetoothGattCharacteristic mNotifyCharacteristic;

    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    /**
     * Follows the last GATT broadcast, not the service; isWorkNormal returns it and the hex
     * request methods only write while it is true.
     */
    private boolean mConnected = false;

    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";

    ScheduledExecutorService pool;

    // ble扫码器
    XBDevScaner mBreastScaner;

    private ConnectListener mConnectListener;

    public interface ConnectListener {
        public void onScan(BluetoothDevice device);

        public void onDiable(int type);

        public void onScanFailure(int errorCode);

        public void prepareConnect(); // 准备连接

        public void onConnected(String ssid);

        public void onDisConnect(String ssid);
    }

    private Context mContext;

    public void setConnectListener(ConnectListener connectListener) {
        mConnectListener = connectListener;
    }

    public interface TestStepListener {
        public void onStep(int step);
    }

    TestStepListener mTestStepListener;

    public void setTestStepListener(TestStepListener testStepListener) {
        this.mTestStepListener = testStepListener;
    }

    public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

    private long lastCheck;

    /**
     * Delay in milliseconds between re-runs of startWork by statusRunnable.
     */
    private static final long PERIOD_STATUS_QUERY = 8000;

    private static final int REQUEST_ENABLE_BT = 1;  // 请求打开ble


    public static final int STATUS_CODE_NORMAL = 0;
    public static final int STATUS_CODE_NOT_SUPPORT_BLE = 1;
    public static final int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2;
    public static final int STATUS_CODE_DISABLE = 3;
    public static final int STATUS_CODE_NOT_FOUND = 4;

    public static final int TYPE_DIABLE_API = 1; // 手机不可用
    public static final int TYPE_DIABLE_BLUETOOTH = 2;


    /**
     * Set to one of the STATUS_CODE_* values when checkBle rejects the device.
     */
    private int statusCodeScaner = STATUS_CODE_NORMAL;

    /**
     * Installed on XBADecoder each time the service connects. It reads mOnDecodeListener at call
     * time, so setOnDecoderListener can change the target after connecting.
     */
    OnXBADecodeListener mOnDecodeListenerInner;  // 实际使用中转的
    OnXBADecodeListener mOnDecodeListener;  // 实际使用

    private boolean isRunnRead = false; // 是否开启了定时读
    private boolean isRun = false;

    public void setOnDecoderListener(OnXBADecodeListener onDecodeListener) {
        this.mOnDecodeListener = onDecodeListener;
    }

    public void startWork() {
        // The first call only binds; the work continues in onServiceConnected once the binder
        // arrives.
        if (mBluetoothLeService == null) {
            startBleService();
            isConnected = false;
        } else {
            // An existing connection ends the call, so the periodic status query does nothing
            // while a device is connected.
            if (mBluetoothLeService != null && mBluetoothLeService.isConnect()) {  // 检测设备连接
                isConnected = true;
                return;
            }

            // 初始化ble模块
            if (!checkBle()) {
                return;
            }

            // isScanDevice becomes true only after onScan matched serialId. Until then every later
            // startWork scans, even when init already set curDevSSID and onServiceConnected tried
            // a direct connect.
            if (isScanDevice) { // 扫码过的设备

                if (TextUtils.isEmpty(curDevSSID)) {
                    isConnected = false;
                    if (mConnectListener != null) {
                        mConnectListener.prepareConnect();
                    }

                    startScan();
                } else {
                    isConnected = false;
                    if (mConnectListener != null) {
                        mConnectListener.prepareConnect();
                    }

                    // The connect result is only logged; success is learned later from the
                    // ACTION_GATT_CONNECTED broadcast.
                    boolean isStart = mBluetoothLeService.connect(curDevSSID);
                    LogUtils.d(TAG, "start connect ... " + curDevSSID + isStart);
                }
            } else {
                startScan();
            }
        }
    }

    /**
     * 选择设备join
     *
     * @param ssid
     */
    public void switchDevice(String ssid) {
        // A non-empty address connects directly without checkBle. The service must already be
        // bound, because mBluetoothLeService is used without a null check.
        if (!TextUtils.isEmpty(ssid)) {
            curDevSSID = ssid;
            mBluetoothLeService.connect(ssid);
        } else {
            startWork();
        }
    }

    public void stopWork() {
        // The listener is cleared before unbinding, so no connection callbacks reach the caller
        // afterwards; the broadcast receiver stays registered.
        mConnectListener = null;
        stopBleService();
    }

    // service启动
    private void startBleService() {
        if (mConnectListener != null) {
            mConnectListener.prepareConnect();
        }

        Intent gattServiceIntent = new Intent(mContext, XBBluetoothLeService.class);
        if (!isReceiverRegistered) {
            mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
            isReceiverRegistered = true;
        }
        // BIND_AUTO_CREATE starts the service if needed; onServiceConnected runs later on the main
        // thread.
        isBound = mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void startScan() {
        if (mBreastScaner == null) {
            mBreastScaner = new XBDevScaner(mContext);
        }
        // A fresh list means devices seen in an earlier scan are reported again.
        mBluetoothDevices = new ArrayList<>();
        // Any scan still running is stopped before a new one starts with the current serialId
        // filter.
        mBreastScaner.stopScan();
        mBreastScaner.setScanListener(this);
        mBreastScaner.startScan(serialId);
        LogUtils.d(TAG, "start scan...");
    }

    private void stopScan() {
        // Only reached from onScan, which fires only after startScan has created the scanner.
        mBreastScaner.stopScan();
    }


    public void stopBleService() {
        if (isBound) {
            mContext.unbindService(mServiceConnection);
            isBound = false;
        }
        // Clearing the reference makes the next startWork bind again instead of reusing a stale
        // service.
        mBluetoothLeService = null;
    }


    public void onResume() {
        isFront = true;

        // Kicks off work at once; startStatusQuery then repeats it every PERIOD_STATUS_QUERY ms
        // until onPause.
        startWork();
        startStatusQuery();
    }

    public void onPause() {
        stopStatusQuery();
        isFront = false;
    }


    public boolean isWorkNormal() {
        return mConnected;
    }

    public void onDestory() {
        // Reset so that a new session scans for the filtered address before taking the
        // direct-connect branch again.
        isScanDevice = false;
        if (mBreastScaner != null) {
            mBreastScaner.stopScan();
        }

        try {
            // Wrapped in try because unregisterReceiver throws IllegalArgumentException when the
            // receiver is not registered, for example after a second teardown.
            mContext.unregisterReceiver(mGattUpdateReceiver);
            isReceiverRegistered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (mBluetoothLeService != null) {
                mBluetoothLeService.disconnect();
            }
            if (isBound) {
                mContext.unbindService(mServiceConnection);
                isBound = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mBluetoothLeService = null;
        mConnectListener = null;
        mOnDecodeListener = null;
        // Uses mHandler, so init must have run before teardown.
        stopStatusQuery();
    }


    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LogUtils.d(TAG, "mServiceConnection onServiceConnected");

            // The cast holds only when the service runs in the same process and returns its
            // LocalBinder.
            mBluetoothLeService = ((XBBluetoothLeService.LocalBinder) service)
                    .getService();
            // A failed initialize is only logged; the calls below still run.
            if (!mBluetoothLeService.initialize()) {
                LogUtils.e(TAG, "Unable to initialize Bluetooth before api18");
            }
            mBluetoothLeService.switchProtocol(1);  // 默认血糖

            // Reinstalled on every service connection, so a new decoder session still forwards to
            // mOnDecodeListenerInner.
            XBADecoder.getInstance().setOnDecodeListener(mOnDecodeListenerInner);

            if (!TextUtils.isEmpty(curDevSSID)) {
                mBluetoothLeService.connect(curDevSSID);
            } else {
                // With no address, startWork runs again; the service is now non-null, so it takes
                // the checkBle and scan path.
                startWork();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    // Handles various events fired by the Service.
    // ACTION_GATT_CONNECTED: connected to a GATT server.
    // ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
    // ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
    // ACTION_DATA_AVAILABLE: received data from the device.  This can be a
    // result of read or notification operations.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only connect and disconnect are handled here. The services-discovered and
            // data-available actions are in the filter but fall through.
            final String action = intent.getAction();
            LogUtils.d(TAG, "onReceive " + action);
            if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
                mConnected = true;

                if (mConnectListener != null) {
                    mConnectListener.onConnected(curDevSSID);
                }


            } else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
                    .equals(action)) {
                mConnected = false;

                if (mConnectListener != null) {
                    // Reports curDevSSID, which is the address last requested and may differ from
                    // the device that actually dropped.
                    mConnectListener.onDisConnect(curDevSSID);
                }
            }
        }
    };

    /**
     * The action strings must match the ones XBBluetoothLeService broadcasts, or onReceive never
     * fires.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private boolean checkBle() {
        // Checks run in order: LE feature, adapter, then enabled state. The first failure shows a
        // toast, notifies onDiable and returns false. A missing LE feature reports
        // TYPE_DIABLE_BLUETOOTH, while a missing adapter reports TYPE_DIABLE_API.
        if (!mContext.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLE;
            if (mConnectListener != null) {
                mConnectListener.onDiable(TYPE_DIABLE_BLUETOOTH);
            }
            return false;
        }

        final BluetoothManager bluetoothManager = (BluetoothManager) mContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported,
                    Toast.LENGTH_SHORT).show();
            statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLUETOOTH;
            if (mConnectListener != null) {
                mConnectListener.onDiable(TYPE_DIABLE_API);
            }
            return false;
        }

        if (mBluetoothAdapter != null
                && !mBluetoothAdapter.isEnabled()
                && !mBluetoothAdapter.isEnabled()) {
            // Asks the user to turn Bluetooth on and returns false for now; a later startWork call
            // from the status loop checks again.
            goEnableBle();
            if (mConnectListener != null) {
                mConnectListener.onDiable(TYPE_DIABLE_BLUETOOTH);
            }
            return false;
        }


        return true;
    }

    private void goEnableBle() {
        // 请求打开ble
        Intent enableBtIntent = new Intent(
                BluetoothAdapter.ACTION_REQUEST_ENABLE);

        ((Activity) mContext).startActivityForResult(enableBtIntent,
                REQUEST_ENABLE_BT);
    }

    /**
     * 结果返回看是否打开ble
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void dispatchOnResult(int requestCode, int resultCode, Intent data) {
        // No action is taken on either outcome; the next startWork call checks the adapter state
        // again.
        if (requestCode == REQUEST_ENABLE_BT
                && resultCode == Activity.RESULT_OK) {
            return;
        }
    }

    boolean isScanDevice = false;


    @Override
    public void onScan(BluetoothDevice device) {
        // BluetoothDevice equality compares addresses, so each address is handled once per scan.
        if (!mBluetoothDevices.contains(device)) {
            mBluetoothDevices.add(device);
            LogUtils.d(TAG, "scan a new dev ...   " + device.getAddress());
            // With a filter, only the matching address counts. Its listener call is followed by
            // stopping the scan, recording the address, setting isScanDevice and calling
            // startWork, which now takes the direct-connect branch.
            if (!TextUtils.isEmpty(serialId)) {
                if (device.getAddress().equals(serialId)) {
                    if (mConnectListener != null) {
                        mConnectListener.onScan(device);
                    }

                    curDevSSID = device.getAddress();
                    isScanDevice = true;
                    stopScan();
                    startWork();
                }
            } else {
                // Without a filter, each new device goes to the listener and nothing connects
                // until switchDevice is called.
                if (mConnectListener != null) {
                    mConnectListener.onScan(device);
                }
            }

        }
    }

    @Override
    public void onScanFinish(boolean isFind) {
    }

    @Override
    public void onScanFailure(int errorCode) {
        if (mConnectListener != null) {
            // The scanner's errorCode is not passed on; listeners always receive
            // STATUS_CODE_NOT_SUPPORT_BLUETOOTH.
            mConnectListener.onScanFailure(STATUS_CODE_NOT_SUPPORT_BLUETOOTH);
        }
    }


    // 检查读任务
    Runnable readRunnable = new Runnable() {

        @Override
        public void run() {
            // Runs on the thread of mHandler's looper, calling doRead and sleeping 2000 ms between
            // reads until isRunnRead becomes false.
            while (isRunnRead) {
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.doRead();
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * 开启定时读
     */
    private void startReadTask() {
        mHandler.post(readRunnable);
    }

    private void stopReadTask() {
        // removeCallbacks only drops a post that has not started yet; a running loop ends only
        // when isRunnRead is cleared.
        mHandler.removeCallbacks(readRunnable);
    }


    private void startStatusQuery() {
        // statusRunnable reposts itself after each run, giving a repeating 8 s cycle.
        mHandler.postDelayed(statusRunnable, PERIOD_STATUS_QUERY);
    }

    private void stopStatusQuery() {
        // Removing the pending post between ticks breaks the self-reposting chain.
        mHandler.removeCallbacks(statusRunnable);
    }

    Runnable statusRunnable = new Runnable() {

        @Override
        public void run() {
            startWork();
            startStatusQuery();
        }
    };


    public boolean doRply() {
        // Writes without checking isWorkNormal, so the service must be bound; it reports true
        // whether or not the write went through.
        sendCmd(new XBASndRpyCmd());
        return true;
    }

    /**
     * 测试初始化
     *
     * @return 是否成功
     */
    public boolean doReqGlucoseInfOld() {
        // Writes only while the GATT connection is up, sending a fixed frame to the default
        // characteristic; false means nothing was sent.
        if (isWorkNormal()) {
            mBluetoothLeService
                    .writeCharacteristicDefault(HexUtil2.hexToBytes("5A0B050E0B080C12A90000"));
            return true;
        } else {
            return false;
        }
    }

    public interface CommandListener {
        public void onReply(int status_code, XBARevCommand command);
    }

    /**
     * Stored by the String overload of sendCmd; no shown code calls it back.
     */
    CommandListener mCommandListener;

    public boolean doRpyCmdHex() {
        if (isWorkNormal()) {
            mBluetoothLeService
                    .writeCharacteristicDefault(HexUtil2.hexToBytes("5a0b05110b020f2fc80000"));
            return true;
        } else {
            return false;
        }
    }

    private void sendCmd(XBASndCommand command) {
        // Writes the command's prebuilt bytes as they are, so mBluetoothLeService must be
        // non-null.
        mBluetoothLeService.writeCharacteristicDefault(command.cmdData);
    }

    private void sendCmd(String data, CommandListener commandListener) {
        this.mCommandListener = commandListener;
        try {
            // Java requires every platform to support UTF-8, so this catch does not trigger in
            // practice.
            byte[] b = data.getBytes("UTF-8");
            mBluetoothLeService.writeCharacteristicDefault(b);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


    private Handler mHandler;

    static final String TAG_OK = "JSOK";


    // 解析中转（用于状态更新）
    {
        // An instance initializer runs before the constructor body, so the inner listener exists
        // before any service connection installs it.
        mOnDecodeListenerInner = new OnXBADecodeListener() {
            @Override
            public void onDecode(final XBARevCommand command) {

                if (mOnDecodeListener != null) {
                    mOnDecodeListener.onDecode(command);
                }
            }
        };
    }
}
