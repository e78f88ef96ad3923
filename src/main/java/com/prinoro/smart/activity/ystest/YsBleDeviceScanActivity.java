/*
 * Scans for Bluetooth LE devices through BreastScaner, lists those whose name contains
 * DEVICE_HEAD, and returns the chosen device's address to the caller as the "ysBleMac" extra with
 * RESULT_OK. onCreate runs initData, which checks Bluetooth; if the adapter is off it asks the
 * user to enable it, and onActivityResult starts the scan when the user accepts. Scan callbacks go
 * through onScan to addDeviceToList, which posts to the main-looper handler, so deviceList and the
 * adapter change on the UI thread. While a scan runs, a self-reposting runnable on the same
 * handler swaps ivScan between two images every 500 ms. Scanning and the animation stop on the
 * back button, on selection and in onDestroy.
 */
package com.prinoro.smart.activity.ystest;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinoro.common.customview.CustomTitlebar;
import com.prinoro.common.customview.CustomTitlebar.ButtonCallback;
import com.prinoro.common.customview.CustomTitlebar.ButtonType;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.SoftHideKeyBoardUtil;
import com.prinoro.common.utils.ToastUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.adapter.BtDeviceAdapter;
import com.prinoro.smart.bussiness.ysdevice.BreastScaner;
import com.prinoro.smart.bussiness.ysdevice.BreastScaner.ScanListener;
import com.prinoro.smart.bussiness.ysdevice.YsDevExAgent;
import com.prinoro.smart.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备扫描
 */
public class YsBleDeviceScanActivity extends BaseActivity implements
		OnClickListener, ScanListener {
	
	protected static final String TAG = "GtDeviceScanActivity";

	/**
	 * Request code for the enable-Bluetooth dialog; onActivityResult ignores results carrying any
	 * other code.
	 */
	final int REQUEST_ENABLE_BT = 101;
	/**
	 * Substring that a device name must contain to be listed; devices with a null name are never
	 * added.
	 */
	final String DEVICE_HEAD = "BDE_WEIXIN";
	ListView mLvDevice;
	ImageView ivScan;
	TextView tvScanStatus;

	BtDeviceAdapter mDeviceAdapter;
	
	/**
	 * Backing list shared with mDeviceAdapter, so list positions equal row positions; every change
	 * is followed by notifyDataSetChanged.
	 */
	List<BluetoothDevice> deviceList;
	
	BreastScaner mBreastScaner;
	
	Handler mHandler;

	/**
	 * Gates rScanAnim: the image keeps swapping and reposting only while this is true.
	 */
	boolean isScanRunning =false;
	
	boolean isImageA = false;
	
	String mac ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gt_device_scan);
		SoftHideKeyBoardUtil.assistActivity(this);
		initTitlebar();
		initView();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests return here before the result code is read.
		if(requestCode != REQUEST_ENABLE_BT){
			Log.d(TAG, "打开蓝牙不成功！");
			return;
		}
		if(resultCode == RESULT_OK){//开启成功
			startScanDevice();
		}
		// On cancel nothing is scanned until the user taps ivScan.
		if(resultCode ==RESULT_CANCELED){
			LogUtils.d(TAG, "您放弃了打开蓝牙！");
		}
	}

	private void initView() {
		ivScan = (ImageView) findViewById(R.id.ivScan);
		ivScan.setOnClickListener(this);
		tvScanStatus = (TextView) findViewById(R.id.tvScanStatus);
		mLvDevice = (ListView) findViewById(R.id.lvDevice);
	}

	private void initData() {
		// A handler on the main looper, so posts made from scan callbacks touch views and the list
		// on the UI thread.
		mHandler = new Handler(getMainLooper());
		deviceList = new ArrayList<>();
		mDeviceAdapter = new BtDeviceAdapter(this, deviceList);
		// The adapter is given the MAC currently held by YsDevExAgent, so that device's row can be
		// shown differently.
		mDeviceAdapter.setCurBindMac(YsDevExAgent.getInstance().getCurDevMac());
		mLvDevice.setAdapter(mDeviceAdapter);
		// The row position indexes deviceList directly, which works because the adapter was built
		// over that same list.
		mLvDevice.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView,
					int position, long id) {
				BluetoothDevice device = (BluetoothDevice) deviceList
						.get(position);
				doOnSelectDevice(device);
			}
		});

		// When checkBle returns false because Bluetooth is off, the scan starts later from
		// onActivityResult instead.
		if(checkBle()){
			startScanDevice();
		}
	}

	private void initTitlebar() {
		CustomTitlebar mCtGtMeasure =(CustomTitlebar) findViewById(R.id.ctGtEcgTest);
		mCtGtMeasure.initCustom("返回", 0, "设备扫描", null, -1);
		mCtGtMeasure.setButtonOnClickCallback(new ButtonCallback() {
			@Override
			public void OnClickResultCallback(ButtonType buttonType, View view) {
				switch (buttonType) {
				case LeftimgBtn:
					stopScanDevice();
					finish();
					break;

				default:
					break;
				}
			}
		});
	}
	
	private void updateOnScanComplete(){
		// With three devices found the status reads "设备搜索完成，找到3设备"; with none it uses the
		// not-found text.
		String status = deviceList.isEmpty()?"设备搜索完成，未找到任何设备":"设备搜索完成，找到"+deviceList.size()+"设备";
		updateStatus(status);
	}
	
	private void updateStatus(final String status){
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				tvScanStatus.setText(status);
			}
		});
	}
	
	private void updateOnScanFailure(){
		updateStatus("设备搜索失败");
	}
	
	/**
	 * 开始搜索设备
	 */
	private void startScanDevice(){
		startScanAnim();
		// Clearing the list and refreshing the adapter before the scan starts removes rows left
		// over from the previous scan.
		deviceList.clear();
		mDeviceAdapter.notifyDataSetChanged();
		startScan();
	}
	
	/**
	 * 停止扫描设备
	 */
	private void stopScanDevice(){
		stopScan();
		stopScanAnim();
	}

	public void startScan(){
		if(mBreastScaner ==null){
			mBreastScaner = new BreastScaner(this);
		}
		// Any running scan is stopped before the listener is set and a new scan begins, so
		// repeated taps on ivScan don't leave two scans feeding the list.
		mBreastScaner.stopScan();
		mBreastScaner.setScanListener(this);
		mBreastScaner.startScan("");
		Log.d(TAG, "start scan...");
	}
	
	public void stopScan(){
		if(mBreastScaner !=null){
			mBreastScaner.stopScan();
		}
	}
	
	private void addDeviceToList(final BluetoothDevice device) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// contains relies on BluetoothDevice equality, which compares addresses, so a
				// device reported many times is added once.
				if (!deviceList.contains(device)) {
					//不在列表中，依据蓝牙名称确定是否需要增加
					if (device.getName() != null && device.getName().contains(DEVICE_HEAD)) {
						deviceList.add(device);
						mDeviceAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}
	
	private void doOnSelectDevice(BluetoothDevice item) {
		// The scan is stopped before finishing, so no callback arrives after the result is set.
		stopScanDevice();
		Intent data = new Intent();
		data.putExtra("ysBleMac", item.getAddress());
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivScan:
			startScanDevice();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the scan and removes the pending animation post before the activity is torn down.
		stopScanDevice();
		super.onDestroy();
	}
	
	
	/**
	 * Returns true only when the phone has the BLE feature, a Bluetooth adapter exists and it is
	 * enabled. In the disabled case it opens the system enable dialog first.
	 */
	public boolean checkBle() {
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT)
					.show();
			ToastUtils.showShortToast(this, "你的手机不支持蓝牙4.0");
			return false;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		final BluetoothAdapter mBluetoothAdapter = bluetoothManager
				.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, R.string.error_bluetooth_not_supported,
					Toast.LENGTH_SHORT).show();
			return false;
		}
		// Ensures Bluetooth is enabled on the device. If Bluetooth is not
		// currently enabled,
		// fire an intent to display a dialog asking the user to grant
		// permission to enable it.
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()
				&& !mBluetoothAdapter.isEnabled()) {
			goEnableBle();
			return false;
		}
		return true;
	}
	
	private void goEnableBle() {
		Intent enableBtIntent = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
	}
	
	/**
	 * Each run flips isImageA, shows the matching frame and schedules itself again 500 ms later
	 * through runScanAnim.
	 */
	Runnable rScanAnim = new Runnable() {
		@Override
		public void run() {
			if(isScanRunning){
				isImageA = !isImageA;
				ivScan.setImageResource(isImageA?R.drawable.ocu_gt_scan_anim_1 :R.drawable.ocu_gt_scan_anim_2);
				runScanAnim();
			}
		}
	};
	
	private void startScanAnim(){
		isScanRunning = true;
		// Removing pending posts before reposting keeps a single toggle chain; without it,
		// repeated starts would stack chains and speed up the swapping.
		mHandler.removeCallbacks(rScanAnim);
		runScanAnim();
	}
	
	private void stopScanAnim(){
		// Only the pending post is removed. isScanRunning is left as it is, and the image stays on
		// whichever frame it showed last.
		mHandler.removeCallbacks(rScanAnim);
	}
	
	private void runScanAnim(){
		mHandler.postDelayed(rScanAnim, 500);
	}
	
	
	

	@Override
	public void onScan(BluetoothDevice device) {
		// Every scan result is logged with its address and name before the name filter is applied.
		Log.d(TAG, "正在搜索..." + device.getAddress() +" name: " +device.getName());
		addDeviceToList(device);
	}

	@Override
	public void onScanFinish(boolean isSuccess) {
		
	}

	@Override
	public void onScanFailure(int errorCode) {
		
	}
}
