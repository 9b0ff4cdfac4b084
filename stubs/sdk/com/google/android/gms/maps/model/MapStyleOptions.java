package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.MapStyleOptions (play-services-maps): a map
 * style in JSON, which the stand-in map, drawing no tiles, leaves aside.
 */
public final class MapStyleOptions {

    public MapStyleOptions(String json) {
    }
}
