package com.midalix.orchestra.accompany.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of Utils.getApp(); a missing string reads as "".
 */
public class SPUtils {
    private static final String SP_NAME = "accompany_sp";
    private static final SPUtils instance = new SPUtils();

    private SPUtils() {
    }

    public static SPUtils getInstance() {
        return instance;
    }

    /**
     * Read each time, so the preferences always belong to the current application.
     */
    private SharedPreferences sp() {
        return Utils.getApp().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp().edit().putInt(key, value).apply();
    }

    public String getString(String key) {
        return sp().getString(key, "");
    }

    public int getInt(String key, int defaultValue) {
        return sp().getInt(key, defaultValue);
    }
}
