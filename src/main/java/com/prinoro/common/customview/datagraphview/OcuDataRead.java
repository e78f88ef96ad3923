package com.prinoro.common.customview.datagraphview;

import com.prinoro.common.utils.DateUtils;

import java.util.Date;

public class OcuDataRead implements Comparable<OcuDataRead> {
    /**
     * The raw string is kept for compareTo; the two display strings are derived from the parsed
     * date.
     */
    public void setDate(String string) {
        date = string;
        Date d = DateUtils.getDateWithFormatyymmddhhmmss(string);
        dateMD = DateUtils.getDateWithFormatMMDD(d.getTime());
        dateHM = DateUtils.getDateWithFormatHHMM(d);
    }

    public void setValue(String string) {
        try {
            value = Float.parseFloat(string);
        } catch (NumberFormatException e) {
            // Unparseable input becomes 0 and is plotted as a real 0 reading.
            value = 0;
        }
    }

    /**
     * change the y of circle on image
     *
     * @param y0    height of the drawing area
     * @param yBase minimum value of the Y axis
     * @param yScop read scale (unused)
     * @param h     value range of the Y axis
     */
    public void calculateYCoor(float y0, float yBase, float yScop, float h) {
        // Fourth argument is the value range: value yBase gives y0 (bottom) and yBase + h gives 0
        // (top).
        y = y0 - (value - yBase) / h * y0;
    }

    /**
     * 越界处理
     *
     * @param y0   height of the drawing area
     * @param yMin lower bound
     * @param yMax upper bound
     * @return true if the value is out of bounds
     */
    public boolean attemptAcross(float y0, float yMin, float yMax) {
        // Returning true tells the caller y is already set to an edge, so calculateYCoor is
        // skipped.
        if (value < yMin) {
            y = y0;
            return true;
        } else if (value > yMax) {
            y = 0;
            return true;
        } else {
            return false;
        }
    }


    public float x;
    public float y;
    public float value;
    public String date;//日期
    public String dateMD;//日期MM-DD
    public String dateHM;//时间 HH:MM

    public void setY(float y2) {
        y = y2;
    }


    @Override
    public int compareTo(OcuDataRead another) {
        // Newest first by plain string comparison, chronological only when all dates share one
        // fixed-width format; equal dates compare as 0.
        if (date.compareTo(another.date) > 0) {
            return -1;
        } else if (date.compareTo(another.date) < 0) {
            return 1;
        } else {
            return 0;
        }

    }


}
