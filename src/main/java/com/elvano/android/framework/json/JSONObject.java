/*
 * Extends org.json's object so that getString on an absent key returns null instead of throwing.
 * All other lookups are inherited unchanged.
 */
package com.elvano.android.framework.json;

import org.json.JSONException;

public class JSONObject extends org.json.JSONObject {

    public JSONObject(String json) throws JSONException {
        super(json);
    }

    // 没有该字段时返回null
    @Override
    public String getString(String name) {
        // has() is checked first because optString alone would turn a missing key into "".
        return has(name) ? optString(name) : null;
    }
}
