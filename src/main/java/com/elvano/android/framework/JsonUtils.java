/*
 * Parses text into the framework's JSONObject. Empty text and any parse failure both come back as
 * null, so callers need only one null check instead of catching JSONException.
 */
package com.elvano.android.framework;

import android.text.TextUtils;

import com.elvano.android.framework.json.JSONObject;

public class JsonUtils {

    // 文本为空或不是JSON对象时返回null
    public static JSONObject parseObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (Exception e) {
            return null;
        }
    }
}
