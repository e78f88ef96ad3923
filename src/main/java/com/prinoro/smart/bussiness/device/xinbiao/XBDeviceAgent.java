/*
 * Keeps one Bluetooth LE link to a single device: it binds a local GATT service, reacts to that
 * service's connect and disconnect broadcasts, scans when it has no address to connect to, and
 * writes command frames through the service. Control enters through onResume into startWork, which
 * binds the service on first use; otherwise it checks the adapter and then either scans or
 * connects to curDevSSID. onServiceConnected and a matching scan result both lead back into
 * startWork, and a handler repeats startWork every eight seconds while the screen is in front.
 * mConnected is set only by broadcasts and by teardown, and it gates the request methods. Decoded
 * replies from the service are forwarded to the listener given to setOnDecoderListener.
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
import com.prinoro.smart.bussiness.device.xinbiao.command.XBRevCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBSndCommand;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBSndRpyCmd;
import com.prinoro.smart.bussiness.device.xinbiao.command.XBSndStartTestCmd;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBDecodeListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Registers itself as the scan listener, so the scanner reports found devices and failures back
 * through onScan and onScanFailure.
 */
public class XBDeviceAgent implements BleDevScanListener {

	private final static String TAG = "YsDeviceAgent";

	/**
	 * Created lazily by getInstance. init must run before the other methods, because the context,
	 * handler and device list are set only there.
	 */
	private static XBDeviceAgent instance;
	private Context mContext;
	private boolean isInit = false;
	private boolean isFront = false;
	private boolean isConnected = false;
	public static final int TYPE_DIABLE_API = 1;
	public static final int TYPE_DIABLE_BLUETOOTH = 2;

	/**
	 * 正常
	 */
	public static final int STATUS_CODE_NORMAL = 0;
	/**
	 * 不支持BLE
	 */
	public static final int STATUS_CODE_NOT_SUPPORT_BLE = 1;
	/**
	 * 不支持蓝牙.
	 */
	public static final int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2;
	/**
	 * 蓝牙不可用.
	 */
	public static final int STATUS_CODE_DISABLE = 3;
	/**
	 * 未找到设备.
	 */
	public static final int STATUS_CODE_NOT_FOUND = 4;

	/**
	 * Address used for direct connects and passed to ConnectListener on connect and disconnect. It
	 * comes from init or from a scan match.
	 */
	private String curDevSSID = "";

	/**
	 * 设置序列号. mac 地址.
	 */
	public void init(Context context, String serialId) {
		// A null or empty serialId leaves curDevSSID unchanged, so later the agent scans and
		// reports every device. new Handler() binds to the calling thread's Looper, so init must
		// run on a looper thread, and the status and read runnables run there.
		mContext = context;
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		mHandler = new Handler();
		if (TextUtils.isEmpty(serialId)) {
			this.serialId = "";
		} else {
			this.serialId = serialId;
			this.curDevSSID = serialId;
		}

	}

	private ConnectListener mConnectListener;
	/**
	 * Scan filter. onScan connects on its own only to a device whose address equals this string
	 * exactly.
	 */
	private String serialId = "";

	/**
	 * 设置链接连接事件.
	 */
	public void setConnectListener(ConnectListener mConnectListener) {
		this.mConnectListener = mConnectListener;
	}

	public interface ConnectListener {
		public void onConnected(String ssid);

		public void onDisConnect(String ssid);

		/**
		 * 准备链接蓝牙。.
		 */
		public void prepareConnect();

		public void onDiable(int type);

		public void onScan(BluetoothDevice ssid);

		public void onScanFailure(int errorCode);
	}

	/**
	 * 设置值 同步数据过程监听.
	 */
	public void setTestStepListener(TestStepListener mTestStepListener) {
		this.mTestStepListener = mTestStepListener;
	}

	/**
	 * 测试过程当中 事件监听.
	 */
	public interface TestStepListener {
		public void onStep(int step);
	}

	TestStepListener mTestStepListener;

	public static XBDeviceAgent getInstance() {
		// Makes the single instance on the first call and returns that same instance afterwards.
		if (instance == null) {
			instance = new XBDeviceAgent();
		}
		return instance;
	}

	private XBBluetoothLeService mBluetoothLeService;

	private Handler mHandler;
	private BluetoothAdapter mBluetoothAdapter;

	private static final int REQUEST_ENABLE_BT = 1;
	ScheduledExecutorService pool;

	public static final String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
	public static final String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";

	static final String TAG_OK = "JSOK";;

	
	/**
	 * 监听解析
	 */
	OnXBDecodeListener mOnDecodeListener;

	private List<BluetoothDevice> mBluetoothDevices;
 

	public void setOnDecoderListener(OnXBDecodeListener mOnDecodeListener) {
		this.mOnDecodeListener = mOnDecodeListener;
	}

	XBDevScaner mBreastScaner;

	public void startWork() {
		// Not bound yet: this only starts the bind. The rest of the work continues in
		// onServiceConnected.
		if (mBluetoothLeService == null) {
			startBleService();
			isConnected = false;
		} else if (mBluetoothLeService != null && mBluetoothLeService.isConnect()) {
			isConnected = true;
			return;
		} else {
			if (!checkBle()) {
				return;
			}
			// isScanDevice turns true only after a scan matched serialId. Until then this branch
			// always scans, even when curDevSSID came from init.
			if (isScanDevice) {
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
					// The result is only logged. mConnected changes only when the connected
					// broadcast arrives.
					boolean isConnect = mBluetoothLeService.connect(curDevSSID);
					LogUtils.d(TAG, "start connect ... " + curDevSSID + isConnect);
				}

			} else {
				startScan();
			}

		}
	}

	public void switchDevice(String mac) {
		// Connects straight to mac without scanning and without updating curDevSSID, so later
		// callbacks still report the earlier address. The service must already be bound.
		if (!TextUtils.isEmpty(mac)) {
			mBluetoothLeService.connect(mac);
		} else {
			startWork();
		}
	}

	public void stopWork() {
		// The listener is cleared first, so teardown fires no callbacks. unregisterReceiver and
		// unbindService throw if startBleService never ran, because stopBleService has no try
		// blocks, unlike onDestory.
		mConnectListener = null;
		stopBleService();
	}

	private void startBleService() {
		if (mConnectListener != null) {
			mConnectListener.prepareConnect();
		}
		Intent gattServiceIntent = new Intent(mContext, XBBluetoothLeService.class);
		// The receiver is registered before binding, so it can already catch the connected
		// broadcast from the connect made in onServiceConnected.
		mContext.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		mContext.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 开始扫描..
	 */
	public void startScan() {
		if (mBreastScaner == null) {
			mBreastScaner = new XBDevScaner(mContext);
		}
		// A fresh list for each scan means devices seen in an earlier scan are reported again.
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		// Any running scan is stopped before the new one starts. The scanner object is created
		// once and reused.
		mBreastScaner.stopScan();
		mBreastScaner.setScanListener(this);
		mBreastScaner.startScan(serialId);
		LogUtils.d(TAG, "start scan...");

	}

	private void stopScan() {
		mBreastScaner.stopScan();
	}

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName, IBinder service) {
			LogUtils.d(TAG, "mServiceConnection onServiceConnected");
			mBluetoothLeService = ((XBBluetoothLeService.LocalBinder) service).getService();
			// A failed initialize is only logged, and setup goes on.
			if (!mBluetoothLeService.initialize()) {
				LogUtils.e(TAG, "Unable to initialize Bluetooth before api18");
			}

			// The protocol and the decode listener are set before any connect, so the first
			// replies are already decoded and forwarded.
			mBluetoothLeService.switchProtocol(4);
			mBluetoothLeService.setCmdDecodeListener(mOnDecodeListenerInner);
			if (!TextUtils.isEmpty(curDevSSID)) {
				mBluetoothLeService.connect(curDevSSID);
			} else {
				// No address known: startWork now finds a bound, unconnected service, runs
				// checkBle and, since isScanDevice is false at this point, starts a scan.
				startWork();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// The next startWork finds a null service and binds again through startBleService.
			mBluetoothLeService = null;
		}
	};

	public void stopBleService() {
		mContext.unregisterReceiver(mGattUpdateReceiver);
		mContext.unbindService(mServiceConnection);
		mBluetoothLeService = null;
		// Reset here because, with the receiver gone, no disconnect broadcast will arrive.
		mConnected = false;
	}

	public void onResume() {
		isFront = true;
		startWork();

		// The first query runs 8000 ms after resume, and each run posts the next one.
		startStatusQuery();
	}

	public void onPause() {
		stopStatusQuery();

		isFront = false;

	}

	/**
	 * 是否工作正常。
	 */
	public boolean isWorkNormal() {
		// Reflects only the last connect or disconnect broadcast, or a teardown.
		return mConnected;
	}


	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read
	// or notification operations.
	private boolean mConnected = false;
	private BluetoothGattCharacteristic mNotifyCharacteristic;

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			LogUtils.d(TAG, "onReceive " + action);
			// Only these two actions change state. Services-discovered and data-available are
			// logged and nothing more.
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				if (mConnectListener != null) {
					mConnectListener.onConnected(curDevSSID);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED".equals(action)) {
				mConnected = false;
				if (mConnectListener != null) {
					mConnectListener.onDisConnect(curDevSSID);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
			} 
		}

	};

	/**
	 * onDestroy
	 */
	public void onDestory() {
		// With this flag cleared, a later startWork scans again before it connects on its own.
		isScanDevice = false;
		// Each teardown step has its own try, so a receiver that was never registered does not
		// stop the unbind. A null service skips only the disconnect, and the unbind still runs.
		try {
			mContext.unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (mBluetoothLeService != null) {
				mBluetoothLeService.disconnect();
			}
			mContext.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBluetoothLeService = null;
		mConnected = false;
		mConnectListener = null;
		mOnDecodeListener = null;
		// Stops the periodic query so that startWork cannot bind the service again after teardown.
		stopStatusQuery();

	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		// The receiver gets only broadcasts whose action exactly matches one of these four
		// strings.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics = new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
	private final String LIST_NAME = "NAME";
	private final String LIST_UUID = "UUID";

	private boolean isRunnRead = false;
	private boolean isRun = false;

	private void startReadTask() {
		// readRunnable loops inside a single post, so it holds the handler's thread for as long as
		// isRunnRead stays true.
		mHandler.post(readRunnable);

	}

	private void stopReadTask() {
		mHandler.removeCallbacks(readRunnable);
	}

	private int statusCodeScaner = STATUS_CODE_NORMAL;

	boolean isScanDevice = false;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean checkBle() {
		// Checks run in order: BLE feature, then adapter, then enabled. onDiable receives 2 for a
		// missing BLE feature or a disabled adapter, and 1 for no adapter. Each failure returns
		// false, and startWork stops there.
		if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
			statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLE;
			if (mConnectListener != null) {
				mConnectListener.onDiable(2);
			}
			return false;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
			statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLUETOOTH;
			if (mConnectListener != null) {
				mConnectListener.onDiable(1);
			}
			return false;
		}

		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled() && !mBluetoothAdapter.isEnabled()) {
			// Asks the user to turn Bluetooth on. The next status query tries again once it is on.
			goEnableBle();
			if (mConnectListener != null) {
				mConnectListener.onDiable(2);
			}
			return false;
		}

		return true;
	}

	private void goEnableBle() {
		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled,
		// fire an intent to display a dialog asking the user to grant
		// permission to enable it.
		Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		((Activity) mContext).startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
	}

	// dispatchOnResult
	public void dispatchOnResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BT && resultCode == -1) {
			return;
		}

	}

	private void startStatusQuery() {
		mHandler.postDelayed(statusRunnable, PERIOD_STATUS_QUERY);
	}

	private void stopStatusQuery() {
		mHandler.removeCallbacks(statusRunnable);
	}

	/**
	 * 8 * 1000 = 8000 ms between status queries.
	 */
	private static final long PERIOD_STATUS_QUERY = 8 * 1000;

	private long lastCheck;
	Runnable statusRunnable = new Runnable() {

		@Override
		public void run() {

			// startWork does nothing while connected. Otherwise it binds, scans or reconnects, so
			// a dropped link is retried every eight seconds, for example at 8 s, 16 s and 24 s
			// after resume.
			startWork();

			// Reposting itself keeps the cycle going until stopStatusQuery removes the pending
			// post.
			startStatusQuery();

		}
	};

	Runnable readRunnable = new Runnable() {

		@Override
		public void run() {
			// Calls doRead every two seconds until isRunnRead is false. Thread.sleep blocks the
			// handler's thread between reads.
			while (isRunnRead) {
				if (mBluetoothLeService != null) {
					mBluetoothLeService.doRead();
				}
				try {
					Thread.sleep(2 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	};

	CommandListener mCommandListener;

	@Override
	public void onScan(BluetoothDevice device) {
		// BluetoothDevice equality compares addresses, so each address is handled once per scan.
		if (!mBluetoothDevices.contains(device)) {
			mBluetoothDevices.add(device);
			LogUtils.d(TAG, "scan a new dev ...   " + device.getAddress());
			if (!TextUtils.isEmpty(serialId)) {
				// On a match it reports the device, stores its address, sets isScanDevice, stops
				// scanning and calls startWork, which then connects to curDevSSID.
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
				// Without a serialId each device is only reported. Nothing connects until the
				// caller picks one, for example through switchDevice.
				if (mConnectListener != null) {
					mConnectListener.onScan(device);
				}
			}
		}

	}

	@Override
	public void onScanFailure(int errorCode) {
		if (mConnectListener != null) {
			mConnectListener.onScanFailure(errorCode);
		}
	}

	@Override
	public void onScanFinish(boolean fullSearch) {

	}

	OnXBDecodeListener mOnDecodeListenerInner = new OnXBDecodeListener() {

		@Override
		public void onDecode(XBRevCommand cmd) {
			// The outer listener is read at each decode, so it can be swapped at any time. After
			// onDestory it is null and decoded commands are dropped.
			if (mOnDecodeListener != null) {
				mOnDecodeListener.onDecode(cmd);
			}
		}
	};

	public boolean doRply() {
		// Unlike the other requests this does not check isWorkNormal. It needs a bound service and
		// always returns true.
		sendCmd(new XBSndRpyCmd());
		return true;
	}

	public boolean doReqGlucoseInf() {
		// Writes a fixed frame only while connected. Otherwise it sends nothing and returns false,
		// and the two methods below work the same way.
		if(isWorkNormal()){
		//发起请求。
			mBluetoothLeService.writeCharacteristicDefault(HexUtil2.hexToBytes("5A0A001005020F213BE8"));
			return true;
		}else{
			return false;
		}
	}
	
	public boolean doReqGlucoseInfOld(){
		if(isWorkNormal()){
		//发起请求。
			mBluetoothLeService.writeCharacteristicDefault(HexUtil2.hexToBytes("5A0B050E0B080C12A90000"));
			return true;
		}else{
			return false;
		}
	}
	
	public boolean doReqInf(){
		if(isWorkNormal()){
		//发起请求。
			mBluetoothLeService.writeCharacteristicDefault(HexUtil2.hexToBytes("5a0a00110a1e10031acc"));
			return true;
		}else{
			return false;
		}
	}

	public boolean doStartTest() {
		// Same connection gate as the fixed-frame requests, but the bytes come from the command
		// object.
		if (isWorkNormal()) {
			sendCmd( new XBSndStartTestCmd());
			return true;
		}
		return false;
	}

	public boolean doTerminate() {
		// Sends nothing and always reports success.
		return true;
	}

	private void sendCmd(XBSndCommand cmd) {
		// Writes the prebuilt bytes in cmd.cmdData. The service must be bound.
		mBluetoothLeService.writeCharacteristicDefault(cmd.cmdData);
	}

	private void sendCmd(String cmd, CommandListener listener) {
		// A new command replaces any pending listener without calling it back.
		mCommandListener = listener;
		try {
			// UTF-8 is a charset every Java platform must support, so the catch is not reached in
			// practice.
			byte[] dataSend = cmd.getBytes("UTF-8");
			mBluetoothLeService.writeCharacteristicDefault(dataSend);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	private void attemptCallBackLastCommandByNewCommand() {
		if (mCommandListener != null) {
			mCommandListener = null;
		}
	}

	private boolean callBackCommandByReply(String reply) {
		// Returns false when nothing is pending or the reply is empty, and true otherwise. The
		// listener is cleared only when the reply contains "JSOK". For example, "JSOK,1" clears it
		// and returns true, while "ERR" keeps it and still returns true.
		if (mCommandListener == null || TextUtils.isEmpty(reply)) {
			return false;
		}

		if (reply.contains(TAG_OK)) {
			mCommandListener = null;
		}
		return true;
	}


	public interface CommandListener {

		public void onReply(int resultCode, XBRevCommand object);
	}
}
