/*
 * Runs the IAppUpdate flow. requstCheckUpdate asks the cloud API for the latest version and keeps
 * the answer. startDownload then hands that answer to a new AppDownloader and turns its events
 * into broadcasts for UpdateService and into listener events. stopDownload cancels the running
 * downloader. startDownload must follow a successful check, since it reports failure when no
 * version is held.
 */
package com.prinoro.smart.bussiness.appupgrade;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.AppUtils;
import com.prinoro.core.net.beans.PVersionCheck;
import com.prinoro.core.net.beans.RVersionCheck;
import com.prinoro.core.net.frame.CloudAPI;
import com.prinoro.core.net.frame.OnResultCallback;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppDownLoader;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppUpdate;
import com.prinoro.smart.main.AppContext;

public class AppUpdateImp implements IAppUpdate {

	public static  final int  ACTION_REQUEST_CHECK_UPDATE   = 1;
	public static  final int  ACTION_REQUEST_DOWNLOAD   = 1;
	HandlerThread mHandlerThread = null;
	Handler mHandler;
	Context mContext = AppContext.getInstance().getAppContext();
	 PVersionCheck mLastUpdateInfo;
	 AppDownloader mAppDownloader;
	boolean mIsCancleInstall ;
	@Override
	public void init(){
		mHandlerThread = new HandlerThread(AppUpdateImp.class.getName());
		mHandlerThread.start();
		mHandler = new Handler(mHandlerThread.getLooper()){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int what = msg.arg1;
			}
		};
	}

	@Override
	public void requstCheckUpdate(final OnCheckVersionListener onCheckVersionListener) {

		// 21: 版本检查请求
		CloudAPI.request(21, takeVersionCheck(), new PVersionCheck(), new OnResultCallback<PVersionCheck>() {

			@Override
			public void onSuccess(PVersionCheck pobj) {

				if (pobj != null) {

					mLastUpdateInfo = pobj;

					// Check listener codes: 1 carries the version result, and 3 means a null
					// answer or a request error.
					onCheckVersionListener.onEvent(1, pobj);
					// The time of the last successful check, which UpdateAgent.isLongInterCheck
					// compares against its seven-day interval.
					SharePreferenceManager.getInstance().saveLastUpdate(mContext, System.currentTimeMillis());
				} else {
					onCheckVersionListener.onEvent(3, null);
				}
			
			}

			@Override
			public void onError(int code, Exception err) {

				onCheckVersionListener.onEvent(3, null);
				
			}
		});
		
	}

	@Override
	public void startDownload(final OnInstallListener onInstallListener) {

		mIsCancleInstall  = false;
		if (mLastUpdateInfo == null) {
			// Install listener codes: 4 means failure, 3 installing and 1 progress.
			onInstallListener.onEvent(4, -1);
			return;
		}
		// Cancelling the previous downloader first detaches its callback, so an old thread cannot
		// report into the new listener.
		if (mAppDownloader != null) {
			mAppDownloader.cancelDownLoad();
		}
		mAppDownloader = new AppDownloader(mContext, mLastUpdateInfo);
		mAppDownloader.startDownLoadApk(new IAppDownLoader() {

			@Override
			public void onEvent(int event, Object obj) {
				if (AppDownloader.DOWN_FINISH == event || AppDownloader.DOWN_FAILURE == event) {
					Intent intent = new Intent();
					// a failed download leaves no file to install
					String apkPath = AppDownloader.DOWN_FAILURE == event ? null : mAppDownloader.getApkLocalFilePath();
					if (apkPath == null) {

						intent.setAction(UpdateService.INSTALLERR_ACTION);

						mContext.sendBroadcast(intent);

						// After stopDownload, a failure is not passed on to the listener.
						if (mIsCancleInstall == false) {
							onInstallListener.onEvent(4, -1);
						}


					} else {


						intent.setAction(UpdateService.INSTALING_ACTION);

						mContext.sendBroadcast(intent);


						// The listener is told before the system installer is launched.
						onInstallListener.onEvent(3, 0);

						AppUtils.installApp(mContext, apkPath);
					}
				} else {
					Intent intent = new Intent();
					intent.setAction(UpdateService.DOWNLOADING_ACTION);

					if (AppDownloader.DOWN_GRESS == event && obj != null) {

						// The receiver in UpdateService reads this back under VERSION_TAG, which
						// has the same value.
						intent.putExtra(UpdateService.DOWNLOAD_PROGRESS, (Integer)obj);
					}

					mContext.sendBroadcast(intent);

					if (onInstallListener != null) {

						// Only DOWN_GRESS reaches this branch from AppDownloader, so obj is the
						// Integer percent.
						onInstallListener.onEvent(1, (Integer)obj);
					}
				}

			}
		});

	}
	@Override
	public void stopDownload() {

		mIsCancleInstall = true;
		if (mAppDownloader != null) {
			mAppDownloader.cancelDownLoad();
		}
	}

	private RVersionCheck takeVersionCheck() {

		RVersionCheck checkInfo = new RVersionCheck();
		checkInfo.versionNumber = AppUtils.getApkVersion(mContext);
		// The server receives the numeric version code as a string.
		checkInfo.versionCode = "" + AppUtils.getApkVersionCode(mContext);
		return checkInfo;
	}
	@Override
	public PVersionCheck getNewVersion() {
		
		return mLastUpdateInfo;
	}
	@Override
	public void unInit() {
		if (mHandlerThread != null) {
			mHandlerThread.quit();
			mHandlerThread = null;
		}
	}

}
