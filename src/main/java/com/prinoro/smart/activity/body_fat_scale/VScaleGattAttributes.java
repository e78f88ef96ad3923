package com.prinoro.smart.activity.body_fat_scale;

/**
 * The body-fat scales' GATT services and characteristics: the "VScale" (M1) and the "BodyMini1"
 * (N1), each with a characteristic that notifies results and one that takes the user's data.
 */
public class VScaleGattAttributes {
    public static final String BLE_SCALE_SERVICE_UUID = "0000fff0-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000fff4-0000-1000-8000-00805f9b34fb";
    public static final String BLE_SCALE_SET_USER_CHARACTERISTIC_UUID = "0000fff1-0000-1000-8000-00805f9b34fb";
    public static final String BLE_MINI_SCALE_SERVICE_UUID = "0000ffb0-0000-1000-8000-00805f9b34fb";
    public static final String BLE_MINI_SCALE_TEST_RESULT_CHARACTERISTIC_UUID = "0000ffb2-0000-1000-8000-00805f9b34fb";
    public static final String BLE_MINI_SCALE_SET_USER_CHARACTERISTIC_UUID = "0000ffb1-0000-1000-8000-00805f9b34fb";
}
