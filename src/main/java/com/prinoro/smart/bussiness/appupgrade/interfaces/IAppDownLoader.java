package com.prinoro.smart.bussiness.appupgrade.interfaces;

/**
 * Download event callback. For event 1, UpgradeActivity expects an Integer percent.
 */
public interface IAppDownLoader
{

	/**
	 * 
	 * @param event 事件id
	 * @param object 事件对象
	 */
	void onEvent(int event, Object object);
}
