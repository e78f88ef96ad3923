package com.oblavex.smartdevice.api;

import com.oblavex.smartdevice.bt.connection.SmartBtManager;
import com.oblavex.smartdevice.interfaces.OnBtScannerListener;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnConnectListener;

import rx.Observable;

/**
 * Classic Bluetooth counterpart of BleManager. It has no write method, and received data comes
 * from getBtData as an Observable instead.
 */
public abstract class BtManager {


    private final static String TAG = "[" + BtManager.class.getSimpleName() + "]";

    /**
     * Codes 0 to 2 match BleManager. The failure code 3 exists only here, and BleManager's -1 does
     * not exist here.
     */
    public static int CONNECT_STATUS_DISCONNECT = 0;        //未连接
    public static int CONNECT_STATUS_CONNECTED = 1;         //已连接
    public static int CONNECT_STATUS_CONNECTING = 2;        //连接中
    public static int CONNECT_STATUS_BT_FAILED = 3;         //连接失败

    public static synchronized BtManager getInstance() {
        // The instance comes from SmartBtManager.getInstance2, not from a getInstance method.
        return SmartBtManager.getInstance2();
    }

    /**
     * 开始扫描设备
     *
     * @param deviceTypeFlag 扫描的设备的type flag
     * @param listener       扫描监听器
     */
    public abstract void scan(int deviceTypeFlag, final OnBtScannerListener listener);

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
     * 获取当前连接状态
     *
     * @return 连接状态, 见 BtManager 的 CONNECT_STATUS_* 常量
     */
    public abstract int getStatus();

    /**
     * 获取蓝牙连接状态回调, 当连接状态改变后可在此获取
     */
    public abstract void setBtConnectionListener(OnCallbackListener<Integer> listener);

    /**
     * 是否处于扫描状态
     *
     * @return true 正在扫描
     */
    public abstract boolean isScaning();

    /**
     * 获取经典蓝牙传输的数据
     *
     * @return 对应数据
     */
    public abstract Observable<String> getBtData();
}
