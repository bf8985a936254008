package com.sollabex.hxr.ps.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollabex.hxr.ps.PaiSongApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * One SharedPreferences file per name, opened on the application context. put(..., true) writes
 * with commit(), put(..., false) with apply().
 */
public final class SPUtils {

    private static final Map<String, SPUtils> SP_UTILS_MAP = new HashMap<>();
    private final String spName;

    private SPUtils(String spName) {
        this.spName = spName;
    }

    public static synchronized SPUtils getInstance(String spName) {
        SPUtils spUtils = SP_UTILS_MAP.get(spName);
        if (spUtils == null) {
            spUtils = new SPUtils(spName);
            SP_UTILS_MAP.put(spName, spUtils);
        }
        return spUtils;
    }

    // Looked up on every call (the platform caches it), so it always belongs to the current application.
    private SharedPreferences sp() {
        return PaiSongApplication.getApplication().getSharedPreferences(spName, Context.MODE_PRIVATE);
    }

    public void put(String key, String value, boolean isCommit) {
        save(sp().edit().putString(key, value), isCommit);
    }

    public void put(String key, boolean value, boolean isCommit) {
        save(sp().edit().putBoolean(key, value), isCommit);
    }

    private void save(SharedPreferences.Editor editor, boolean isCommit) {
        if (isCommit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /**
     * Returns "" when the key is missing.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return sp().getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp().getBoolean(key, defaultValue);
    }
}
