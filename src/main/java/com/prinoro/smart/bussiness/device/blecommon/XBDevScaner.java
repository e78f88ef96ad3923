/*
 * Scans for Bluetooth LE devices whose advertised name equals one fixed string and reports them to
 * a BleDevScanListener. The constructor checks for BLE support and a Bluetooth adapter, showing a
 * toast and recording a status code when either is missing. startScan clears earlier results and
 * starts a scan that a Handler ends after SCAN_PERIOD; when an address is given, the first device
 * at that address ends the scan at once. The listener must be set before scanning, because the
 * scan callback and the timeout call it without a null check.
 */
package com.prinoro.smart.bussiness.device.blecommon;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.bussiness.device.interfaces.BleDevScanListener;

import java.util.ArrayList;
import java.util.List;

public class XBDevScaner {

    protected static final String TAG = "BreastScaner";
    /**
     * Codes passed to onScanFailure: 1 or 2 come from the constructor checks, and 4 from a
     * timed-out scan that matched nothing.
     */
    public static final int STATUS_CODE_NORMAL = 0;
    public static final int STATUS_CODE_NOT_SUPPORT_BLE = 1;
    public static final int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2;
    public static final int STATUS_CODE_DISABLE = 3;
    public static final int STATUS_CODE_NO_DEVICE = 4;

    private Context mContext;
    private BleDevScanListener mScanListener;

    private Handler mHandler;
    private boolean mScanning;

    private final String DEVICE_NAME_RX = "Bioland-BPM";

    /**
     * Devices accepted during the current scan; startScan clears the list and the timeout uses it
     * to choose between finish and failure.
     */
    List<BluetoothDevice> deviceList = new ArrayList<>();
    String serialId = "";

    public void setScanListener(BleDevScanListener scanListener) {
        this.mScanListener = scanListener;
    }

    private int statusCodeScaner = STATUS_CODE_NORMAL;
    private BluetoothAdapter mBluetoothAdapter;

    private static final int REQUEST_ENABLE_BT = 1;
    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;

    public XBDevScaner(Context context) {
        this.mContext = context;
        // Created with no Looper argument, so the constructor must run on a thread that has a
        // Looper, and the timeout runs on that thread.
        mHandler = new Handler();

        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(mContext, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
            // Returning here leaves mBluetoothAdapter null, which later makes scanLeDevice report
            // this code through onScanFailure.
            statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLE;
            return;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            statusCodeScaner = STATUS_CODE_NOT_SUPPORT_BLUETOOTH;
            return;
        }
    }

    /**
     * 仅仅搜索设备 serialId,扫描指定设备
     * @param serialId 设备获取码
     */
    public void startScan(String serialId) {
        // A null or empty id accepts any device with the expected name; otherwise scanMac limits
        // matches to that exact address.
        if (TextUtils.isEmpty(serialId)) {
            isScanAll = true;
            this.serialId = scanMac = "";
        } else {
            //serialId 获取的扫描后的设备识别码
            isScanAll = false;
            scanMac = serialId;
            this.serialId = serialId;
        }

        // Results from an earlier scan are dropped so the timeout judges only this scan.
        deviceList.clear();
        scanLeDevice(true);
    }

    public void stopScan() {
        // Without an adapter there is no scan to stop, and stopLeScan is not called on null.
        if (mBluetoothAdapter != null) {
            scanLeDevice(false);
        }
    }

    String scanMac;
    boolean isScanAll = false;
    /**
     * Runs SCAN_PERIOD ms after the scan starts: it stops scanning and reports
     * STATUS_CODE_NO_DEVICE if nothing matched, otherwise onScanFinish(true).
     */
    private Runnable stopDelayRun = new Runnable() {
        @Override
        public void run() {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            if (deviceList.isEmpty()) {
                mScanListener.onScanFailure(STATUS_CODE_NO_DEVICE);
            } else {
                mScanListener.onScanFinish(true);
            }
        }
    };

    private void scanLeDevice(final boolean enable) {
        LogUtils.d(TAG, "scanLeDevice...  " + enable);
        if (enable) {
            if (mBluetoothAdapter == null) {
                mScanListener.onScanFailure(statusCodeScaner);
                return;
            }
            // Cancelling any pending timeout first gives a restarted scan its full 10 seconds
            // instead of being cut short by the earlier one.
            mHandler.removeCallbacks(stopDelayRun);
            mHandler.postDelayed(stopDelayRun, SCAN_PERIOD);
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            // Cancelling the timeout means a manual stop, or a stop after the target address is
            // found, calls neither onScanFinish nor onScanFailure.
            mHandler.removeCallbacks(stopDelayRun);
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }

    }

    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    LogUtils.d(TAG, "onLeScan: " + device.getAddress() + " name: " + device.getName());
                    // Only an exact match with DEVICE_NAME_RX is considered; every other device is
                    // logged and ignored.
                    if (device != null && device.getName() != null && device.getName().equals(DEVICE_NAME_RX)) {
                        LogUtils.d(TAG, "breastScan callBack  " + device.getName());
                        // With a target address, only that device is kept and the first hit stops
                        // the scan; without one, each match is added and reported, with no check
                        // for a device already in the list.
                        if (!TextUtils.isEmpty(scanMac)) {
                            if (device.getAddress().equals(scanMac)) {
                                deviceList.add(device);
                                mScanListener.onScan(device);
                                stopScan();
                                return;
                            } else {
                                return;
                            }
                        } else {
                            deviceList.add(device);
                            mScanListener.onScan(device);
                        }
                    } else {
                        LogUtils.d(TAG, "breastScan a invalid dev:   " + device.getName());
                    }
                }
            };

    /**
     * 可以作为ble状态监听, 需要在onActivityResult()中调用此方法
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void dispatchBleEnableResult(int requestCode, int resultCode, Intent data) {
        // Only a cancelled enable request is singled out, and it returns with no further action.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            return;
        }
    }


    /**
     * Has the same three methods as BleDevScanListener, but the scanner's own callbacks go to
     * BleDevScanListener.
     */
    public interface ScanListener {
        void onScan(BluetoothDevice dev);

        void onScanFinish(boolean success);

        void onScanFailure(int errorCode);
    }

}
