/*
 * Pairs a command string with its status string. Unlike most of the beans here, it is built new
 * through its constructor each time, not taken from a shared instance.
 */
package com.oblavex.smartdevice.api.bean;

/**
 * 下发命令时的回复数据
 */

public class OrderResponse {

    public String order;

    public String status;

    public OrderResponse(String order, String status) {
        this.order = order;
        this.status = status;
    }
}
