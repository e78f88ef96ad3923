/*
 * Serializable holder for the title, time and message that schedule checks produce.
 */
package com.prinoro.smart.bussiness.message.beans;

import java.io.Serializable;

/**
 * 本地提醒。
 * 
 * 
 * {"title":"日常计划提醒','time':'','message':'提醒您进行今日的计划'}
 * 
 */

public class MessageNotifyBean implements Serializable {
	public String title;
	public String time;
	public String message;
}
