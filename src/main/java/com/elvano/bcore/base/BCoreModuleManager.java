/*
 * Keeps the single Activity handed over at game start so that other modules can reach it.
 * getActivity returns null until init runs, and each later init replaces the stored Activity.
 */
package com.elvano.bcore.base;

import android.app.Activity;

/**
 * 模块管理类，游戏启动时传入Activity
 */
public class BCoreModuleManager {
    private static final BCoreModuleManager mInstance = new BCoreModuleManager();
    private Activity mActivity;

    public static BCoreModuleManager getInstance() {
        return mInstance;
    }

    public void init(Activity activity) {
        BCoreLog.d("BCoreModuleManager init");
        mActivity = activity;
    }

    public Activity getActivity() {
        return mActivity;
    }
}
