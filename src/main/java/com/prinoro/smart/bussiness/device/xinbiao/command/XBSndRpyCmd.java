/*
 * Encodes a ten-byte reply frame, cmd 5, as soon as it is constructed.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

public class XBSndRpyCmd  extends XBSndCommand{

    public XBSndRpyCmd()
    {
        encode();
    }

    @Override
    public void setAttr(){
        cmd = CMD_RPY;
        length = LENGTH_COMMON;
    }
}
