/*
 * Holds total calories and total steps as private longs, reached only through getters and setters.
 * Unlike most of the response beans, it has no shared instance: each object is created with new
 * and starts at zero.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 总运动数据
 */
public class TotalResponse {
    private long totalCalories; //总卡路里
    private long totalStep; //总步数

    public long getTotalCalories() {
        return totalCalories;
    }

    public long getTotalStep() {
        return totalStep;
    }

    public void setTotalCalories(long totalCalories) {
        this.totalCalories = totalCalories;
    }

    public void setTotalStep(long totalStep) {
        this.totalStep = totalStep;
    }
}
