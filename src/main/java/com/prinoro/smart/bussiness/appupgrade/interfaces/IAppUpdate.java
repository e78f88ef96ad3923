package com.prinoro.smart.bussiness.appupgrade.interfaces;

import com.prinoro.core.net.beans.PVersionCheck;

/**
 * APP更新服务
 *
 */
public interface IAppUpdate
{
	/**
	 * 初始化
	 */
	void init();

	/**
	 * 清除
	 */
	void unInit();

	/**
	 * APP更新接口
	 * @param listener 检测回调接口
	 */
	void requstCheckUpdate(OnCheckVersionListener listener);

	/**
	 * 开始下载
	 * @param listener 下载安装事件
	 */
	void startDownload(OnInstallListener listener);

	/**
	 * 停止下载
	 */
	void stopDownload();

	/**
	 * 获取最新版本信息
	 * @return PVersionCheck
	 */
	PVersionCheck getNewVersion();

	/**
	 * 检测回调
	 *
	 */
	interface OnCheckVersionListener
	{
		/**检测到新版本*/
		static final int EID_CHECK_HAS_NEW   = 0x01;
		/**没有新版本*/
		static final int EID_CHECK_NO_NEW    = 0x02;
		/**检测失败*/
		static final int EID_CHECK_FAILURE = 0x03;

		/**
		 * 检测结果回调
		 * @param eventId 事件
		 * @param newInfo  新版本信息
		 */
		void onEvent(int eventId, PVersionCheck newInfo);
	}
	
	/**
	 * 下载安装回调接口
	 *
	 */
	interface OnInstallListener
	{
		/**下载事件*/
		static final int EID_INSTALL_DOWNLOADING     = 0x01;
		/**安装事件*/
		static final int EID_INSTALL_INSTALLING      = 0x02;
		/**安装完成*/
		static final int EID_INSTALL_INSTALL_FINAL   = 0x03;
		/**安装失败*/
		static final int EID_INSTALL_FAILURE         = 0x04;

		/**
		 * 安装事件
		 * @param eventId eventId
		 * @param value   事件值
		 */
		void onEvent(int eventId, int value);
	}
}
