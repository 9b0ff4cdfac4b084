package com.facebook;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for com.facebook.FacebookSdk (facebook-core): there is no Facebook app id and no
 * Facebook server here, so initialising only records that it was asked for.
 * Members: sdkInitialize(Context), isInitialized().
 */
public final class FacebookSdk {

    private static boolean initialized;

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
        Log.d("FacebookSdk", "initialised for " + context.getPackageName());
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
