/*
 * Serializable holder of nine strings, all null until set, whose names match the keys listed in
 * its comment.
 */
package com.prinoro.core.net.beans;

import java.io.Serializable;

public class PValidAddMember implements Serializable {

	/**
	 * 	 "u_uid": "",
	 "relation":"",
	 "u_username": "",
	 "u_phone": "",
	 "u_sex": "",
	 "u_height": "",
	 "u_weight": "",
	 "u_fete_day": "",
	 "u_blood_type": ""
	 */

	public String u_uid;
	public String u_username;
	public String u_phone;
	public String u_sex;
	public String u_height;
	public String u_weight;
	public String u_fete_day;
	public String u_blood_type;
	public String relation;

}
