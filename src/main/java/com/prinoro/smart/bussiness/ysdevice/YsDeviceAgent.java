/*
 * Keeps a single classic Bluetooth serial link to a measuring device and exchanges text commands
 * with it. startWork registers a broadcast receiver and the decoder callback, then processWorking
 * either starts discovery or, once the device whose address equals targetMac has been found, opens
 * an RFCOMM socket on the shared thread pool. While the host is in front, a handler re-runs
 * processWorking every 25 seconds, which does nothing once the link works. Commands are ASCII
 * strings ending in '$', written under lockSendCmd, with at most one CommandListener pending; a
 * decoded reply, a newer command or a write error completes it. A read loop feeds incoming bytes
 * to BreastCommandDecoder, whose callback routes each result to the pending listener or to the
 * outside decode listener.
 */
package com.prinoro.smart.bussiness.ysdevice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.bussiness.ysdevice.command.YsCommand;
import com.prinoro.smart.bussiness.ysdevice.interfaces.CommandListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.ConnectListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.OnDecodeListener;
import com.prinoro.smart.bussiness.ysdevice.interfaces.TestStepListener;
import com.prinoro.smart.main.AppContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ScheduledExecutorService;

public class YsDeviceAgent implements BtReceiver.BtStatusListener {

    /**
     * 整体的工作流程
     * <p>
     * 搜索目标设备，主动连接该设备
     */

    private static final String TAG = "YsDeviceAgent";

    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * Delay between status checks: 25 * 1000 ms, that is 25 seconds.
     */
    private static final long PERIOD_STATUS_QUERY =
                    25 * 1000;

    public static final int TYPE_DIABLE_API = 1;
    public static final int TYPE_DIABLE_BLUETOOTH = 2;

    public int TEST_STEP = 1;
    /**
     * Holds the one instance handed out by getInstance.
     */
    private static YsDeviceAgent instance;


    /**
     * 初始化好的标志
     */
    private boolean isInit = false;


    private Context mContext;

    private boolean isFront = false;

    private boolean isConnected = false;

    private String serialId = "";

    private long lastCheck;


    /**
     * 经典蓝牙
     */
    BluetoothAdapter mBluetoothAdapter;

    /**
     * 搜索到的设备
     */
    private List<BluetoothDevice> mBluetoothDevices;


    BluetoothDevice mBtDevice;

    BluetoothSocket mSocket;
    OutputStream mOutputStream;
    InputStream mInputStream;

    BreastScaner mBreastScaner;

    TestStepListener mTestStepListener;

    ScheduledExecutorService mScheduledExecutorService;

    /**
     * 接受设备端广播的Receiver
     */
    BtReceiver mBtReceiver;

    private Handler mHandler;
    private ConnectListener mConnectListener;

    private ArrayList<ArrayList<BluetoothGattCharacteristic>> mGattCharacteristics =
                    new ArrayList<ArrayList<BluetoothGattCharacteristic>>();
    private boolean mConnected = false;
    private final String LIST_NAME = "NAME";
    private final String LIST_UUID = "UUID";
    private boolean isRunnRead = false;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static YsDeviceAgent getInstance() {
        if (instance == null) {
            instance = new YsDeviceAgent();
        }
        return instance;
    }

    /**
     * Set true only after the socket connected and both streams were obtained; cleared by stopWork
     * or a failed read. It gates processWorking, the read loop and every command method.
     */
    private boolean isWorkNormal = false;

    public boolean isWorkNormal() { return isWorkNormal; }

    /**
     * Must run before startWork, onResume or startScan, since those use the device list and the
     * handler created here; the handler is bound to the calling thread's looper. The saved address
     * replaces the default targetMac.
     */
    public void init(Context context, String appKey) {
        this.mContext = context;
        mBluetoothDevices = new ArrayList<>();
        mHandler = new Handler();
        targetMac = SharePreferenceManager.getInstance().getYsDevMac((mContext));
    }

    ScheduledExecutorService pool;

    public void setConnectListener(ConnectListener connectListener) {
        this.mConnectListener = connectListener;
    }

    /**
     * The pool must be fetched before processWorking, because startConnect, sendCmd and startRead
     * all post their work to it.
     */
    public void startWork(Context context) {

        isScanDevice = false;
        isConnected = false;
        mScheduledExecutorService = AppContext.getInstance().getGlobalThreadPool();

        mBtReceiver = new BtReceiver();
        mBtReceiver.setBtStatusListener(this);
        registBtIntentFilter(context);

        BreastCommandDecoder.getInstance().setOnDecodeListener(mOnDecodeListenerInner);
        processWorking();
    }

    /**
     * Clearing isWorkNormal makes the read loop stop at its next check. unregisterReceiver throws
     * if startWork never registered the receiver, so calls must be paired.
     */
    public void stopWork(Context context) {
        try {
            mOutputStream = null;
            mInputStream = null;
            if (mSocket != null) {
                mSocket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        isWorkNormal = false;
        this.mConnectListener = null;
        context.unregisterReceiver(mBtReceiver);
    }

    /**
     * Set by startScan and again when the target is found; processWorking connects only when this
     * is true and mBtDevice is set.
     */
    public boolean isScanDevice = false;

    /**
     * Clearing the list lets devices seen earlier be reported again through onScan. Uses
     * mBluetoothAdapter, which only checkBtStatus assigns.
     */
    public void startScan(boolean scanManu) {
        mBluetoothDevices.clear();
        this.isScanManu = scanManu;
        mBluetoothAdapter.startDiscovery();
        isScanDevice = true;
        Log.d(TAG, "start scan...");
    }

    String targetMac =
                    "BC:14:EF:20:15:81";

    /**
     * Stores the address persistently; it takes effect the next time discovery reports a device
     * with exactly this address.
     */
    public void setDefaultDevice(String mac) {
        targetMac = mac;
        SharePreferenceManager.getInstance().saveYsDevMac(mContext, targetMac);
    }

    /**
     * The blocking connect runs on the pool, not on the caller's thread.
     */
    private void startConnect(BluetoothDevice btDev) {

        if (btDev == null) return;
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // This UUID is the standard Serial Port Profile service.
                    mSocket = btDev.createRfcommSocketToServiceRecord(UUID.fromString
                                    ("00001101-0000-1000-8000-00805F9B34FB"));//创建一个Socket连接：只需要服务器在注册时的UUID号
                    mSocket.connect();//连接
                    mOutputStream = mSocket.getOutputStream();//获取输出流、输入流
                    mInputStream = mSocket.getInputStream();
                    Log.d("connect", "connect success");
                    // The flag is set before startRead because the read loop exits at once while
                    // it is false.
                    isWorkNormal = true;
                    startRead();
                    mConnectListener.onConnected(btDev.getAddress());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("connect", "connect failure");
                    // The socket is closed only if the link never came up; a failure after
                    // isWorkNormal became true, such as in the listener, leaves the working socket
                    // open.
                    if (!isWorkNormal && mSocket != null) {
                        try {
                            mSocket.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Each call posts a new repeating chain, so it must be paired with onPause to keep just one
     * running.
     */
    public void onResume(Context context) {
        this.mContext = context;
        isFront = true;
        startStatusQuery();
    }

    public void onPause(Context context) {
        stopStatusQuery();
        isFront = false;
    }


    /**
     * Example: first call, isScanDevice false, so a scan starts and sets it true; onDeviceFind
     * then sets mBtDevice for the target and calls back here, which now connects. A status tick
     * while mBtDevice is still null scans again.
     */
    private void processWorking() {
        if (isWorkNormal) return;
        if (checkBtStatus()) {
            if (!isScanDevice || mBtDevice == null) {
                startScan(false);
            } else {
                startConnect(mBtDevice);
            }
        }
    }

    private void registBtIntentFilter(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mBtReceiver, filter);
    }

    public final static int STATUS_CODE_NORMAL = 0;

    public final static int STATUS_CODE_NOT_SUPPORT_BLE = 1;

    public final static int STATUS_CODE_NOT_SUPPORT_BLUETOOTH = 2;

    public final static int STATUS_CODE_DISABLE = 3;
    /**
     * 设备未找到
     */
    public final static int STATUS_CODE_NOT_FOUND = 4;

    private int statusCodeScaner = STATUS_CODE_NORMAL;

    /**
     * Returns false only when the phone has no adapter. A disabled adapter is asked to turn on and
     * true is returned without waiting; the periodic check retries later.
     */
    private boolean checkBtStatus() {
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            Toast.makeText(mContext, "本地蓝牙不可用", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        return true;
    }

    private void goEnableBle() {
        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        ((Activity) mContext).startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
    }

    /**
     * The parameter shadows the field, so the target is stored through this. Duplicates are
     * skipped because BluetoothDevice equality compares addresses.
     */
    @Override
    public void onDeviceFind(BluetoothDevice mBtDevice) {
        if (!mBluetoothDevices.contains(mBtDevice)) {
            mBluetoothDevices.add(mBtDevice);
            Log.d(TAG, "scan a new dev ...   " + mBtDevice.getAddress());
            mConnectListener.onScan(mBtDevice);
            // An empty targetMac turns off automatic connection; the match is an exact,
            // case-sensitive string comparison.
            if (!TextUtils.isEmpty(targetMac) && mBtDevice.getAddress().equals(targetMac)) {
                this.mBtDevice = mBtDevice;
                isScanDevice = true;
                processWorking();
            }
        }
    }

    /**
     * Called by BtReceiver; only records the state and forwards the address.
     */
    @Override
    public void onConnected(BluetoothDevice device) {
        isConnected = true;
        LogUtils.d(TAG, "onConnect");
        mConnectListener.onConnected(device.getAddress());
    }


    @Override
    public void onDisConnect(BluetoothDevice device) {
        isConnected = false;
        LogUtils.d(TAG, "onDisConnect");
        mConnectListener.onDisConnect(device.getAddress());
    }


    /**
     * Posts a single run 25 seconds ahead; statusRunnable reposts itself, so checks repeat until
     * stopStatusQuery removes it.
     */
    private void startStatusQuery() {

        mHandler.postDelayed(statusRunnable, PERIOD_STATUS_QUERY);
    }

    Runnable statusRunnable = new Runnable() {
        @Override
        public void run() {

            processWorking();
            startStatusQuery();
        }
    };


    private void stopStatusQuery() {
        mHandler.removeCallbacks(statusRunnable);
    }

    /**
     * 校零
     */
    public boolean doSDZC(CommandListener l) {
        // Pattern shared by the command methods: without a working link the listener gets -1 at
        // once and false is returned; otherwise the reply arrives later on another thread.
        if (!isWorkNormal()) {
            l.onReply(-1, null);
            return false;
        }
        // The decoder's state is reset before this command is sent, as doSTAT also does.
        BreastCommandDecoder.getInstance().resetCommand();
        String cmd = "CCSDZC$";
        sendCmd(cmd, l);
        return true;
    }

    /**
     * 设置测试时间
     */
    public boolean doSetTestTime(CommandListener l) {
        if (!isWorkNormal()) {
            l.onReply(-1, null);
            return false;
        }
        String cmd = "CCJCSJ0030$";
        sendCmd(cmd, l);
        return true;
    }

    /**
     * The no-op listener still occupies the pending slot, so the next command completes it with
     * code 2 instead of some earlier real listener.
     */
    public boolean doResponseOk() {
        if (!isWorkNormal()) {
            return false;
        }
        String cmd = "CCJSOK$";
        sendCmd(cmd, new CommandListener() {
            @Override
            public void onReply(int statusCode, YsCommand ysCommand) {

            }
        });
        return true;
    }


    /**
     * 环境检测
     */
    public boolean doHjjc(CommandListener l) {
        if (!isWorkNormal()) {
            l.onReply(-1, null);
            return false;
        }
        String cmd = "CCHJJC$";
        sendCmd(cmd, l);
        return true;
    }

    public boolean doSTAT(CommandListener l) {
        if (!isWorkNormal()) {
            l.onReply(-1, null);
            return false;
        }
        BreastCommandDecoder.getInstance().resetCommand();
        String cmd = "CCSTAT$";
        sendCmd(cmd, l);
        return true;
    }

    public boolean doMEAL(CommandListener l) {
        if (!isWorkNormal()) {
            l.onReply(-1, null);
            return false;
        }
        String cmd = "DDMEAL2$";
        sendCmd(cmd, l);
        return true;
    }

    public boolean doDDYHLX0(CommandListener l) {
        if (!isWorkNormal()) {
            l.onReply(-1, null);
            return false;
        }
        String cmd = "DDYHLX0$";
        sendCmd(cmd, l);
        return true;
    }

    /**
     * All writes run on the pool one at a time under lockSendCmd. If the stream is null nothing is
     * written and the listener stays pending until a reply or the next command replaces it.
     */
    private void sendCmd(final String strCmd, final CommandListener cmdListener) {
        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                synchronized (lockSendCmd) {
                    LogUtils.d(TAG, "send a cmd: " + strCmd);
                    // Any older pending listener gets code 2 before being replaced, so each
                    // listener receives one reply.
                    attemptCallBackLastCommandByNewCommand();
                    try {

                        mCommandListener = cmdListener;

                        byte[] buffer = strCmd.getBytes("UTF-8");
                        if (mOutputStream != null) {
                            mOutputStream.write(buffer);
                            mOutputStream.flush();
                        }

                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                        // On a write error the listener is cleared and told -1.
                        if (mCommandListener == cmdListener) {
                            mCommandListener = null;
                            cmdListener.onReply(-1, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Guards mCommandListener between sender tasks and the decode callback.
     */
    Object lockSendCmd = new Object();


    /**
     * Runs until isWorkNormal is false. An IOException marks the link down, so the next status
     * check reconnects using the remembered mBtDevice.
     */
    private void startRead() {

        mScheduledExecutorService.execute(new Runnable() {
            @Override
            public void run() {

                byte[] buffer = new byte[1024];

                while (isWorkNormal) {
                    try {

                        int inStepTemp = mInputStream.read(buffer);
                        // Only reads of 1 to 199 bytes reach the decoder: 12 bytes read are copied
                        // into a 12-byte array and passed on, while a 300-byte read is dropped. A
                        // -1 result just loops again.
                        if (inStepTemp > 0 && inStepTemp < 200) {
                            LogUtils.d(TAG, "rcv buffer: " + inStepTemp);
                            byte[] temp = new byte[inStepTemp];
                            System.arraycopy(buffer, 0, temp, 0, inStepTemp);
                            BreastCommandDecoder.getInstance().importData(temp);
                            LogUtils.d(TAG, "decode finish: " + inStepTemp);
                        }
                    } catch (IOException e) {
                        isWorkNormal = false;
                        break;
                    }
                }

            }
        });
    }

    /**
     * 发送新命令前要尝试终止前一条命令
     */
    private void attemptCallBackLastCommandByNewCommand() {
        // Code 2 tells the old listener it was superseded by a newer command.
        if (mCommandListener != null) {

            mCommandListener.onReply(2, null);
            mCommandListener = null;
        }
    }

    static final String TAG_OK = "JSOK";

    /**
     * 接收到回复时尝试回调命令，解除阻塞
     */
    private boolean callBackCommandByReply(String t) {
        // Any non-empty text clears the pending listener, but it is called, with code 3, only when
        // the text contains JSOK; otherwise it is dropped without a call.
        if (mCommandListener != null && !TextUtils.isEmpty(t)) {

            if (t.contains(TAG_OK)) {
                mCommandListener.onReply(3, null);
            }
            mCommandListener = null;
            return true;
        }
        return false;
    }

    /**
     * The one command awaiting a reply, or null when none is pending.
     */
    CommandListener mCommandListener;

    /**
     * Receives every decoded command not consumed as a reply; it must be set before data arrives.
     */
    OnDecodeListener mOnDecodeListener;

    public void setOnDecoderListener(OnDecodeListener l) {
        this.mOnDecodeListener = l;
    }


    /**
     * A type 0x03 command with a pending listener completes it with code 1 and clears it.
     * Everything else goes to mOnDecodeListener, which must have been set through
     * setOnDecoderListener.
     */
    OnDecodeListener mOnDecodeListenerInner = new OnDecodeListener() {
        @Override
        public void onDecode(YsCommand cmd) {

            LogUtils.d(TAG, "mOnDecodeListenerInner startOnDecode");
            CommandListener replied = null;
            synchronized (lockSendCmd) {
                // The listener is taken under the lock but called after leaving it, so a slow
                // callback does not hold up queued sendCmd tasks, and no other path can call the
                // same listener a second time.
                if (mCommandListener != null && cmd.type == 0x03) {
                    replied = mCommandListener;
                    mCommandListener = null;
                }
            }
            if (replied != null) {
                replied.onReply(1, null);
            } else {
                mOnDecodeListener.onDecode(cmd);
            }
            LogUtils.d(TAG, "mOnDecodeListenerInner endOnDecode");
        }
    };


    /**
     * 是否为手动扫描
     */
    boolean isScanManu = false;
}
