/*
 * Base type for commands sent to the device; each one becomes a byte frame. encode calls setAttr,
 * then createBase, then processCs. That order matters: the frame size comes from setAttr, and the
 * checksum needs the filled frame. Each frame carries a header byte, its length, the command, the
 * current time and a three-byte checksum.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command.v1;

import android.text.format.Time;

public abstract class XBASndCommand {
    public static final int TAG_HEAD = 0x5A;
    public static final int POSITION_START = 0;
    public static final int POSITION_LENGTH = 1;
    public static final int POSITION_CMD = 2;
    public static final int POSITION_TIME = 3;
    public static final int POSITION_CS = 8;
    public static final int LENGTH_COMMON = 11;
    public static final int CMD_REQ_INF = 0;
    public static final int CMD_START_TEST = 1;
    public static final int CMD_RPY = 5;

    public int cmd;
    public byte[] cmdData;
    public int length;
    public Time time;

    public abstract void setAttr();

    public void encode() {
        setAttr();
        createBase();
        processCs();
    }

    public void createBase() {
        cmdData = new byte[length];
        cmdData[POSITION_START] = TAG_HEAD;
        cmdData[POSITION_LENGTH] = (byte) length;
        cmdData[POSITION_CMD] = (byte) cmd;
        // Android Time has 0-based months, hence the +1. The year is stored as an offset from
        // 2000, which matches how received frames are decoded.
        time = new Time();
        time.setToNow();
        cmdData[POSITION_TIME] = (byte) (time.year - 2000);
        cmdData[POSITION_TIME + 1] = (byte) (time.month + 1);
        cmdData[POSITION_TIME + 2] = (byte) time.monthDay;
        cmdData[POSITION_TIME + 3] = (byte) time.hour;
        cmdData[POSITION_TIME + 4] = (byte) time.minute;
    }

    public void processCs() {
        int sum = 0, n1, n2, n3;

        // The sum covers every byte except the last three, using Java's signed byte values. For
        // LENGTH_COMMON (11) this covers bytes 0..7, and the checksum lands in bytes 8..10.
        for (int i = 0; i < length - 3; i++) {
            sum += cmdData[i];
        }

        // The sum is split into three bytes, low byte first. A sum of 300 gives n3=44, n2=1 and
        // n1=0, which are written to bytes 8, 9 and 10.
        n1 = sum / (256 * 256);
        sum = sum % (256 * 256);
        n2 = sum / 256;
        sum = sum % 256;
        n3 = sum;
        cmdData[POSITION_CS] = (byte) n3;
        cmdData[POSITION_CS + 1] = (byte) n2;
        cmdData[POSITION_CS + 2] = (byte) n1;
    }
}
