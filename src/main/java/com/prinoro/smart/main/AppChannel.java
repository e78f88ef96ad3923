/*
 * Maps the installed build's application label resource to one of four channel numbers and derives
 * a channel id from that number. configVersion must run first; until it does, or if the package
 * lookup fails, the code stays at 1, getChannelId returns "10000" and isChannelHpl returns true.
 */
package com.prinoro.smart.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.R;

public class AppChannel {
	// 1: self
	// 2: ocareu
	// 3: cappu
	// 4: lebang
	static final int VERSION_SELF = 1;
	static final int VERSION_OCAREU = 2;
	static final int VERSION_KAPU = 3;
	static final int VERSION_LEBANG = 4;

	private int appVersionCode = 1;
	static AppChannel instance;

	public static AppChannel getInstance() {
		if (instance == null) {
			instance = new AppChannel();
		}
		return instance;
	}

	public void configVersion(Context context) {
		try {
			// The context must be an Activity, because it is cast to reach getApplication(); any
			// other Context throws ClassCastException here.
			switch (context.getPackageManager().getPackageInfo(((Activity) context).getApplication().getPackageName(), 0).applicationInfo.labelRes) {
			case R.string.app_name_self:
				appVersionCode = VERSION_SELF;
				break;
			case R.string.app_name_ocareu:
				appVersionCode = VERSION_OCAREU;
				break;
			case R.string.app_name_cappu:
				appVersionCode = VERSION_KAPU;
				break;
			case R.string.app_name_lebang:
				appVersionCode = VERSION_LEBANG;
				break;
			default:
				appVersionCode = VERSION_SELF;
				break;
			}
			LogUtils.d("AppChannel: " + appVersionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	public String getChannelId() {
		String channelId = "10000";
		switch (appVersionCode) {
		case VERSION_SELF:
			channelId = "10000";
			break;
		case VERSION_OCAREU:
			channelId = "1496716509";
			break;
		// Channels 3 and 4 land here, so only channel 2 gets a distinct id.
		default:
			channelId = "10000";
			break;
		}
		return channelId;
	}

	public boolean isChannelHpl(){
		return appVersionCode==VERSION_SELF;
	}
}
