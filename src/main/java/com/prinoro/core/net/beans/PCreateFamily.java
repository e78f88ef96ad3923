/*
 * Data holder carrying one value, the user_family_id string.
 */
package com.prinoro.core.net.beans;

public class PCreateFamily {
	/**
	 * user_family_id": "1"
	 */
	public String user_family_id;
}
