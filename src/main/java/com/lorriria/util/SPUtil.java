/*
 * Thin wrapper over one private SharedPreferences file named by NAME. Each getInstance call builds
 * a new wrapper on the application context. Every put writes with apply, so the value is readable
 * at once from this process but may not yet be on disk.
 */
package com.lorriria.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * The app's shared preferences.
 */
public class SPUtil {
    private static final String NAME = "lorriria_sp";

    private final SharedPreferences sp;

    private SPUtil(Context context) {
        // Using the application context keeps the wrapper from holding on to an activity.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /**
     * A wrapper over the context's preferences (Android caches the SharedPreferences itself).
     */
    public static SPUtil getInstance(Context context) {
        return new SPUtil(context);
    }

    public Set<String> getStringSet(String key) {
        // Null, not an empty set, when the key is absent.
        return sp.getStringSet(key, null);
    }

    public void putStringSet(String key, Set<String> value) {
        sp.edit().putStringSet(key, value).apply();
    }

    /**
     * The stored string, "" when none.
     */
    public String getString(String key) {
        return sp.getString(key, "");
    }

    public void putString(String key, String value) {
        sp.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        // false when the key has never been written.
        return sp.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }
}
