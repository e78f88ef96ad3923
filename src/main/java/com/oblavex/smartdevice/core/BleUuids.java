package com.oblavex.smartdevice.core;

/**
 * UUIDs of the watch's GATT profile, lower-case canonical form: the vendor data service and its
 * one characteristic (written for commands, indicating replies), and the standard heart-rate
 * measurement and client characteristic configuration.
 */
public class BleUuids {
    public static final String DATA_SERVICE = "0000fee7-0000-1000-8000-00805f9b34fb";
    public static final String DATA_CHARACTERISTIC = "0000fec7-0000-1000-8000-00805f9b34fb";
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
}
