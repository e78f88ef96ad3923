/*
 * Holds the id and up to four values from a type "5" push's data.
 */
package com.prinoro.smart.bussiness.message.beans;

import java.io.Serializable;

public class AiBpMeasureNotifyBean implements Serializable {
	public String id;
	public String value1;
	public String value2;
	public String value3;
	public String value4;
}
