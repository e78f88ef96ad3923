/*
 * Encodes a ten-byte start-test frame, cmd 1, as soon as it is constructed.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

public class XBSndStartTestCmd  extends XBSndCommand{

    public XBSndStartTestCmd()
    {
        encode();
    }

    @Override
    public void setAttr(){
        cmd = CMD_START_TEST;
        length = LENGTH_COMMON;
    }
}
