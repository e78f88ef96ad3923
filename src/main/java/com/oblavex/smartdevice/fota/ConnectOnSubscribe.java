/*
 * Runs FotaUpdater.connect for each subscriber, so the connection attempt starts only when the
 * Observable built by buildConnection is subscribed.
 */
package com.oblavex.smartdevice.fota;

import rx.Observable;
import rx.Subscriber;

final class ConnectOnSubscribe implements Observable.OnSubscribe {
    private final FotaUpdater updater;

    private ConnectOnSubscribe(FotaUpdater updater) {
        this.updater = updater;
    }

    public static Observable.OnSubscribe create(FotaUpdater updater) {
        return new ConnectOnSubscribe(updater);
    }

    @Override
    public void call(Object o) {
        updater.connect((Subscriber) o);
    }
}
