/*
 * Holds a page of OcuEcgData records with page index, page count and total count.
 */
package com.prinoro.core.net.beans;

import com.prinoro.smart.bussiness.gtdata.beans.OcuEcgData;

import java.util.List;

public class PRequestOcuEcg {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 2,
	public List<OcuEcgData> list;
}
