/*
 * Reading holder adding several String measurements and a check result to the two shared OcuData
 * fields.
 */
package com.prinoro.smart.bussiness.gtdata.beans;

public class OcuWcData extends OcuData {
    public String hemoglobin;
    public String blood_oxygen_saturation;
    public String pulse;
    public String blood_flow_velocity;
    public String high_pressure;
    public String low_tension;
    public String blood_glucose;
    public String checkResult;

}
