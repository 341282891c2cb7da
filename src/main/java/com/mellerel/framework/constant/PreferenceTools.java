/*
 * Reads and writes string, long and boolean values in one private SharedPreferences file, with
 * fixed defaults for keys that are absent.
 */
package com.mellerel.framework.constant;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储
 */
public class PreferenceTools {
    private static final String NAME = "bcore_platform";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // An absent key returns "", so it cannot be told apart from a stored empty string.
        return prefs(context).getString(key, "");
    }

    public static void saveString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read straight afterwards sees the new value.
        prefs(context).edit().putString(key, value).apply();
    }

    public static long getLong(Context context, String key) {
        // An absent key returns -1. Callers can poll for that value to learn whether anything has
        // been saved yet.
        return prefs(context).getLong(key, -1);
    }

    public static void saveLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
