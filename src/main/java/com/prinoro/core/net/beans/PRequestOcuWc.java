/*
 * Holds a page of OcuWcData records with page index, page count and total count.
 */
package com.prinoro.core.net.beans;

import com.prinoro.smart.bussiness.gtdata.beans.OcuWcData;

import java.util.List;

public class PRequestOcuWc {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 1,
	public List<OcuWcData> list;

}
