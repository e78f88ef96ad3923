/*
 * Flat data holder for a signed-in account. It holds ids, token, names, image and storage
 * settings, two long time values, and a list of family members in which each Member carries only
 * an id and a name.
 */
package com.prinoro.core.net.beans;

import java.util.List;

public class PLogin{
	
	public static class Member{
		public String u_uid;//": "2",
		public String u_username;//": "星爷"
	}

	public String hpw;
	public String uid;//": 1,
	public String alias;//": "大刀",
	public String hid;
	public String bioland;//": "生物信息",
	public String token;
	public String tag;//":"tag",
	public String img_url;// 配图地址
	public String userimg;//": "大刀的头像",
	public String username;//": "爷爷",
	public String phone;//": "大刀的电话",

	public String store_type;//": "储存图片方式",
	public String store_url;//": "储存图片地址和端口号"
	public String agent_code;//": 112233,
	public String familyId;//":家庭组所属群id,分享地址之类的就用这个
	public long timeStamp;//": 已注册时间;

	public long register_time;

	public List<Member> familyMemberList;//": [{"u_username":"我是爸爸","u_uid":"2"},{"u_username":"我是儿子","u_uid":"3"}]
}
