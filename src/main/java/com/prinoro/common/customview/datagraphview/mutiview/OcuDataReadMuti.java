/*
 * Holds one chart reading: its date strings, its x position, and one parsed value and one pixel y
 * per series. setValue must run before calculateYCoor, because it sizes both arrays from the input
 * length.
 */
package com.prinoro.common.customview.datagraphview.mutiview;

import com.prinoro.common.utils.DateUtils;

import java.util.Date;

public class OcuDataReadMuti implements Comparable<OcuDataReadMuti> {

    /**
     * Marks a missing series value; the graph view adds no line segment for it.
     */
    public static final float UNUSE = 9999f;

    public int mutiSize;

    public String date;
    public String dateMD;
    public String dateHM;

    public float x; //所在的刻度，主要用于计算值的位置

    public float[] value;
    public float[] y;

    public boolean isExcep = false;

    public void setDate(String dateStr) {
        // 图表日期日期格式只是到YYYYMMDD
        date = DateUtils.getDateWithFormatYYYYMMDD(DateUtils.getTimeFromeFormatDate(dateStr));
        Date endDate = DateUtils.getDateWithFormatyymmddhhmmss(dateStr);
        dateMD = DateUtils.getDateWithFormatMMDD(endDate.getTime());
        dateHM = DateUtils.getDateWithFormatHHMM(endDate);
    }

    public void setValue(String[] strings) {

        mutiSize = strings.length;
        value = new float[mutiSize];
        y = new float[mutiSize];
        for(int i = 0;i < mutiSize;i++){
            try {
                value[i] = Float.parseFloat(strings[i]);
            } catch (NumberFormatException e) {
                // Text that won't parse becomes 0 instead of failing the reading.
                value[i] = 0f;
            }
        }
    }

    /**
     * Maps each value to a y pixel, with 0 at the top. Values below unitData sit at unitCm, values
     * above minMaxData sit near the top, and the rest map linearly. For example, unitCm 100, base
     * 0, minMax 50 and value 25 give 100 - 25/50*100 = 50.
     */
    public void calculateYCoor(float unitCm, float base, float minValue, float minMax, float unitData, float minMaxData) {
        for(int i = 0;i < mutiSize;i++) {
            if (value[i] < unitData) {
                y[i] = unitCm;
            } else if (value[i] > minMaxData) {
                y[i] = 0 + unitCm / minValue * 0.8f;
            } else {
                y[i] = unitCm - ((value[i] - base) / minMax * unitCm);
            }
        }

    }

    @Override
    public int compareTo(OcuDataReadMuti another) {
        // 按日期倒序
        if (date.compareTo(another.date) > 0) {
            return -1;

        } else if (date.compareTo(another.date) < 0) {
            return 1;
        }
        return 0;
    }
}
