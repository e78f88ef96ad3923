/*
 * Callback that receives each decoded XBRevCommand.
 */
package com.prinoro.smart.bussiness.device.xinbiao.interfaces;

import com.prinoro.smart.bussiness.device.xinbiao.command.XBRevCommand;

public interface OnXBDecodeListener {
    void onDecode(XBRevCommand cmd);
}
