package com.prinoro.smart.bussiness.device.xinbiao;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.prinoro.smart.bussiness.device.blecommon.BleLinkService;
import com.prinoro.smart.bussiness.device.xinbiao.interfaces.OnXBDecodeListener;

import java.util.UUID;

/**
 * The GATT link to a Bioland meter: frames go to XBDecoder for the blood-pressure protocol (4) and
 * to XBADecoder for the glucose protocol (1).
 */
public class XBBluetoothLeService extends BleLinkService {
    /** The meters' data service, its write characteristic and its notify characteristic. */
    public static final UUID SERVICE_UUID = UUID.fromString("00001000-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("00001001-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("00001002-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private int mProtocol = AiConstants.PROTOCOL_V2_BP;

    public class LocalBinder extends Binder {
        public XBBluetoothLeService getService() {
            return XBBluetoothLeService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void switchProtocol(int protocol) {
        mProtocol = protocol;
    }

    public void setCmdDecodeListener(OnXBDecodeListener listener) {
        XBDecoder.getInstance().setOnDecodeListener(listener);
    }

    @Override
    protected UUID serviceUuid() {
        return SERVICE_UUID;
    }

    @Override
    protected UUID notifyUuid() {
        return NOTIFY_UUID;
    }

    @Override
    protected UUID writeUuid() {
        return WRITE_UUID;
    }

    @Override
    protected void onData(byte[] data) {
        if (mProtocol == AiConstants.PROTOCOL_V1_GLUCOSE) {
            XBADecoder.getInstance().importData(data);
        } else {
            XBDecoder.getInstance().importData(data);
        }
    }
}
