/*
 * Wraps one private SharedPreferences file, named after the host package, that caches the
 * library's session, credit and gateway values. Every accessor first runs ensurePreferences, which
 * throws until SayanCharge.initialize has set the application context and then opens the file
 * once.
 */
package com.solsario.charge.library;

import android.content.Context;
import android.content.SharedPreferences;

class Storage {
    /**
     * Opened lazily on first access and reused afterwards.
     */
    private static SharedPreferences preferences;

    private static void ensurePreferences() {
        if (SayanCharge.appContext == null)
            throw new RuntimeException("applicationContext is null. You must call SayanCharge.initialize(Context, int) before using this library.");
        if (preferences == null) {
            preferences = SayanCharge.appContext.getSharedPreferences(SayanCharge.appContext.getPackageName() + ".sayan.library.storage", Context.MODE_PRIVATE);
        }
    }

    static void putLong(String key, long value) {
        ensurePreferences();
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        preferences.edit().putLong(key, value).commit();
    }

    static void putString(String key, String value) {
        ensurePreferences();
        preferences.edit().putString(key, value).commit();
    }

    static long getLong(String key, long defValue) {
        ensurePreferences();
        return preferences.getLong(key, defValue);
    }

    static String getString(String key, String defValue) {
        ensurePreferences();
        return preferences.getString(key, defValue);
    }
}
