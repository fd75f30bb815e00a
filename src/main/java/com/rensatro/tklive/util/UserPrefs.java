/*
 * Stores the current user's identifying strings in the private "user_data" SharedPreferences
 * through static methods.
 */
package com.rensatro.tklive.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户的标识数据（用户 id 和平台等），供统计与问题排查使用
 */
public final class UserPrefs {
    /**
     * Null until init runs, so init must come before any put or setUserId call.
     */
    private static SharedPreferences prefs;

    private UserPrefs() {
    }

    public static void init(Context context) {
        prefs = context.getSharedPreferences("user_data", Context.MODE_PRIVATE);
    }

    public static void setUserId(String userId) {
        put("user_id", userId);
    }

    public static void put(String key, String value) {
        // apply() commits asynchronously, so the value is in memory at once but may not yet be on
        // disk.
        prefs.edit().putString(key, value).apply();
    }
}
