/*
 * Callbacks a scanner uses to report each found device, a finished scan, or a failure code.
 */
package com.prinoro.smart.bussiness.device.interfaces;

import android.bluetooth.BluetoothDevice;

public interface BleDevScanListener {
    void onScan(BluetoothDevice dev);

    void onScanFinish(boolean success);

    void onScanFailure(int errorCode);
}
