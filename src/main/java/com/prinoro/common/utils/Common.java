package com.prinoro.common.utils;

import java.text.DecimalFormat;

/**
 * Number formatting for the charts and averages; the date helpers are in DateUtils.
 */
public class Common {
    /** One decimal, e.g. 66.62 gives "66.6". */
    public static String getFormatFloat(double value) {
        return new DecimalFormat("0.0").format(value);
    }
}
