package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps): a marker
 * icon.
 */
public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The Maps SDK descriptor is opaque and has no such getter.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
