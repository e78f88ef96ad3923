/*
 * Stand-in for a Bluetooth LE meter, reached through Robolectric's Bluetooth shadows: the phone's
 * adapter is on, the meter is a device at its address with its name that answers the phone's LE
 * scans, and a GATT connection to it finds its data service (a write and a notify characteristic,
 * or one characteristic for both). What the app writes reaches the meter; what the meter sends
 * arrives as notifications, on the phone's main thread.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public abstract class BleMeter {
    static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final String address;
    final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    BleMeter(String address, String name, UUID service, UUID write, UUID notifyUuid) {
        this.address = address;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(g -> attach(g, service, write, notifyUuid));
        advertise(adapter, device);
    }

    // the meter advertises twice a second: each LE scan of the phone that is running sees it
    private void advertise(BluetoothAdapter adapter, BluetoothDevice device) {
        main.postDelayed(() -> {
            for (BluetoothAdapter.LeScanCallback scan : shadowOf(adapter).getLeScanCallbacks()) {
                scan.onLeScan(device, -60, new byte[0]);
            }
            advertise(adapter, device);
        }, 500);
    }

    private void attach(BluetoothGatt g, UUID service, UUID write, UUID notifyUuid) {
        BluetoothGattService s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int props = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_READ;
        if (write.equals(notifyUuid)) {
            props |= BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        } else {
            s.addCharacteristic(new BluetoothGattCharacteristic(write,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notifyUuid, props,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        n.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        shadowOf(g).addDiscoverableService(s);
        shadowOf(g).allowCharacteristicNotification(n);
        final BluetoothGattCallback appCallback = shadowOf(g).getGattCallback();
        // the link passes the app's writes on to the meter, and everything else back to the app
        shadowOf(g).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                appCallback.onConnectionStateChange(gatt, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                appCallback.onServicesDiscovered(gatt, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                if (c.getUuid().equals(write)) {
                    final byte[] frame = c.getValue().clone();
                    main.post(() -> received(frame));
                }
                appCallback.onCharacteristicWrite(gatt, c, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor d, int status) {
                appCallback.onDescriptorWrite(gatt, d, status);
            }
        });
        gatt = g;
        app = appCallback;
        notify = n;
        main.post(() -> {
            shadowOf(g).notifyConnection(address);
            connected();
        });
    }

    boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    /** The meter sends a frame to the app. */
    void send(byte[] frame) {
        if (!isConnected()) {
            return;
        }
        notify.setValue(frame);
        app.onCharacteristicChanged(gatt, notify, frame);
    }

    /** The meter ends the link, as a device does that has done its work. */
    void disconnect() {
        if (isConnected()) {
            shadowOf(gatt).notifyDisconnection(address);
        }
    }

    /** The app's GATT link came up. */
    void connected() {
    }

    /** A frame the app wrote to the meter. */
    abstract void received(byte[] frame);

    /** What the person does with the meter: "VALUES..." from the start command's input. */
    public abstract void use(String[] values);

    static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            s += b[i] & 0xFF;
        }
        return s;
    }
}
