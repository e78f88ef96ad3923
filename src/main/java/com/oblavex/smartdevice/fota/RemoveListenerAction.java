/*
 * An Action0 bound to one FotaUpdater and one listener. connect attaches it to the subscriber, so
 * unsubscribing removes that listener from the wearable manager through removeListener.
 */
package com.oblavex.smartdevice.fota;

import com.mediatek.wearable.o;

import rx.functions.Action0;

final class RemoveListenerAction implements Action0 {
    private final FotaUpdater updater;

    private final o listener;

    private RemoveListenerAction(FotaUpdater updater, o listener) {
        this.updater = updater;
        this.listener = listener;
    }

    public static Action0 create(FotaUpdater updater, o listener) {
        return new RemoveListenerAction(updater, listener);
    }

    @Override
    public void call() {
        updater.removeListener(listener);
    }
}
