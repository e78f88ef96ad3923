/*
 * Reading holder adding three String index values to OcuData.
 */
package com.prinoro.smart.bussiness.gtdata.beans;

public class OcuEcgData extends OcuData {
    public String fatigue_index;
    public String pressure_index;
    public String hrv;
}
