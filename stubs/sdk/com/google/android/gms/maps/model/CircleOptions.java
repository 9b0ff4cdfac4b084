package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.CircleOptions (play-services-maps); radius in
 * metres.
 */
public final class CircleOptions {

    private LatLng center;
    private double radius;
    private int strokeColor;
    private int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        this.radius = radius;
        return this;
    }

    public CircleOptions strokeColor(int color) {
        strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        fillColor = color;
        return this;
    }

    public LatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }
}
