/*
 * Holds a page of OcuBpData records with page index, page count and total count.
 */
package com.prinoro.core.net.beans;

import com.prinoro.smart.bussiness.gtdata.beans.OcuBpData;

import java.util.List;

public class PRequestOcuBp {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 5,
	public List<OcuBpData> list;
}
