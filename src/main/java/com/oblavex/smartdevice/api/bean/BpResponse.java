/*
 * Carries one blood pressure reading in a single lazily created object shared by all callers:
 * systolic, diastolic, hr, pwtt and the reading's Unix timestamp.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 血压数据
 */
public class BpResponse {
    public int systolic;
    public int diastolic;
    public int hr;
    public int pwtt;
    public long unixTimestamp; //数据对应的timestamp

    private static BpResponse instance;

    /**
     * Double-checked locking creates the object once. Because it is shared, any later setter call
     * changes what earlier holders of the reference see, so copy the fields if one reading must be
     * kept.
     */
    public static BpResponse getInstance() {
        if (instance == null) {
            synchronized (BpResponse.class) {
                if (instance == null) {
                    instance = new BpResponse();
                }
            }
        }
        return instance;
    }

    public int getDiastolic() {
        return diastolic;
    }

    public int getHr() {
        return hr;
    }

    public int getPwtt() {
        return pwtt;
    }

    public int getSystolic() {
        return systolic;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setDiastolic(int diastolic) {
        this.diastolic = diastolic;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setPwtt(int pwtt) {
        this.pwtt = pwtt;
    }

    public void setSystolic(int systolic) {
        this.systolic = systolic;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}
