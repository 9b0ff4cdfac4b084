package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.Circle (play-services-maps): a circle on the map.
 */
public final class Circle {

    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

    public LatLng getCenter() {
        return options.getCenter();
    }

    public double getRadius() {
        return options.getRadius();
    }
}
