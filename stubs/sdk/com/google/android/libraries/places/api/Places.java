package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for com.google.android.libraries.places.api.Places (places): the key is only kept;
 * place search here goes through android.location.Geocoder (see AutocompleteFragment).
 */
public final class Places {

    private static String apiKey;

    private Places() {
    }

    public static void initialize(Context context, String key) {
        apiKey = key;
    }

    public static boolean isInitialized() {
        return apiKey != null;
    }
}
