/*
 * Reads and writes string and boolean settings in one private SharedPreferences file. Each
 * getInstance call builds a new wrapper over that file, and this needs Utils.init to have run
 * first.
 */
package com.minetix.server.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings kept in one SharedPreferences file.
 */
public class SPUtils {

    private static final String SP_NAME = "ndserver";

    private final SharedPreferences sp;

    private SPUtils() {
        sp = Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        // The context caches the file, so this wrapper is cheap
        return new SPUtils();
    }

    public String getString(String key) {
        // A missing key reads as the empty string.
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public void put(String key, String value) {
        // apply writes to disk in the background, and the new value can be read at once.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }
}
