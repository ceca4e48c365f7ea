/*
 * Reads and writes ints in private SharedPreferences files; context must be set first, or each
 * call throws NullPointerException.
 */
package com.brilavan.core.common.utils;

import android.content.Context;

/**
 * SharedPreferences helper. GameManager.initContext gives it its context.
 */
public class SPUtil {
    public static Context context;

    public static int getInt(String file, String key, int defValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, defValue);
    }

    public static void setInt(String file, String key, int value) {
        // apply writes to disk asynchronously, but the new value is visible to getInt immediately.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
