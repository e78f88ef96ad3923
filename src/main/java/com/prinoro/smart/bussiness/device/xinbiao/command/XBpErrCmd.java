/*
 * Error frame with cmd 238. parseData keeps only the value three positions after start, as
 * errCode.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

import java.util.List;

public class XBpErrCmd extends XBRevCommand{

    static final int POSITION_ERRCODE = 3;

    public int errCode;

    public  XBpErrCmd(){
        cmd = CMD_WORD_ERR;
    }

    @Override
    public void parseData(List<Integer> codes, int start){
        errCode = codes.get(start + POSITION_ERRCODE);
    }
}
