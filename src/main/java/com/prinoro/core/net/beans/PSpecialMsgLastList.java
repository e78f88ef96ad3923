/*
 * Holds a page of last-message entries. Every field except userHead starts with sample text, so an
 * entry built without data still shows filled-in values.
 */
package com.prinoro.core.net.beans;

import java.util.List;

public class PSpecialMsgLastList {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 2,
	public List<SpecialMsgLast> list;

	public static class SpecialMsgLast{
		public String name = "陈一";
		public String kind = "内分泌科";//": "内分泌科",
		public String time = "7-3 14:20";//": 7-3 14:20,
		public String lastMsg = "请按时服药";//": "请按时服药",
		public String userHead = "";//": "用户头像",
	}
}
