package com.google.android.gms.maps;

/**
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps).
 */
public class UiSettings {

    UiSettings() {
    }

    /** The stand-in map has no toolbar. */
    public void setMapToolbarEnabled(boolean enabled) {
    }
}
