package com.prinoro.core.net.beans;

import android.text.TextUtils;

import com.prinoro.common.utils.DateUtils;

public class PConsulInf implements Comparable<PConsulInf> {



	public static final int TYPE_CUSTOM = 1;
	public static final int TYPE_SERVER = 2;


	public String addtime;//": "2017-06-05 21:48:45",
	public String content;//": "新的消息1",
	public int type;// 1自己消息  2=系统返回的消息

	/**
	 * Sorts newest addtime first. Returns 0 when either time is empty or another is null; equal
	 * times give -1.
	 */
	@Override
	public int compareTo(PConsulInf another) {
		if (!TextUtils.isEmpty(addtime) && another != null && !TextUtils.isEmpty(another.addtime)){
			long another1 = DateUtils.getTimeFromeFormatDate(addtime);
			long another2 = DateUtils.getTimeFromeFormatDate(another.addtime);
			if(another1 < another2){
				return 1;
			}
			return -1;
		}
		return 0;
	}
}
