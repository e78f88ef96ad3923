/*
 * Encodes a ten-byte information-request frame, cmd 0, as soon as it is constructed.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

public class XBSndReqInfCmd  extends XBSndCommand{

    public XBSndReqInfCmd()
    {
        encode();
    }

    @Override
    public void setAttr(){
        cmd = CMD_REQ_INF;
        length = LENGTH_COMMON;
    }
}
