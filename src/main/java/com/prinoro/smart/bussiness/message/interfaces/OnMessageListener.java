/*
 * Receives a batch of messages and returns a string to the code that delivered it.
 */
package com.prinoro.smart.bussiness.message.interfaces;

import com.prinoro.smart.bussiness.message.beans.MessageBean;

import java.util.List;

/**
 * 消息接收回调,返回注册参数值
 * 
 */
public interface OnMessageListener
{
    public String onNewMessageReceive(List<MessageBean> msgs);
}
