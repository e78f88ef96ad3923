/*
 * Receives notification bytes broadcast by the Bluetooth LE layer, parses them with HexUtil2 into
 * a map, and routes each packet by algorithm id and feature id to a handler. Each handler decodes
 * the hex-byte strings into a response bean and passes it to the matching listener. Outgoing
 * commands take the opposite path: each send method builds a byte array with CommandBuilder and
 * writes it through BleManager, returning that result. register must run before any packet can
 * arrive, and unRegister removes the receiver and clears the data listeners. Firmware update runs
 * separately: startFota creates a FotaUpdater and streams the file, reporting progress to the FOTA
 * listener on the main thread.
 */
package com.oblavex.smartdevice.bt.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.oblavex.smartdevice.context.SmartDeviceContext;
import com.oblavex.smartdevice.api.BleManager;
import com.oblavex.smartdevice.api.MessageManager;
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
import com.oblavex.smartdevice.fota.DataFrame;
import com.oblavex.smartdevice.fota.FileDigest;
import com.oblavex.smartdevice.fota.FotaUpdater;
import com.oblavex.smartdevice.protocol.CommandBuilder;
import com.oblavex.smartdevice.protocol.HexUtil2;
import com.oblavex.smartdevice.protocol.Logger;
import com.oblavex.smartdevice.protocol.TimeZoneUtil;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnFotaCallbackListener;
import com.oblavex.smartdevice.interfaces.Progress;
import com.mediatek.wearable.p;

import java.io.File;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * One process-wide instance, obtained through getInstance. The listener fields are plain fields
 * with no locking. The setters write them, and the handlers read them from the receiver's
 * onReceive, which runs on the main thread because no handler is passed at registration.
 */
public class BleMessageManager extends MessageManager {
    private static final String TAG = "[" + BleMessageManager.class.getSimpleName() + "]";

    /**
     * Collects the FOTA upload subscription that each subscribeFota call adds.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static BleMessageManager instance;

    /**
     * Each listener is optional. A null field means the handler still decodes the packet but
     * delivers nothing. The setters replace these fields, and unRegister resets all of them except
     * fotaListener to null.
     */
    private OnCallbackListener orderResponseListener = null;
    private OnCallbackListener heartRateListener = null;
    private OnCallbackListener hrvListener = null;
    private OnCallbackListener bpListener = null;
    private OnCallbackListener stepListener = null;
    private OnCallbackListener totalStepListener = null;
    private OnCallbackListener batteryFirmwareListener = null;
    private OnCallbackListener historyEndListener = null;
    private OnCallbackListener notificationListener = null;
    private OnCallbackListener goalListener = null;
    private OnCallbackListener profileListener = null;
    private OnFotaCallbackListener fotaListener = null;
    /**
     * Replaced on every startFota call. subscribeFota reads this field, so it must be assigned
     * before that call.
     */
    private FotaUpdater fotaUpdater;
    /**
     * Non-null only while the receiver is registered, which lets register skip a second
     * registration.
     */
    private IntentFilter intentFilter;


    /**
     * Throws NullPointerException when the shared context has not been set, so initialisation must
     * come first. The method is synchronized so that two threads cannot each create an instance.
     */
    public static synchronized BleMessageManager getInstance() {
        if (SmartDeviceContext.getInstance().getContext() == null) {
            Logger.logDebugWithTag(TAG, "SmartDeviceManager has not call the init method!");
            throw new NullPointerException("SmartDeviceManager Context is null");
        }

        if (instance == null) {
            instance = new BleMessageManager();
        }
        return instance;
    }


    /**
     * Entry point for all incoming device data. Incomplete or unparseable packets are dropped here
     * before dispatch ever sees them.
     */
    private BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the data-available action is handled; any other action has no effect.
            if ("com.example.bluetooth.le.ACTION_DATA_AVAILABLE".equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");
                if (data == null) {
                    return;
                }
                // A null map means the bytes could not be parsed, so the packet is ignored.
                Map<String, Object> map = HexUtil2.parseResponse(data);
                if (map == null) {
                    return;
                }
                List<String> strings = (List<String>) map.get("data");
                Object rawTimestamp = map.get("timestamp");
                // A packet is dropped unless the payload list, a Long timestamp and an Integer
                // algorithm id are all present. dispatch casts the algorithm id, and the handlers
                // index the list.
                if (strings == null || !(rawTimestamp instanceof Long)
                        || !(map.get("algorithm_id") instanceof Integer)) {
                    return;
                }
                // Multiplied by 1000 before dispatch, so 1000 seconds becomes 1,000,000 ms in the
                // timestamps the handlers set.
                final long timestamp = (Long) rawTimestamp;
                // device timestamps are in seconds
                dispatch(map, strings, timestamp * 1000L);

            }
        }
    };


    /**
     * Each entry is one hex byte. With entries 48, FF, 4B the loop reads 72, skips 255, then keeps
     * 75. If every entry is FF, or the last non-FF entry is 00, hr stays 0 and no callback is
     * made.
     */
    private void handleHeartRate(long timestamp, List<String> strings) {
        int hr = 0;
        int temp;

        // keep the last valid sample; 0xFF marks an invalid value
        for (int i = 0; i < strings.size(); i++) {
            temp = Integer.parseInt(strings.get(i), 16);
            if (temp != 0xFF) {
                hr = temp;
            }
        }

        if (hr != 0) {
            HrResponse response = HrResponse.getInstance();
            response.setHr(hr);
            response.setUnixTimestamp(timestamp);
            if (heartRateListener != null) {
                heartRateListener.onCallback(response);
            }
        }
    }


    /**
     * Starts sending bin through fotaUpdater and adds the subscription to subscriptions. observeOn
     * moves every emission to the Android main thread, so all listener callbacks run there.
     */
    private void subscribeFota(final File bin) {
        subscriptions.add(fotaUpdater.sendFile(bin)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // On completion, p.a().c() runs before the listener is notified; in
                        // onError it runs after the listener.
                        p.a().c();
                        Logger.logInfoWithTag(TAG, "onCompleted");
                        if (fotaListener != null) {
                            fotaListener.onCompleted();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.logInfoWithTag(TAG, "error = " + e.getMessage());
                        if (fotaListener != null) {
                            fotaListener.onError(e);
                        }
                        p.a().c();
                    }

                    // Not an override of Subscriber. It is a helper reached only from onNext: it
                    // logs the percent and message, then forwards the Progress to the listener.
                    public void onProgress(Progress progress) {
                        Logger.logInfoWithTag(TAG, "progress.percent = " + progress.percent);
                        Logger.logInfoWithTag(TAG, "progress.message = " + progress.message);
                        if (fotaListener != null) {
                            fotaListener.onNext(progress);
                        }
                    }

                    @Override
                    public void onNext(Object o) {
                        // Every emitted item is cast to Progress before it is forwarded.
                        onProgress((Progress) o);
                    }
                }));
    }


    /**
     * Needs at least two entries. The first two hex strings go unparsed into a new OrderResponse,
     * and any further entries are ignored.
     */
    private void handleOrderResponse(List<String> strings) {
        if (strings.size() < 2) {
            return;
        }
        String response1 = "" + strings.get(0);
        String response2 = "" + strings.get(1);

        OrderResponse response = new OrderResponse(response1, response2);

        if (orderResponseListener != null) {
            orderResponseListener.onCallback(response);
        }
    }

    /**
     * Requires 18 entries; with fewer, nothing happens. Entries 2 to 5 read as 10, 27, 00, 00 join
     * as 00002710, which is 10000 total steps. The other fields are decoded the same way with
     * their own widths.
     */
    private void handleStep(List<String> strings, long timestamp) {
        StepResponse response = StepResponse.getInstance();
        if (strings.size() >= 18) {
            // multi-byte fields arrive little-endian, one hex byte per entry
            String endUnixTimestamp = strings.get(1) + strings.get(0);
            String totalStepCount = strings.get(5) + strings.get(4) + strings.get(3) + strings.get(2);
            String runStepCount = strings.get(9) + strings.get(8) + strings.get(7) + strings.get(6);
            String totalWalkDuration = strings.get(11) + strings.get(10);
            String totalRunDuration = strings.get(13) + strings.get(12);
            String calorie = strings.get(17) + strings.get(16) + strings.get(15) + strings.get(14);

            long lStamp = Long.parseLong(endUnixTimestamp, 16);
            // A zero end timestamp skips every setter and the callback, so that record is never
            // delivered.
            if (lStamp != 0) {
                // The base timestamp is the packet time in milliseconds, while the end timestamp
                // stays the raw number decoded from the payload.
                response.setBaseUnixTimestamp(timestamp);
                response.setEndUnixTimestamp(Long.parseLong(endUnixTimestamp, 16));
                response.setTotalStepCount(Long.valueOf(totalStepCount, 16));
                response.setRunStepCount(Long.valueOf(runStepCount, 16));
                response.setTotalWalkDuration(Long.valueOf(totalWalkDuration, 16));
                response.setTotalRunDuration(Long.valueOf(totalRunDuration, 16));
                response.setCalorie(Long.valueOf(calorie, 16));

                if (stepListener != null) {
                    stepListener.onCallback(response);
                }
            }
        }
    }

    /**
     * Routes on algorithm id, then on feature id where one algorithm id carries several kinds of
     * packet. For example, algorithm 64 with feature 2 goes to handleTotal. Unlisted algorithm
     * ids, and feature ids not named under their case, are ignored without any callback.
     */
    private void dispatch(Map<String, Object> map, List<String> strings, long timestamp) {
        switch ((Integer) map.get("algorithm_id")) {

            case 1:
                if (map.get("feature_id").equals(1)
                        || map.get("feature_id").equals(2)) {
                    handleHeartRate(timestamp, strings);
                }
                break;
            case 4:
                handleHrv(strings, timestamp);
                break;
            case 5:
                handleBp(strings, timestamp);
                break;
            case 64:
                if (map.get("feature_id").equals(1)) {
                    handleStep(strings, timestamp);
                } else if (map.get("feature_id").equals(2)) {
                    handleTotal(strings);
                }
                break;
            case 96:
                if (map.get("feature_id").equals(1)) {
                    handleBattery(strings);
                } else if (map.get("feature_id").equals(3)) {
                    handleNotification(strings);
                } else if (map.get("feature_id").equals(6)) {
                    handleHistoryEnd(strings);
                }
                break;
            // 0x70 and 0x71 are 112 and 113, which sit between the decimal cases 96 and 254.
            case 0x70:
                handleGoal(strings);
                break;
            case 0x71:
                handleProfile(strings);
                break;
            case 254:
                handleOrderResponse(strings);
                break;
        }
    }

    /**
     * Builds a new TotalResponse on each call; with fewer than eight entries it is discarded
     * unsent. Entries 0 to 3 read as 88, 13, 00, 00 give 00001388, which is 5000 steps. Entries 4
     * to 7 give the calories the same way.
     */
    private void handleTotal(List<String> strings) {
        TotalResponse response = new TotalResponse();
        if (strings.size() >= 8) {
            String totalStep = strings.get(3) + strings.get(2) + strings.get(1) + strings.get(0);
            String totalCalories = strings.get(7) + strings.get(6) + strings.get(5) + strings.get(4);
            response.setTotalStep(Long.valueOf(totalStep, 16));
            response.setTotalCalories(Long.valueOf(totalCalories, 16));
            if (totalStepListener != null) {
                totalStepListener.onCallback(response);
            }
        }
    }

    /**
     * The first four entries are single hex bytes, so each value lies between 0 and 255. For
     * example, 78 and 50 give a systolic of 120 and a diastolic of 80.
     */
    private void handleBp(List<String> strings, long timestamp) {
        if (strings.size() < 4) {
            return;
        }
        BpResponse response = BpResponse.getInstance();
        int systolicPressure;
        int diastolicPressure;
        int hr;
        int pwtt;

        systolicPressure = Integer.parseInt(strings.get(0), 16);
        diastolicPressure = Integer.parseInt(strings.get(1), 16);
        hr = Integer.parseInt(strings.get(2), 16);
        pwtt = Integer.parseInt(strings.get(3), 16);

        response.setUnixTimestamp(timestamp);
        response.setSystolic(systolicPressure);
        response.setDiastolic(diastolicPressure);
        response.setHr(hr);
        response.setPwtt(pwtt);

        if (bpListener != null) {
            bpListener.onCallback(response);
        }
    }

    /**
     * Entry 0 is the battery level. The version string is entry 2, a dot, then entry 1. So entries
     * 5A, 03, 01 give battery 90 and version 1.3.
     */
    private void handleBattery(List<String> strings) {
        if (strings.size() < 3) {
            return;
        }
        BatteryFirmwareVersionResponse response = BatteryFirmwareVersionResponse.getInstance();
        int battery;
        int firmwareVersion;

        battery = Integer.parseInt(strings.get(0), 16);
        firmwareVersion = Integer.parseInt(strings.get(2), 16);

        response.setBattery(battery);
        response.setFirmwareVersion(firmwareVersion + "." + Integer.parseInt(strings.get(1), 16));

        if (batteryFirmwareListener != null) {
            batteryFirmwareListener.onCallback(response);
        }
    }

    /**
     * Needs 17 entries: four four-byte fields, then one heart-rate byte at index 16. Each field is
     * parsed as a long and then cast to int, so a field of 80000000 hex or above becomes negative.
     */
    private void handleHrv(List<String> strings, long timestamp) {
        if (strings.size() < 17) {
            return;
        }
        String LF = strings.get(3) + strings.get(2) + strings.get(1) + strings.get(0);
        String HF = strings.get(7) + strings.get(6) + strings.get(5) + strings.get(4);
        String LF_HF = strings.get(11) + strings.get(10) + strings.get(9) + strings.get(8);
        String SDNN = strings.get(15) + strings.get(14) + strings.get(13) + strings.get(12);
        String hr = strings.get(16);

        long LF_ = Long.parseLong(LF, 16);
        long HF_ = Long.parseLong(HF, 16);
        long LF_HF_ = Long.parseLong(LF_HF, 16);
        long SDNN_ = Long.parseLong(SDNN, 16);
        long hr_ = Long.parseLong(hr, 16);

        HrvResponse response = HrvResponse.getInstance();
        response.setUnixTimestamp(timestamp);
        response.setLF((int) LF_);
        response.setHF((int) HF_);
        response.setLF_HF((int) LF_HF_);
        response.setSDNN((int) SDNN_);
        response.setHr((int) hr_);

        if (hrvListener != null) {
            hrvListener.onCallback(response);
        }
    }


    /**
     * Entries 1 and 0 are joined, entry 1 first, before conversion. A null array, or one shorter
     * than five elements, drops the packet with no callback. Any nonzero element sets its flag to
     * true.
     */
    private void handleNotification(List<String> strings) {
        if (strings.size() < 2) {
            return;
        }
        NotificationResponse response = NotificationResponse.getInstance();
        // each flag is one bit, counted from the end of the array
        int[] ints = HexUtil2.hexToIntArray(strings.get(1) + strings.get(0));
        if (ints == null || ints.length < 5) {
            return;
        }

        if (ints[ints.length - 1] == 0) {
            response.setDaily(false);
        } else {
            response.setDaily(true);
        }

        if (ints[ints.length - 2] == 0) {
            response.setSedentary(false);
        } else {
            response.setSedentary(true);
        }

        if (ints[ints.length - 3] == 0) {
            response.setWearingLoose(false);
        } else {
            response.setWearingLoose(true);
        }

        if (ints[ints.length - 4] == 0) {
            response.setPhoneRang(false);
        } else {
            response.setPhoneRang(true);
        }

        if (ints[ints.length - 5] == 0) {
            response.setExercise(false);
        } else {
            response.setExercise(true);
        }

        if (notificationListener != null) {
            notificationListener.onCallback(response);
        }

    }


    /**
     * The first three entries are copied as raw hex strings; they are not parsed into numbers.
     */
    private void handleHistoryEnd(List<String> strings) {
        if (strings.size() < 3) {
            return;
        }
        HistoryEndResponse response = HistoryEndResponse.getInstance();
        response.setCommand(strings.get(0));
        response.setFeatureID(strings.get(1));
        response.setResponse(strings.get(2));

        if (historyEndListener != null) {
            historyEndListener.onCallback(response);
        }
    }

    /**
     * Needs nine entries: a two-byte step goal, single bytes for the heart-rate goal, continue
     * time and duration, then a four-byte calorie value. Entries 0 and 1 read as 10, 27 give a
     * step goal of 10000.
     */
    private void handleGoal(List<String> strings) {
        if (strings.size() < 9) {
            return;
        }
        GoalResponse response = GoalResponse.getInstance();
        String stepCountGoal = strings.get(1) + strings.get(0);
        String heartRateGoal = strings.get(2);
        String continue_Time = strings.get(3);
        String duration = strings.get(4);
        String calorie = strings.get(8) + strings.get(7) + strings.get(6) + strings.get(5);

        response.setStepCountGoal(Integer.parseInt(stepCountGoal, 16));
        response.setHeartRateGoal(Integer.parseInt(heartRateGoal, 16));
        // Parsed as a long because Integer.parseInt rejects four-byte values such as FFFFFFFF. The
        // int cast then turns that value into -1.
        response.setCalorie((int) Long.parseLong(calorie, 16));
        response.setContinue_Time(Integer.parseInt(continue_Time, 16));
        response.setDuration(Integer.parseInt(duration, 16));

        if (goalListener != null) {
            goalListener.onCallback(response);
        }
    }


    /**
     * Reads five single-byte fields in the order age, gender, height, weight, arm length. Each is
     * stored as its decimal string, so AF becomes 175. With fewer than five entries, no callback
     * is made.
     */
    private void handleProfile(List<String> strings) {
        if (strings.size() >= 5) {
            String age = strings.get(0);
            String gender = strings.get(1);
            String height = strings.get(2);
            String weight = strings.get(3);
            String armLength = strings.get(4);

            ProfileBean bean = new ProfileBean();
            bean.setGender("" + Integer.parseInt(gender, 16));
            bean.setAge("" + Integer.parseInt(age, 16));
            bean.setArmLength("" + Integer.parseInt(armLength, 16));
            bean.setHeight("" + Integer.parseInt(height, 16));
            bean.setWeight("" + Integer.parseInt(weight, 16));

            if (profileListener != null) {
                profileListener.onCallback(bean);
            }
        }
    }


    /**
     * Only stores the listener for algorithm id 254 packets; no command is sent.
     */
    @Override
    public void orderResponse(OnCallbackListener<OrderResponse> listener) {
        orderResponseListener = listener;
    }

    /**
     * Runs once per registration: unRegister clears intentFilter, so a later call registers
     * again. From API 33 the receiver is registered as not exported, so other apps cannot
     * deliver to it.
     */
    @Override
    public void register() {
        if (intentFilter == null) {
            intentFilter = new IntentFilter();
            intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
            Context context = SmartDeviceContext.getInstance().getContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(dataReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(dataReceiver, intentFilter);
            }
        }
    }


    /**
     * Like every send method here, it returns whatever BleManager.write reports for the built
     * bytes. Nothing waits for the device to answer; any reply arrives later through the receiver.
     */
    @Override
    public boolean sendBbDifference(int nbDiffDBP, int nbDiffSBP, int weightDBP, int weightSBP) {
        byte[] buff = CommandBuilder.buildBpDifference(nbDiffDBP, nbDiffSBP, weightDBP, weightSBP);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendBind(String phoneId) {
        // Bind and unbind share one builder. The first argument selects the action: 01 here and 02
        // in sendUnbind.
        byte[] buff = CommandBuilder.buildBindCommand("01", phoneId);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendBpCalibration() {
        byte[] buff = CommandBuilder.buildBpCalibration();
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendCallMissed(int count) {
        byte[] buff = CommandBuilder.buildCallMissed(count);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendCallReminder(String title, String content) {
        byte[] buff = CommandBuilder.buildCallReminder(title, content);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendCallReminderCancel() {
        byte[] buff = CommandBuilder.buildCallReminderCancel();
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendCaloriesGoal(int runningCalorieTarget) {
        byte[] buff = CommandBuilder.buildCaloriesGoal(runningCalorieTarget);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendHistoryHr() {
        byte[] buff = CommandBuilder.buildHistoryHr();
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendHistoryStep() {
        byte[] buff = CommandBuilder.buildHistoryStep();
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendNotification(int notifyType, int sensorType) {
        // Each int gets a single leading zero, so 3 becomes 03 but 12 becomes 012. Only values 0
        // to 9 yield two characters.
        byte[] buff = CommandBuilder.buildNotification("0" + notifyType, "0" + sensorType);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendPersonInfo(ProfileBean bean) {
        byte[] buff = CommandBuilder.buildUserProfileCommand(bean);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendRestart(File bin) {
        // Builds a DataFrame with first argument 1 around the MD5 digest of the firmware file,
        // instead of using a CommandBuilder command.
        byte[] md5 = FileDigest.computeMd5(bin);
        DataFrame frame = new DataFrame(1, md5);
        return BleManager.getInstance().write(frame.toBytes());
    }

    @Override
    public boolean sendStepGoal(int runningSpeedTarget) {
        byte[] buff = CommandBuilder.buildGoalCommand(runningSpeedTarget);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendSystemInfo() {
        byte[] buff = CommandBuilder.buildSystemInfo();
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendTime() {
        // Carries the device's current time zone offset in minutes, as TimeZoneUtil computes it.
        byte[] buff = CommandBuilder.buildTimeSyncCommand(TimeZoneUtil.getTimeZoneOffsetMinutes());
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendTriggerMeasurement(int dataType, int measurementType) {
        byte[] buff = CommandBuilder.buildTriggerMeasurement(dataType, measurementType);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendUnbind(String phoneId) {
        byte[] buff = CommandBuilder.buildBindCommand("02", phoneId);
        return BleManager.getInstance().write(buff);
    }

    @Override
    public boolean sendValidation(String code) {
        byte[] buff = CommandBuilder.buildValidation(code);
        return BleManager.getInstance().write(buff);
    }

    /**
     * Each setter replaces any earlier listener; passing null stops delivery for that kind of
     * packet.
     */
    @Override
    public void setHeartRateListener(OnCallbackListener<HrResponse> listener) {
        heartRateListener = listener;
    }

    @Override
    public void setHrvListener(OnCallbackListener<HrvResponse> listener) {
        hrvListener = listener;
    }

    @Override
    public void setBpListener(OnCallbackListener<BpResponse> listener) {
        bpListener = listener;
    }

    @Override
    public void setStepListener(OnCallbackListener<StepResponse> listener) {
        stepListener = listener;
    }

    @Override
    public void setTotalStepListener(OnCallbackListener<TotalResponse> listener) {
        totalStepListener = listener;
    }

    @Override
    public void setBatteryAndFirmwareVersionListener(OnCallbackListener<BatteryFirmwareVersionResponse> listener) {
        batteryFirmwareListener = listener;
    }

    @Override
    public void setHistoryEndListener(OnCallbackListener<HistoryEndResponse> listener) {
        historyEndListener = listener;
    }

    @Override
    public void setNotificationListener(OnCallbackListener<NotificationResponse> listener) {
        notificationListener = listener;
    }

    @Override
    public void setGoalListener(OnCallbackListener<GoalResponse> listener) {
        goalListener = listener;
    }

    @Override
    public void setProfileListener(OnCallbackListener<ProfileBean> listener) {
        profileListener = listener;
    }

    @Override
    public void setFotaListener(OnFotaCallbackListener listener) {
        fotaListener = listener;
    }

    /**
     * Every call builds a new FotaUpdater for the given device address using the shared context,
     * replacing the previous one. It then hands the file to subscribeFota, which depends on the
     * field already being set.
     */
    @Override
    public void startFota(File binFile, String address) {

        fotaUpdater = new FotaUpdater(SmartDeviceContext.getInstance().getContext(), address, p.a(),
                com.mediatek.a.a.a.a.a(SmartDeviceContext.getInstance().getContext()));

        subscribeFota(binFile);
    }

    /**
     * A second call finds the receiver no longer registered and only logs that. Any
     * IllegalArgumentException without the "Receiver not registered" text is rethrown.
     */
    @Override
    public void unRegister() {
        if (dataReceiver != null) {
            try {
                SmartDeviceContext.getInstance().getContext().unregisterReceiver(dataReceiver);
                // Cleared only after a successful unregister, so a later register call adds the
                // receiver again.
                intentFilter = null;
            } catch (IllegalArgumentException e) {
                String message = e.getMessage();
                if (message.contains("Receiver not registered")) {
                    Logger.logInfoWithTag(TAG, "Receiver not registered");
                } else {
                    throw e;
                }
            }
        }

        // The listeners are cleared whether or not unregistering succeeded. fotaListener is not
        // cleared here, and the FOTA subscriptions are left running.
        orderResponseListener = null;
        heartRateListener = null;
        hrvListener = null;
        bpListener = null;
        stepListener = null;
        totalStepListener = null;
        batteryFirmwareListener = null;
        historyEndListener = null;
        notificationListener = null;
        goalListener = null;
        profileListener = null;
    }
}
