/*
 * Parses one binary frame out of a list of values that starts at a given offset. It checks that at
 * least 16 values are present, reads the frame length at offset 2, and requires the frame to be
 * complete and its checksum to come to zero. Only then does it read the command at offset 4 and
 * copy the payload.
 */
package com.prinoro.smart.bussiness.ysdevice.command;

import java.util.List;

public class Command {
    public static final int CMD_SETTING = 1; //设置命令
    public static final int CMD_SETTING_CHANNEL_POWER = 1; //分开功效设置
    public static final int CMD_SETTING_STRENGTH = 2;
    //功效模式配置
    public static final int CMD_SETTING_MODEL = 3;
    //安全时间配置
    public static final int CMD_SETTING_TIME = 4;
    //一体功效设置
    public static final int CMD_SETTING_ALL_POWER = 5;
    public static final int CMD_CTR_POWER = 1;    //电源控制
    public static final int CMD_STATUS = 0x20;     //设备状态上报
    public static final int CMD_LINK = 4; //握手连接
    //帧头
    private static final int POSITION_LENGTH = 2; //长度位置
    private static final int POSITION_CMD = 4; //请求识别符位置
    private static final int MIN_SIZE = 16;//4+2+2+2+4+2

    public int length;
    public int command; //操作命令
    public int[] data; //数据
    public boolean isValid;
    private int start;
    public int checkSum;
    public byte[] timeStamp;

    /**
     * 从 start 位置解析命令包
     */
    public boolean parseData(List<Integer> data, int start) {
        this.printArryByte(data, start, data.size());
        // The MIN_SIZE bound is checked before the length is read, so a list with fewer than start
        // + 16 values returns false without touching the fields.
        if (data.size() < start + MIN_SIZE) {
            return false;
        }
        length = data.get(start + POSITION_LENGTH).intValue();

        // Rejects a stated length under 12 or one that runs past the end of the list; e.g. start 0
        // with length 20 needs at least 20 values.
        if (length < 12 || data.size() < start + length) {
            return false;
        }
        if (!crcValid(data, start, length)) {
            return false;
        }
        rc4Cmd(data, start, length);
        this.printArryByte(data, start, length + start);
        command = data.get(start + POSITION_CMD).intValue();
        // The payload starts at offset 6 and holds length minus 12 values, so a 16-value frame
        // gives 4 values at start+6 to start+9. A length below 12 is rejected
        // before this point.
        this.data = new int[length - 12];
        for (int i = 0; i < (length - 12); i++) {
            this.data[i] = data.get(start + 6 + i).intValue();
        }
        isValid = true;
        return true;
    }

    private void rc4Cmd(List<Integer> data, int start, int count) {

    }

    /**
     * Adds count values from start, reducing mod 256 after each step, and accepts only a total of
     * zero; e.g. 0x10 and 0xF0 sum to 0x100, which is 0 mod 256. A null element throws on
     * unboxing.
     */
    public boolean crcValid(List<Integer> data, int start, int count) {
        int checksum = 0;
        for (int i = start; i < start + count; i++) {
            checksum = (checksum + data.get(i)) % 256;
        }
        if (checksum == 0) {
            return true;
        }
        return false;
    }


    /**
     * Copies length and command, and shares the data array with the other Command rather than
     * copying it, so later writes to either array show in both.
     */
    public void downCaseCommand(Command command) {
        this.length = command.length;
        this.command = command.command;
        this.data = command.data;
    }

    private void printArryByte(List<Integer> data, int start, int count) {
        String info = "";
        for (int i = start; i < start + count && i < data.size(); i++) {
            info += Integer.toHexString(data.get(i)) + " ";
        }

    }

    /**
     * Writes each payload value in decimal followed by two spaces, so {1, 2} gives "1  2  "; data
     * is null until parseData succeeds, and calling this before then throws NullPointerException.
     */
    public String getDataString() {
        String msg = "";
        for (int i = 0; i < data.length; i++) {
            msg = msg + data[i];
            msg = msg + "  ";
        }
        return msg;
    }


}
