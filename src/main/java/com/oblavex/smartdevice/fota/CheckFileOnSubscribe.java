/*
 * Defers the file check until subscription time. Each subscriber is handed to
 * FotaUpdater.validateFile, which either emits one empty string and completes or fails with a
 * FotaException.
 */
package com.oblavex.smartdevice.fota;

import java.io.File;

import rx.Observable;
import rx.Subscriber;

final class CheckFileOnSubscribe implements Observable.OnSubscribe {
    private final FotaUpdater updater;
    private final File file;

    private CheckFileOnSubscribe(FotaUpdater updater, File file) {
        this.updater = updater;
        this.file = file;
    }

    public static Observable.OnSubscribe create(FotaUpdater updater, File file) {
        return new CheckFileOnSubscribe(updater, file);
    }

    @Override
    public void call(Object o) {
        updater.validateFile(file, (Subscriber) o);
    }
}
