package com.prinoro.core.net.beans;

import com.prinoro.common.utils.DateUtils;

public class BsRecord implements Comparable<BsRecord> {
	public int id;//": 记录id
	public String loginName;//": 登陆唯一id
	public int type;//": 记录类型
	public float val;//": 血糖值
	public String createTime;//": 测量时间
	public String uploadTime;//": 上传时间

	/**
	 * Sorts newest uploadTime first. Equal times return 0.
	 */
	@Override
	public int compareTo(BsRecord another) {
		long another1 = DateUtils.getTimeFromeFormatDate(uploadTime);
		long another2 = DateUtils.getTimeFromeFormatDate(another.uploadTime);
		if(another2 > another1){
			return 1;
		}
		if(another2 == another1){
			return 0;
		}
		return -1;
	}

}
