/*
 * Stand-in for the MediaTek wearable SDK's link manager (not served; obfuscated names kept as the
 * code calls them). A plain stand-in for the vendor's wearable stack: it keeps the remote device
 * and the link state (3 = connected) and tells its listeners; its mode is always 1, the one the
 * code waits for.
 */
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class p {
    private static p instance;
    private final List<o> listeners = new ArrayList<>();
    private BluetoothDevice device;
    private int state;

    public static synchronized p a() {
        if (instance == null) {
            instance = new p();
        }
        return instance;
    }

    /** Initialises the stack for the app (its configuration resource is not read here). */
    public boolean a(boolean enable, Context context, Object unused, int configXml) {
        return true;
    }

    public synchronized void a(o listener) {
        listeners.add(listener);
    }

    public synchronized void b(o listener) {
        listeners.remove(listener);
    }

    public void a(BluetoothDevice remote) {
        device = remote;
    }

    /** Connects to the remote device. */
    public void b() {
        change(device == null ? 5 : 3);
    }

    /** Disconnects. */
    public void c() {
        change(0);
    }

    public int f() {
        return state;
    }

    public int g() {
        return 1;
    }

    public void j() {
    }

    private void change(int newState) {
        int old = state;
        state = newState;
        List<o> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (o l : copy) {
            l.a(old, newState);
        }
    }
}
