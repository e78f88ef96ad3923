/*
 * Holds six string values in week and month pairs, such as 91.5, kept as text rather than numbers.
 */
package com.prinoro.core.net.beans;

/**
 * "data":"{
 "week_before_sleep":"78",
 "week_before":"99",
 "month_before_sleep": "77",
 "month_before":"94",
 "week_queen":"89",
 "month_queen":"91.5"
 }"
 }
 */
public class PGAnalysis {
	public String week_before_sleep;
	public String week_before;
	public String month_before_sleep;
	public String month_before;
	public String week_queen;
	public String month_queen;
}
