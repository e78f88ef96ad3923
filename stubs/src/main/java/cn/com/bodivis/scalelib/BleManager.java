/*
 * Stand-in for the bodivis scale SDK's BleManager (not served): scan, connect, MTU, notify and
 * write over Android's Bluetooth LE API, with the callbacks on the main thread.
 */
package cn.com.bodivis.scalelib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import cn.com.bodivis.scalelib.callback.BleGattCallback;
import cn.com.bodivis.scalelib.callback.BleMtuChangedCallback;
import cn.com.bodivis.scalelib.callback.BleNotifyCallback;
import cn.com.bodivis.scalelib.callback.BleScanCallback;
import cn.com.bodivis.scalelib.callback.BleWriteCallback;
import cn.com.bodivis.scalelib.data.BleDevice;
import cn.com.bodivis.scalelib.exception.BleException;

public class BleManager {
    private static final long SCAN_TIME = 10000;
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static BleManager instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private Application app;
    private BluetoothAdapter.LeScanCallback scanning;
    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;
    private BleMtuChangedCallback mtuCallback;
    private final Map<UUID, BleNotifyCallback> notifying = new HashMap<>();
    private final Map<UUID, BleWriteCallback> writing = new HashMap<>();

    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        app = application;
    }

    /**
     * Ignores its argument and only returns this, as do the next two setters, so this stub keeps
     * no logging, connection-limit or timeout setting, unlike the library, whose setters store
     * them.
     */
    public BleManager enableLog(boolean enable) {
        return this;
    }

    public BleManager setMaxConnectCount(int count) {
        return this;
    }

    public BleManager setOperateTimeout(int millis) {
        return this;
    }

    public boolean isSupportBle() {
        return app.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void scan(final BleScanCallback callback) {
        final List<BleDevice> found = new ArrayList<>();
        final List<String> seen = new ArrayList<>();
        cancelScan();
        scanning = (device, rssi, record) -> main.post(() -> {
            if (!seen.contains(device.getAddress())) {
                seen.add(device.getAddress());
                BleDevice d = new BleDevice(device);
                found.add(d);
                callback.onScanning(d);
            }
        });
        boolean started = BluetoothAdapter.getDefaultAdapter().startLeScan(scanning);
        callback.onScanStarted(started);
        final BluetoothAdapter.LeScanCallback thisScan = scanning;
        main.postDelayed(() -> {
            if (scanning == thisScan) {
                cancelScan();
                callback.onScanFinished(found);
            }
        }, SCAN_TIME);
    }

    public void cancelScan() {
        if (scanning != null) {
            BluetoothAdapter.getDefaultAdapter().stopLeScan(scanning);
            scanning = null;
        }
    }

    public BleDevice convertBleDevice(BluetoothDevice device) {
        return new BleDevice(device);
    }

    /**
     * This stub keeps a single gatt and one set of callbacks for the whole manager, so a second
     * connect replaces the first. The device arguments of setMtu, notify, write and
     * clearCharacterCallback are ignored, and each acts on that one gatt, whereas the library
     * keeps a connection per device.
     */
    public BluetoothGatt connect(final BleDevice device, BleGattCallback callback) {
        gattCallback = callback;
        callback.onStartConnect();
        gatt = device.getDevice().connectGatt(app, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    g.discoverServices();
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    main.post(() -> {
                        if (gattCallback != null) {
                            gattCallback.onDisConnected(gatt == null, device, g, status);
                        }
                    });
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                main.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        gattCallback.onConnectSuccess(device, g, status);
                    } else {
                        gattCallback.onConnectFail(new BleException("services not found: " + status));
                    }
                });
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                main.post(() -> {
                    if (mtuCallback != null) {
                        mtuCallback.onMtuChanged(mtu);
                    }
                });
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                final byte[] data = value.clone();
                main.post(() -> {
                    BleNotifyCallback n = notifying.get(c.getUuid());
                    if (n != null) {
                        n.onCharacteristicChanged(data);
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] data = c.getValue();
                main.post(() -> {
                    BleWriteCallback w = writing.remove(c.getUuid());
                    if (w == null) {
                        return;
                    }
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        // Reports every write as one packet of one, carrying the whole data,
                        // whereas the library splits long data into packets and counts them
                        // through current and total.
                        w.onWriteSuccess(1, 1, data);
                    } else {
                        w.onWriteFailure(new BleException("write failed: " + status));
                    }
                });
            }
        });
        return gatt;
    }

    public void setMtu(BleDevice device, int mtu, BleMtuChangedCallback callback) {
        mtuCallback = callback;
        if (gatt == null || !gatt.requestMtu(mtu)) {
            callback.onSetMTUFailure(new BleException("MTU request refused"));
        }
    }

    private BluetoothGattCharacteristic characteristic(String service, String characteristic) {
        BluetoothGattService s = gatt == null ? null : gatt.getService(UUID.fromString(service));
        return s == null ? null : s.getCharacteristic(UUID.fromString(characteristic));
    }

    public void notify(BleDevice device, String service, String characteristic, BleNotifyCallback callback) {
        BluetoothGattCharacteristic c = characteristic(service, characteristic);
        if (c == null || !gatt.setCharacteristicNotification(c, true)) {
            callback.onNotifyFailure(new BleException("characteristic cannot notify: " + characteristic));
            return;
        }
        notifying.put(c.getUuid(), callback);
        BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
        if (d != null) {
            d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(d);
        }
        main.post(callback::onNotifySuccess);
    }

    public void write(BleDevice device, String service, String characteristic, byte[] data, BleWriteCallback callback) {
        BluetoothGattCharacteristic c = characteristic(service, characteristic);
        if (c == null) {
            callback.onWriteFailure(new BleException("characteristic not found: " + characteristic));
            return;
        }
        writing.put(c.getUuid(), callback);
        c.setValue(data);
        if (!gatt.writeCharacteristic(c)) {
            writing.remove(c.getUuid());
            callback.onWriteFailure(new BleException("write refused"));
        }
    }

    public void clearCharacterCallback(BleDevice device) {
        notifying.clear();
        writing.clear();
    }

    public void disconnectAllDevice() {
        if (gatt != null) {
            BluetoothGatt g = gatt;
            gatt = null;
            g.disconnect();
            g.close();
        }
    }
}
