package com.games.gp.sdks.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps records by folder and key. Each folder is a SharedPreferences file of that name.
 */
public class RecordUtil {

    private static SharedPreferences getFolder(Context context, String folder) {
        return context.getSharedPreferences(folder, Context.MODE_PRIVATE);
    }

    /** A null value removes the key. */
    public static void writeRecord(Context context, String folder, String key, String value) {
        getFolder(context, folder).edit().putString(key, value).commit();
    }

    public static void writeRecord(Context context, String folder, String key, long value) {
        getFolder(context, folder).edit().putLong(key, value).commit();
    }

    /** Returns null when the key is absent. */
    public static String readRecord(Context context, String folder, String key) {
        return getFolder(context, folder).getString(key, null);
    }

    /** Returns 0 when the key is absent. */
    public static long readLong(Context context, String folder, String key) {
        return getFolder(context, folder).getLong(key, 0);
    }

    /** Every text record of the folder, by key; empty when there is none. */
    public static HashMap<String, String> readAllRecord(Context context, String folder) {
        HashMap<String, String> records = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : getFolder(context, folder).getAll().entrySet()) {
            if (entry.getValue() instanceof String) {
                records.put(entry.getKey(), (String) entry.getValue());
            }
        }
        return records;
    }

    public static void removeRecord(Context context, String folder, String key) {
        getFolder(context, folder).edit().remove(key).commit();
    }

    public static void clearRecord(Context context, String folder) {
        getFolder(context, folder).edit().clear().commit();
    }
}
