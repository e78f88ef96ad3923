/*
 * Serializable page of measurement rows. copy takes only src's list, by reference, and leaves this
 * object's paging counts unchanged.
 */
package com.prinoro.core.net.beans;

import java.io.Serializable;
import java.util.List;

public class PHistoryMeasureList  implements Serializable {
	public int pageIndex;//": 1,
	public int pageCount;//": 11,
	public int dataCount;//": 101,
	public List<MeasureDataBean> list;

	public void copy(PHistoryMeasureList src){
		this.list = src.list;
	}

	public class MeasureDataBean implements Serializable {
		public String uf_addtime;
	}
}
