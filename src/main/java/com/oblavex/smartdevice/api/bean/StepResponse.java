/*
 * Holds one step summary on one shared object: a time span given by base and end Unix timestamps,
 * and the total step count, run and walk durations, calorie and run step count inside that span.
 * All counts are longs with no checks on range or order, so the end time may be set before the
 * base time.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 步数数据
 */
public class StepResponse {
    public long baseUnixTimestamp;
    public long endUnixTimestamp;

    /**
     * runStepCount is stored apart from totalStepCount; nothing here derives one from the other or
     * checks that one is smaller than the other.
     */
    public long totalStepCount;
    public long totalRunDuration;
    public long totalWalkDuration;
    public long calorie;
    public long runStepCount;

    private static StepResponse instance;

    /**
     * Lazily creates the one shared instance with double-checked locking. Because later setter
     * calls overwrite the same fields, a listener that keeps the reference sees its values change.
     */
    public static StepResponse getInstance() {
        if (instance == null) {
            synchronized (StepResponse.class) {
                if (instance == null) {
                    instance = new StepResponse();
                }
            }
        }
        return instance;
    }

    /**
     * 起止时间
     */
    public long getBaseUnixTimestamp() {
        return baseUnixTimestamp;
    }

    public long getEndUnixTimestamp() {
        return endUnixTimestamp;
    }

    /**
     * 总步数\跑步时长\步行时长\卡路里
     */
    public long getTotalStepCount() {
        return totalStepCount;
    }

    public long getTotalRunDuration() {
        return totalRunDuration;
    }

    public long getTotalWalkDuration() {
        return totalWalkDuration;
    }

    public long getCalorie() {
        return calorie;
    }

    public long getRunStepCount() {
        return runStepCount;
    }


    public void setBaseUnixTimestamp(long baseUnixTimestamp) {
        this.baseUnixTimestamp = baseUnixTimestamp;
    }

    public void setCalorie(long calorie) {
        this.calorie = calorie;
    }

    public void setEndUnixTimestamp(long endUnixTimestamp) {
        this.endUnixTimestamp = endUnixTimestamp;
    }

    public void setRunStepCount(long runStepCount) {
        this.runStepCount = runStepCount;
    }

    public void setTotalRunDuration(long totalRunDuration) {
        this.totalRunDuration = totalRunDuration;
    }

    public void setTotalStepCount(long totalStepCount) {
        this.totalStepCount = totalStepCount;
    }

    public void setTotalWalkDuration(long totalWalkDuration) {
        this.totalWalkDuration = totalWalkDuration;
    }
}
