/*
 * Declares the SDK's message layer as an abstract API. Callers get the one implementation through
 * getInstance, set a typed OnCallbackListener for each kind of data the device reports, and issue
 * commands through send methods that each return a boolean. Reports arrive as the beans of the
 * api.bean package, such as HrResponse, BpResponse or StepResponse, while replies to issued
 * commands come back through the listener passed to orderResponse as OrderResponse objects.
 * Firmware upgrade has its own pair: startFota takes the firmware file and the current version,
 * and its callbacks go to the OnFotaCallbackListener set with setFotaListener.
 */
package com.oblavex.smartdevice.api;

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
import com.oblavex.smartdevice.bt.ble.BleMessageManager;
import com.oblavex.smartdevice.interfaces.OnCallbackListener;
import com.oblavex.smartdevice.interfaces.OnFotaCallbackListener;

import java.io.File;

public abstract class MessageManager {

    /**
     * Delegates to BleMessageManager.getInstance, so the object returned is whatever that class
     * hands out. The synchronized keyword here only serializes calls to this static method; it
     * adds no locking around the abstract methods the caller then uses.
     */
    public synchronized static MessageManager getInstance() {
        return BleMessageManager.getInstance();
    }

    /**
     * 注册
     */
    abstract public void register();

    /**
     * 注销
     */
    abstract public void unRegister();

    /**
     * 下发命令的回复回调
     *
     * @param listener 回调
     */
    abstract public void orderResponse(OnCallbackListener<OrderResponse> listener);

    /**
     * 心率回调
     */
    abstract public void setHeartRateListener(OnCallbackListener<HrResponse> listener);

    /**
     * HRV(心率变异性)
     */
    abstract public void setHrvListener(OnCallbackListener<HrvResponse> listener);

    /**
     * 血压数据
     */
    abstract public void setBpListener(OnCallbackListener<BpResponse> listener);

    /**
     * 步数数据
     */
    abstract public void setStepListener(OnCallbackListener<StepResponse> listener);

    /**
     * 历史数据结束
     */
    abstract public void setHistoryEndListener(OnCallbackListener<HistoryEndResponse> listener);

    /**
     * 个人资料
     */
    abstract public void setProfileListener(OnCallbackListener<ProfileBean> listener);

    /**
     * 推送设置
     */
    abstract public void setNotificationListener(OnCallbackListener<NotificationResponse> listener);

    /**
     * 目标数据
     */
    abstract public void setGoalListener(OnCallbackListener<GoalResponse> listener);

    /**
     * 总运动数据
     */
    abstract public void setTotalStepListener(OnCallbackListener<TotalResponse> listener);

    /**
     * 电池电量和固件版本
     */
    abstract public void setBatteryAndFirmwareVersionListener(OnCallbackListener<BatteryFirmwareVersionResponse> listener);

    /**
     * 设置固件升级回调
     */
    abstract public void setFotaListener(OnFotaCallbackListener listener);

    //下发命令

    /**
     * 血压校准数据
     */
    abstract public boolean sendBpCalibration();

    /**
     * 触发测量
     */
    abstract public boolean sendTriggerMeasurement(int type, int interval);

    /**
     * Timeline 绑定服务
     */
    abstract public boolean sendBind(String uuId);

    /**
     * Timeline 解绑定服务
     */
    abstract public boolean sendUnbind(String uuId);

    /**
     * Timeline 验证服务
     */
    abstract public boolean sendValidation(String uuId);

    /**
     * 基础测量差值: 胸部, 腰围, 臀, 大腿
     */
    abstract public boolean sendBbDifference(int chest, int waist, int hip, int thigh);

    /**
     * 步数目标
     */
    abstract public boolean sendStepGoal(int goal);

    /**
     * 卡路里目标
     */
    abstract public boolean sendCaloriesGoal(int goal);

    /**
     * 推送信息
     */
    abstract public boolean sendNotification(int pushInfo, int pushStatus);

    /**
     * 来电提醒
     *
     * @param name 来电者名称
     * @param type 类型
     */
    abstract public boolean sendCallReminder(String name, String type);

    /**
     * Counterpart of sendCallReminder: it takes no arguments and, like every other send method
     * here, returns a boolean result to the caller.
     */
    abstract public boolean sendCallReminderCancel();

    /**
     * 未接来电
     */
    abstract public boolean sendCallMissed(int notificationId);

    /**
     * 重启
     */
    abstract public boolean sendRestart(File file);

    /**
     * 基础信息
     */
    abstract public boolean sendPersonInfo(ProfileBean bean);

    /**
     * 系统信息
     */
    abstract public boolean sendSystemInfo();

    /**
     * 时间
     */
    abstract public boolean sendTime();

    /**
     * 历史心率
     */
    abstract public boolean sendHistoryHr();

    /**
     * 历史步数
     */
    abstract public boolean sendHistoryStep();

    /**
     * 开始固件升级
     *
     * @param file        固件文件
     * @param baseVersion 当前固件版本
     */
    abstract public void startFota(File file, String baseVersion);

}
