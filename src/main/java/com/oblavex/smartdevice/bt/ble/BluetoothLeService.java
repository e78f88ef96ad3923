/*
 * Bound Android service that holds one GATT client for one device and turns its callbacks into
 * broadcast intents. BleDeviceManager binds it, calls initialize and connect, and listens for the
 * connected, disconnected and services-discovered actions; data goes out as ACTION_DATA_AVAILABLE
 * with the bytes in EXTRA_DATA. After the link comes up, service discovery runs, and the connected
 * action is sent only when a descriptor write completes, so it follows
 * setCharacteristicNotification. Packets whose second byte declares a total longer than the packet
 * are gathered in a shared receive buffer until the message is complete.
 */
package com.oblavex.smartdevice.bt.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.oblavex.smartdevice.core.BleUuids;
import com.oblavex.smartdevice.protocol.Logger;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {

    private final static String TAG = "[" + BluetoothLeService.class.getSimpleName() + "]";

    /**
     * Values of this characteristic are decoded as a flags byte plus a rate; every other
     * characteristic takes the length-prefixed path in broadcastCharacteristic.
     */
    public static final java.util.UUID SERVICE_UUID = java.util.UUID.fromString(BleUuids.HEART_RATE_MEASUREMENT);

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothGatt bluetoothGatt;
    private BluetoothManager bluetoothManager;

    /**
     * Reassembly state for split messages: a buffer sized to the declared total and rxCount bytes
     * filled so far, both reset when a message completes or an overflowing packet arrives.
     */
    private byte[] rxBuffer; //接收数据缓存
    private int rxCount = 0;

    private int connectionState = 0;
    private int connectTimeout = 60000;

    private String deviceAddress;
    private IBinder binder;
    private BluetoothGattCallback gattCallback;

    public BluetoothLeService() {
        rxCount = 0;
        connectionState = 0;
        connectTimeout = 60000;

        // Callbacks for the client opened in connect; each result leaves as a broadcast.
        gattCallback = new BluetoothGattCallback() {
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                Logger.logInfoWithTag(TAG, "onCharacteristicChanged  ");
                BluetoothLeService.this.broadcastCharacteristic("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                // Only a successful read (status 0, GATT success) is forwarded, while
                // notifications in onCharacteristicChanged are forwarded without a status check.
                if (status == 0) {
                    Logger.logInfoWithTag(TAG, "onCharacteristicRead");
                    BluetoothLeService.this.broadcastCharacteristic("com.example.bluetooth.le.ACTION_DATA_AVAILABLE", characteristic);
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                if (status == 0)
                    Logger.logInfoWithTag(TAG, "onCharacteristicWrite success");
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                Logger.logInfoWithTag(TAG, "onConnectionStateChange  ");
                // A new connection does not notify listeners yet; it starts service discovery,
                // whose success brings the services-discovered broadcast.
                if (newState == BluetoothProfile.STATE_CONNECTED) {
                    connectionState = BluetoothProfile.STATE_CONNECTED;
                    Logger.logInfoWithTag(TAG, "Connected to GATT server.");
                    Logger.logInfoWithTag(TAG, "Attempting to start service discovery:" + gatt.discoverServices());
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    // A disconnect is broadcast at once, whatever the status code.
                    connectionState = BluetoothProfile.STATE_DISCONNECTED;
                    Logger.logInfoWithTag(TAG, "Disconnected from GATT server.");
                    BluetoothLeService.this.broadcastAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
                }
            }

            // The connected action is sent here, after the descriptor write from
            // setCharacteristicNotification, whether or not that write succeeded.
            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
                Logger.logInfoWithTag(TAG, "onDescriptorWrite  ");
                BluetoothLeService.this.broadcastAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                // Failed discovery is only logged, so the manager never hears of it and relies on
                // its own timeout.
                if (status == 0) {
                    BluetoothLeService.this.broadcastAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
                    return;
                }
                Logger.logInfoWithTag(TAG, "onServicesDiscovered received: " + status);
            }
        };
        binder = new LocalBinder();
    }

    /**
     * Two decode paths: for SERVICE_UUID, bit 0 of byte 0 selects a 16-bit or 8-bit value at
     * offset 1, sent as decimal text, so flags 0x00 with byte 72 gives the bytes of "72". Any
     * other characteristic is length-prefixed, with byte 1 holding the full message length.
     */
    private void broadcastCharacteristic(String action, BluetoothGattCharacteristic characteristic) {
        Intent intent = new Intent(action);
        int flag;
        byte[] value;
        if (!SERVICE_UUID.equals(characteristic.getUuid())) {
            value = characteristic.getValue();
            if (value == null || value.length < 2) {
                return;
            }
            // Byte 1 differs from this packet's length, so the packet belongs to a longer message:
            // a 20-byte packet with byte 1 = 30 creates a 30-byte buffer and fills 20, then a
            // 10-byte packet fills the rest and the 30 bytes are sent.
            if (value[1] != value.length) {
                if (rxBuffer == null) {
                    // With no message in progress, a packet longer than its declared total cannot
                    // start one and is dropped.
                    if (value[1] < value.length) {
                        return;
                    }
                    rxBuffer = new byte[value[1]];
                }
                // A packet that does not fit drops the whole partial message, for example 12 more
                // bytes when only 10 remain.
                if (value.length > rxBuffer.length - rxCount) {
                    rxCount = 0;
                    rxBuffer = null;
                    return;
                }
                System.arraycopy(value, 0, rxBuffer, rxCount, value.length);
                // Reaching the declared length sends the assembled buffer and clears the state for
                // the next message.
                if ((rxCount += value.length) >= rxBuffer.length) {
                    intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", rxBuffer);
                    sendBroadcast(intent);
                    rxCount = 0;
                    rxBuffer = null;
                }
                return;
            }
            if (value != null && value.length > 0) {
                intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", value);
                sendBroadcast(intent);
            }
        } else {
            flag = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int format;
            if ((0x01 & flag) != 0) {
                format = BluetoothGattCharacteristic.FORMAT_UINT16;
                Logger.logInfoWithTag(TAG, "characteristic = " + characteristic);
                Logger.logInfoWithTag(TAG, "Heart rate format UINT16.");
            } else {
                format = BluetoothGattCharacteristic.FORMAT_UINT8;
                Logger.logInfoWithTag(TAG, "Heart rate format UINT8.");
            }
            int heartRate = characteristic.getIntValue(format, 1);
            Logger.logInfoWithTag(TAG, String.format("Received heart rate: %d", heartRate));
            value = String.valueOf(heartRate).getBytes();
            intent.putExtra("com.example.bluetooth.le.EXTRA_DATA", value);
            sendBroadcast(intent);
        }
    }

    private void broadcastAction(String action) {
        Logger.logInfoWithTag(TAG, "broadcastUpdate  action = " + action);
        final Intent intent = new Intent(action);
        sendBroadcast(intent);
    }

    /**
     * Needs initialize and connect first, otherwise it only logs. Enabling alone is local; writing
     * the client configuration descriptor tells the device, choosing indication when the
     * characteristic supports it and notification otherwise, and that write's callback sends the
     * connected action.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logInfoWithTag(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID.fromString(BleUuids.CLIENT_CHARACTERISTIC_CONFIG));
        if (!enabled) {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        } else if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        Logger.logInfoWithTag(TAG, "writeDescriptor ");
        bluetoothGatt.writeDescriptor(descriptor);
    }

    /**
     * Looks up the system BluetoothManager once and refreshes the adapter on each call; false
     * means Bluetooth is unavailable, and connect refuses to run until this has returned true.
     */
    public boolean initialize() {
        if (bluetoothManager == null)
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

        if (bluetoothManager == null) {
            Logger.logInfoWithTag(TAG, "Unable to initialize BluetoothManager.");
            return false;
        }
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Logger.logInfoWithTag(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Returns false before initialize and connect; otherwise returns whether the client accepted
     * the request, and the outcome is logged later in onCharacteristicWrite.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logInfoWithTag(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 连接设备
     *
     * @param address mac地址
     */
    public boolean connect(String address) {
        // A null address or missing adapter returns false before any state changes.
        if (bluetoothAdapter == null || address == null) {
            Logger.logInfoWithTag(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        //如果有以后曾经连接过，建议直接重连，不要新建连接。
        if (deviceAddress != null && address.equals(deviceAddress) && bluetoothGatt != null) {
            // Same address as the last connect with a client still open: it reconnects through
            // that client instead of opening a new one, and the result says whether the reconnect
            // started.
            Logger.logInfoWithTag(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            if (bluetoothGatt.connect()) {
                connectionState = 1;
                return true;
            }
            return false;
        }

        // getRemoteDevice expects an upper-case address, which BleDeviceManager supplies.
        final BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Logger.logInfoWithTag(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        //从一个设备中通过 BluetoothDevice.connectGatt
        // 可以连接到GATT服务，这个会返回一个BluetoothGatt对象
        close();
        // The previous client is closed first so only one stays open; autoConnect false makes a
        // direct attempt, with results going to gattCallback.
        bluetoothGatt = device.connectGatt(this, false, gattCallback);
        Logger.logInfoWithTag(TAG, "Trying to create a new connection.");
        // Remembered so a later connect to the same address can reuse this client.
        deviceAddress = address;
        connectionState = 1;
        return true;
    }

    /**
     * 断开连接
     */
    public void disconnect() {
        // Drops the link but keeps the client for reuse by connect; the disconnect arrives later
        // in onConnectionStateChange.
        if (bluetoothAdapter == null || bluetoothGatt == null) {
            Logger.logInfoWithTag(TAG, "BluetoothAdapter not initialized");
            return;
        }
        bluetoothGatt.disconnect();
    }

    /**
     * 关闭连接服务
     */
    public void close() {
        // Releases the client; after this, connect opens a new one even for the same address,
        // since reuse needs a non-null client.
        if (bluetoothGatt == null) {
            return;
        }
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    /**
     * Null before connect or after close; otherwise the services found by the last discovery.
     */
    public List<BluetoothGattService> getServices() {
        if (bluetoothGatt == null) return null;
        return bluetoothGatt.getServices();
    }

    /**
     * Hands the service instance to a client bound in the same process, as BleDeviceManager's
     * ServiceConnection does.
     */
    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    /**
     * If the service was started and gets killed, the system recreates it.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * When the last client unbinds, the GATT client is closed, so the link does not outlive the
     * binding.
     */
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public void onDestroy() {
        super.onDestroy();
    }
}
