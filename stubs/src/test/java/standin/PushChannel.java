/*
 * Stand-in for JPush's push channel (its servers and the SDK's connection to them can't be had): a
 * push that the cloud stand-in sends to an alias reaches this phone when the app registered that
 * alias with JPushInterface. As the SDK does, a notification is shown and announced to the app's
 * push receiver, a tap on it tells the receiver that it was opened, and a custom message goes to the
 * receiver as it is.
 */
package standin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import cn.jpush.android.api.JPushInterface;

public final class PushChannel {
    private static int nextId = 1;

    private PushChannel() {
    }

    /** Called on any thread; the phone gets the push on its main thread. */
    public static void deliver(String alias, JSONObject payload) {
        new Handler(Looper.getMainLooper()).post(() -> arrive(alias, payload));
    }

    private static void arrive(String alias, JSONObject payload) {
        Context app = JPushInterface.getContext();
        if (app == null || !alias.equals(JPushInterface.getAlias())) {
            return;
        }
        String title = payload.optString("title");
        String alert = payload.optString("alert");
        String message = payload.optString("message");
        String extra = payload.optString("extra");
        if (!alert.isEmpty()) {
            int id = nextId++;
            Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title)
                    .putExtra(JPushInterface.EXTRA_ALERT, alert)
                    .putExtra(JPushInterface.EXTRA_EXTRA, extra);
            Notification n = new Notification.Builder(app).setSmallIcon(app.getApplicationInfo().icon)
                    .setContentTitle(title).setContentText(alert).setAutoCancel(true)
                    .setContentIntent(PendingIntent.getBroadcast(app, id, opened, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, n);
            app.sendBroadcast(new Intent(opened).setAction(JPushInterface.ACTION_NOTIFICATION_RECEIVED));
        }
        if (!message.isEmpty()) {
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_TITLE, title)
                    .putExtra(JPushInterface.EXTRA_MESSAGE, message)
                    .putExtra(JPushInterface.EXTRA_EXTRA, extra));
        }
    }
}
