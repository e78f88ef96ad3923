package com.prinoro.core.net.beans;

import java.util.List;

/**
 * status": 200,
 "msg": "查询成功",
 "data": {
 "pageIndex": 1,
 "pageCount": 1,
 "dataCount": 5,
 "list": [
 {
 "user_family_id": "5",
 "uf_name": "四家",
 "u_username": "四家",
 "u_phone": "",
 "uf_img": "/20170615/30143.jpg",
 "uf_addtime": "2017-06-25 00:00:00"
 },
 */
public class PFamilyList {
	/**
	 * Only the listed family fields are mapped; uf_name and uf_img in the sample are not.
	 */
	public int pageIndex;
	public int pageCount;
	public int dataCount;
	public List<FamilyBean> list;

	/**
	 * A non-static inner class, so creating one with new requires an enclosing PFamilyList.
	 */
	public class FamilyBean{
		public String user_family_id;
		public String u_username;
		public String u_phone;
		public String uf_addtime;
	}
}
