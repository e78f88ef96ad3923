/*
 * Reports a connection attempt's outcome as success, failure with a cause, or timeout.
 */
package com.oblavex.smartdevice.interfaces;

public interface OnConnectListener
{
    void onSuccess();
    void onFailure(Throwable throwable);
    void onTimeout();

}
