package com.prinoro.core.net.frame;

/**
 * 描述:回调接口
 */

public interface CloudCallback<T> {
    /**
     * Status codes for onResult. They differ from the same-named codes in CloudConstants, where
     * STATUS_TIMEOUT is 1000.
     */
    int STATUS_OK = 1;//成功
    int STATUS_TIMEOUT = 2;//网络超时
    int STATUS_FAILURE = 3;//请求失败
    int STATUS_EXCEP = 4;//未知异常或错误

    void onResult(int status, T result);
}
