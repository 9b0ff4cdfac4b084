package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse (play-services-location):
 * the answer of a settings check that found location on.
 */
public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
