package com.mm.dogidentifier;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String-keyed store for the signed-in user: login state, auth token, user id and the profile
 * JSON (keys in AppConstants).
 */
public class SharedPreferencesManager {

    private static final String PREFERENCES_NAME = "user_session";

    private static SharedPreferencesManager instance;

    /**
     * The instance holds no state; every call reads the preferences again through App.
     */
    public static SharedPreferencesManager getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesManager();
        }
        return instance;
    }

    private SharedPreferences getPreferences() {
        // Needs App.getInstance(), which is set once the application object has been constructed.
        return App.getInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public void setBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    /**
     * Written with apply(), so a read straight after already sees the new value.
     */
    public void setString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    /**
     * An absent entry reads as "", the same value a logout leaves behind.
     */
    public String getString(String key) {
        return getPreferences().getString(key, "");
    }
}
