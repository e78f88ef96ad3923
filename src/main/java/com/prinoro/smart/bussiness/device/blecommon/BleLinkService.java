package com.prinoro.smart.bussiness.device.blecommon;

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

import com.prinoro.common.utils.LogUtils;

import java.util.UUID;

/**
 * A bound service that holds one GATT link to a meter: it connects by address, discovers the
 * meter's service, switches on notifications of its data characteristic and writes commands to
 * it. The link state goes out as the broadcasts the device agents listen for; received bytes go to
 * onData.
 */
public abstract class BleLinkService extends Service {
    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final String TAG = getClass().getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mAddress;
    private volatile int mState = BluetoothProfile.STATE_DISCONNECTED;

    protected abstract UUID serviceUuid();

    protected abstract UUID notifyUuid();

    protected abstract UUID writeUuid();

    /** Bytes the meter sent. */
    protected abstract void onData(byte[] data);

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            mState = newState;
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                broadcast(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                broadcast(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic c = characteristic(notifyUuid());
            if (status != BluetoothGatt.GATT_SUCCESS || c == null) {
                LogUtils.e(TAG, "meter service not found: " + status);
                return;
            }
            gatt.setCharacteristicNotification(c, true);
            BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (d != null) {
                d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(d);
            }
            broadcast(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            onData(characteristic.getValue());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && characteristic.getValue() != null) {
                onData(characteristic.getValue());
            }
        }
    };

    private void broadcast(String action) {
        LogUtils.d(TAG, action);
        sendBroadcast(new Intent(action));
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        BluetoothGattService s = mBluetoothGatt == null ? null : mBluetoothGatt.getService(serviceUuid());
        return s == null ? null : s.getCharacteristic(uuid);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean isConnect() {
        return mState == BluetoothProfile.STATE_CONNECTED;
    }

    public boolean connect(String address) {
        if (mBluetoothAdapter == null || address == null) {
            return false;
        }
        if (address.equals(mAddress) && mBluetoothGatt != null) {
            return mBluetoothGatt.connect();
        }
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mState = BluetoothProfile.STATE_CONNECTING;
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mAddress = address;
        return mBluetoothGatt != null;
    }

    public void disconnect() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    public void writeCharacteristicDefault(byte[] data) {
        BluetoothGattCharacteristic c = characteristic(writeUuid());
        if (c == null) {
            LogUtils.e(TAG, "write before the meter's service was found");
            return;
        }
        c.setValue(data);
        mBluetoothGatt.writeCharacteristic(c);
    }

    /** Reads the data characteristic once; the value arrives through onData. */
    public void doRead() {
        BluetoothGattCharacteristic c = characteristic(notifyUuid());
        if (c != null) {
            mBluetoothGatt.readCharacteristic(c);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
            mAddress = null;
            mState = BluetoothProfile.STATE_DISCONNECTED;
        }
        return super.onUnbind(intent);
    }
}
