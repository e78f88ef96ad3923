/*
 * Wraps FotaUpdater.disconnect as an Action0, so sendFile can run it through doOnUnsubscribe when
 * the returned Observable is unsubscribed.
 */
package com.oblavex.smartdevice.fota;

import rx.functions.Action0;

final class CancelAction implements Action0 {
    private final FotaUpdater updater;

    private CancelAction(FotaUpdater updater) {
        this.updater = updater;
    }

    public static Action0 create(FotaUpdater updater) {
        return new CancelAction(updater);
    }

    @Override
    public void call() {
        updater.disconnect();
    }
}
