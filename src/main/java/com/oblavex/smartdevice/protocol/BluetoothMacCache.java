/*
 * Keeps one Bluetooth address string under the key "bluetooth_mac_cache" through
 * PreferencesHelper; a read returns an empty string until one has been saved.
 */
package com.oblavex.smartdevice.protocol;

import android.content.Context;

public class BluetoothMacCache {
    public static String getBluetoothMac(Context context) {
        return (String) PreferencesHelper.getPreference(context, "bluetooth_mac_cache", "");
    }

    public static void saveBluetoothMac(Context context, String bluetoothMac) {
        PreferencesHelper.putPreference(context, "bluetooth_mac_cache", bluetoothMac);
    }
}
