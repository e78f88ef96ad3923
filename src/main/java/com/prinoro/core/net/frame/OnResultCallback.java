/*
 * Reply callback used by CloudAPI; the Exception given to onError may be null.
 */
package com.prinoro.core.net.frame;

public interface OnResultCallback<T> {
    void onSuccess(T obj);
    void onError(int errorCode, Exception e);
}
