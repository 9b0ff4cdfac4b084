package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.MapStyleOptions (play-services-maps): a map
 * style in JSON.
 */
public final class MapStyleOptions {

    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
