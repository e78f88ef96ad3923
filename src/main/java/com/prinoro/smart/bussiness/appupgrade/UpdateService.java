/*
 * Shows a progress notification for an app update and keeps it in step with broadcasts sent by
 * AppUpdateImp. onCreate creates its own AppUpdateImp, posts the notification at 0 percent and
 * registers a receiver for the downloading, installing and install-error actions. onDestroy
 * unregisters that receiver and releases the AppUpdateImp. Progress broadcasts move the bar, an
 * installing broadcast removes the notification, and PlatformIsDowning records whether a download
 * is under way.
 */
package com.prinoro.smart.bussiness.appupgrade;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;
import com.prinoro.smart.activity.MainActivity;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppUpdate;

/*
 * 监听下载进度
 */
public class UpdateService extends Service {
	IAppUpdate mAppUpdate;
	/**
	 * 下载广播action
	 */
	public static  final String DOWNLOADING_ACTION ="com.glucose.app.upgrade";
	/**
	 * 安装广播action
	 */
	public static  final String INSTALING_ACTION ="com.glucose.app.upgrade.installing";
	
	/**
	 * 安装错误
	 */
	public static  final String INSTALLERR_ACTION ="com.glucose.app.upgrade.installerr";
	/**
	 * 下载广播action 数据
	 */
	public static final String DOWNLOAD_PROGRESS = "progress";
	/**
	 * apk名
	 */
	public static final String APK_NAME = "apk_name";
	
	public static final String IS_UPGRADE = "is_upgrade";
	
	public static final String FROM_NOTIF = "from_notif";
	/**
	 * 进度
	 */
	public static final String VERSION_TAG  = "progress";
	MyBroadCastReceiver appReceiver = null;

	public static final String BROADCAST_ACTION = "com.glucose.app.broadcast.appupdate";
	// 点击notification跳转下载
	private NotificationCompat.Builder mBuilder;
	private NotificationManager mNotificationManager;
	/**
	 * One id is used to post, update and cancel, so each update replaces the same notification.
	 */
	private int Notification_ID = 0;
	public String notificationName = null;
	// 正在下载标志
	public static boolean PlatformIsDowning = false;


	public UpdateService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mAppUpdate = new AppUpdateImp();
		mAppUpdate.init();
		LogUtils.d("ttlu", "onCreate...");
		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(this);
		// Must follow the builder and manager setup above, since it posts the first notification
		// through them.
		doRegistReceiver();
	}

	@Override
	public void onDestroy() {
		mAppUpdate.unInit();
		if (appReceiver != null) {

			unregisterReceiver(appReceiver);
			// Nulled after unregistering so the receiver is not unregistered a second time.
			appReceiver = null;
		}

		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtils.d("updateService","");
		return new UpdateBind();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.d("ttlu", "onStartCommand:intent=" + intent);
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * 显示通知并注册广播接收者
	 */
	private void doRegistReceiver() {
		notificationName = "glucose";
		createNotification(0);


		//注册广播接受者java代码的方式
		IntentFilter filter = new IntentFilter();
		filter.addAction(DOWNLOADING_ACTION);
		filter.addAction(INSTALING_ACTION);
		filter.addAction(INSTALLERR_ACTION);
		appReceiver = new MyBroadCastReceiver();
		//注册广播接受者
		registerReceiver(appReceiver, filter);
	}

	public void createNotification(int progress) {

		mBuilder.setWhen(System.currentTimeMillis()); // 设置发送时间
		// Tapping opens MainActivity in a fresh task with UpgradeActivity on top;
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent.
		mBuilder.setContentIntent(PendingIntent
				.getActivities(this, 0, makeIntentStack(this,false),
						PendingIntent.FLAG_UPDATE_CURRENT)); 
		mBuilder.setSmallIcon(R.drawable.ic_launcher); // 设置显示的图标

		mBuilder.setContentTitle(notificationName); // 设置TITLE
		mBuilder.setProgress(100, progress, false);
		// 发送通知
		mNotificationManager.notify(Notification_ID, mBuilder.build());
	}

	private Intent[] makeIntentStack(Context context, Boolean forceRefresh) {
		Intent[] intents = new Intent[2];
		// makeRestartActivityTask clears the task and puts MainActivity at its root, so going back
		// from UpgradeActivity lands there.
		intents[0] = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
		//标记跳转来源为notification
		intents[0].putExtra(FROM_NOTIF, true);
		//UpgradeActivity
		intents[1] = new Intent(context, UpgradeActivity.class);
		intents[1].setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		return intents;
	}
	/**
	 * Changes only the progress; the title, icon, time and tap action come from the builder state
	 * set by createNotification.
	 */
	public void setNotify(int progress) {
		mBuilder.setProgress(100, progress, false);
		// 发送通知
		mNotificationManager.notify(Notification_ID, mBuilder.build());
	}
	class UpdateBind extends Binder {

		public UpdateService getService() {
			return UpdateService.this;
		}
	}

	class MyBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (DOWNLOADING_ACTION.equals(intent.getAction())) {
				// Defaults to 0 when the broadcast has no progress extra, which AppUpdateImp
				// leaves out unless the event is DOWN_GRESS with a value.
				int percent = intent.getIntExtra(VERSION_TAG, 0);
				PlatformIsDowning = true;
				setNotify(percent);
				
			}else if (INSTALING_ACTION.equals(intent.getAction())){
				//清除这条通知
				PlatformIsDowning = false;
				if (mNotificationManager!=null) {
					mNotificationManager.cancel(Notification_ID);
				}
				
			} else if (INSTALLERR_ACTION.equals(intent.getAction())){
				PlatformIsDowning = false;
				
			} 
		
		}
		
		
	}

}
