/*
 * Holds a page of consultation summaries. copy takes src's paging fields, img_url and the list
 * itself, so both objects then share one list.
 */
package com.prinoro.core.net.beans;

import java.util.List;

public class PConsultLiteList {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 5,
	public String img_url;
	public List<ConsultLite> list;

	public void copy(PConsultLiteList src){
		this.pageIndex = src.pageIndex;
		this.pageCount = src.pageCount;
		this.dataCount = src.dataCount;
		this.img_url = src.img_url;
		this.list = src.list;
	}

	public static class ConsultLite{
		/**
		 * Every field starts as an empty string, so an instance with a field left unset holds ""
		 * rather than null.
		 */
		public String user_consult_id = "";//": 1,//使用登陆用户身份
		public String type = "";//": 机器人,
		public String title = "";//": "你有新的消息",
		public String addtime = "";//": "2017-06-01 15:33:00",
		public String name = "";//": "小林的问题",
		public String hid = "";//": 会话id,要用账号登陆,
		public String img = "";//": "/user/profile/20170605/13665.jpg ",
		public String doctor_id = "";//": 10//使用登陆用户身份
	}
}
