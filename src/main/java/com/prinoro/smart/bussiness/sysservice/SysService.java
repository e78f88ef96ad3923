/*
 * Android Service that, once created, runs a self-rescheduling loop on a Handler. The first tick
 * comes 10 seconds after creation and later ticks come 60 seconds apart. Each tick checks
 * schedules for the next time window, posts a notification for each match, and polls the server
 * for messages. New messages go to a listener that a bound client sets through MyBind. The flags
 * isWorking, isQueryedFirst and isJustEnter, together with lastMessageId, control when the loop
 * stops and which message request is sent.
 */
package com.prinoro.smart.bussiness.sysservice;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.FamilyCareActivity;
import com.prinoro.smart.bussiness.message.beans.MessageBean;
import com.prinoro.smart.bussiness.message.beans.MessageNotifyBean;
import com.prinoro.smart.bussiness.message.beans.MessagePack;
import com.prinoro.smart.bussiness.message.interfaces.OnMessageListener;
import com.prinoro.smart.bussiness.schedule.ScheduleManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SysService extends Service {
    final String TAG="SysService";
    Handler mHandler;

    /**
     * Also used as the width of each schedule window in doCheckSchedule, so consecutive windows
     * line up end to start.
     */
    long periodMonitor=60*1000;//每分钟检测一次
    long periodMonitorFirst=10*1000;

    /**
     * Cleared in onDestroy. runMonitor checks it before posting, so a tick already running does
     * not schedule another.
     */
    boolean isWorking = true;
    /**
     * Becomes true only after a query returns a non-empty list. Until then every poll asks for the
     * first page.
     */
    boolean isQueryedFirst=false;
    /**
     * True only for the first runMonitor call, which therefore waits periodMonitorFirst instead of
     * periodMonitor.
     */
    boolean isJustEnter=true;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return new MyBind();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        startMonitor();
    }

    @Override
    public void onDestroy() {
        isWorking = false;
        if (mHandler != null) {
            // Drops the pending tick. Together with isWorking being false, this ends the chain.
            mHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void startMonitor(){
        mHandler=new Handler();
        runMonitor();
    }

    /**
     * When null, received messages are dropped and lastMessageId is not updated.
     */
    OnMessageListener mOnMessageListener;
    public void setOnMessageListener(OnMessageListener onMessageListener){
        mOnMessageListener=onMessageListener;
    }
    public void unsetMessageListener(){
        mOnMessageListener=null;
    }

    /**
     * Each posted runnable calls runMonitor again when it finishes, so the next delay starts only
     * after the current tick's work returns.
     */
    private void runMonitor() {
        if (!isWorking) {
            return;
        }

        if(isJustEnter){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG,"sysService a step");
                    doCheckSchedule();
                    doQueryMessage();
                    runMonitor();
                }
            },periodMonitorFirst);
        }else{
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtils.d(TAG,"sysService a step");
                    doCheckSchedule();
                    doQueryMessage();
                    runMonitor();
                }
            },periodMonitor);
        }
        // Cleared after the first post so every later post uses the one-minute period.
        isJustEnter=false;
    }

    /**
     * Polls immediately, outside the timer, so it can run in addition to a tick's own poll.
     */
    public void refreshQuery(){
        doQueryMessage();
    }

    /**
     * Holds whatever the listener's onNewMessageReceive returns, and is sent as user_word_id in
     * the next incremental request.
     */
    String lastMessageId;
    private void doQueryMessage(){
        JSONObject para=new JSONObject();
        // Uses the incremental request only when an earlier query has returned messages and an id
        // is known. Otherwise it asks for page "1", sent as a string.
        if(isQueryedFirst&&!TextUtils.isEmpty(lastMessageId)){
            try {
                para.put("user_word_id",lastMessageId);
            } catch (JSONException e) {
                e.printStackTrace();
                // Skips this round; the next tick tries again.
                return;
            }
            CloudAPI.request(62,para,new MessagePack(),new OnResultCallback<MessagePack>() {
                @Override
                public void onSuccess(MessagePack result) {
                    if(result!=null){
                        if(result.list!=null&&result.list.size()>0){
                            isQueryedFirst=true;
                            if(mOnMessageListener!=null){
                                // The listener's return value replaces the stored id. If it is
                                // empty or null, the next poll falls back to the first-page
                                // branch.
                                lastMessageId=mOnMessageListener.onNewMessageReceive(result.list);
                            }
                        }
                    }
                }
                // Failures leave all state unchanged, so the next tick simply repeats the same
                // kind of request.
                @Override
                public void onError(int code, Exception e) {
                }
            });
        }else{
            try {
                para.put("pageIndex","1");
            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
            CloudAPI.request(61,para,new MessagePack(),new OnResultCallback<MessagePack>() {
                @Override
                public void onSuccess(MessagePack result) {
                    if(result!=null){
                        if(result.list!=null&&result.list.size()>0){
                            isQueryedFirst=true;
                            if(mOnMessageListener!=null){
                                lastMessageId=mOnMessageListener.onNewMessageReceive(result.list);
                            }
                        }
                    }
                }
                @Override
                public void onError(int code, Exception e) {
                }
            });
        }
    }

    long startTimeCheckSchedule;
    long endTimeCheckSchedule;
    /**
     * The first call starts the window at the current time, and later calls start it where the
     * previous one ended. For example, a first call at t=10000 checks 10000 to 70000 and the next
     * checks 70000 to 130000. Because the window moves by periodMonitor per call rather than by
     * elapsed time, it falls behind the clock when ticks run late.
     */
    private void doCheckSchedule(){
        if(startTimeCheckSchedule<=0){
            startTimeCheckSchedule=System.currentTimeMillis();
        }else{
            startTimeCheckSchedule=endTimeCheckSchedule;
        }
        endTimeCheckSchedule=startTimeCheckSchedule+periodMonitor;

        LogUtils.d(TAG,"doCheckSchedule, startTime: "+startTimeCheckSchedule+"  endTime: "+endTimeCheckSchedule);

        List<MessageNotifyBean> list=ScheduleManager.getInstance().checkScheduleOnTime(startTimeCheckSchedule,endTimeCheckSchedule);
        // A null result is only logged. Each bean in a non-null list becomes its own notification.
        if(list!=null){
            LogUtils.d(TAG,"check success: num: "+list.size());
            for (int i = 0; i < list.size(); i++) {
                showNotification(list.get(i));
            }
        }else{
            LogUtils.d(TAG,"check failure ");
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showNotification(MessageNotifyBean messageNotifyBean){
        Notification.Builder builder=new Notification.Builder(this);
        builder.setTicker("新消息提醒");
        builder.setSmallIcon(R.drawable.icon_ocu);
        Notification nos=builder.build();

        RemoteViews rv=new RemoteViews(getPackageName(), R.layout.view_notification_msg);
        rv.setTextViewText(R.id.tvNofiTitle,messageNotifyBean.title);
        rv.setTextViewText(R.id.tvNofiContent,messageNotifyBean.message);
        // The custom view sets the title and message text from the bean on the notification.
        nos.contentView=rv;

        Intent intent=new Intent(this, FamilyCareActivity.class);
        // Tapping the notification opens FamilyCareActivity.
        nos.contentIntent=PendingIntent.getActivity(this,0,intent,0);

        // Removes the notification once it is tapped.
        nos.flags|=Notification.FLAG_AUTO_CANCEL;
        nos.sound =Uri.parse("android.resource://"+getPackageName()+"/2131558403");

        NotificationManager nm=(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Every call uses id 0, so a new notification replaces any earlier one from this service
        // still shown. When several schedules match in one tick, only the last stays visible.
        nm.notify(0,nos);
    }

    private void showCalendarNotify(){

    }

    private void showMessageNotify(MessageBean messageBean){


    }

    /**
     * Returned from onBind. getService gives a bound client the running instance, so it can set
     * the listener or call refreshQuery.
     */
    public class MyBind extends Binder{
        public SysService getService(){
            return  SysService.this;
        }

    }
}
