/*
 * Callback for the outcome of a device command: onReply gets one of the STATUS_ codes below
 * together with the YsCommand it concerns.
 */
package com.prinoro.smart.bussiness.ysdevice.interfaces;

import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;

public interface CommandListener {
	
	public static final int STATUS_SUCCESS = 1;
	public static final int STATUS_FAILURE = 2;
	public static final int STATUS_COMMAND = 3;
	public static final int STATUS_CANCEL = -1;
	
	public abstract void onReply(int status, YsCommand ysCmd);

}
