/*
 * A Func1 that maps any item to one fixed Progress via FotaUpdater.returnProgress; buildTransfer
 * uses it to turn the connection's completion item into the shared Progress.
 */
package com.oblavex.smartdevice.fota;

import com.oblavex.smartdevice.interfaces.Progress;

import rx.functions.Func1;

final class ProgressMapper implements Func1 {
    private final Progress progress;

    private ProgressMapper(Progress progress) {
        this.progress = progress;
    }

    public static Func1 create(Progress progress) {
        return new ProgressMapper(progress);
    }

    @Override
    public Object call(Object o) {
        return FotaUpdater.returnProgress(progress, o);
    }
}
