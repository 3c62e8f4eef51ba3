/*
 * Keeps a process-wide in-memory map from string keys to any object, with typed read helpers that
 * fall back to a default. Its contents live only in static memory and are gone when the process
 * restarts.
 */
package com.games.gp.sdks.ad.channel;

import android.text.TextUtils;

import java.util.HashMap;

public class Redis {
    private static HashMap<String, Object> cache = new HashMap<>();

    public static void delKey(String key) {
        cache.remove(key);
    }

    /**
     * Parses the stored value's string form: a stored Integer 12 or the string "12" gives 12,
     * while "abc", an empty string or an absent key give defaultVal.
     */
    public static int getInt(String key, int defaultVal) {
        Object obj = getKey(key);
        if (obj == null || TextUtils.isEmpty(obj.toString())) {
            return defaultVal;
        }
        try {
            return Integer.parseInt(obj.toString());
        } catch (Exception e) {
            return defaultVal;
        }
    }

    public static Object getKey(String key) {
        // Absent keys and keys stored with a null value both come back as null.
        if (!cache.containsKey(key)) {
            return null;
        }
        return cache.get(key);
    }

    public static String getString(String key, String defaultVal) {
        Object obj = getKey(key);
        // Only an absent key or a null value returns defaultVal; any other object is turned into
        // text with toString.
        if (obj == null) {
            return defaultVal;
        }
        return obj.toString();
    }

    public static void setKey(String key, Object obj) {
        cache.put(key, obj);
    }
}
