/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.oblavex.smartdevice.interfaces;

public interface OnCallbackListener<T>
{
    void onCallback( T data );
}
