package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.Marker (play-services-maps): a marker on the
 * map, with the tag the app attaches to it.
 */
public final class Marker {

    private final MarkerOptions options;
    private Object tag;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
