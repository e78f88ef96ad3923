/*
 * Callbacks for the Bluetooth connection life cycle: connecting, connected or disconnected by MAC
 * address, each device found in a scan, scan failure and Bluetooth unavailable.
 */
package com.prinoro.smart.bussiness.ysdevice.interfaces;

import android.bluetooth.BluetoothDevice;

public interface ConnectListener {
	
	/**正在连接中**/
	public abstract void prepareConnect();
	
	/**连接成功**/
	public abstract void onConnected(String macAddr);
	
	/**连接断开**/
	public abstract void onDisConnect(String macAddr);
	
	/**没有找到可用设备**/
	public abstract void onScanFailure(int error_code);
	
	/**找到设备**/
	public abstract void onScan(BluetoothDevice bluetoothDevice);
	
	/**蓝牙不可用**/
	public abstract void onDiable(int state);

}
