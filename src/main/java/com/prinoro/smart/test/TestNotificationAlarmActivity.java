/*
 * Test screen whose seven buttons each run one experiment: a custom-layout notification, a daily
 * alarm that fires AlarmReceiver, a timer-driven round progress bar and a sliding ECG image
 * animation, while the seventh does nothing. Progress uses one Timer kept across starts and a new
 * LoadTimeTask per start, and onDestroy stops both so the timer thread ends with the activity. The
 * alarm carries the reminder text as an extra, which AlarmReceiver forwards to the notification
 * activity.
 */
package com.prinoro.smart.test;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.prinoro.common.customview.roundprogressbar.RoundProgressBar;
import com.prinoro.common.utils.DateUtils;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.bussiness.message.beans.MessageNotifyBean;
import com.prinoro.smart.main.BaseActivity;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class TestNotificationAlarmActivity extends BaseActivity implements View.OnClickListener {
    RoundProgressBar rpbLoad;
    ImageView ivEcgAnimFront;
    /**
     * Tick count, reset to 0 by startProgress and incremented by LoadTimeTask on the timer thread.
     */
    int progress = 0;
    Timer mTimer;
    LoadTimeTask mTimerTask;
    TranslateAnimation animation;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        initView();
    }

    @Override
    protected void onDestroy() {
        stopProgress();
        super.onDestroy();
    }

    private void initView() {
        rpbLoad = (RoundProgressBar)findViewById(R.id.rpbLoad);
        // With max 25 and one tick every 1300 ms, the bar is full on the 25th tick, 24 × 1.3 =
        // 31.2 s after start.
        rpbLoad.setMax(25);
        ivEcgAnimFront = (ImageView)findViewById(R.id.ivEcgAnimFront);
        Button btTest1 = (Button)findViewById(R.id.btTest1);
        btTest1.setOnClickListener(this);
        Button btTest2 = (Button)findViewById(R.id.btTest2);
        btTest2.setOnClickListener(this);
        Button btTest3 = (Button)findViewById(R.id.btTest3);
        btTest3.setOnClickListener(this);
        Button btTest4 = (Button)findViewById(R.id.btTest4);
        btTest4.setOnClickListener(this);
        Button btTest5 = (Button)findViewById(R.id.btTest5);
        btTest5.setOnClickListener(this);
        Button btTest6 = (Button)findViewById(R.id.btTest6);
        btTest6.setOnClickListener(this);
        Button btTest7 = (Button)findViewById(R.id.btTest7);
        btTest7.setOnClickListener(this);
        btTest1.setText("testNotification ");
        btTest2.setText(" test setAlarm");
        btTest3.setText(" startProgress");
        btTest4.setText(" stopProgress");
        btTest5.setText(" startEcg");
        btTest6.setText(" stopEcg");
        btTest7.setText(" ");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btTest1:
            doTest1();
            break;
        case R.id.btTest2:
            doTest2();
            break;
        case R.id.btTest3:
            doTest3();
            break;
        case R.id.btTest4:
            doTest4();
            break;
        case R.id.btTest5:
            doTest5();
            break;
        case R.id.btTest6:
            doTest6();
            break;
        case R.id.btTest7:
            doTest7();
            break;
        default:
            break;
        }
    }

    private void doTest1() {
        MessageNotifyBean msgNotify = new MessageNotifyBean();
        msgNotify.title = "用药提醒";
        msgNotify.message = "地塞米松、阿莫西林";
        showNotification(msgNotify);
    }

    private void doTest2() {
        startRemind();
    }

    private void doTest3() {
        startProgress();
    }
    private void doTest4() {
        stopProgress();
    }
    
    private void doTest5() {
        startEcgAnim();
    }
    
    private void doTest6() {
        stopEcganim();
    }

    private void doTest7() {
    }
    
    /**
     * Runs on the Timer's background thread, not the UI thread. It cancels itself once progress
     * exceeds 26, so the last run sets 27, at 26 × 1.3 = 33.8 s.
     */
    class LoadTimeTask extends TimerTask {
        @Override
        public void run() {
            progress++;
            rpbLoad.setProgress(progress);
            if (progress > 26) {
                cancel();
            }
        }
    }
    
    private void startProgress(){
        if (mTimer == null){
            mTimer = new Timer();
        }
        // A new task each time because a TimerTask cannot be scheduled twice; scheduling it again
        // throws IllegalStateException.
        mTimerTask = new LoadTimeTask();
        progress=0;
        // First run immediately, then every 1300 ms at a fixed rate, so late runs are caught up
        // rather than shifted.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1300);
    }
    
    /**
     * Each step checks for null, so this also works when nothing was started, as when onDestroy
     * runs first.
     */
    private void stopProgress(){
        if (mTimerTask != null){
            mTimerTask.cancel();
        }
        if (mTimer != null){
            mTimer.cancel();
            // a cancelled Timer cannot be reused
            mTimer = null;
        }
    }
    private void startEcgAnim(){
        // Slides the image horizontally from half the parent's width left to half right, with no
        // vertical movement.
        animation=new TranslateAnimation(Animation.RELATIVE_TO_PARENT,-0.5f,Animation.RELATIVE_TO_PARENT, 0.5f,Animation.RELATIVE_TO_PARENT ,0,Animation.RELATIVE_TO_PARENT ,0);
        animation.setDuration(4000);
        // Repeat count 20 means 21 plays in total, so 21 × 4000 ms = 84 s unless stopped.
        animation.setRepeatCount(20);
        ivEcgAnimFront.startAnimation(animation);
    }
    
    private void stopEcganim(){
        // The animation is null until startEcgAnim has run once.
        if (animation != null){
            animation.cancel();
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(MessageNotifyBean msgNotify) {
        // Only ticker and small icon go through the builder; layout, tap action, flags and sound
        // are set on the built Notification afterwards.
        Notification.Builder mBuilder = new Notification.Builder(this).setTicker("新消息提醒").setSmallIcon(R.drawable.icon_ocu);
        Notification notification = mBuilder.build();
        RemoteViews contentView = new RemoteViews(this.getPackageName(), R.layout.view_notification_msg);
        contentView.setTextViewText(R.id.tvNofiTitle, msgNotify.title);
        contentView.setTextViewText(R.id.tvNofiContent, msgNotify.message);
        notification.contentView = contentView;
        Intent intent = new Intent(this, FamilyCareActivity.class);
        // Tapping opens FamilyCareActivity; with request code 0 and flags 0 an existing matching
        // PendingIntent is reused.
        notification.contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
        // FLAG_AUTO_CANCEL removes the notification once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/2131558403");
        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so each new notification from here replaces the previous one.
        notificationManager.notify(0, notification);
    }

    /**
     * Targets 5 s past the start of the next minute in GMT+8. For example, at 10:30:40 it computes
     * 10:31:05, then schedules AlarmReceiver for that moment.
     */
    private void startRemind() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        long curTime = System.currentTimeMillis();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Changing the zone keeps the same instant and recomputes the fields below in GMT+8.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Calendar is lenient, so minute 59 + 1 rolls over into the next hour.
        calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 1);
        calendar.set(Calendar.SECOND, 5);
        calendar.set(Calendar.MILLISECOND, 0);
        if (curTime > calendar.getTimeInMillis()) {
            calendar.add(Calendar.DATE, 1);
        }
        LogUtils.d("TestNotificationAlarmActivity", DateUtils.getDateWithFormatYYMMDDHHMMSS(calendar.getTimeInMillis()));
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.putExtra("notifyMedcineMsg", "吃点罗布麻吧");
        // Request code 0 and an intent for the same component make this PendingIntent match the
        // one stopRemind builds, since extras are not part of that match; with flags 0 an existing
        // PendingIntent keeps its old extras.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
        // Scheduling the same PendingIntent again replaces the one-shot alarm above, so what
        // remains is a repeating alarm at that time every 86,400,000 ms (24 h).
        am.setRepeating(AlarmManager.RTC_WAKEUP,calendar.getTimeInMillis(), 1000 * 60 * 60 * 24,sender);
    }

    private void stopRemind() {
        // Built without the extra; it still matches startRemind's PendingIntent, so cancel removes
        // that alarm.
        Intent intent = new Intent(this, AlarmReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
        Toast.makeText(this, "关闭了提醒", Toast.LENGTH_SHORT).show();
    }
}
