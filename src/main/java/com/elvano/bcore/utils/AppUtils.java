/*
 * Reads the channel id from configuration and packs basic device fields into a JSON string.
 */
package com.elvano.bcore.utils;

import android.app.Activity;
import android.os.Build;

import com.elvano.bcore.module.config.ConfigHandler;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    public static String getChannelId() {
        return ConfigHandler.getInstance().getConfigInfo("channel_id", "");
    }

    /**
     * The Activity argument is ignored, so both overloads return the configured value, or "" when
     * it is absent.
     */
    public static String getChannelId(Activity activity) {
        return getChannelId();
    }

    // 设备信息
    public static String getDeviceData() {
        // A HashMap is used, so the key order in the JSON output is not fixed. The result looks
        // like {"model":...,"brand":...,"os_version":...}.
        Map<String, String> device = new HashMap<String, String>();
        device.put("model", Build.MODEL);
        device.put("brand", Build.BRAND);
        device.put("os_version", Build.VERSION.RELEASE);
        return new JSONObject(device).toString();
    }
}
