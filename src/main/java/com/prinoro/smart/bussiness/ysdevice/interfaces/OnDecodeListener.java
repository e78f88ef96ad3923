/*
 * Receives each YsCommand decoded from data the device sends back.
 */
package com.prinoro.smart.bussiness.ysdevice.interfaces;

import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;

public interface OnDecodeListener {
	
	/**解析设备返回的数据**/
	public abstract void onDecode(YsCommand cmd);

}
