/*
 * Holds one heart rate value and its Unix timestamp on a single shared, mutable object.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 心率回调
 */
public class HrResponse {
    public int hr;
    public long unixTimestamp;

    private static HrResponse instance;

    /**
     * Created lazily once, so each setHr or setUnixTimestamp call changes the value every holder
     * of the reference sees.
     */
    public static HrResponse getInstance() {
        if (instance == null) {
            synchronized (HrResponse.class) {
                if (instance == null) {
                    instance = new HrResponse();
                }
            }
        }
        return instance;
    }

    public int getHr() {
        return hr;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}
