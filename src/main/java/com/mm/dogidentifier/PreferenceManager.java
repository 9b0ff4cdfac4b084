/*
 * Reads and writes typed app settings in one private preferences file. The key string for each
 * setting is the name() of its Key constant. Each put opens its own editor and calls apply. The
 * getters without a default fall back to null, 0 or false.
 */
package com.mm.dogidentifier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the app's SharedPreferences; every stored setting is named by a Key.
 */
public class PreferenceManager {

    private static final String PREFERENCES_NAME = "dog_identifier_preferences";

    private final SharedPreferences preferences;

    /**
     * Values are stored under each constant's name(), so reordering constants is harmless, but
     * renaming one leaves its old stored value unreachable.
     */
    public enum Key {
        SCAN_FRAGMENT_COUNT,
        RATING_DIALOG_COUNT,
        IS_RATE_US_PROCESS_DONE,
        IS_FEED_FRAGMENT_FIRST_APPEARANCE,
        WHATS_NEW_APPEARED,
        IS_APP_ADS_FREE,
        IS_USER_PAID_FOR_PREMIUM_LIST,
        IS_CONSENT_ALLWAYS_ALLOWED,
        IS_POST_SHARED,
        NOTIFICATION_STATE,
        LANGUAGE,
        LANGUAGE_ARRAY_POSITION,
        IMAGE_PATH,
        IMAGE_URI,
        IS_IMAGE_FROM_RESULT_FRAGMENT,
        DETECTED_LABEL,
        Community_Sharing_Dialog
    }

    private PreferenceManager(Context context) {
        // Keeps the application context's preferences, so an Activity passed in is not held by the
        // wrapper.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The platform keeps one preferences object per file, so this light wrapper is cheap to
     * hand out on every call.
     */
    public static PreferenceManager getInstance(Context context) {
        return new PreferenceManager(context);
    }

    public void put(Key key, String value) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this already sees the new value.
        preferences.edit().putString(key.name(), value).apply();
    }

    public void put(Key key, int value) {
        preferences.edit().putInt(key.name(), value).apply();
    }

    public void put(Key key, boolean value) {
        preferences.edit().putBoolean(key.name(), value).apply();
    }

    public String getString(Key key) {
        return getString(key, null);
    }

    public String getString(Key key, String defaultValue) {
        return preferences.getString(key.name(), defaultValue);
    }

    public int getInt(Key key) {
        return getInt(key, 0);
    }

    /**
     * Reading a key under a different type than it was stored with makes the platform throw
     * ClassCastException.
     */
    public int getInt(Key key, int defaultValue) {
        return preferences.getInt(key.name(), defaultValue);
    }

    public boolean getBoolean(Key key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(Key key, boolean defaultValue) {
        return preferences.getBoolean(key.name(), defaultValue);
    }
}
