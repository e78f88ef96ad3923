/*
 * Holds one HRV result on one shared object: SDNN, HF, LF, LF_HF, hr and the Unix timestamp of the
 * measurement. All values are plain ints except the long timestamp.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * HRV(心率变异性)
 */
public class HrvResponse {
    public int SDNN;
    public int HF;
    public int LF;
    public int LF_HF;
    public int hr;
    public long unixTimestamp;

    private static HrvResponse instance;

    /**
     * Double-checked locking yields a single instance for all callers. Setters overwrite it in
     * place, so copy the fields before the next update if a result must be kept.
     */
    public static HrvResponse getInstance() {
        if (instance == null) {
            synchronized (HrvResponse.class) {
                if (instance == null) {
                    instance = new HrvResponse();
                }
            }
        }
        return instance;
    }

    public int getHF() {
        return HF;
    }

    public int getHr() {
        return hr;
    }

    public int getLF() {
        return LF;
    }

    public int getLF_HF() {
        return LF_HF;
    }

    public int getSDNN() {
        return SDNN;
    }

    public long getUnixTimestamp() {
        return unixTimestamp;
    }

    public void setHF(int HF) {
        this.HF = HF;
    }

    public void setHr(int hr) {
        this.hr = hr;
    }

    public void setLF(int LF) {
        this.LF = LF;
    }


    public void setLF_HF(int LF_HF) {
        this.LF_HF = LF_HF;
    }

    public void setSDNN(int SDNN) {
        this.SDNN = SDNN;
    }

    public void setUnixTimestamp(long unixTimestamp) {
        this.unixTimestamp = unixTimestamp;
    }
}
