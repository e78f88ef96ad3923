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
	 * Sorts newest addtime first, with empty times after non-empty ones. Returns 0 when another
	 * is null, both times are empty, or the times are equal.
	 */
	@Override
	public int compareTo(PConsulInf another) {
		if (another != null && (TextUtils.isEmpty(addtime) || TextUtils.isEmpty(another.addtime))){
			return TextUtils.isEmpty(addtime) == TextUtils.isEmpty(another.addtime) ? 0 : (TextUtils.isEmpty(addtime) ? 1 : -1);
		}
		if (another != null){
			long another1 = DateUtils.getTimeFromeFormatDate(addtime);
			long another2 = DateUtils.getTimeFromeFormatDate(another.addtime);
			if(another1 < another2){
				return 1;
			}
			return another1 > another2 ? -1 : 0;
		}
		return 0;
	}
}
