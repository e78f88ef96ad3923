/*
 * Scans for Bluetooth LE devices for a fixed ten-second window and reports results through a
 * ScanListener. The constructor checks for BLE support and a Bluetooth adapter, and records a
 * status code if either is missing. startScan clears the collected devices and starts the scan
 * through scanLeDevice, which also posts a timeout runnable on the handler. The scan callback
 * collects each named device, or only the one whose address equals scanMac when that is set. The
 * timeout then stops the scan and reports failure if nothing was collected, or finish otherwise.
 */
package com.prinoro.smart.bussiness.ysdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;

import java.util.ArrayList;
import java.util.List;

public class BreastScaner {
    protected static final String TAG = "BreastScaner";

    private Context mContext;
    private Handler mHandler;
    private static final long SCAN_PERIOD = 10000; // 10秒后停止查找搜索.
    private boolean mScanning; //是否正在扫描
    // 扫描回调
    private ScanListener mScanListener;
    private BluetoothAdapter mBluetoothAdapter;
    // code
    public static final int STATUS_CODE_NORMAL = 0;
    public static final int STATUS_CODE_NOT_SUPPORT_BLE = 1;
    public static final int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2;
    public static final int STATUS_CODE_DISABLE = 3;
    public static final int STATUS_CODE_NO_DEVICE = 4;
    /**
     * Stays STATUS_CODE_NORMAL unless the constructor finds no BLE (1) or no adapter (2);
     * startScan hands this value to onScanFailure when the adapter is null.
     */
    private int statusCodeScaner = STATUS_CODE_NORMAL;
    List<BluetoothDevice> deviceList = new ArrayList<BluetoothDevice>();
    String serialId = "";
    boolean isScanAll = false;
    /**
     * When non-empty, only the device whose address equals this exact string is accepted, and the
     * scan stops at the first match; when null or empty, every named device is accepted.
     */
    String scanMac;

    public BreastScaner(Context context) {
        mContext = context;
        mHandler = new Handler();

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLE;
            return;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(context, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLUETOOTH;
            return;
        }
    }

    public void setScanListener(ScanListener listener) {
        mScanListener = listener;
    }

    /**
     * 开始扫描
     */
    public void startScan(String serialId) {
        // A null or empty id selects scan-all mode with serialId reset to "".
        if (TextUtils.isEmpty(serialId)) {
            isScanAll = true;
            this.serialId = "";
        } else {
            isScanAll = false;
            this.serialId = serialId;
        }
        // The list is cleared before the adapter check, so a failed start leaves no devices from
        // an earlier scan.
        deviceList.clear();

        if (mBluetoothAdapter == null) {
            // Requires setScanListener to have been called first, since the listener is used
            // without a null check.
            mScanListener.onScanFailure(statusCodeScaner);
            return;
        }
        scanLeDevice(true);
    }

    /**
     * 停止
     */
    public void stopScan() {
        if (mBluetoothAdapter != null) {
            scanLeDevice(false);
        }
    }

    /**
     * 开始/停止扫描.
     *
     * @param enable The new state of the scan.
     */
    private void scanLeDevice(final boolean enable) {
        Log.d(TAG, "scanLeDevice...  " + enable);
        if (enable) {
            // 一段时间后停止扫描
            mHandler.removeCallbacks(stopDelayRun);
            mHandler.postDelayed(stopDelayRun, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            // Cancelling the timeout here means a manual stop produces neither onScanFinish nor
            // onScanFailure.
            mHandler.removeCallbacks(stopDelayRun);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    /**
     * Device scan callback.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device != null && device.getName() != null) {
                LogUtils.d(TAG, "breastScan callBack , name:  " + device.getName() + "  mac: " + device.getAddress());
                if (!TextUtils.isEmpty(scanMac)) {
                    // Plain case-sensitive string comparison, so scanMac must match the letter
                    // case that getAddress returns.
                    if (device.getAddress().equals(scanMac)) {
                        deviceList.add(device);
                        mScanListener.onScan(device);
                        // stopScan cancels the timeout, so a matched scan ends with onScan alone
                        // and no onScanFinish.
                        stopScan();
                    }
                } else {
                    // There is no duplicate check, so a device reported several times is added and
                    // passed to onScan each time.
                    deviceList.add(device);
                    mScanListener.onScan(device);
                }
            } else {
                Log.d(TAG, "breastScan a invalid dev:   " + device.getName());
            }
        }

    };

    /**
     * 扫描超时后停止
     */
    private Runnable stopDelayRun = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            // Empty after ten seconds means no named device (or no device matching scanMac) was
            // seen, giving STATUS_CODE_NO_DEVICE (4).
            if (deviceList.isEmpty()) {
                mScanListener.onScanFailure(STATUS_CODE_NO_DEVICE);
            } else {
                mScanListener.onScanFinish(true);
            }
        }
    };

    /**
     * 扫描回调
     */
    public interface ScanListener {
        /**
         * 扫描设备
         */
        void onScan(BluetoothDevice device);

        /**
         * 扫描停止
         */
        void onScanFinish(boolean scanSuc);

        /**
         * 扫描失败
         */
        void onScanFailure(int errorCode);
    }
}
