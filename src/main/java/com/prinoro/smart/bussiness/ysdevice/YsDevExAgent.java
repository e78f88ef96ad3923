/*
 * Keeps one shared agent that finds a Bluetooth LE device by MAC address, connects to it and
 * exchanges short text commands with it. startDevice runs workDevice, which binds
 * BluetoothLeService, scans through BreastScaner or connects, and reposts itself every 8 seconds
 * until stopDevice. Connection state (mConnected) is set from GATT broadcasts, which are received
 * only between onResume and onPause. Each command goes out through sendCmd, which keeps one
 * pending CommandListener that a type 3 reply completes or a newer command fails. init must run
 * first, because it creates the Handler and the device list the other methods use.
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

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Scan hits from BreastScaner come back through onScan and onScanFailure, because startScan
 * registers this agent as its listener.
 */
public class YsDevExAgent  implements BreastScaner.ScanListener{
	private static final String TAG = "YsDeviceAgent";
	static final String TAG_OK = "JSOK";


	private Context mContext;
	private static YsDevExAgent instance;


	public int TEST_STEP = TEST_STEP_READY;

	public static final int TEST_STEP_PREPARE = -1;
	public static final int TEST_STEP_READY = 1;
	public static final int TEST_STEP_POWON = 2;
	public static final int TEST_STEP_CONFIG = 3;
	public static final int TEST_STEP_ENV_CHECK = 4;
	public static final int TEST_STEP_FINGER_ON = 5;
	public static final int TEST_STEP_TESTING = 6;
	public static final int TEST_STEP_COMPLETE = 7;

	ScheduledExecutorService pool;
	private boolean isInit = false;
	private boolean isFront = false;
	private long time_last_test = 0;
	/**
	 * 5 * 60 * 1000 = 300000 ms, i.e. five minutes.
	 */
	public static final long INTER_TEST_TIME = 5 * 60 * 1000;
	public boolean isDeviceRunning;
	/** The device's charge in percent as last reported (type 7); -1 until then. */
	public int battery = -1;
	/** True from a connect attempt until the device is connected or lost. */
	public boolean isConnecting;
	/** Set by the screen once it has opened the result page of the current run. */
	public boolean isShowResult;
	/** The last result command of the device. */
	public YsCommand resultBuffer;
	/**
	 * Holds the target device's MAC address: it is compared with getAddress() in onScan and passed
	 * to connect(). An empty value means no target, so scans only list the devices they find.
	 */
	private String curDevSSID = "";
	private long lastCheck;

	/**
	 * Created on the first call; every later call returns the same object.
	 */
	public static YsDevExAgent getInstance() {
		if (instance == null) {
			instance = new YsDevExAgent();
		}
		return instance;
	}
	/**
	 * Must run before startDevice and before any scan result, since it creates mHandler (used by
	 * the 8 s loop) and mBluetoothDevices (used by onScan). A null or empty MAC is stored as "".
	 */
	public void init(Context context, String curDevSSID) {
		isScanDevice = false;
		mConnected = false;
		this.mContext = context;
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		mHandler = new Handler();
		if (TextUtils.isEmpty(curDevSSID)) {
			this.curDevSSID = "";
		} else {
			this.curDevSSID = curDevSSID;
		}
	}

	public void setConnectListener(ConnectListener connectListener) {
		this.mConnectListener = connectListener;
	}

	public void setOnDecoderListener(OnDecodeListener onDecoderListener) {
		mOnDecodeListener = onDecoderListener;
	}

	/**
	 * Runs one workDevice step now, then starts the repeating status loop.
	 */
	public void startDevice(Context context) {
		LogUtils.d("YsDeviceAgent", "startDevice");
		mConnected = false;
		isDeviceRunning = true;
		isShowResult = false;
		workDevice(context);
		monitorDevice();
	}

	/**
	 * Clearing isDeviceRunning makes any later workDevice call return at once; the status loop is
	 * also removed.
	 */
	public void stopDevice() {
		mConnected = false;
		isDeviceRunning = false;
		stopStatusQuery();
		if (mBluetoothLeService != null) {
			mBluetoothLeService.disconnect();
		}
		LogUtils.d("YsDeviceAgent", "stopDevice");
	}

	/**
	 * Chooses one step per call. If the service is unbound it binds it, and onServiceConnected
	 * calls back here. If already connected it only records that. After a scan hit (isScanDevice)
	 * it connects to curDevSSID, or rescans when no MAC is set. Otherwise it starts a scan.
	 * Example: bound, not connected, no hit yet, so it scans; onScan then finds the MAC, sets
	 * isScanDevice and calls back here, so it connects.
	 */
	private void workDevice(Context context) {
		if (!isDeviceRunning) {
			return;
		}
		this.mContext = context;
		// When Bluetooth is unusable nothing happens in this round; the next 8 s tick tries again.
		if (checkBle()) {
			if (mBluetoothLeService == null) {
				startBleService();
				mConnected = false;
			} else if (mBluetoothLeService != null
					&& mBluetoothLeService.isConnect()) {
				mConnected = true;
				LogUtils.d("YsDeviceAgent", "workDevice bleService!=null isconnect ,onconnected");
				return;
			} else if (isScanDevice) {
				if (TextUtils.isEmpty(curDevSSID)) {
					mConnected = false;
					if (mConnectListener != null) {
						mConnectListener.prepareConnect();
					}
					startScan();
				} else {
					mConnected = false;
					if (mConnectListener != null) {
						mConnectListener.prepareConnect();
					}
					// Cleared again by the GATT connected or disconnected broadcast.
					isConnecting = true;
					boolean isOK = mBluetoothLeService.connect(curDevSSID);
					Log.d(TAG, "start connect ... " + curDevSSID + isOK);
				}
			} else {
				startScan();
			}
		}
	}

	public String getCurDevMac() {
		return curDevSSID;
	}

	/** Binds the BLE service anew, e.g. after Bluetooth was switched back on. */
	public void restartBleService() {
		if (mBluetoothLeService != null) {
			stopBleService();
		}
		startBleService();
	}

	/**
	 * Only changes the target; an empty MAC is ignored. Clearing isScanDevice makes the next
	 * workDevice scan for the new device before connecting.
	 */
	public void switchDevice(String curDevSSID) {
		if (!TextUtils.isEmpty(curDevSSID)) {
			isScanDevice = false;
			mConnected = false;
			this.curDevSSID = curDevSSID;
		}
	}

	/**
	 * bindService is asynchronous; the service becomes available in onServiceConnected.
	 */
	private void startBleService() {
		if (mConnectListener != null) {
			mConnectListener.prepareConnect();
		}
		Intent gattServiceIntent = new Intent(mContext, BluetoothLeService.class);
		mContext.bindService(gattServiceIntent, mServiceConnection,
				Context.BIND_AUTO_CREATE);
	}

	/**
	 * A fresh list lets devices from an earlier scan be reported again. Any running scan is
	 * stopped before the new one starts.
	 */
	public void startScan() {
		if (mBreastScaner == null) {
			mBreastScaner = new BreastScaner(mContext);
		}
		mBluetoothDevices = new ArrayList<BluetoothDevice>();
		mBreastScaner.stopScan();
		mBreastScaner.setScanListener(this);
		mBreastScaner.startScan(curDevSSID);
		Log.d(TAG, "start scan...");
	}

	/**
	 * Requires startScan to have created mBreastScaner first.
	 */
	public void stopScan() {
		mBreastScaner.stopScan();
	}

	private void stopBleService() {
		mContext.unbindService(mServiceConnection);
		mBluetoothLeService = null;
	}

	public void onCreate(Context context) {
		this.mContext = context;
		startBleService();
	}

	/**
	 * Unbinding when nothing is bound throws; that exception is only printed, so the teardown
	 * still finishes.
	 */
	public void onDestory() {
		if (mBluetoothLeService != null) {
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

	/**
	 * The receiver keeps mConnected and isConnecting current, so connection changes are seen only
	 * while it is registered here.
	 */
	public void onResume(Context context) {
		this.mContext = context;
		isFront = true;
		try {
			mContext.registerReceiver(mGattUpdateReceiver,
					makeGattUpdateIntentFilter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onPause() {
		try {
			mContext.unregisterReceiver(mGattUpdateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		isFront = false;
	}

	/**
	 * 保存上次的测试时间
	 */
	public void saveLastTestTime(long time) {
		SharePreferenceManager.getInstance().saveLastTestTime(
				mContext, time);
	}

	/**
	 * 获取上次的测试时间
	 */
	public long getLastTestTime() {
		return SharePreferenceManager.getInstance().getLastTestTime(
				mContext);
	}

	/**
	 * Gate for every do* command: true only after a connected or services-discovered broadcast, or
	 * when workDevice finds the service already connected.
	 */
	public boolean isWorkNormal() {
		return mConnected;
	}

	private BluetoothLeService mBluetoothLeService;
	private boolean mConnected = false;

	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
									   IBinder service) {
			// The decode listener is installed before workDevice runs, so replies to the first
			// commands are already routed. A failed initialize() is only logged, and the agent
			// carries on.
			mBluetoothLeService = ((BluetoothLeService.LocalBinder) service)
					.getService();
			if (!mBluetoothLeService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth before api18");
			}

			mBluetoothLeService.setCmdDecodeListener(mOnDecodeListenerInner);
			workDevice(mContext);
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			mBluetoothLeService = null;
			mConnected = false;
		}
	};

	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Connected and services-discovered both mark the link usable; disconnected clears it.
			// Every callback passes the current target MAC.
			final String action = intent.getAction();
			if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED".equals(action)) {
				mConnected = true;
				isConnecting = false;
				if (mConnectListener != null) {
					mConnectListener.onConnected(curDevSSID);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
					.equals(action)) {
				mConnected = false;
				isConnecting = false;
				if (mConnectListener != null) {
					mConnectListener.onDisConnect(curDevSSID);
				}
			} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
					.equals(action)) {
				mConnected = true;
				if (mConnectListener != null) {
					mConnectListener.onDiscoverService();
				}
			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		return intentFilter;
	}

	private static final int REQUEST_ENABLE_BT = 1;
	private BluetoothAdapter mBluetoothAdapter;

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public boolean checkBle() {
		if (!mContext.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(mContext, R.string.ble_not_supported,
					Toast.LENGTH_SHORT).show();
			statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLE;
			if (mConnectListener != null) {
				mConnectListener.onDiable(STATUS_CODE_NOT_SUPPORT_BLUETOOTH);
			}
			return false;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		if (mBluetoothAdapter == null) {
			Toast.makeText(mContext, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			statusCodeScaner = TYPE_DIABLE_BLUETOOTH;
			if (mConnectListener != null) {
				mConnectListener.onDiable(STATUS_CODE_NOT_SUPPORT_BLE);
			}
			return false;
		}
		if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				if (mConnectListener != null) {
					mConnectListener.onDiable(STATUS_CODE_DISABLE);
				}
				return false;
			}
		}
		return  true;
	}

	/**
	 * Casts mContext, so it works only when the stored context is an Activity.
	 */
	private void goEnableBle() {
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		((Activity) mContext).startActivityForResult(enableBtIntent,
				REQUEST_ENABLE_BT);
	}

	OnDecodeListener mOnDecodeListener;
	private ConnectListener mConnectListener;
	private List<BluetoothDevice> mBluetoothDevices;
	private Handler mHandler;
	BreastScaner mBreastScaner;
	private int statusCodeScaner = 0;
	public static final int STATUS_CODE_NOT_SUPPORT_BLE = 1;
	public static final int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2;
	public static final int STATUS_CODE_DISABLE = 3;
	public static final int STATUS_CODE_NOT_FOUND = 4;
	public static final int STATUS_CODE_NORMAL = 0;

	public static final int TYPE_DIABLE_API = 1;
	public static final int TYPE_DIABLE_BLUETOOTH = 2;
	public static final int TYPE_OFF_BLUETOOTH = 3;
	public interface ConnectListener {
		void onScanFailure(int errorCode);

		void onScan(BluetoothDevice device);

		void onDiable(int type);

		void onConnected(String connectDevice);

		void onDisConnect(String connectDevice);

		void onDiscoverService();

		void prepareConnect();

	}

	@Override
	public void onScan(BluetoothDevice bluetoothDevice) {
		if (!mBluetoothDevices.contains(bluetoothDevice)) {
			mBluetoothDevices.add(bluetoothDevice);
			Log.d(TAG, "scan a new dev ...   " + bluetoothDevice.getAddress());
			if (mConnectListener != null) {
				mConnectListener.onScan(bluetoothDevice);
			}
			if (bluetoothDevice.getAddress().equals(curDevSSID)
					&& !mConnected) {
				if (mConnectListener != null) {
					mConnectListener.onScan(bluetoothDevice);
				}
				isScanDevice = true;
				stopScan();
				workDevice(mContext);

			}
		}
	}

	boolean isScanDevice = false;

	@Override
	public void onScanFailure(int errorCode) {
		if (mConnectListener != null) {
			mConnectListener.onScanFailure(2);
		}
	}

	@Override
	public void onScanFinish(boolean result) {
	}

	/**
	 * Reposts itself after each run, so workDevice repeats every PERIOD_STATUS_QUERY (8 s) until
	 * stopStatusQuery removes it.
	 */
	Runnable statusRunnable = new Runnable() {

		@Override
		public void run() {
			workDevice(mContext);
			monitorDevice();
		}
	};

	Runnable commandRunnable = new Runnable() {

		@Override
		public void run() {
		}
	};

	private static final long PERIOD_STATUS_QUERY = 8 * 1000;
	private static final long PERIOD_COMMAND_CHECK = 1 * 1000;

	private void monitorDevice() {
		mHandler.postDelayed(statusRunnable, PERIOD_STATUS_QUERY);
	}

	private void monitorCommand() {
		mHandler.postDelayed(commandRunnable, PERIOD_COMMAND_CHECK);
	}

	private void stopStatusQuery() {
		mHandler.removeCallbacks(statusRunnable);
	}

	// Type 3 answers the pending command; anything else goes to the outer listener,
	// and type 4 is acknowledged with "CCJSOK$" first.
	OnDecodeListener mOnDecodeListenerInner = new OnDecodeListener() {

		@Override
		public void onDecode(YsCommand command) {
			if (mCommandListener != null
					&& command.type == 3) {
				// The pending listener is cleared before onReply runs. A listener that sends a new
				// command from onReply is then not failed by
				// attemptCallBackLastCommandByNewCommand.
				CommandListener replied = mCommandListener;
				mCommandListener = null;
				replied.onReply(CommandListener.STATUS_SUCCESS, null);
			} else {
				if (command.type == 7) {
					battery = command.batteryCommand.battery;
				}
				if (command.type == 4) {
					// The ack goes through sendCmd, so a command still waiting when a result
					// arrives gets STATUS_FAILURE.
					resultBuffer = command;
					YsDevExAgent.this.replyResultOk(3);
				}
				mOnDecodeListener.onDecode(command);
			}

		}
	};

	/**
	 * Pattern shared by the do* methods: when not connected the listener gets STATUS_CANCEL at
	 * once and false is returned. Otherwise the command is sent, true is returned and the reply
	 * comes later through the decode listener. This one and doSTAT first reset the shared decoder.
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
	/** Battery check: the device answers JSOK, then its charge (DDDLZT...$). */
	public boolean doDljc(CommandListener listener) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		sendCmd("CCDLJC$", listener);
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
	 * Sends the caller's string unchanged, so the caller supplies the full framing.
	 */
	public boolean doSend(CommandListener listener,String command) {
		if (!isWorkNormal()) {
			listener.onReply(CommandListener.STATUS_CANCEL, null);
			return false;
		}
		sendCmd(command, listener);
		return true;
	}

	/**
	 * Returns false without sending when not connected. The no-op listener takes the pending slot,
	 * so the next command fails it silently.
	 */
	public boolean replyResultOk(int status) {
		if (!isWorkNormal()) {
			return false;
		}
		sendCmd("CCJSOK$", new CommandListener() {
			@Override
			public void onReply(int status, YsCommand command) {
			}
		});
		LogUtils.d("YsDeviceAgent","replyResultOk resume");
		return true;
	}

	CommandListener mCommandListener;

	/**
	 * Order matters: the previous listener is failed before the new one is stored. A failed write
	 * is only logged, so the new listener stays pending until a type 3 reply or the next command.
	 */
	private void sendCmd(String msg, CommandListener listener) {
		attemptCallBackLastCommandByNewCommand();
		mCommandListener = listener;
		try {
			byte[] bytes = msg.getBytes("UTF-8");
			mBluetoothLeService.writeCharacteristicDefault(bytes);
			LogUtils.d("YsDeviceAgent", "sendCmd: "+msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one command can be pending at a time; the older one is completed with STATUS_FAILURE
	 * and a null command.
	 */
	private void attemptCallBackLastCommandByNewCommand() {
		if (mCommandListener != null) {
			mCommandListener.onReply(CommandListener.STATUS_FAILURE, null);
			mCommandListener = null;
		}
	}

	/**
	 * Every reply shown here passes a null command. SUCCESS means a type 3 reply came, CANCEL
	 * means the device was not connected, and FAILURE means a newer command replaced this one.
	 */
	public interface CommandListener {
		public static final int STATUS_SUCCESS = 1;
		public static final int STATUS_CANCEL = -1;
		public static final int STATUS_COMMAND = 3;
		public static final int STATUS_FAILURE = 2;
		void onReply(int status, YsCommand command);

	}

}
