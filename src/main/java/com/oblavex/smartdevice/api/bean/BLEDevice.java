/*
 * Wraps an Android BluetoothDevice found during a scan, together with its service UUID and serial
 * strings, and identifies the device by its MAC address.
 */
package com.oblavex.smartdevice.api.bean;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.oblavex.smartdevice.bt.ble.MacAddressHolder;

/**
 * 蓝牙设备实例类
 */
public class BLEDevice implements MacAddressHolder {

    private String uuids = "";
    private String sn = "";

    private BluetoothDevice mBluetoothDevice;

    public BLEDevice(BluetoothDevice device, String uuids, String sn) {
        this.mBluetoothDevice = device;
        this.uuids = uuids;
        this.sn = sn;
    }

    @Override
    public boolean equals(Object o) {

        // Any MacAddressHolder, not only a BLEDevice, compares equal when its address string
        // matches. A null argument or another type returns false.
        if (!(o instanceof MacAddressHolder)) {
            return false;
        }

        MacAddressHolder holder = (MacAddressHolder) o;
        return holder.getMacAddress().equals(getMacAddress());
    }

    @Override
    public int hashCode() {
        // Hashes the same address string that equals compares, so equal devices collapse into one
        // entry in hash sets and maps.
        return getMacAddress().hashCode();
    }

    @Override
    public String getMacAddress() {
        return mBluetoothDevice.getAddress();
    }

    public String getName() {
        // When the device reports a null or empty name, the MAC address is shown instead.
        String name = mBluetoothDevice.getName();
        if (TextUtils.isEmpty(name)) {
            name = mBluetoothDevice.getAddress();
        }
        return name;
    }

    public String getServiceSn() {
        return sn;
    }

    public String getServiceUuids() {
        return uuids;
    }
}
