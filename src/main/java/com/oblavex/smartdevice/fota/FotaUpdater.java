/*
 * Drives a firmware-over-the-air update to a Bluetooth device as an RxJava chain. sendFile first
 * checks that Bluetooth is on and the file exists, then connects through the wearable manager,
 * then sends the file through the fota client. Connection and transfer are joined with concat, so
 * the transfer starts only after the connection Observable completes. Listeners added to either
 * client are removed when the subscriber unsubscribes, and unsubscribing from sendFile's result
 * also calls disconnect.
 */
package com.oblavex.smartdevice.fota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.oblavex.smartdevice.interfaces.Progress;
import com.mediatek.wearable.o;
import com.mediatek.wearable.p;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.subscriptions.Subscriptions;

public class FotaUpdater {
    private final BluetoothAdapter bluetoothAdapter;
    private final BluetoothDevice remoteDevice;
    private final Context context;
    private com.mediatek.a.a.a.a fotaClient;
    private p wearableManager;

    public FotaUpdater(Context context, String address, p wearableManager, com.mediatek.a.a.a.a fotaClient) {
        this.context = context;
        this.wearableManager = wearableManager;
        this.fotaClient = fotaClient;
        bluetoothAdapter = ((BluetoothManager)context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        remoteDevice = bluetoothAdapter.getRemoteDevice(address);
    }

    final void disconnect() {
        p.a().c();
    }

    void removeListener(o listener) {
        wearableManager.b(listener);
    }

    /**
     * Bluetooth state is checked before the file, so when both checks fail the error reads "BT is
     * off". The empty string is a placeholder item whose only job is to trigger sendFile's
     * flatMap.
     */
    final void validateFile(File file, Subscriber subscriber) {
        if (!bluetoothAdapter.isEnabled()) {
            subscriber.onError(new FotaException("BT is off"));
        } else if (!file.exists()) {
            subscriber.onError(new FotaException("fota file is not exists"));
        } else {
            subscriber.onNext("");
            subscriber.onCompleted();
        }
    }

    /**
     * The subscriber is signalled at once when f() returns 3. Otherwise it is signalled later by
     * the listener, which completes when the reported value is 3, fails on 4 or 5 and ignores all
     * other values.
     */
    void connect(final Subscriber subscriber) {
        // keep polling until the wearable manager reports state 1
        while (wearableManager.g() != 1) {
            wearableManager.j();
        }
        int state = wearableManager.f();
        if (state == 3) {
            subscriber.onNext("");
            subscriber.onCompleted();
        }
        else {
            com.mediatek.wearable.o  listener = new com.mediatek.wearable.o() {
                @Override
                public void b(BluetoothDevice bluetoothDevice) {

                }

                @Override
                public void a(BluetoothDevice bluetoothDevice) {

                }

                @Override
                public void a(int i) {

                }

                @Override
                public void a(int i, int i1) {
                    switch (i1) {
                        case 3:
                            // just(null) emits a single null and then completes; ProgressMapper
                            // discards that value, so downstream receives the shared Progress.
                            Observable.just(null).subscribe(subscriber);
                            break;
                        case 4:
                        case 5:
                            subscriber.onError(new FotaException("connect fail"));
                            break;
                        default:
                            break;
                    }
                }
            };

            // The listener is added before a(remoteDevice) and b() run, so callbacks raised by
            // those calls can reach it. It is removed through RemoveListenerAction on unsubscribe.
            wearableManager.a(listener);
            wearableManager.a(remoteDevice);
            wearableManager.b();
            subscriber.add(Subscriptions.create(RemoveListenerAction.create(this, listener)));
        }
    }

    /**
     * Ignores o and returns the given Progress, turning the connection's placeholder item into the
     * same Progress object that TransferOnSubscribe later mutates and emits again.
     */
    static Progress returnProgress(Progress progress, Object o) {
        return progress;
    }

    private Observable<Object> buildConnection() {
        return Observable.create(ConnectOnSubscribe.create(this));
    }

    private Observable<Object> buildValidation(File file) {
        return Observable.create(CheckFileOnSubscribe.create(this, file));
    }

    private Observable<Progress> buildTransfer(File file) {
        Progress progress = new Progress();
        Observable observable = Observable.create(new TransferOnSubscribe(
                context, fotaClient, file, progress));
        return Observable.concat(buildConnection().map(ProgressMapper.create(progress)), observable);
    }

    public Observable<Progress> sendFile(final File file) {
        return buildValidation(file)
                .flatMap(new Func1<Object, Observable<Progress>>() {
                    @Override
                    public Observable<Progress> call(Object o) {
                        return buildTransfer(file);
                    }
                }).doOnUnsubscribe(CancelAction.create(this));
    }
}
