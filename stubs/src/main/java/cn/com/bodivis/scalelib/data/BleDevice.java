/* Stand-in for the bodivis scale SDK (not served): a device that a scan found. */
package cn.com.bodivis.scalelib.data;

import android.bluetooth.BluetoothDevice;

public class BleDevice {
    private final BluetoothDevice device;

    public BleDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
