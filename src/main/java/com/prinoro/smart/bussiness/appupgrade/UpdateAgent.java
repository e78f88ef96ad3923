/*
 * Holds one process-wide IAppUpdate, created by init, and decides whether a new version check is
 * due from the time of the last successful check. It also keeps a ServiceConnection that stores
 * the UpdateService instance once bound.
 */
package com.prinoro.smart.bussiness.appupgrade;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.bussiness.appupgrade.interfaces.IAppUpdate;

public class UpdateAgent {
	
	private static UpdateAgent instance;  
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000.
	 */
	final static  long  INTER_CHECK     = 7 * 24 * 60 *60*1000L;
	IAppUpdate mAppUpdate;
	Context mContext;
	public static UpdateAgent getInstance(){  
        if(instance == null){  
            instance = new UpdateAgent();  
        }  
        return instance;  
    }
	public  void init(){
		mAppUpdate = new AppUpdateImp();
	}
	
	public boolean  isLongInterCheck(Context context){
		long preTime = SharePreferenceManager.getInstance().getLastUpdate(context);
		// The stored time is written by AppUpdateImp only after a check that returned a result.
		return  (System.currentTimeMillis()-preTime)>INTER_CHECK;
	}

	public  void unInit(){
		
	}
	

	public IAppUpdate getAppUpdate() {
		
		return mAppUpdate;
	}
	
	UpdateService updateService;
	ServiceConnection serConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name,
				IBinder service) {

			LogUtils.d("", " service onConnected");
			 // The binder is the service's own UpdateBind, so this cast holds only for a binding
			 // within the same process.
			 updateService = ((UpdateService.UpdateBind) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}	
	};
}
