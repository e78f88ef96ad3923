/*
 * Two protocol identifiers, equal in value to XBADecoder's PROTOCOL constants.
 */
package com.prinoro.smart.bussiness.device.xinbiao;

public class AiConstants {
	
	public static final int PROTOCOL_V2_BP = 4;
	public static final int PROTOCOL_V1_GLUCOSE = 1;
}
