/*
 * Blood pressure reading holder with two String values added to OcuData.
 */
package com.prinoro.smart.bussiness.gtdata.beans;

public class OcuBpData extends OcuData {
    public String high_pressure;
    public String low_tension;

}
