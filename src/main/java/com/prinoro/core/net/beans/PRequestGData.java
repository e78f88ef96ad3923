/*
 * Holds a page of readings with a type, a value and a time; PGData sorts them by time, descending.
 */
package com.prinoro.core.net.beans;

import com.prinoro.common.utils.DateUtils;

import java.util.List;

public class PRequestGData {
	/**
	 * Sorts newest test_time first. Equal times compare as 0.
	 */
	public static class PGData implements Comparable<PGData>{
		public String test_type;//":"空腹",
		public String test_value;//":154,
		public String test_time;//":"2016-12-26 12:11:42"
		@Override
		public int compareTo(PGData another) {
			// DateUtils.getTimeFromeFormatDate turns the times into numbers. With 200 for this and
			// 100 for another the result is -1, so the larger value sorts first.
			long another1 = DateUtils.getTimeFromeFormatDate(test_time);
			long another2 = DateUtils.getTimeFromeFormatDate(another.test_time);
			if(another2 > another1){
				return 1;
			}
			return another2 < another1 ? -1 : 0;
		}
	}
	
	public int pageIndex;//":1,
	public int pageCount;//":2,
	public int dataCount;//":20,

	public List<PGData> list;
}
