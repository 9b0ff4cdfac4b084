/*
 * Reads and writes two boolean flags in a private SharedPreferences file, opened afresh on each
 * call from the caller's Context. Each setter writes with apply(), so the value can be read back
 * at once while the disk write finishes in the background.
 */
package com.mm.dogidentifier.feed.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags of the feed kept in their own preferences file.
 */
public class PreferencesUtil {

    /**
     * Renaming the file or either key loses flags already stored under the old names.
     */
    private static final String PREFERENCES_NAME = "feed_preferences";
    private static final String PREF_PARAM_IS_PROFILE_CREATED = "isProfileCreated";
    private static final String PREF_PARAM_IS_POSTS_WAS_LOADED_AT_LEAST_ONCE = "isPostsWasLoadedAtLeastOnce";

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setProfileCreated(Context context, boolean isProfileCreated) {
        getSharedPreferences(context).edit().putBoolean(PREF_PARAM_IS_PROFILE_CREATED, isProfileCreated).apply();
    }

    public static boolean isPostWasLoadedAtLeastOnce(Context context) {
        // Returns false until a setter has stored true, as on a fresh install.
        return getSharedPreferences(context).getBoolean(PREF_PARAM_IS_POSTS_WAS_LOADED_AT_LEAST_ONCE, false);
    }

    public static void setPostWasLoadedAtLeastOnce(Context context, boolean isPostWasLoadedAtLeastOnce) {
        getSharedPreferences(context).edit().putBoolean(PREF_PARAM_IS_POSTS_WAS_LOADED_AT_LEAST_ONCE, isPostWasLoadedAtLeastOnce).apply();
    }
}
