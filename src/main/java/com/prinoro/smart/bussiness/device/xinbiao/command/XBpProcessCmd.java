/*
 * Progress frame with cmd 2. parseData reads the pulse flag at offset 3, power at offset 4, and a
 * two-byte pressure at offsets 5 and 6.
 */
package com.prinoro.smart.bussiness.device.xinbiao.command;

import java.util.List;

public class XBpProcessCmd  extends  XBRevCommand{

    static final int VALUE_HAS_PULSE = 1;

    static final int POSITION_HASPULSE = 3;
    static final int POSITION_POW = 4;
    static final int POSITION_PRESSURE = 5;

    public boolean hasHeartBeat;
    public int power;
    public int pressure;

    public XBpProcessCmd(){
        cmd = CMD_WORD_PROCESS;
    }

    @Override
    public void parseData(List<Integer> codes, int start){
        int pos = start + POSITION_HASPULSE;
        // Only the value 1 sets the flag; any other value leaves it false.
        hasHeartBeat = codes.get(pos) ==VALUE_HAS_PULSE;
        power = codes.get(start + POSITION_POW);
        pos = start + POSITION_PRESSURE;
        // Little-endian: the low byte comes first. For example, 0x2C then 0x01 gives 44 + 1*256 =
        // 300.
        pressure = codes.get(pos) + codes.get(pos+1)*256;
    }

    @Override
    public String toString() {
        return "XBpProcessCmd{" +
                "hasHeartBeat=" + hasHeartBeat +
                ", power=" + power +
                ", pressure=" + pressure +
                '}';
    }
}
