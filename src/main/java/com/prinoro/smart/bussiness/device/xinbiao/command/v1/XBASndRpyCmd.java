/*
 * Reply frame: the constructor encodes at once, giving an 11-byte frame with command CMD_RPY.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command.v1;

public class XBASndRpyCmd extends XBASndCommand {
    public XBASndRpyCmd() {
        encode();
    }

    @Override
    public void setAttr() {
        cmd = CMD_RPY;
        length = LENGTH_COMMON;
    }
}
