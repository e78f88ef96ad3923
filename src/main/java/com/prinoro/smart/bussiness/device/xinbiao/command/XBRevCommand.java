/*
 * Abstract base for frames received from the device. Each subclass constructor fixes cmd to one of
 * the CMD_WORD codes, and parseData reads that frame's fields from codes at offsets counted from
 * start.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

import java.util.List;

public abstract class XBRevCommand {

    public static final int CMD_WORD_MSG = 0;
    public static final int CMD_WORD_PROCESS = 2;
    public static final int CMD_WORD_FINISH = 5;
    public static final int CMD_WORD_RESULT = 3;
    public static final int CMD_WORD_ERR = 238;


    public int cmd;
    public int length;
    String bufferRemaind;

    boolean isValid;

    /**
     * start is the index of the frame's first value in codes, and subclasses add their POSITION
     * constants to it.
     */
    public void parse(List<Integer> codes, int start){
        parseData(codes,start);
    }

    public boolean isValid(){
        return  isValid;
    }

    public String getBufferRemaind(){
        return bufferRemaind;
    }

    public abstract void parseData(List<Integer> codes, int start);

}
