package com.prinoro.core.net.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * "code": "200",
 "message": "操作成功",
 "data": {
 "pageIndex": "1",
 "pageCount": 1,
 "dataCount": 1,
 "list": [
 {
 "news_id": "1",
 "news_title": "新闻大事件哈",
 "news_describe": "啊啊啊啊啊啊啊啊啊",
 "news_url": "http://...../news/20170705/6666.png",
 "news_issue_time": "2017-07-04 00:00:00",
 "news_type_name": "美食",
 "news_type": "1"
 }
 ]
 }
 */
public class PKnowledgeList {

	/**
	 * The sample sends pageIndex as a string, but it is mapped to an int here.
	 */
	public int pageIndex;// "1",
	public int pageCount;// 1,
	public int dataCount;// 1,
	public List<Knowledge> list;

	/**
	 * The first call creates the list. A null src, or a src with a null list, adds nothing.
	 */
	public void joinNext(PKnowledgeList src){
		if(this.list == null){
			this.list = new ArrayList<Knowledge>();
			if(src != null){
				this.pageCount = src.pageCount;
			}
		}
		if(src == null || src.list == null){
			return;
		}
		this.pageIndex = src.pageIndex;
		this.dataCount = src.dataCount;
		this.list.addAll(src.list);
	}

	public static class Knowledge{
		public String news_id;//": "1",
		public String news_title;//": "新闻大事件哈",
		public String news_describe;//": "啊啊啊啊啊啊啊啊啊",
		public String news_url;//": "http://...../news/20170705/6666.png",
		public String news_issue_time;//": "2017-07-04 00:00:00",
		public String news_type_name;//": "美食",
		/**
		 * The sample sends news_type as a string, but it is held as an int.
		 */
		public int news_type;//": "1"
	}
}
