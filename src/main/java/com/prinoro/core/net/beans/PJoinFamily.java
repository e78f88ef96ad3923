/*
 * Carries a single value, the user_family_id string.
 */
package com.prinoro.core.net.beans;

public class PJoinFamily {
	/**	"data": {
	 "user_family_id": "1"
	 }*/
	public String user_family_id;
}
