/*
 * Receives a login verification result as a status and a message.
 */
package com.mellerel.bcore.platform.internal.callback;

/**
 * 登录验证回调，由游戏实现
 */
public interface IVerifyCallback {
    void onFinish(int status, String msg);
}
