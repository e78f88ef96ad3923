/*
 * Sends the firmware file through the fota client and reports progress to one subscriber.
 * startTransfer emits a sending-file message, registers a callback listener, then starts the send.
 * The listener turns percent callbacks, status codes and connection-state changes into onNext,
 * onCompleted or onError on that subscriber, emitting the same Progress instance each time.
 * Unsubscribing removes the listener from the fota client.
 */
package com.oblavex.smartdevice.fota;

import android.content.Context;

import com.oblavex.smartdevice.interfaces.Progress;
import com.oblavex.smartdevice.protocol.Logger;
import com.oblavex.xinhutong.smartdevice.R;

import java.io.File;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action0;
import rx.subscriptions.CompositeSubscription;
import rx.subscriptions.Subscriptions;

public class TransferOnSubscribe implements Observable.OnSubscribe {
    private Context context;
    private com.mediatek.a.a.a.a fotaClient;
    private File file;
    private Progress progress;
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public TransferOnSubscribe(Context context, com.mediatek.a.a.a.a fotaClient, File file, Progress progress) {
        this.context = context;
        this.fotaClient = fotaClient;
        this.file = file;
        this.progress = progress;
    }

    /**
     * Status 2 sets the success message and completes, while status 3 is only logged. Statuses -1
     * to -7, -100 and -101 fail the transfer, with -7 choosing the low-battery message. Any other
     * code is ignored.
     */
    private com.mediatek.a.a.a.c createListener(final Subscriber<? super Progress> subscriber) {
        return new com.mediatek.a.a.a.c() {
            @Override
            public void a(int status) {
                switch (status) {
                    case -4:
                    case -3:
                    case -2:
                    case -1:
                        Logger.logDebug("[onStatusReceived] transfer error happened, set mTransferViaBTErrorHappened to be TRUE");
                        // fall through to the failure handling
                    case -101:
                    case -100:
                    case -7:
                    case -6:
                    case -5:
                        Logger.logDebug("[onStatusReceived] update failed!");
                        // show error message
                        if (status == -7) {
                            Logger.logDebug("[onStatusReceived] FOTA_UPDATE_TRIGGER_FAILED_CAUSE_LOW_BATTERY");
                            subscriber.onError(new FotaException(context.getString(R.string.fota_manager_trigger_failed_due_to_low_battery)));
                        } else {
                            subscriber.onError(new FotaException(context.getString(R.string.fota_manager_update_failed)));
                        }
                        break;
                    // Status 3 neither emits nor completes; only status 2 ends the stream
                    // successfully.
                    case 3:
                        Logger.logDebug("[onStatusReceived] FOTA_UPDATE_VIA_BT_SUCCESS");
                        break;
                    case 2:
                        updateMessage(context.getString(R.string.fota_manager_send_succeed_via_bt));
                        // show succeed information
                        subscriber.onCompleted();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void a(String m) {

            }

            @Override
            public void a(com.mediatek.a.a.a.b fotaItemInfo) {

            }

            // Both helpers mutate the shared Progress and emit it, so a subscriber holding an
            // earlier item sees the later values too.
            private void updateMessage(String message) {
                progress.message = message;
                subscriber.onNext(progress);
            }

            private void updatePercent(int percent) {
                progress.percent = percent;
                subscriber.onNext(progress);
            }

            @Override
            public void c(int i) {
                updatePercent(i);
            }

            // Only state 5 is acted on; it fails the transfer with the
            // disconnected-during-transfer message.
            @Override
            public void b(final int connectState) {
                if (connectState == 5) {
                    subscriber.onError(new FotaException(context.getString(R.string.fota_manager_bt_disconnected_while_transfer)));
                }
            }
        };
    }

    /**
     * The listener is registered with fotaClient.a before fotaClient.a(5, path) starts the send,
     * so callbacks raised once sending begins can reach it.
     */
    public void startTransfer(Subscriber<? super Progress> subscriber) {
        progress.message = context.getString(R.string.fota_message_sending_file);
        subscriber.onNext(progress);
        final com.mediatek.a.a.a.c listener = createListener(subscriber);

        fotaClient.a(listener);
        fotaClient.a(5, file.getAbsolutePath());
        // Unsubscribing detaches the listener, so later callbacks from the fota client no longer
        // reach a finished subscriber.
        subscriber.add(Subscriptions.create(new Action0() {
            @Override
            public void call() {
                fotaClient.b(listener);
                subscriptions.clear();
            }
        }));

    }

    @Override
    public void call(Object o) {
        startTransfer((Subscriber) o);
    }
}
