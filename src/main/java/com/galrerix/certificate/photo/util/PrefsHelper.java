/*
 * Thin wrapper around one private SharedPreferences file, named at construction, for reading and
 * writing long and boolean values. Each call looks the file up again through the stored context
 * instead of keeping the instance.
 */
package com.galrerix.certificate.photo.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    private final String prefsName;
    private final Context context;

    public PrefsHelper(Context context, String prefsName) {
        this.context = context;
        this.prefsName = prefsName;
    }

    private SharedPreferences.Editor editor() {
        return prefs().edit();
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    /**
     * apply updates the in-memory values at once and writes to disk asynchronously. A read right
     * after sees the new value, but a process death before the write can lose it.
     */
    public void putLong(String key, long value) {
        SharedPreferences.Editor edit = editor();
        edit.putLong(key, value);
        edit.apply();
    }

    public void putBoolean(String key, boolean value) {
        editor().putBoolean(key, value).apply();
    }
}
