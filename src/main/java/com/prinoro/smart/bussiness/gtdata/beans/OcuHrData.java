/*
 * Reading holder adding a single heart rate String to OcuData.
 */
package com.prinoro.smart.bussiness.gtdata.beans;

public class OcuHrData extends OcuData {
    public String heart_rate;
}
