package com.prinoro.core.net.beans;

public class RAddArchieve {
	public String name;//String 名称
	public String organization;//String 所属组织
	public String conclusion;//String 结论
	public String subject;//String 科目
	public String healthtime;//String 时间

	/**
	 * timeStamp is held as text, unlike the long timeStamp in PLogin.
	 */
	public String timeStamp;
}
