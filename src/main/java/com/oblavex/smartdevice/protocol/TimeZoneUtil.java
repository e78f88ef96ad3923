/*
 * Returns the default time zone's current offset from UTC in whole minutes, including any
 * daylight-saving shift; for example, +5:30 gives 330 and -3:00 gives -180.
 */
package com.oblavex.smartdevice.protocol;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class TimeZoneUtil {
    /**
     * @return 时区偏移量（分钟）
     */
    public static int getTimeZoneOffsetMinutes() {
        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        int offsetMillis = timeZone.getOffset(System.currentTimeMillis());
        return offsetMillis / (60 * 1000);
    }
}
