/*
 * Supplies a device's BLE MAC address as a string.
 */
package com.oblavex.smartdevice.bt.ble;

/**
 * 设备BLE MAC地址
 */
public interface MacAddressHolder {
    String getMacAddress();
}
