/*
 * Generic callback that reports a position, an id string and one typed data item.
 */
package com.prinoro.common;

public interface OnCallback<T> {
    void onCallback(int position, String id, T data);
}
