package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.CircleOptions (play-services-maps); radius in
 * metres.
 */
public final class CircleOptions {

    private LatLng center;
    private double radius;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    /** The stand-in map draws no circles, only keeps their centre and radius. */
    public CircleOptions strokeColor(int color) {
        return this;
    }

    public CircleOptions fillColor(int color) {
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }
}
