/*
 * Stand-in for the MediaTek wearable SDK (not served; its names are obfuscated and kept as the
 * code calls them): a listener of the wearable link's state.
 */
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;

public abstract class o {
    public abstract void a(int state);

    /** The link went from one state to another; 3 is connected, 4 and 5 failed. */
    public abstract void a(int oldState, int newState);

    public abstract void a(BluetoothDevice device);

    public abstract void b(BluetoothDevice device);
}
