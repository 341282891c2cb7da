/*
 * Holds the game's single pay-check listener and passes order-check results on to it, reordering
 * the (msg, status) arguments into the listener's (status, msg) order.
 */
package com.mellerel.bcore.platform;

import com.mellerel.bcore.platform.internal.callback.IPayCheckCallback;

/**
 * 将订单检查结果回调给游戏
 */
public class PlatformCallback {
    private static final PlatformCallback mInstance = new PlatformCallback();
    /**
     * Setting a new listener replaces the old one. While it is null, results are dropped without
     * any error.
     */
    private IPayCheckCallback mPayCheckCallback;

    public static PlatformCallback getInstance() {
        return mInstance;
    }

    public void setPayCheckCallback(IPayCheckCallback callback) {
        mPayCheckCallback = callback;
    }

    /**
     * Calls the listener on the caller's thread, with no switch to the UI thread.
     */
    public void orderFinishCheckResult(String msg, int status) {
        if (mPayCheckCallback != null) {
            mPayCheckCallback.onFinishCheck(status, msg);
        }
    }

    public void orderListCheckResult(String msg, int status, String receipts) {
        if (mPayCheckCallback != null) {
            mPayCheckCallback.onListCheck(status, msg, receipts);
        }
    }
}
