/*
 * Holds one outgoing command string with its creation and send times, resend counters and the
 * listener to notify; it has no logic of its own, and its fields are read and written directly by
 * the code that sends it.
 */
package com.prinoro.smart.bussiness.ysdevice.command;

import com.prinoro.smart.bussiness.ysdevice.YsDevExAgent;

public class CommandSend {
    public static final long TIME_OUT_SEND = 1000; //发送超时重新发送，毫秒，1秒
    public String cmd = "";
    public long createTime; //创建命令时间
    public long sendTime; //发送时间
    public int reSendCount; //重新发送次数
    public int reSendNum = 3; //重新发送次数
    /**
     * This is YsDevExAgent.CommandListener, not the interfaces.CommandListener the test activity
     * uses.
     */
    public YsDevExAgent.CommandListener cmdListener;

    public CommandSend() {
    }

    @Override
    public String toString() {
        return "CommandSend{" +
                "cmd='" + cmd + '\'' +
                ", createTime=" + createTime +
                ", sendTime=" + sendTime +
                ", reSendCount=" + reSendCount +
                ", reSendNum=" + reSendNum +
                ", cmdListener=" + cmdListener +
                '}';
    }
}
