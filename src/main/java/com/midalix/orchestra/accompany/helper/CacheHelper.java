/*
 * Stores and reads the user id, the user token and caller-chosen "custom" values in the shared
 * SPUtils store. Custom keys get "_custom" appended, so setCustomCache("a", 5) writes under
 * "a_custom" and only the getCustomCache methods read it back. Token reads and writes log the
 * event but not the value.
 */
package com.midalix.orchestra.accompany.helper;

import com.midalix.orchestra.accompany.utils.ALOG;
import com.midalix.orchestra.accompany.utils.SPUtils;

public class CacheHelper {
    public static final String USER_ID = "accompanyUserId";
    public static final String USER_TOKEN = "accompanyUserToken";


    /**
     * Returns 0 when nothing is stored under key + "_custom".
     */
    public static int getCustomCacheForInt(String key) {
        return SPUtils.getInstance().getInt(key + "_custom", 0);
    }


    public static int getCustomCacheForInt(String key, int defaultValue) {
        return SPUtils.getInstance().getInt(key + "_custom", defaultValue);
    }

    public static String getUserId() {
        return SPUtils.getInstance().getString(USER_ID);
    }

    public static void setUserId(String userId) {
        SPUtils.getInstance().put(USER_ID, userId);
    }

    public static String getUserToken() {
        String userToken = SPUtils.getInstance().getString(USER_TOKEN);
        ALOG.i("getUserToken");
        return userToken;
    }

    public static void setUserToken(String userToken) {
        ALOG.i("setUserToken");
        SPUtils.getInstance().put(USER_TOKEN, userToken);
    }

    public static void setCustomCache(String key, String value) {
        SPUtils.getInstance().put(key + "_custom", value);
    }


    public static void setCustomCache(String key, int value) {
        SPUtils.getInstance().put(key + "_custom", value);
    }


    public static String getCustomCache(String key) {
        return SPUtils.getInstance().getString(key + "_custom");
    }

}
