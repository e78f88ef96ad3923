/*
 * Decodes a received glucose result frame into a timestamp and a glucose string. parseData reads
 * the test time from five consecutive bytes after the frame start and a two-byte reading, then
 * transferGlucose turns the reading into text with one decimal place.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command.v1;

import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.List;

public class XBAGlucoseResultCmd extends XBARevCommand {
    /**
     * Offsets are relative to the startPosition passed to parseData: time bytes are at +3..+7 and
     * the reading at +9 and +10.
     */
    public final int POSITION_TIME = 3;
    public final int POSITION_GLUCOSE = 9;
    public long testTime;
    public String glucose;

    public XBAGlucoseResultCmd() {
        cmd = CMD_WORD_RESULT;
    }

    @Override
    public void parseData(List<Integer> list, int startPosition) {
        // Only year, month, day, hour and minute are set, so seconds and milliseconds keep their
        // values from the moment of parsing.
        Calendar cal = Calendar.getInstance();
        int year = 2000 + list.get(startPosition + POSITION_TIME);
        int month = list.get(startPosition + POSITION_TIME + 1);
        int date = list.get(startPosition + POSITION_TIME + 2);
        int hour = list.get(startPosition + POSITION_TIME + 3);
        int minute = list.get(startPosition + POSITION_TIME + 4);

        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DATE, date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        testTime = cal.getTimeInMillis();

        // The reading is little-endian: the low byte comes first. For example, bytes 0x5A, 0x00
        // give 90.
        short value = (short) (list.get(startPosition + POSITION_GLUCOSE) & 0xFF | list.get(startPosition + POSITION_GLUCOSE + 1) << 8);
        glucose = transferGlucose(value);
    }

    private String transferGlucose(short value) {
        //换算 mg/dL to mmol/L
        NumberFormat nf = NumberFormat.getInstance();
        nf.setRoundingMode(RoundingMode.HALF_UP);
        nf.setMinimumFractionDigits(1);
        nf.setMaximumFractionDigits(1);
        // Dividing by 18 and rounding half-up to exactly one digit turns 90 into "5.0" and 100
        // (5.555…) into "5.6". The text uses the default locale's decimal separator.
        return nf.format((float) value / 18);
    }

    @Override
    public String toString() {
        return "XBAGlucoseResultCmd{" +
                "POSITION_TIME=" + POSITION_TIME +
                ", POSITION_GLUCOSE=" + POSITION_GLUCOSE +
                ", testTime=" + testTime +
                ", glucose='" + glucose + '\'' +
                '}';
    }
}
