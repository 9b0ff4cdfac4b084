package com.google.android.gms.maps;

/**
 * Stand-in for com.google.android.gms.maps.UiSettings (play-services-maps).
 */
public class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
