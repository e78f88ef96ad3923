/*
 * Runs one shared BLE session for the app. It binds BluetoothLeService, scans with BreastScaner,
 * connects to the chosen device address, and writes short ASCII commands whose replies come back
 * through a decode listener. Call init first, because it creates the Handler and the device list;
 * onResume then registers the GATT broadcast receiver, runs startWork and starts a 25-second retry
 * loop, and onPause and onDestory stop that loop. startWork is re-entered from the service-bound
 * callback, from onScan when the target address appears, and from the timer, so each pass moves
 * the session from binding to scanning to connecting. Only one CommandListener is pending at a
 * time.
 */
package com.prinoro.smart.bussiness.ysdevice;

import android.annotation.TargetApi;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import android.util.Log;
import android.widget.Toast;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 代理管理类
 */
public class YsBleDeviceOAgent implements BreastScaner.ScanListener {

	/**
	 * Shared agent, created by the first getInstance call and reused after that.
	 */
	private static YsBleDeviceOAgent instance;

	/**
	 * Public test-step value, starting at TEST_STEP_READY; this class only initializes it and
	 * leaves later changes to callers.
	 */
	public int TEST_STEP = TEST_STEP_READY;
	public static final int TEST_STEP_PREPARE = -1;
	public static final int TEST_STEP_READY = 1;

	public static final int TEST_STEP_POWON = 2;
	public static final int TEST_STEP_CONFIG = 3;
	public static final int TEST_STEP_ENV_CHECK = 4;
	public static final int TEST_STEP_FINGER_ON = 5;

	public static final int TEST_STEP_TESTING = 6;
	public static final int TEST_STEP_COMPLETE = 7;

	/**
	 * Status codes; checkBle stores 1 or 2 in statusCodeScaner when the phone lacks BLE or
	 * Bluetooth.
	 */
	public static final int STATUS_CODE_NORMAL = 0; // 正常
	public static final int STATUS_CODE_NOT_SUPPORT_BLE = 1; // 不支持ble
	public static final int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2; // 不支持蓝牙
	public static final int STATUS_CODE_DISABLE = 3; // 能支持，单不可用
	public static final int STATUS_CODE_NOT_FOUND = 4; // 已经开有，但找不到设备
	/**
	 * Values passed to ConnectListener.onDiable: 1 when the phone has no BLE or no adapter, 2 when
	 * Bluetooth is switched off.
	 */
	public static final int TYPE_DIABLE_API = 1; // 不支持
	public static final int TYPE_DIABLE_BLUETOOTH = 2; // 蓝牙未开启

	private boolean isInit = false;
	private boolean isFront = false;

	/**
	 * Empty means scan with no target; otherwise onScan compares it with device.getAddress(), so
	 * in the scan path it must hold an address for a connection to start.
	 */
	private String curDevSSID = ""; // 当前设备id可以是蓝牙名也可以是mac地址

	private Context mContext;
	BreastScaner mBreastScaner;
	private Handler mHandler;
	private BluetoothLeService mBluetoothLeService;
	private BluetoothAdapter mBluetoothAdapter;
	private ConnectListener mConnectListener;
	private boolean mConnected = false;
	private boolean isRunnRead = false;
	private boolean isRun = false;
	/**
	 * Set by onScan once the target address has been seen, so the next startWork connects instead
	 * of scanning again; init and switchDevice clear it.
	 */
	boolean isScanDevice = false;

	private long lastCheck;

	private List<BluetoothDevice> mBluetoothDevices;

	OnDecodeListener mOnDecodeListener;

	ScheduledExecutorService pool;

	// Code to manage Service lifecycle.
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The service is now bound; installing the inner decoder and re-running startWork lets
			// the pass that only started binding continue to scan or connect.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			// A failed initialize is only logged, and the steps below still run.
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth before api18");
			}
			mBluetoothLeService.setCmdDecodeListener(mOnDecodeListenerInner);
			startWork(mContext);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Dropping the reference makes the next startWork bind the service again.
			mBluetoothLeService = null;
			mConnected = false;
		}
	};

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// ACTION_DATA_AVAILABLE: received data from the device. This can be a
	// result of read or notification operations.
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the connected and disconnected actions change mConnected and notify the
			// listener with the current target; data-available is in the filter but is not handled
			// here.
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				if (mConnectListener != null) {
					mConnectListener.onConnected(curDevSSID);
				}

			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
				if (mConnectListener != null) {
					mConnectListener.onDisConnect(curDevSSID);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				// nothing to do when services are discovered
			}
		}
	};

	public static YsBleDeviceOAgent getInstance() {
		if (null == instance) {
			instance = new YsBleDeviceOAgent();
		}
		return instance;
	}

	public void init(Context context, String devSSID) {
		isScanDevice = false;
		mConnected = false;
		this.mContext = context;
		// The Handler made here is used by startStatusQuery, so onResume before init would fail on
		// a null Handler.
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		mHandler = new Handler();

		// A null or empty id is stored as "", which makes startWork scan without a target.
		if (TextUtils.isEmpty(devSSID)) {
			curDevSSID = "";
		} else {
			curDevSSID = devSSID;
		}
	}

	public void setConnectListener(ConnectListener l) {
		mConnectListener = l;
	}

	public void setOnDecoderListener(OnDecodeListener l) {
		mOnDecodeListener = l;
	}

	public void startWork(Context context) {

		this.mContext = context;

		// If checkBle fails, startWork stops here and the 25-second timer tries again later.
		if (checkBle()) {

			if (null == mBluetoothLeService) {
				startBleService();
				mConnected = false;
			} else {

				if (null != mBluetoothLeService
						&& mBluetoothLeService.isConnect()) {
					mConnected = true;
				} else {

					// The scan has already found the target, so connect to it directly; otherwise
					// start a new scan, whose onScan may set this flag and call startWork again.
					if (this.isScanDevice) {

						if (TextUtils.isEmpty(curDevSSID)) {
							mConnected = false;
							if (null != mConnectListener) {
								mConnectListener.prepareConnect();
							}
							this.startScan();
						} else {
							mConnected = false;
							if (null != mConnectListener) {
								mConnectListener.prepareConnect();
							}
							boolean suc = mBluetoothLeService
									.connect(curDevSSID);
							Log.d(TAG, "start connect ... " + curDevSSID
									+ suc);
						}

					} else {
						this.startScan();
					}
				}
			}
		}
	}

	/**
	 * 切换设备
	 */
	public void switchDevice(String devSSID) {

		// An empty id is ignored; otherwise clearing isScanDevice makes the next startWork scan
		// for the new address. The current GATT link is not closed here.
		if (!TextUtils.isEmpty(devSSID)) {

			isScanDevice = false;
			mConnected = false;

			curDevSSID = devSSID;
		}
	}

	public void stopWork() {

		// The listener is cleared first so nothing is reported to the old caller while the service
		// is unbound.
		mConnectListener = null;
		stopBleService();
	}

	private void startBleService() {

		if (null != mConnectListener) {
			mConnectListener.prepareConnect();
		}
		// 开启一个连接蓝牙的服务
		final Intent gattServiceIntent = new Intent(mContext,
				BluetoothLeService.class);
		// Binding is asynchronous, and the work continues in
		// mServiceConnection.onServiceConnected.
		mContext.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	public void startScan() {

		if (null == mBreastScaner) {
			mBreastScaner = new BreastScaner(mContext);
		}
		// A fresh list lets devices seen in earlier scans be reported again, and any running scan
		// is stopped before restarting with the current target.
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		mBreastScaner.stopScan();
		mBreastScaner.setScanListener(this);

		mBreastScaner.startScan(curDevSSID);

		Log.d(TAG, "start scan...");
	}

	private void stopScan() {
		mBreastScaner.stopScan();
	}

	public void stopBleService() {
		// unbindService throws IllegalArgumentException when nothing is bound; catching it lets
		// stopBleService be called more than once.
		try {
			mContext.unbindService(mServiceConnection);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		mBluetoothLeService = null;
		mConnected = false;
	}

	public void onResume(Context context) {

		this.mContext = context;
		// Each call posts another delayed statusRunnable; onPause's removeCallbacks removes every
		// queued copy.
		isFront = true;
		try {
			mContext.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter());
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.startWork(context);

		startStatusQuery();
	}

	public void onPause() {
		try {
			mContext.unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		stopStatusQuery();
		isFront = false;
	}

	/**
	 * Reflects mConnected, which the broadcast receiver, startWork and the unbind paths set.
	 */
	public boolean isWorkNormal() {
		return mConnected;
	}

	public void onDestory() {
		if (mBluetoothLeService != null) {
			// Closes the GATT link before unbinding, then stops the retry timer.
			mBluetoothLeService.disconnect();
		}
		try {
			mContext.unbindService(mServiceConnection);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mBluetoothLeService = null;
		stopStatusQuery();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	private boolean checkBle() {
		if (!mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mContext, R.string.ble_not_supported,
					Toast.LENGTH_SHORT).show();
			statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLE;
			if (null != mConnectListener) {
				mConnectListener.onDiable(TYPE_DIABLE_API);
			}
			return false;
		}

		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);// 获取用户手机蓝牙设备管理器
		mBluetoothAdapter = bluetoothManager.getAdapter();// 取得用户手机蓝牙设配器
		if (mBluetoothAdapter == null) {// 判断用户手机硬件设备是否支持蓝牙功能
			Toast.makeText(mContext, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLUETOOTH;
			if (null != mConnectListener) {
				mConnectListener.onDiable(TYPE_DIABLE_API);
			}
			return false;
		}

		if (mBluetoothAdapter != null) {

			if (!mBluetoothAdapter.isEnabled()) {
				if (!mBluetoothAdapter.isEnabled()) {
					// Asks the user to turn Bluetooth on; a later timer pass runs checkBle again.
					goEnableBle();
					if (null != mConnectListener) {
						mConnectListener.onDiable(TYPE_DIABLE_BLUETOOTH);
					}
					return false;
				}
			}
		}
		return true;
	}

	private void goEnableBle() {
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		((Activity) mContext).startActivityForResult(enableBtIntent,
				REQUEST_ENABLE_BT);
	}

	/**
	 * Written by checkBle but not read in this class.
	 */
	private int statusCodeScaner = STATUS_CODE_NORMAL;
	private static final int REQUEST_ENABLE_BT = 1;

	@Override
	public void onScan(BluetoothDevice device) {

		// The list removes duplicate scan results. The target device is reported to the listener
		// twice: once as a new device and once as the match.
		if (!mBluetoothDevices.contains(device)) {
			mBluetoothDevices.add(device);
			Log.d(TAG, "scan a new dev ...   "
					+ device.getAddress());
			if (mConnectListener != null) {
				mConnectListener.onScan(device);
			}

			// A match while disconnected stops the scan and re-enters startWork, which now takes
			// the direct-connect branch.
			if (device.getAddress().equals(curDevSSID) && !mConnected) {
				if (mConnectListener != null) {
					mConnectListener.onScan(device);
				}
				isScanDevice = true;
				stopScan();
				startWork(mContext);
			}
		}

	}

	@Override
	public void onScanFailure(int error) {

		if (mConnectListener != null) {
			// The scanner's error code is dropped; the listener always gets 2.
			mConnectListener.onScanFailure(2);
		}
	}

	/**
	 * Retry loop: every 25000 ms it re-runs startWork and reposts itself until stopStatusQuery
	 * removes it.
	 */
	Runnable statusRunnable = new Runnable() {

		@Override
		public void run() {
			startWork(mContext);
			startStatusQuery();
		}
	};
	private static final long PERIOD_STATUS_QUERY = 25000;

	private void startStatusQuery() {
		mHandler.postDelayed(statusRunnable, PERIOD_STATUS_QUERY);
	}

	private void stopStatusQuery() {
		mHandler.removeCallbacks(statusRunnable);
	}

	public interface ConnectListener {
		void onDiable(int type);

		void onDisConnect(String ssid);

		void onScanFailure(int error);

		void onScan(BluetoothDevice device);

		void onConnected(String ssid);

		void prepareConnect();

	}

	/**
	 * Routes decoded frames. A type 3 frame completes the pending command; type 4 is acknowledged
	 * and forwarded; everything else goes to mOnDecodeListener, which must be set because there is
	 * no null check.
	 */
	OnDecodeListener mOnDecodeListenerInner = new OnDecodeListener() {

		@Override
		public void onDecode(YsCommand mCommand) {

			// type 3: reply to a pending command; type 4: end of result, acknowledge it
			if (mCommandListener != null && mCommand.type == 3) {
				CommandListener replied = mCommandListener;
				// The field is cleared before the callback, so a command sent from inside onReply
				// is not failed as superseded.
				mCommandListener = null;
				replied.onReply(CommandListener.STATUS_SUCCESS, null);
			} else {
				if (mCommand.type == 4) {
					// Sending the acknowledgement goes through sendCmd, so a command still pending
					// at this point gets STATUS_FAILURE.
					replyResultOk(3);
				}
				mOnDecodeListener.onDecode(mCommand);
			}

		}
	};

	/**
	 * Like the other do methods, it replies STATUS_CANCEL at once and returns false when not
	 * connected. It also resets the decoder's state before the command is sent.
	 */
	public boolean doSDZC(CommandListener listener) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		BreastCommandDecoder.getInstance().resetCommand();
		sendCmd("CCSDZC$", listener);
		return true;
	}

	public boolean doHjjc(CommandListener listener) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		sendCmd("CCHJJC$", listener);
		return true;
	}

	public boolean doSTAT(CommandListener listener) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		BreastCommandDecoder.getInstance().resetCommand();
		sendCmd("CCSTAT$", listener);
		return true;
	}

	public boolean doMEAL(CommandListener listener) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		sendCmd("DDMEAL2$", listener);
		return true;
	}

	public boolean doDDYHLX0(CommandListener listener) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		sendCmd("DDYHLX0$", listener);
		return true;
	}

	/**
	 * Sends a caller-supplied command string, with the same connection check.
	 */
	public boolean doSend(CommandListener listener, String cmd) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		sendCmd(cmd, listener);
		return true;
	}

	/**
	 * The acknowledgement is sent with an empty listener, which becomes the pending listener; the
	 * next type 3 frame completes it instead of being forwarded.
	 */
	public boolean replyResultOk(int type) {
		if (!isWorkNormal()) {
			return false;
		}
		sendCmd("CCJSOK$", new CommandListener() {

			@Override
			public void onReply(int status, YsCommand mCommand) {

			}
		});
		LogUtils.d(TAG, "replyResultOk resume");
		return true;
	}

	/**
	 * Fails any pending listener, records the new one, then writes the UTF-8 bytes; callers check
	 * the connection first because the service reference is used without a null check.
	 */
	private void sendCmd(String cmd, CommandListener listener) {
		attemptCallBackLastCommandByNewCommand();
		mCommandListener = listener;
		try {
			byte[] cmdBuf = cmd.getBytes("UTF-8");
			mBluetoothLeService.writeCharacteristicDefault(cmdBuf);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A listener replaced by a newer command gets STATUS_FAILURE, so it is not left waiting.
	 */
	private void attemptCallBackLastCommandByNewCommand() {
		if (mCommandListener != null) {
			mCommandListener.onReply(CommandListener.STATUS_FAILURE, null);
			mCommandListener = null;
		}
	}

	@Override
	public void onScanFinish(boolean finished) {
	}

	/**
	 * The one listener waiting for a type 3 reply, or null when none is waiting.
	 */
	CommandListener mCommandListener;

	/**
	 * Statuses: CANCEL when the device is not connected, SUCCESS on a type 3 reply, FAILURE when a
	 * newer command replaced the listener.
	 */
	public interface CommandListener {
		public static final int STATUS_CANCEL = -1;
		public static final int STATUS_SUCCESS = 1;
		public static final int STATUS_FAILURE = 2;
		public static final int STATUS_COMMAND = 3;

		public void onReply(int status, YsCommand mCommand);
	}

	static final String TAG_OK = "JSOK";

	private static final String TAG = "YsDeviceAgent";
}
