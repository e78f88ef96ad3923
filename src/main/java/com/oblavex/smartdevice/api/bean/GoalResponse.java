/*
 * Keeps the goal values as plain int fields on one shared object: step count, calorie, exercise
 * duration, target heart rate and continuous sitting time. No units or ranges are enforced here.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 目标数据
 */
public class GoalResponse {
    public int stepCountGoal;
    public int calorie; //卡路里
    public int duration;//运动时长
    public int heartRateGoal; //目标心率
    public int continue_Time;//连坐时间

    private static GoalResponse instance;

    /**
     * Every caller gets the same lazily created object. Both the public fields and the setters
     * write to it, so a change made through either is visible through the getters everywhere.
     */
    public static GoalResponse getInstance() {
        if (instance == null) {
            synchronized (GoalResponse.class) {
                if (instance == null) {
                    instance = new GoalResponse();
                }
            }
        }
        return instance;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getContinue_Time() {
        return continue_Time;
    }

    public int getDuration() {
        return duration;
    }

    public int getHeartRateGoal() {
        return heartRateGoal;
    }

    public int getStepCountGoal() {
        return stepCountGoal;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setContinue_Time(int continue_Time) {
        this.continue_Time = continue_Time;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setHeartRateGoal(int heartRateGoal) {
        this.heartRateGoal = heartRateGoal;
    }

    public void setStepCountGoal(int stepCountGoal) {
        this.stepCountGoal = stepCountGoal;
    }
}
