package com.google.android.gms.location;

/**
 * Stand-in for com.google.android.gms.location.LocationCallback (play-services-location).
 */
public abstract class LocationCallback {
    /**
     * The library's class also declares onLocationAvailability, which this one lacks.
     */
    public void onLocationResult(LocationResult result) {
    }
}
