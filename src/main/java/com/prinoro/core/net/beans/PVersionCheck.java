/*
 * Serializable version-check result with five string fields, one of them a URL, and a fixed
 * serialVersionUID of 1.
 */
package com.prinoro.core.net.beans;

import java.io.Serializable;

public class PVersionCheck implements Serializable {
	private static final long serialVersionUID = 1L;

	
	public String  versionCode;
	public String versionNumber;
	public String versionUrl;
	public String condition;
	public String versionFunction;

}
