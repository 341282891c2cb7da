/*
 * A singleton that reports a fixed module version and returns the Activity stored in
 * BCoreModuleManager. That Activity is null until the manager's init has run.
 */
package com.mellerel.bcore.platform;

import android.app.Activity;

import com.elvano.bcore.base.BCoreModuleManager;

public class PlatformModule {
    private static final String MODULE_VERSION = "1.0.0";
    private static final PlatformModule mInstance = new PlatformModule();

    public static PlatformModule getInstance() {
        return mInstance;
    }

    public Activity getActivity() {
        return BCoreModuleManager.getInstance().getActivity();
    }

    public String getModuleVersion() {
        return MODULE_VERSION;
    }
}
