/* Stand-in for the bodivis scale SDK (not served): a characteristic's notifications. */
package cn.com.bodivis.scalelib.callback;

import cn.com.bodivis.scalelib.exception.BleException;

public abstract class BleNotifyCallback {
    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
