/*
 * Holds health readings as display strings, all starting empty, and copies them from a network
 * measurement bean.
 */
package com.prinoro.common.customview.marqueview;

import com.prinoro.core.net.beans.PNewMeasure;

import java.io.Serializable;

/**
 * 健康数据对象
 */
public class HealthDataBean implements Serializable {

    /**
     * A fixed version id keeps serialized instances compatible while the fields stay the same.
     */
    private static final long serialVersionUID = 2122681357036251594L;
    //血糖
    public String glucose = "";
    //血氧
    public String oxygen = "";
    //血流速度
    public String bloodVelocity = "";
    //收缩压
    public String bloodPressureHeigh = "";
    //舒张压
    public String bloodPressureLow = "";
    //心率
    public String heartRate= "";
    //体温
    public String temperature = "";

    /**
     * A null info leaves every field as it is. Otherwise six fields are overwritten, possibly with
     * null, and temperature is never touched here.
     */
    public void setHealthData(PNewMeasure info){
        if(null == info){
            return;
        }
        glucose = info.blood_glucose;
        oxygen = info.blood_oxygen_saturation;
        bloodVelocity = info.blood_flow_velocity;
        bloodPressureHeigh = info.high_pressure;
        bloodPressureLow = info.low_tension;
        heartRate = info.heart_rate;
    }
}
