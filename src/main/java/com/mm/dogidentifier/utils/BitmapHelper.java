package com.mm.dogidentifier.utils;

import android.graphics.Bitmap;

/**
 * Hands the picked or cropped photo from one screen to the next.
 */
public class BitmapHelper {

    private static BitmapHelper instance;

    private Bitmap bitmap;

    public static BitmapHelper getInstance() {
        if (instance == null) {
            instance = new BitmapHelper();
        }
        return instance;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        // Only one bitmap is held, and it stays in memory until replaced or set to null, as long
        // as the process lives.
        this.bitmap = bitmap;
    }
}
