/*
 * Callback that receives each decoded XBARevCommand.
 */
package com.prinoro.smart.bussiness.device.xinbiao.interfaces;

import com.prinoro.smart.bussiness.device.xinbiao.command.v1.XBARevCommand;

public interface OnXBADecodeListener {
    void onDecode(XBARevCommand cmd);
}
