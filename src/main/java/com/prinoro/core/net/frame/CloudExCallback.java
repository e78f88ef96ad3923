/*
 * Single-method callback carrying a result code, a result object and a message.
 */
package com.prinoro.core.net.frame;

public interface CloudExCallback<T> {
    int STATUS_OK          = 1;//成功
    int STATUS_TIMEOUT     = 2;//网络超时
    int STATUS_FIALURE     = 3;//请求失败
    int STATUS_EXCEP       = 4;//未知异常或错误
    void onResult(int errorCode, T obj, String msg);
}
