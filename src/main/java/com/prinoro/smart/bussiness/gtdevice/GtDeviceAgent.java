/*
 * Wraps the SDK's BleManager, MessageManager and BtManager behind one lazily created shared
 * instance that tracks connection and bind state. init must run first: it fixes the Context and
 * Handler, starts the SDK, installs the message callbacks in getBack, loads the saved MAC and
 * checks whether the phone is already bonded to it. connect and bind report progress to the
 * DeviceStatusListener, and the flags they set decide in isWorkNormal whether a measurement may
 * start. Measurement results arrive in the getBack callbacks, which pass them to the listener
 * stored by the matching start call.
 */
package com.prinoro.smart.bussiness.gtdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.prinoro.common.SharePreferenceManager;
import com.prinoro.common.utils.LogUtils;
import com.prinoro.smart.activity.oblavex.test.BtUtils;
import com.oblavex.smartdevice.api.BleManager;
import com.oblavex.smartdevice.api.BtManager;
import com.oblavex.smartdevice.api.MessageManager;
import com.oblavex.smartdevice.api.bean.BLEDevice;
import com.oblavex.smartdevice.api.bean.BatteryFirmwareVersionResponse;
import com.oblavex.smartdevice.api.bean.BpResponse;
import com.oblavex.smartdevice.api.bean.GoalResponse;
import com.oblavex.smartdevice.api.bean.HistoryEndResponse;
import com.oblavex.smartdevice.api.bean.HrResponse;
import com.oblavex.smartdevice.api.bean.HrvResponse;
import com.oblavex.smartdevice.api.bean.NotificationResponse;
import com.oblavex.smartdevice.api.bean.OrderResponse;
import com.oblavex.smartdevice.api.bean.ProfileBean;
import com.oblavex.smartdevice.api.bean.StepResponse;
import com.oblavex.smartdevice.api.bean.TotalResponse;
import com.oblavex.smartdevice.init.MacUtils;
import com.oblavex.smartdevice.init.SmartDeviceManager;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnConnectListener;
import com.oblavex.smartdevice.interfaces.OnFotaCallbackListener;
import com.oblavex.smartdevice.interfaces.OnScannerListener;
import com.oblavex.smartdevice.interfaces.Progress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class GtDeviceAgent {

    /**
     * 心跳检测测结果监听器
     */
    public interface HeartTestListener {
        /**
         * Called with each HrResponse that the heart-rate callback in getBack receives while this
         * listener is stored, so it can be called more than once per test.
         */
        void onResult(HrResponse response);

        void onFailure();
    }

    /**
     * 心电检测测结果监听器
     */
    public interface EcgTestListener {
        /**
         * Receives each HrvResponse from the HRV callback installed in getBack.
         */
        void onResult(HrvResponse response);

        void onFailure();
    }

    /**
     * 血压检测测结果监听器
     */
    public interface BloodPressureTestListener {
        /**
         * Receives each BpResponse from the blood pressure callback installed in getBack.
         */
        void onResult(BpResponse response);

        void onFailure();
    }

    public interface DeviceStatusListener {
        /**
         * status is one of the DEVICE_STATUS_* values; this class reports CONNECTED, FAILURE and
         * TIMEOUT from connect, and BIND_SUCCESS from the bind paths.
         */
        void onStatusChange(int status);
    }


    /**
     * isGtDevice matches the same two literals directly, so editing these constants does not
     * change which scanned devices it accepts.
     */
    static final String HEAD_NAME_V1 = "W269";
    static final String HEAD_NAME_G69 = "@G69";

    private static final String TAG = "oblavexBleDevice";

    /**
     * Codes 1 to 5 describe the link state and 11 to 12 the bind result, both passed to
     * DeviceStatusListener.onStatusChange.
     */
    public static final int DEVICE_STATUS_UNKNOW = 1;
    public static final int DEVICE_STATUS_CONNECTED = 2;
    public static final int DEVICE_STATUS_FAILURE = 3;
    public static final int DEVICE_STATUS_TIMEOUT = 4;
    public static final int DEVICE_STATUS_DISCONNECTED = 5;
    public static final int DEVICE_STATUS_BIND_SUCCESS = 11;
    public static final int DEVICE_STATUS_BIND_FAILURE = 12;

    final String DEVICE_HEAD = "W269";

    final int TYPE_TEST_BLOOD_PRESSURE = 1;
    final int TYPE_TEST_ECG = 2;

    /**
     * Replaced on every renewContext call; isOnBind reads the Bluetooth service from it.
     */
    Context mContext;
    /**
     * Created once by renewContext; it runs the delayed bind-success task.
     */
    Handler mHandler;
    /**
     * Set by the first getInstance call and returned to every later caller.
     */
    static GtDeviceAgent instance;
    /**
     * Keeps MessageManager.register to a single call even when init runs repeatedly.
     */
    boolean isInitBleManager = false;
    /**
     * Set true by a successful connect, cleared on connect failure, timeout and destroy.
     */
    boolean isConnected = false;
    boolean isBind = false;
    /**
     * Set by unbind and consumed by the next D2/00 order response, which then disconnects instead
     * of binding.
     */
    boolean isUnbind = false;
    /**
     * Saved device MAC, reloaded from preferences by init, hasDefaultDevice and getDefaultDevice;
     * isOnBind compares bonded addresses against it.
     */
    private String mac = "";
    DeviceStatusListener mDeviceStatusListener;


    private static final int FILE_SELECT_CODE = 0;


    /**
     * Created in init, so startScan before init fails on the null list.
     */
    List<BLEDevice> deviceList;
    private File file;

    /**
     * Shared stream of BtManager lines that start with the filter prefix; built in getBtdata.
     */
    private Observable<String> mBtData;

    /**
     * The single live subscription from getBtdata; replaced on each call and cancelled by destroy.
     */
    private Subscription mShowDataSubscription;

    /**
     * True when the saved MAC is bonded in the system Bluetooth settings or after a bind success;
     * isWorkNormal accepts it in place of isBind.
     */
    public boolean isOnSystemBind = false;

    /**
     * Each start call replaces the stored listener, and it stays stored after a result, so later
     * readings of the same kind also reach it.
     */
    BloodPressureTestListener mBloodPressureTestListener;
    EcgTestListener mEcgTestListener;
    HeartTestListener mHrTestListener;

    public GtDeviceAgent() {

    }

    public static GtDeviceAgent getInstance() {
        if (instance == null) {
            instance = new GtDeviceAgent();
        }
        return instance;
    }


    /**
     * Steps run in order inside one try block, so an exception in any step is printed and the
     * remaining steps are skipped. For example, if getBack throws, mac and deviceList stay unset.
     */
    public void init(Context context) {
        try {
            // Must come first, because isOnBind needs mContext and the bind timer needs mHandler.
            renewContext(context);
            // Initialize it before calling any method.
            SmartDeviceManager.getInstance().init(context);

            if (!isInitBleManager) {
                isInitBleManager = true;
                MessageManager.getInstance().register();
            }

            // Installs the SDK callbacks again on each init call.
            getBack();
            mac = SharePreferenceManager.getInstance().getGtDevMac(context);
            deviceList = new ArrayList<>();
            // Relies on mac having been loaded on the line above.
            isOnBind();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects and closes the BLE link, clears the connection and bind flags, cancels the data
     * subscription and any pending bind-success task. The status listener is not told, and
     * isUnbind and the test listeners keep their values.
     */
    public void destroy() {
        LogUtils.d(TAG, "start Destory GtDevice");
        try {
            BleManager.getInstance().disconnect();
            BleManager.getInstance().colse();
            isConnected = false;
            isOnSystemBind = false;
            isBind = false;
            if (mShowDataSubscription != null) {
                mShowDataSubscription.unsubscribe();
            }
            // Without this, a bind-success task still queued would set the bind flags again after
            // destroy. If init never ran, mHandler is null and the exception is caught below.
            stopTagBindSuccess();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.d(TAG, "finish Destory GtDevice");
    }

    /**
     * The Handler is created once with the first calling thread's Looper, so the delayed bind
     * callback runs on that thread and stays cancellable after a later call.
     */
    public void renewContext(Context context) {
        // The Context is swapped on every call, while the Handler below is kept.
        mContext = context;
        if (mHandler == null) {
            mHandler = new Handler();
        }
    }

    /**
     * True only with a live connection plus either bind flag. Example: isConnected true, isBind
     * false and isOnSystemBind true (phone already bonded to the saved MAC) gives true.
     */
    public boolean isWorkNormal() {
        BleManager.getInstance().getStatus();
        return (isConnected && isBind) || (isConnected && isOnSystemBind);
    }

    /**
     * Must be set before connect or bind, because their callbacks call it without a null check.
     */
    public void setDeviceStatusListener(DeviceStatusListener deviceStatusListener) {
        mDeviceStatusListener = deviceStatusListener;
    }


    /**
     * Also overwrites the mac field; TextUtils.isEmpty returns false here for both null and "".
     */
    public boolean hasDefaultDevice(Context context) {
        mac = SharePreferenceManager.getInstance().getGtDevMac(context);
        return !TextUtils.isEmpty(mac);
    }

    /**
     * Refreshes the mac field from preferences before returning it, so the result may be null or
     * empty.
     */
    public String getDefaultDevice(Context context) {
        mac = SharePreferenceManager.getInstance().getGtDevMac(context);
        return mac;
    }


    /**
     * The parameter shadows the field, so the saved mac used by isOnBind is not changed by
     * connecting to another address.
     */
    public void connect(String mac) {
        BleManager.getInstance().disconnect();

        // Connect device according to MAC address.
        BleManager.getInstance().connect(mac, new OnConnectListener() {
            @Override
            public void onSuccess() {
                LogUtils.d(TAG, "已连接上");
                isConnected = true;
                mDeviceStatusListener.onStatusChange(DEVICE_STATUS_CONNECTED);
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.d(TAG, "连接失败");
                isConnected = false;
                mDeviceStatusListener.onStatusChange(DEVICE_STATUS_FAILURE);
                // Cancels a pending bind-success so a failed link is not reported as bound four
                // seconds later; isBind itself is left unchanged.
                stopTagBindSuccess();
            }

            @Override
            public void onTimeout() {
                LogUtils.d(TAG, "连接超时");
                isConnected = false;
                mDeviceStatusListener.onStatusChange(DEVICE_STATUS_TIMEOUT);
                stopTagBindSuccess();
            }
        });
    }

    /**
     * Requires init, since deviceList is created there; scan results go to the caller's listener.
     */
    public void startScan(OnScannerListener listener) {
        deviceList.clear();
        // Start scanning devices.
        BleManager.getInstance().scan(6 * 1000, listener);
    }

    public void stopScan() {
        // Stop scanning devices.
        BleManager.getInstance().stopScan();
    }


    /**
     * Sends the bind command with MacUtils.getMac(context), not the saved device MAC, then reports
     * success by timer whether or not the device replies.
     */
    public void bind(Context context) {
        String mac = MacUtils.getMac(context);
        MessageManager.getInstance().sendBind(mac);
        tagBindSuccessAuto();
    }


    // Marks the device as bound after a delay, unless the connection fails first.
    private void tagBindSuccessAuto() {
        // One Runnable is created and reused so stopTagBindSuccess can remove it by identity; two
        // bind calls within four seconds queue it twice.
        if (runTagSuccess == null) {
            runTagSuccess = new Runnable() {
                @Override
                public void run() {
                    isBind = true;
                    isOnSystemBind = true;
                    mDeviceStatusListener.onStatusChange(DEVICE_STATUS_BIND_SUCCESS);
                }
            };
        }
        // Delay is 4 * 1000 = 4000 ms on the Handler's thread.
        mHandler.postDelayed(runTagSuccess, 4 * 1000);
    }

    Runnable runTagSuccess;

    /**
     * Removes every queued run of runTagSuccess; called on connect failure, connect timeout and
     * destroy.
     */
    private void stopTagBindSuccess() {
        mHandler.removeCallbacks(runTagSuccess);
    }


    /**
     * Bind flags stay set here, so isWorkNormal still returns true until the D2/00 reply arrives
     * and getBack clears them.
     */
    public void unbind(Context context) {
        isUnbind = true;
        MessageManager.getInstance().sendUnbind(MacUtils.getMac(context));
    }

    /**
     * Returns false and sends nothing unless isWorkNormal holds; otherwise sends the trigger and
     * stores the listener for the BP callback.
     */
    public boolean startBloodPressureTest(BloodPressureTestListener listener) {

        if (isWorkNormal()) {
            int i = 1; // 开启测量
            int k = 5; // 血压测量
            MessageManager.getInstance().sendTriggerMeasurement(k, i);
            mBloodPressureTestListener = listener;
            return true;
        }
        return false;
    }

    /**
     * Sends trigger type 4 with start flag 1; results come through the HRV callback in getBack.
     */
    public boolean startEcgTest(EcgTestListener listener) {
        if (isWorkNormal()) {
            int i = 1; // 开启测量
            int m = 4; // 心电
            MessageManager.getInstance().sendTriggerMeasurement(m, i);
            mEcgTestListener = listener;
            return true;
        }
        return false;
    }

    /**
     * Sends the same type 4 trigger as startEcgTest, but its results come from the heart-rate
     * callback, so both listeners can be fed by one test.
     */
    public boolean startHrTest(HeartTestListener listener) {
        if (isWorkNormal()) {
            int i = 1; // 开启测量
            int m = 4; // 心电
            MessageManager.getInstance().sendTriggerMeasurement(m, i);
            mHrTestListener = listener;
            return true;
        }
        return false;
    }


    /**
     * null gives false; otherwise the name may contain either prefix anywhere, so "xW269y"
     * matches.
     */
    public boolean isGtDevice(BLEDevice device) {
        return device == null ? false : (device.getName().contains("W269") || device.getName().contains("@G69"));
    }

    /**
     * Only persists the MAC; the mac field and isOnSystemBind are updated on the next init,
     * hasDefaultDevice or getDefaultDevice call.
     */
    public void saveDevice(Context context, String mac) {
        SharePreferenceManager.getInstance().saveGtDevMac(context, mac);
    }

    /**
     * The order callback drives the bind and unbind state; the BP, HRV and heart-rate callbacks
     * forward to the stored test listeners, and the rest only log.
     */
    public void getBack() {
        // Get the response of sending command.
        MessageManager.getInstance().orderResponse(new OnCallbackListener<OrderResponse>() {
            @Override
            public void onCallback(OrderResponse response) {
                // Order D2 with status 00 is taken as a successful handshake: it marks the device
                // bound, reports BIND_SUCCESS and sends the time. A pending unbind instead
                // disconnects and clears the bind flags.
                if (response.order.equals("D2") && response.status.equals("00")) {
                    if (isUnbind) {
                        // Cleared first so only one handshake reply is treated as the unbind.
                        isUnbind = false;
                        BleManager.getInstance().disconnect();
                        isBind = false;
                        isOnSystemBind = false;
                    } else {
                        isBind = true;
                        isOnSystemBind = true;
                        mDeviceStatusListener.onStatusChange(DEVICE_STATUS_BIND_SUCCESS);
                        MessageManager.getInstance().sendTime();
                    }
                }
                // Logged for every order response, including ones that change no state.
                Log.d(TAG, "握手回复 ： order = " + response.order + ", status = " + response.status);
            }
        });


        // Get the battery and firmware version from firmware.
        MessageManager.getInstance().setBatteryAndFirmwareVersionListener(new OnCallbackListener<BatteryFirmwareVersionResponse>() {
            @Override
            public void onCallback(BatteryFirmwareVersionResponse response) {
                Log.d(TAG, "Battery = " + response.getBattery() + ", FirmwareVersion = " + response.getFirmwareVersion());
            }
        });

        // Get the total steps and calories.
        MessageManager.getInstance().setTotalStepListener(new OnCallbackListener<TotalResponse>() {
            @Override
            public void onCallback(TotalResponse response) {
                Log.d(TAG, "TotalStep = " + response.getTotalStep() + ", TotalCalories = " + response.getTotalCalories());
            }
        });

        // Get the notification settings from device firmware.
        MessageManager.getInstance().setNotificationListener(new OnCallbackListener<NotificationResponse>() {
            @Override
            public void onCallback(NotificationResponse response) {
                Log.d(TAG, "daily = " + response.daily + ", sedentary = " + response.sedentary + ","
                        + "wearingLoose = " + response.wearingLoose + ", phoneRang = " + response.phoneRang + ","
                        + "exercise = " + response.exercise);
            }
        });

        // Get the goal from device, including steps, heart rate, time, duration and calories.
        MessageManager.getInstance().setGoalListener(new OnCallbackListener<GoalResponse>() {
            @Override
            public void onCallback(GoalResponse response) {
                Log.d(TAG, "stepCountGoal = " + response.getStepCountGoal() + ", heartRateGoal = " + response.getHeartRateGoal() + ","
                        + "continue_Time = " + response.getContinue_Time() + ", duration = " + response.getDuration() + ","
                        + "calorie = " + response.getCalorie());
            }
        });

        // Get the profile from device, including age, gender, height, weight and arm length.
        MessageManager.getInstance().setProfileListener(new OnCallbackListener<ProfileBean>() {
            @Override
            public void onCallback(ProfileBean response) {
                Log.d(TAG, "age = " + response.getAge() + ", gender = " + response.getGender() + ","
                        + "height = " + response.getHeight() + ", weight = " + response.getWeight() + ","
                        + "armLength = " + response.getArmLength());
            }
        });

        // Get the step information from device, includng steps, run steps, today's walking duration, today's running duration and calories.
        MessageManager.getInstance().setStepListener(new OnCallbackListener<StepResponse>() {
            @Override
            public void onCallback(StepResponse response) {
                Log.d(TAG, "step = " + response.getTotalStepCount() + ", runStep = " + response.getRunStepCount() + ","
                        + "walkDuration = " + response.getTotalWalkDuration() + ", RunDuration = " + response.getTotalRunDuration() + ","
                        + "calorie = " + response.getCalorie());
            }
        });

        // Get the blood pressure data.
        MessageManager.getInstance().setBpListener(new OnCallbackListener<BpResponse>() {
            @Override
            public void onCallback(BpResponse response) {
                Log.d(TAG, "systolic = " + response.getSystolic() + ", diastolic = " + response.getDiastolic() + ","
                        + "hr = " + response.getHr() + ", pwtt = " + response.getPwtt());

                // With no blood pressure test started, the reading is only logged.
                if (mBloodPressureTestListener != null) {
                    mBloodPressureTestListener.onResult(response);
                }
            }
        });

        // Get the HRV energy and real-time heart rate from device.
        MessageManager.getInstance().setHrvListener(new OnCallbackListener<HrvResponse>() {
            @Override
            public void onCallback(HrvResponse response) {
                Log.d(TAG, response.HF + "  : " + response.hr + "   lf: " + response.LF + "  LF_HF:" + response.LF_HF + "  SDNN:" + response.SDNN);

                // Stays null until startEcgTest runs, so earlier HRV data is only logged.
                if (mEcgTestListener != null) {
                    mEcgTestListener.onResult(response);
                }
            }
        });

        // Get the end of the history data transfer.
        MessageManager.getInstance().setHistoryEndListener(new OnCallbackListener<HistoryEndResponse>() {
            @Override
            public void onCallback(HistoryEndResponse response) {
                Log.d(TAG, "command = " + response.getCommand() + ", featureID = " + response.getFeatureID() + ","
                        + "response = " + response.getResponse());
            }
        });

        // Firmware updates, listening online updates.
        MessageManager.getInstance().setFotaListener(new OnFotaCallbackListener() {
            @Override
            public void onCompleted() {
                Log.d(TAG, "Fota Completed ");
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, "Fota error = " + e.getMessage());
            }

            @Override
            public void onNext(Progress progress) {
                Log.d(TAG, "Fota progress = " + progress.percent);
            }
        });

        // Get the real-time heart rate data.
        MessageManager.getInstance().setHeartRateListener(new OnCallbackListener<HrResponse>() {
            @Override
            public void onCallback(HrResponse response) {
                Log.d(TAG, "Fota progress = " + response.hr);
                // Stays null until startHrTest runs, so earlier heart-rate data is only logged.
                if (mHrTestListener != null) {
                    mHrTestListener.onResult(response);
                }
            }
        });
    }


    /**
     * Appends a dashed separator line after the text and logs both as one entry under TAG.
     */
    public void refreshLogView(String text) {
        final StringBuffer sb = new StringBuffer();

        sb.append(text);
        sb.append("\n-----------------------------");

        LogUtils.d(TAG, sb.toString());
    }


    private void showFileChooser() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
    }


    /**
     * Sets isOnSystemBind from whether the saved MAC exactly equals, by case-sensitive String
     * equals, the address of any device bonded to the phone's adapter. Any exception here, such as
     * a missing adapter, reaches the catch in init.
     */
    private void isOnBind() {
        BluetoothManager mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter mBluetoothAdapter = mBluetoothManager.getAdapter();
        Set<BluetoothDevice> deviceSet = mBluetoothAdapter.getBondedDevices();
        // An empty bonded set skips the loop and falls through to false below.
        if (deviceSet.size() > 0) {
            for (BluetoothDevice device : deviceSet) {
                System.out.println(device.getAddress());
                // A null or empty saved mac matches no bonded address, giving false.
                if (device.getAddress().equals(mac)) {
                    isOnSystemBind = true;
                    return;
                }
            }
        }
        isOnSystemBind = false;
    }

    private void fota() {
        // Start scanning devices.
        BleManager.getInstance().scan(10 * 1000, new OnScannerListener() {
            @Override
            public void onComplete() {
                Log.d(TAG, "搜索完成");
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(TAG, "搜索 error = " + throwable.getMessage());
            }

            @Override
            public void onNext(BLEDevice bleDevice) {
                Log.d(TAG, "正在搜索..." + bleDevice.getMacAddress() + " name: " + bleDevice.getName());
            }
        });
    }

    /**
     * Rebuilds the filtered, shared BtManager stream and replaces any earlier display subscription
     * with one that parses it through BtUtils.parserData and handles the pairs on the main thread.
     */
    public void getBtdata() {
        mBtData = BtManager.getInstance().getBtData()
                .observeOn(Schedulers.io())
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String data) {
                        if (data.isEmpty()) return false;
                        return data.startsWith("54321,");
                    }
                })
                .share();


        // Subscribed without an error action; a value that fails to parse is logged and skipped.
        if (mShowDataSubscription != null) {
            // Without this, each call would add another live subscription and log every value
            // again.
            mShowDataSubscription.unsubscribe();
        }
        mShowDataSubscription =
                BtUtils.parserData(mBtData)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Pair<Integer, String>>() {
                            @Override
                            public void call(Pair<Integer, String> data) {
                                // Pairs of any other kind are dropped.
                                if (data.first == 5) {
                                    try {
                                        // Expects "mv,timestamp": "0.52,1000" gives mv 0.52 and
                                        // timeStamp 1000; "abc" throws NumberFormatException and
                                        // "0.5" alone throws ArrayIndexOutOfBoundsException, both
                                        // caught below.
                                        String[] s = data.second.split(",");
                                        float mv = Float.parseFloat(s[0]);
                                        long timeStamp = Long.parseLong(s[1]);
                                        refreshLogView("hrv timeStamp = " + timeStamp + ", mv = " + mv);
                                    } catch (RuntimeException e) {
                                        Log.d(TAG, "hrv parse error = " + e.getMessage());
                                    }
                                }
                            }
                        });

    }


}
