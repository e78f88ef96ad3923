/*
 * Holds a page of Special entries. Each of the six text fields defaults to an empty string, so an
 * unset field reads as "" rather than null.
 */
package com.prinoro.core.net.beans;

import java.util.List;

public class PSpecialList {
	public int pageIndex;//": 1,
	public int pageCount;//": 1,
	public int dataCount;//": 2,
	public List<Special> list;

	public static class Special{
		public String name = "";//": "股四部",
		public String profess = "";//": "四部",
		public String organized = "";//": "胖表",
		public String kind = "";//": "胖表",
		public String special = "";//": "噶四",
		public String expert = "";//": "噶四",
	}
}
