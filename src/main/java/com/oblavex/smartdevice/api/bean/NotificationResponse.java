/*
 * Holds five reminder switches on one shared object: exercise, daily, sedentary, wearing loose and
 * phone ringing. Each is a plain boolean that starts false until it is set.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 推送设置
 */
public class NotificationResponse {
    public boolean exercise; //运动提醒
    public boolean daily;//每日提醒
    public boolean sedentary; //久坐提醒
    public boolean wearingLoose;//佩戴松开提醒
    public boolean phoneRang;//手机响铃

    private static NotificationResponse instance;

    /**
     * Created once and shared, so a switch changed through a setter or a public field is seen by
     * every holder of the reference. Nothing here keeps the switches consistent with one another.
     */
    public static NotificationResponse getInstance() {
        if (instance == null) {
            synchronized (NotificationResponse.class) {
                if (instance == null) {
                    instance = new NotificationResponse();
                }
            }
        }
        return instance;
    }

    public boolean isDaily() {
        return daily;
    }

    public boolean isExercise() {
        return exercise;
    }

    public boolean isPhoneRang() {
        return phoneRang;
    }

    public boolean isSedentary() {
        return sedentary;
    }

    public boolean isWearingLoose() {
        return wearingLoose;
    }


    public void setDaily(boolean daily) {
        this.daily = daily;
    }

    public void setExercise(boolean exercise) {
        this.exercise = exercise;
    }

    public void setPhoneRang(boolean phoneRang) {
        this.phoneRang = phoneRang;
    }

    public void setSedentary(boolean sedentary) {
        this.sedentary = sedentary;
    }

    public void setWearingLoose(boolean wearingLoose) {
        this.wearingLoose = wearingLoose;
    }
}
