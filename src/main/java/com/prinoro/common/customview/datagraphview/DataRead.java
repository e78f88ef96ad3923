/*
 * Holds one chart column's readings over seven daily sections and converts them into pixel y
 * positions for DataGraphView, with USELESSATA marking an empty section. importBsData fills
 * sections, the min/max scans support axis scaling, calculateYCoor fills yCoorAry, and getType
 * maps a section to one of three dot colors.
 */
package com.prinoro.common.customview.datagraphview;

import android.graphics.Rect;

import java.io.Serializable;
import java.util.Calendar;

/* 曲线折线等图中的某个读数 */
public class DataRead implements Serializable, Comparable<DataRead> {
    /** 每个读数的时段数 */
    public final static int NUM_SECT = 7;
    /** 无效数值 */
    public final static float USELESSATA = -1000;
    private static final long serialVersionUID = 2178558340564636989L;
    int index;
    String textTime;
    float x;
    public float[] yCoorAry;
    float yBeforeDinner; // 餐前y坐标
    float yAfterDiner; // 餐后y坐标
    float yBeforeSleep; // 睡前y坐标
    long timeMill;
    int month;
    int day;

    Rect rectBeforeDinner, rectAfterDinner, rectBeforeSleep;
    float readBeforeDinnerBeforeMorning = USELESSATA; // 早餐前
    float readAfterDinnerMorning = USELESSATA; // 早餐后
    float readBeforeDinnerBeforeAfternoon = USELESSATA; // 午餐前
    float readAfterDinnerAfternoon = USELESSATA; // 午餐后
    float readBeforeDinnerBeforeNight = USELESSATA; // 晚餐前
    float readAfterDinnerNight = USELESSATA; // 晚餐后
    float readBeforeSleep = USELESSATA; // 睡觉

    /**
     * The constructor fills every slot with USELESSATA, and every scan skips that marker, so unset
     * sections are neither drawn nor counted.
     */
    float[] valAry; // 各时段读数：早餐前、早餐后、午餐前、午餐后、晚餐前、晚餐后、睡前

    /** 置数据 */
    public void importBsData(String valueText, String sleepText, long time) {
        // 区间：早餐前value[0] 早餐后value[1]
        // 午餐前value[2] 午餐后value[3]
        // 晚餐前value[4] 晚餐后value[5]
        // 睡前 value[6]
        Calendar loginTime = Calendar.getInstance();
        loginTime.setTimeInMillis(time);
        int index = 0;
        float val = 3.6f;
        try {
            // sleepText is a 1-based section number clamped into 0..6: "3" stores into valAry[2]
            // and "9" into valAry[6]. If either parse fails, index stays 0 and val stays 3.6, so
            // valAry[0] receives 3.6.
            int parsedIndex = Integer.parseInt(sleepText) - 1;
            val = Float.parseFloat(valueText);
            // 做防护
            if (parsedIndex < 0) {
                index = 0;
            } else if (parsedIndex > 6) {
                index = 6;
            } else {
                index = parsedIndex;
            }
        } catch (NumberFormatException e) {
        }
        valAry[index] = val;
    }

    /** 血糖最小值 */
    public float getMinVal(float min) {
        // Folds over the valid sections starting from the caller's min, so chaining the calls
        // across reads gives a global minimum; a read with no values returns min unchanged.
        for (int i = 0; i < NUM_SECT; i++) {
            if (valAry[i] != USELESSATA && min > valAry[i]) {
                min = valAry[i];
            }
        }
        return min;
    }

    public DataRead() {
        // 区间：早餐前value[0] 早餐后value[1]
        // 午餐前value[2] 午餐后value[3]
        // 晚餐前value[4] 晚餐后value[5]
        // 睡前 value[6]
        valAry = new float[NUM_SECT];
        for (int i = 0; i < NUM_SECT; i++) {
            valAry[i] = USELESSATA;
        }
        yCoorAry = new float[NUM_SECT];
    }

    public float getMaxVal(float max) {
        for (int i = 0; i < NUM_SECT; i++) {
            if (valAry[i] != USELESSATA && max < valAry[i]) {
                max = valAry[i];
            }
        }
        return max;
    }

    /** 计算Y坐标 */
    public void calculateYCoor(float targetHeight, float yBase, float ysect, float canvasH) {
        float pinge;
        for (int i = 0; i < NUM_SECT; i++) {
            // Maps a value linearly with yBase at the bottom: targetHeight 300, yBase 2, canvasH
            // 20 and value 7 give 300 - 5 / 20 * 300 = 225. Skipped sections keep their previous
            // yCoorAry entry, which starts at 0.
            if (valAry[i] > -1000f) {
                // 总高度－（读数-baseY)
                pinge = (valAry[i] - yBase) / canvasH * targetHeight;
                yCoorAry[i] = targetHeight - pinge;
            }

        }

    }

    /** 按序号排序 */
    @Override
    public int compareTo(DataRead o) {
        if (index > o.index)
            return 1;
        if (index < o.index)
            return -1;
        return 0;
    }

    /** 判断点属于三个颜色哪一个 */
    public int getType(int index) {
        // Any index outside 0..6 returns 0.
        int type = 0;
        switch (index) {
            case 0:
            case 2:
            case 4:
                type = 1;
                break;
            case 1:
            case 3:
            case 5:
                type = 2;
                break;
            case 6:
                type = 3;
                break;
        }
        return type;
    }

}
