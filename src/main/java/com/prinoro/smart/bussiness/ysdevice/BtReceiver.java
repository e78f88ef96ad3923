/*
 * Turns Bluetooth broadcasts into calls on one listener: a discovery result goes to onDeviceFind,
 * an ACL link coming up to onConnected, and a link going down to onDisConnect.
 */
package com.prinoro.smart.bussiness.ysdevice;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Classic Bluetooth events for the YS device agent: a device found by discovery, and a device's
 * link coming up or going down.
 */
public class BtReceiver extends BroadcastReceiver {
    public interface BtStatusListener {
        void onDeviceFind(BluetoothDevice device);

        void onConnected(BluetoothDevice device);

        void onDisConnect(BluetoothDevice device);
    }

    /**
     * Holds only one listener, so a later set replaces the earlier one, and setting null stops all
     * delivery.
     */
    private BtStatusListener mListener;

    public void setBtStatusListener(BtStatusListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Broadcasts that arrive before a listener is set, or that carry no device extra, are
        // dropped before the action is checked.
        if (mListener == null || device == null) {
            return;
        }
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            mListener.onDeviceFind(device);
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            mListener.onConnected(device);
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // Any other action passes through without a call.
            mListener.onDisConnect(device);
        }
    }
}
