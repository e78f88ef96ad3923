/*
 * Builds outgoing frames in three steps through encode. setAttr lets the subclass choose cmd and
 * length, createBase fills in the head, length, cmd and six current-time bytes, and processCs
 * writes a checksum into index 9.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

import android.text.format.Time;

public abstract class XBSndCommand {
    public static final int TAG_HEAD = 90;

    public static final int POSITION_START = 0x00;
    public static final int POSITION_LENGTH = 0x01;
    public static final int POSITION_CMD = 0x02;
    public static final int POSITION_TIME = 0x03;
    public static final int POSITION_CS = 0x09;

    public static final int LENGTH_COMMON = 10;

    public static final int CMD_REQ_INF = 0;
    public static final int CMD_START_TEST = 1;
    public static final int CMD_RPY = 5;



    public int cmd;
    public Time time;
    public byte[] cmdData;
    public int length;

    public void encode() {
        // The order matters because createBase sizes cmdData from length, which is only set by
        // setAttr.
        setAttr();
        createBase();
        processCs();
    }

    public void createBase(){

        cmdData = new byte[length];
        cmdData[0] = TAG_HEAD;
        cmdData[POSITION_LENGTH] = (byte)length;
        cmdData[POSITION_CMD] = (byte)cmd;
        time = new Time();
        time.setToNow();
        // Only the two-digit year fits in the byte; XBpResultCmd adds 2000 back when it decodes.
        cmdData[POSITION_TIME] = (byte)(time.year -2000);
        // Time months run from 0 to 11, so one is added to send months 1 to 12.
        cmdData[POSITION_TIME+1] = (byte)((byte)time.month + 1);
        cmdData[POSITION_TIME+2] = (byte)time.monthDay;
        cmdData[POSITION_TIME+3] = (byte)time.hour;
        cmdData[POSITION_TIME+4] = (byte)time.minute;
        cmdData[POSITION_TIME+5] = (byte)time.second;
    }

    public void processCs(){
        int cs = 0;
        // Sums the signed bytes at indices 0 through length-2 and stores the total plus 2,
        // truncated to a byte. For example, a sum of 300 gives (byte)302 = 46. POSITION_CS equals
        // length-1 only while length is LENGTH_COMMON.
        for(int i =0; i< length-1;i++){
            cs+= cmdData[i];
        }
        cmdData[POSITION_CS] = (byte)(cs+2);
    }

    public abstract void setAttr();
}
