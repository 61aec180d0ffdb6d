/*
 * Reads and writes typed values in one private SharedPreferences file through a single instance
 * created lazily on first use.
 */
package com.ixronix.coffee.data.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One shared instance over the single preferences file named by PrefKey.APP_PREFERENCE. A key that
 * was never written reads as null, false or 0.
 */
public class AppPreference {

    private static AppPreference appPreference;
    private SharedPreferences preferences;

    private AppPreference(Context context) {
        // The application context is kept, so the shared instance holds no activity.
        preferences = context.getApplicationContext().getSharedPreferences(PrefKey.APP_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized, so concurrent first calls create only one instance. Later calls ignore the
     * context argument.
     */
    public static synchronized AppPreference getInstance(Context context) {
        if (appPreference == null) {
            appPreference = new AppPreference(context);
        }
        return appPreference;
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // read right afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInteger(String key) {
        return preferences.getInt(key, 0);
    }

    public void setInteger(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public long getLong(String key) {
        return preferences.getLong(key, 0);
    }

    public void setLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
