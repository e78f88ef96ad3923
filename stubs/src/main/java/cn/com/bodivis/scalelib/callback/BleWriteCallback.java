/* Stand-in for the bodivis scale SDK (not served): the outcome of a write. */
package cn.com.bodivis.scalelib.callback;

import cn.com.bodivis.scalelib.exception.BleException;

public abstract class BleWriteCallback {
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
