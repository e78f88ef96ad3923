package com.oblavex.smartdevice.api.bean;

import android.bluetooth.BluetoothDevice;

/**
 * A classic-Bluetooth device found by a scan.
 */
public class BTDevice {
    private final BluetoothDevice device;

    public BTDevice(BluetoothDevice device) {
        this.device = device;
    }

    public String getName() {
        return device.getName();
    }

    public String getMacAddress() {
        return device.getAddress();
    }
}
