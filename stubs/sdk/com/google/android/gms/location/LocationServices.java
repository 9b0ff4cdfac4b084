package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for com.google.android.gms.location.LocationServices (play-services-location): the
 * fused location client and the settings client, both served from the platform's
 * android.location.LocationManager. Members: API, getFusedLocationProviderClient,
 * getSettingsClient.
 */
public class LocationServices {

    public static final Api<Api.NoOptions> API = new Api<>("LocationServices.API");

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
