/*
 * Converts between epoch milliseconds, Date objects and fixed-pattern date strings, all in the
 * JVM's default time zone and locale. It also compares times by local calendar day or by a clock
 * time of today. Each method builds its own SimpleDateFormat, so no formatter is shared between
 * calls or threads. Failures are printed and replaced by a fallback: null for a parsed Date, 0 for
 * a parsed time, and an empty string for several formatters.
 */
package com.prinoro.common.utils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {
    final static String TAG = "DateUtils";

    public static String getDateWithFormatYYYYMMDD(long time) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        String dateString = formatter.format(new Date(time));
        return dateString;
    }

    public static String getDateWithFormatYYYYMMDDHHMMSS(long time) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(new Date(time));
        return dateString;
    }
    
    /**
     * Uses the same four-digit-year pattern as getDateWithFormatYYYYMMDDHHMMSS, so both methods
     * return identical text.
     */
    public static String getDateWithFormatYYMMDDHHMMSS(long time) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateString = formatter.format(new Date(time));
        return dateString;
    }

    public static Date getDateWithFormatyymmddhhmmss(String dateString) {
    	DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			// Any exception ends in null, including one from a null argument or from text that
			// does not start with this pattern.
			return formatter.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return null;
    }

    public static String getDateWithFormatYYMM(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM");
        try {
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getDateWithFormatHHMM(Date date) {
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        try {
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static long getTimeFromeFormatDate(String dateString) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long time = 0;
        try {
            // Only ParseException is caught, so a null string still throws. An unparseable string
            // yields 0, which is also the epoch itself.
            time = formatter.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * format is any SimpleDateFormat pattern. An invalid pattern makes the constructor throw
     * IllegalArgumentException before the try is reached.
     */
    public static long getTimeFormByFormat(String dateString,String format) {
        DateFormat formatter = new SimpleDateFormat(format);
        long time = 0;
        try {
            time = formatter.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    public static long getTimeFromeFormatDateYMD(String dateString) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        long time = 0;
        try {
            time = formatter.parse(dateString).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return time;
    }
    public static String getDateWithFormatMMDD(long time) {
        DateFormat formatter = new SimpleDateFormat("MM-dd");
        try {
            return formatter.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getDateWithFormatMMDDHHmm(long time) {
        DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
        try {
            return formatter.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    public static String getDateWithFormatMD(long time) {
        DateFormat formatter = new SimpleDateFormat("M-d");
        try {
            return formatter.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /** Calendar days from day2 to day1, counted between local midnights of the default time zone. */
    public static int betweenDay(long day1, long day2) {
        TimeZone tz = TimeZone.getDefault();
        // Each instant is shifted by its own zone offset before integer division, so the result
        // counts local midnights crossed. For example, at UTC+8 with day2 = 0 and day1 =
        // 57,600,000 (16 hours later): (57,600,000 + 28,800,000)/86,400,000 −
        // 28,800,000/86,400,000 = 1 − 0 = 1.
        return (int) ((day1 + tz.getOffset(day1)) / (24 * 3600 * 1000) - (day2 + tz.getOffset(day2)) / (24 * 3600 * 1000));
    }

    public static boolean betweenForTimeDay(long startTime,long endTime,int hour,int minute){
        // Starts from the current time, so only hour and minute change. Seconds and milliseconds
        // keep their current values and the date stays today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        long curTime = c.getTimeInMillis();

        LogUtils.d(TAG,"startTime:"+startTime+" endTime"+endTime+" curTime:"+curTime+"  "+getDateWithFormatMMDDHHmm(curTime)+"  "+hour+":"+minute);
        // The range is half-open: a startTime equal to today's hour:minute counts as inside, but
        // an endTime equal to it does not.
        return curTime>=startTime && curTime<endTime;
    }

}
