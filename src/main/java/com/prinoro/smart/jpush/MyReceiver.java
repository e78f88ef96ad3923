/*
 * Routes push broadcasts by intent action. A custom message goes to MessageCenter and, when
 * AiGsrsBpActivity.isForeground is set, is also rebroadcast locally to that screen. A received
 * notification becomes a MessageJPushNotifyBean handed to MessageCenter. An opened notification
 * starts the blood pressure screen carrying that bean when its extra type is "5", and the message
 * centre otherwise. Both notification paths build their bean through takeNotifyBean.
 */
package com.prinoro.smart.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.prinoro.smart.activity.MessageCenterActivity;
import com.prinoro.smart.activity.aiaole.AiGsrsBpActivity;
import com.prinoro.smart.bussiness.message.MessageCenter;
import com.prinoro.smart.bussiness.message.beans.MessageJPushNotifyBean;
import com.prinoro.smart.main.ActivityConstants;

import cn.jpush.android.api.JPushInterface;

/**
 * Hands push messages on. A notification that arrives goes to MessageCenter's listeners; a tap on
 * it opens the blood pressure screen with the reading (extra type "5") or else the message centre.
 * A custom message goes to MessageCenter and, while the blood pressure screen is in front, to it.
 */
public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // A broadcast without extras is dropped before its action is looked at, so every branch
        // below can read from bundle.
        if (bundle == null) {
            return;
        }
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            MessageCenter.getInstance().updateReceiveMsg(message, bundle.getString(JPushInterface.EXTRA_TITLE));
            // The local rebroadcast happens only while the blood pressure screen marks itself as
            // in front; otherwise MessageCenter alone gets the message.
            if (AiGsrsBpActivity.isForeground) {
                Intent msgIntent = new Intent(AiGsrsBpActivity.MESSAGE_RECEIVED_ACTION);
                msgIntent.putExtra(AiGsrsBpActivity.KEY_MESSAGE, message);
                String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
                // Extras are attached only when ExampleUtil.isEmpty says no, so null, "" or "  "
                // leave KEY_EXTRAS out of the intent.
                if (!ExampleUtil.isEmpty(extras)) {
                    msgIntent.putExtra(AiGsrsBpActivity.KEY_EXTRAS, extras);
                }
                LocalBroadcastManager.getInstance(context).sendBroadcast(msgIntent);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            MessageCenter.getInstance().updateReceiveMsgBean(takeNotifyBean(bundle));
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            MessageJPushNotifyBean notifyBean = takeNotifyBean(bundle);
            Intent open;
            // The literal comes first, so a null type falls through to the message centre instead
            // of throwing.
            if ("5".equals(notifyBean.eExtra.type)) {
                open = new Intent(context, AiGsrsBpActivity.class);
                open.putExtra(ActivityConstants.KEY_BP_NOTIFY, notifyBean);
            } else {
                open = new Intent(context, MessageCenterActivity.class);
            }
            // NEW_TASK is needed because a receiver's context is not an activity; CLEAR_TOP drops
            // screens stacked above an existing instance of the target.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(open);
        }
    }

    /**
     * Copies the title, the alert and the raw extra string from the bundle; setExtra is handed
     * that string as it is, null included.
     */
    private MessageJPushNotifyBean takeNotifyBean(Bundle bundle) {
        MessageJPushNotifyBean notifyBean = new MessageJPushNotifyBean();
        notifyBean.title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        notifyBean.alert = bundle.getString(JPushInterface.EXTRA_ALERT);
        notifyBean.setExtra(bundle.getString(JPushInterface.EXTRA_EXTRA));
        return notifyBean;
    }
}
