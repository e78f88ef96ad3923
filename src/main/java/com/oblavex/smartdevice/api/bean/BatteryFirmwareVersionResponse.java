/*
 * Holds the battery level and firmware version reported by the device in one shared, mutable
 * object.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 电池电量和固件版本
 */
public class BatteryFirmwareVersionResponse {

    public int battery;            //电池电量
    public String firmwareVersion; //固件版本

    private static BatteryFirmwareVersionResponse instance;

    /**
     * Creates the single instance lazily with double-checked locking on the class, so every caller
     * reads and writes the same fields. A setter call replaces the value any earlier holder of the
     * reference sees.
     */
    public static BatteryFirmwareVersionResponse getInstance() {
        if (instance == null) {
            synchronized (BatteryFirmwareVersionResponse.class) {
                if (instance == null) {
                    instance = new BatteryFirmwareVersionResponse();
                }
            }
        }
        return instance;
    }

    public int getBattery() {
        return battery;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }
}
