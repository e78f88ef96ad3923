/*
 * Result frame with cmd 3. parseData rebuilds the test time from six values at offsets 3 to 8, in
 * the layout XBSndCommand writes: year minus 2000, a one-based month, day, hour, minute and
 * second. It then reads a two-byte little-endian heigh at offsets 9 and 10, low at 11 and pulse at
 * 12.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

import com.prinoro.common.utils.DateUtils;

import java.util.Calendar;
import java.util.List;

public class XBpResultCmd extends XBRevCommand{
    public final int POSITION_TIME = 3;
    public final int POSITION_HEIGH = 9;
    public final int POSITION_LOW = 11;
    public final int POSITION_PULSE = 12;


    public long  testTime;
    public int heigh;
    public int low;
    public int pulse;

    public XBpResultCmd(){
        cmd = CMD_WORD_RESULT;
    }

    @Override
    public void parseData(List<Integer> codes, int start) {
        // Fields not set below, such as milliseconds, keep their current-time values.
        Calendar calendar = Calendar.getInstance();
        int pos = start + POSITION_TIME;
        int year = codes.get(pos) +2000;
        int month = codes.get(pos+1);
        int day = codes.get(pos+2);
        int hour = codes.get(pos+3);
        int minute = codes.get(pos+4);
        int second = codes.get(pos+5);

        calendar.set(Calendar.YEAR,year);
        // Calendar months are zero-based, so a device month of 1 becomes 0. The Calendar is
        // lenient by default, so out-of-range values roll over into the next field instead of
        // throwing.
        calendar.set(Calendar.MONTH,month-1);
        calendar.set(Calendar.DAY_OF_MONTH,day);
        calendar.set(Calendar.HOUR_OF_DAY,hour);
        calendar.set(Calendar.MINUTE,minute);
        calendar.set(Calendar.SECOND,second);
        // Milliseconds are computed in the default time zone of Calendar.getInstance.
        testTime = calendar.getTimeInMillis();

        pos = start + POSITION_HEIGH;
        // For example, values 0x78 then 0x00 give 120 + 0*256 = 120.
        heigh = codes.get(pos) + codes.get(pos+1) * 256;
        low = codes.get(start + POSITION_LOW);
        pulse = codes.get(start + POSITION_PULSE);
    }

    @Override
    public String toString() {
        return "XBpResultCmd{" +
                "testTime=" + DateUtils.getDateWithFormatYYMMDDHHMMSS(testTime) +
                ", heigh=" + heigh +
                ", low=" + low +
                ", pulse=" + pulse +
                '}';
    }
}
