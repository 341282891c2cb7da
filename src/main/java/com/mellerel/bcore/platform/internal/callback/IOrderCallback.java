/*
 * Receives the result of an order-id request as a status, a message and an order id.
 */
package com.mellerel.bcore.platform.internal.callback;

/**
 * 获取订单号回调，由游戏实现
 */
public interface IOrderCallback {
    void onFinish(int status, String msg, String orderId);
}
