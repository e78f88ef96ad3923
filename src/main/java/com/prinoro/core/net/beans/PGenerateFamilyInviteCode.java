/*
 * Holds a single code value as a String, though the sample shows it as a number.
 */
package com.prinoro.core.net.beans;

/**
 * "data": {
 "code": 2313
 },
 */
public class PGenerateFamilyInviteCode {
	public String code;
}
