package com.oblavex.smartdevice.api;

import com.oblavex.smartdevice.bt.ble.BleDeviceManager;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnConnectListener;
import com.oblavex.smartdevice.interfaces.OnScannerListener;

/**
 * Entry point for the BLE link. getInstance hands back whatever BleDeviceManager.getInstance
 * returns, typed as this abstract API.
 */
public abstract class BleManager {

    private final static String TAG = "[" + BleManager.class.getSimpleName() + "]";

    /**
     * Status codes for getStatus and the connection listener. BleManager and BtManager share 0 to
     * 2, but only this class has -1 and only BtManager has 3, so a status from one must not be
     * checked against the other's constants.
     */
    public static int CONNECT_STATUS_DISCONNECT = 0;            //未连接
    public static int CONNECT_STATUS_CONNECTED = 1;             //已连接
    public static int CONNECT_STATUS_CONNECTING = 2;            //连接中
    public static int CONNECT_STATUS_AUTO_DISCONNECT = -1;      //自动断开

    public static synchronized BleManager getInstance() {
        return BleDeviceManager.getInstance();
    }

    /**
     * 开始扫描设备
     *
     * @param deviceTypeFlag 扫描的设备的type flag
     * @param listener       扫描监听器
     */
    public abstract void scan(int deviceTypeFlag, OnScannerListener listener);

    /**
     * 尝试停止蓝牙扫描
     */
    public abstract void stopScan();

    /**
     * 连接蓝牙设备
     *
     * @param macAddress 设备mac address
     */
    public abstract void connect(String macAddress, OnConnectListener listener);

    /**
     * 断开连接设备
     */
    public abstract void disconnect();

    /**
     * 往蓝牙写数据
     *
     * @param bytes 需要发送的数据
     * @return 是否发送成功
     */
    public abstract boolean write(byte[] bytes);

    /**
     * 获取当前连接状态
     *
     * @return 连接状态, 见 BleManager 的 CONNECT_STATUS_* 常量
     */
    public abstract int getStatus();

    /**
     * 获取蓝牙连接状态回调, 当连接状态改变后可在此获取
     */
    public abstract void setBleConnectionListener(OnCallbackListener<Integer> listener);

    /**
     * 释放资源
     */
    public abstract void colse();

}
