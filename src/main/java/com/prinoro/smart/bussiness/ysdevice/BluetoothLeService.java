package com.prinoro.smart.bussiness.ysdevice;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prinoro.smart.bussiness.device.blecommon.BleLinkService;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;

import java.util.UUID;

/**
 * The GATT link to the YS glucose device: its text goes to BreastCommandDecoder.
 */
public class BluetoothLeService extends BleLinkService {
    /** The device's serial-port service and its one characteristic, for notifications and writes. */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID DATA_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BluetoothLeService getService() {
            return BluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setCmdDecodeListener(OnDecodeListener listener) {
        BreastCommandDecoder.getInstance().setOnDecodeListener(listener);
    }

    @Override
    protected UUID serviceUuid() {
        return SERVICE_UUID;
    }

    @Override
    protected UUID notifyUuid() {
        return DATA_UUID;
    }

    @Override
    protected UUID writeUuid() {
        return DATA_UUID;
    }

    @Override
    protected void onData(byte[] data) {
        BreastCommandDecoder.getInstance().importData(data);
    }
}
