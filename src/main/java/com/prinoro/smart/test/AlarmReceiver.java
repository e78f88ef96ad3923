/*
 * Receives the reminder alarm broadcast and opens the notification activity through an implicit
 * action, passing along the medicine reminder text carried by the alarm's intent.
 */
package com.prinoro.smart.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinoro.common.customview.dialog.CustomDialogEx;
import com.prinoro.common.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver{
    CustomDialogEx mCustomDialog;
    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtils.d("AlarmReceiver", "receive a Alarm");
        startNotificationMedcine(context,intent);
    }

    private void startNotificationMedcine(Context context,Intent intent){
        Intent intentNofi=new Intent();
        // Needed because the activity is started from a receiver context rather than an activity;
        // without a new task startActivity throws.
        intentNofi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentNofi.setAction("com.ocu.health.activity.SHOW_NOTIFY_ACTIVITY");
        // Copies the reminder text across; it is null if the alarm intent carried no such extra.
        intentNofi.putExtra("notifyMedcineMsg", intent.getStringExtra("notifyMedcineMsg"));
        context.startActivity(intentNofi);
    }
    
    /**
     * Creates the dialog once and reuses it on later calls, but sets a fresh button callback each
     * time; either button only dismisses it.
     */
    private void showDialogDel(Context context){
        if (mCustomDialog == null) {
            mCustomDialog = new CustomDialogEx(context);
            mCustomDialog.setContent("服药提醒", "亲，现在需要服用一些药了", "取消", "确定");
        }
        mCustomDialog.setButtonProperty(new CustomDialogEx.IDialogsCallBack() {

            @Override
            public void DialogsCallBack(CustomDialogEx.ButtonType button, CustomDialogEx customDialog) {
                switch (button) {
                    case leftButton:
                        mCustomDialog.dismiss();
                        break;
                    case rightButton:
                        mCustomDialog.dismiss();
                    default:
                        break;
                }
            }
        });
        mCustomDialog.show();
    }
}
