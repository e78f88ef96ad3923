/*
 * Base type for commands received from the device. parse hands the buffer to the subclass's
 * parseData, and each subclass sets cmd in its constructor to one of the CMD_WORD values.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command.v1;

import java.util.List;

public abstract class XBARevCommand {
    /**
     * Command words a received frame can carry; CMD_WORD_RESULT marks a glucose result.
     */
    public static final int CMD_WORD_MSG = 0;
    public static final int CMD_WORD_START = 1;
    public static final int CMD_WORD_PROCESS = 2;
    public static final int CMD_WORD_RESULT = 3;
    public static final int CMD_WORD_FINISH = 4;
    public int cmd;
    public int length;
    /**
     * Package-private state; within this code it is only read, through isValid and
     * getBufferRemaind.
     */
    boolean isValid;
    String bufferRemaind;

    public void parse(List<Integer> list, int startPosition) {
        parseData(list, startPosition);
    }

    public abstract void parseData(List<Integer> list, int startPosition);

    public boolean isValid() {
        return isValid;
    }

    public String getBufferRemaind() {
        return bufferRemaind;
    }

    @Override
    public String toString() {
        return "XBARevCommand{" +
                "cmd=" + cmd +
                ", isValid=" + isValid +
                ", bufferRemaind='" + bufferRemaind + '\'' +
                ", length=" + length +
                '}';
    }
}
