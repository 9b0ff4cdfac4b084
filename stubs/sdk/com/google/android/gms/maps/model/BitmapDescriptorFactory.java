package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptorFactory (play-services-maps).
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /**
     * No MapsInitializer step is needed here, unlike the Maps SDK.
     */
    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
