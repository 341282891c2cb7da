/*
 * A singleton that returns the login SDK id from configuration, or an empty string when the
 * setting is absent.
 */
package com.mellerel.bcore.platform;

import com.elvano.bcore.module.config.ConfigHandler;

public class PlatformHandler {
    private static final PlatformHandler mInstance = new PlatformHandler();

    public static PlatformHandler getInstance() {
        return mInstance;
    }

    public String getLoginSdkId() {
        return ConfigHandler.getInstance().getConfigInfo("login_sdk_id", "");
    }
}
