/*
 * Process-wide singleton that checks whether the app can use Bluetooth and then starts the
 * wearable library. init throws on a null context, an SDK below KitKat, or a missing BLUETOOTH or
 * BLUETOOTH_ADMIN permission. Only after every check passes does it store the application context
 * in SmartDeviceContext and pass the library its XML config. setDebug only flips the shared Logger
 * switch.
 */
package com.oblavex.smartdevice.init;

import android.content.Context;
import android.content.pm.PackageManager;

import com.oblavex.smartdevice.context.SmartDeviceContext;
import com.oblavex.smartdevice.protocol.Logger;
import com.oblavex.xinhutong.smartdevice.R;
import com.mediatek.wearable.p;

public class SmartDeviceManager
{
	private static SmartDeviceManager sdkManager;

	/**
	 * Created lazily on the first call; synchronized so that concurrent first calls share one
	 * instance.
	 */
	public static synchronized SmartDeviceManager getInstance()
	{

		if ( sdkManager == null )
		{
			sdkManager = new SmartDeviceManager();
		}

		return sdkManager;
	}

	/**
	 * 
	 * To initialize BLE.
	 * 
	 * @param context
	 * @return true; throws if the context, SDK version or permissions are not suitable.
	 */
	public boolean init( Context context )
	{
		return inspect( context );
	}

	private boolean inspect( Context context )
	{
		if ( context == null )
		{
			throw new NullPointerException( "SmartDeviceManager Context is null" );
		}

		if ( android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.KITKAT )
		{
			throw new IllegalStateException( "Version is low" );
		}

		boolean checkBluetooth = false;
		boolean checkBluetoothAdmin = false;

		PackageManager pm = context.getPackageManager();
		if ( pm.checkPermission( "android.permission.BLUETOOTH", context.getPackageName() ) ==
			PackageManager.PERMISSION_GRANTED )
			checkBluetooth = true;
		if ( pm.checkPermission( "android.permission.BLUETOOTH_ADMIN", context.getPackageName() ) ==
			PackageManager.PERMISSION_GRANTED )
			checkBluetoothAdmin = true;

		if ( !checkBluetooth )
		{
			throw new IllegalStateException( "Can not find android.permission.BLUETOOTH" );
		}

		if ( !checkBluetoothAdmin )
		{
			throw new IllegalStateException( "Can not find android.permission.BLUETOOTH_ADMIN" );
		}

		// The application context is stored instead of the caller's, so an Activity passed in is
		// not held.
		SmartDeviceContext.setContext( context.getApplicationContext() );
		p.a().a( true, context, null, R.xml.wearable_config );

		return true;
	}

	/**
	 * 
	 * Set whether to open the logging
	 * 
	 * @param debugable
	 */
	public void setDebug( boolean debugable )
	{
		Logger.enabled = debugable;
	}
}
