/*
 * Application subclass that sets up app-wide state when the process starts and exposes it through
 * a static instance and a static context. onCreate stores itself as the instance, initialises
 * AppContext and loads the saved user's id and name. It then initialises screen metrics, the
 * message centre, the update agent, push and family management, and finally binds the background
 * SysService. When that binding connects, the service object is stored in mSysService and
 * registered as a listener with MessageCenter. Other code reads public fields such as id, loginInf
 * and newMeasure directly.
 */
package com.prinoro.smart.main;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.beans.UserBean;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.common.utils.ScreenUtils;
import com.prinoro.core.net.beans.PLogin;
import com.prinoro.core.net.beans.PNewMeasure;
import com.prinoro.smart.bussiness.appupgrade.UpdateAgent;
import com.prinoro.smart.bussiness.family.FamilyManage;
import com.prinoro.smart.bussiness.message.MessageCenter;
import com.prinoro.smart.bussiness.sysservice.SysService;

import java.util.Iterator;
import java.util.List;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class OcuHealthApplication extends Application{
    
    public static final String TAG="OcuHealthApplication";
    public String id;
    public String userName;
    
    public String hid;//亲友的ID
    
    public PLogin loginInf;
    
    public String password;
    
    public PNewMeasure newMeasure;
    
    /**
     * Application context, assigned in onCreate and handed out by getContext; it is null before
     * onCreate runs.
     */
    static Context context;

    private static OcuHealthApplication instance;

    public SysService mSysService;
    /**
     * onCreate sets instance to the running application, so calls made after that return it.
     */
    public static OcuHealthApplication getInstance() {
        if (instance == null)
            instance = new OcuHealthApplication();
        return instance;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getInstance returns this object from here on, including during the
        // init calls below.
        instance = this;
        AppContext.getInstance().init(this);
        // Must come before MessageCenter init, which receives getContext(), the static field set
        // here.
        context = getApplicationContext();
        
        // Restores the stored user's id and name; isFreeUser later decides from this id.
        UserBean userinf=SharePreferenceManager.getInstance().getUserInf(this);
        id=userinf.id;
        userName=userinf.userName;
        
        ScreenUtils.init(this);
        
        // Sets the hostname verifier on the shared default Apache SSL socket factory, so it
        // applies to every connection built on that factory in this process.
        SSLSocketFactory.getSocketFactory().setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        
        MessageCenter.getInstance().init(getContext());
        
        UpdateAgent.getInstance().init();
        
        //极光推送
        JPushInterface.init(this); 
        
        FamilyManage.getInstance().init();

        // the background service: message polling and plan reminders
        startSysService(this);
    }
    
    @Override
    protected void attachBaseContext(Context newBase) {  
        super.attachBaseContext(newBase);  
        // Runs here, before onCreate, so classes in secondary dex files can be loaded by the init
        // code in onCreate.
        MultiDex.install(newBase);    
    }
    /**是否免费用户*/
    public boolean isFreeUser(){
    	// True when id is null or empty, or exactly "100"; for example id "1001" gives false.
    	return TextUtils.isEmpty(id)||id.equals("100");
    }
    
    public static Context getContext() {
        return context;
    }
    
    /**
     * Binding callbacks; mSysService stays null until onServiceConnected runs, which happens
     * asynchronously some time after bindService returns.
     */
    ServiceConnection sysServiceConnection=new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.d(TAG, "onServiceConnected sysService");
            // The binder is cast to SysService.MyBind to reach the service object directly.
            SysService.MyBind mybind = (SysService.MyBind)service;
            mSysService=mybind.getService();
            MessageCenter.getInstance().registMessageCenterServiceListener(mSysService);
        } 
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only logs; mSysService keeps its last value.
            LogUtils.d(TAG, "onServiceDisconnected sysService");
        }
        
    };
    private void startSysService(Context context){
        Intent intent=new Intent(context,SysService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running, and the result
        // arrives later through sysServiceConnection.
        context.bindService(intent,sysServiceConnection,Context.BIND_AUTO_CREATE);
    }
    
    @Override
    public void onTerminate() {
        UpdateAgent.getInstance().unInit();
        super.onTerminate();
    }
    
    /**
     * Scans the running processes for the one whose pid equals pID and returns its name, or null
     * if none matches.
     */
    private String getAppName(int pID) {  
        String processName = null;  
        ActivityManager am = (ActivityManager) this  
                                    .getSystemService(Context.ACTIVITY_SERVICE);  
        List l = am.getRunningAppProcesses();  
        Iterator i = l.iterator();  
        this.getPackageManager();  
        while (i.hasNext()) {  
            ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i  
                    .next());  
            try {  
                if (info.pid == pID) {  
                    processName = info.processName;  
                    return processName;  
                }  
            } catch (Exception e) {  
            }  
        }  
        return processName;  
    }  
    
}
