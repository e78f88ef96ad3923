/* Stand-in for the bodivis scale SDK (not served): the answer to an MTU request. */
package cn.com.bodivis.scalelib.callback;

import cn.com.bodivis.scalelib.exception.BleException;

public abstract class BleMtuChangedCallback {
    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
