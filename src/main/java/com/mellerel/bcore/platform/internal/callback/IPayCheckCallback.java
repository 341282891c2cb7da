/*
 * Receives single-order and order-list check results, each with the status and message first.
 */
package com.mellerel.bcore.platform.internal.callback;

/**
 * 订单检查回调，由游戏实现并设置到 PlatformCallback
 */
public interface IPayCheckCallback {
    void onFinishCheck(int status, String msg);

    void onListCheck(int status, String msg, String receipts);
}
