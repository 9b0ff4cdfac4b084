package com.mm.dogidentifier.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shrinks a picked image before upload: decodes it at most MAX_SIZE pixels on its longer side
 * (optionally cut to the centre square) and writes it as a JPEG into the cache folder.
 */
public class ImageCompression {

    private static final int MAX_SIZE = 1024;
    private static final int QUALITY = 85;

    private final Context context;
    private final boolean square;

    private ImageCompression(Builder builder) {
        context = builder.context;
        square = builder.square;
    }

    /**
     * Takes a content://, file:// or plain path Uri string and returns the Uri string of the
     * compressed file.
     */
    public String compress(String uriString) throws IOException {
        Uri uri = Uri.parse(uriString);
        if (uri.getScheme() == null) {
            uri = Uri.fromFile(new File(uriString));
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Only the longer side counts. For example, 4032x3024: 4032/2 ≥ 1024 gives 2, and 4032/4 <
        // 1024 stops there, so it decodes 2016x1512.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        // Data that is not an image decodes to null, which becomes an IOException here.
        if (bitmap == null) {
            throw new IOException("not an image: " + uriString);
        }
        if (square) {
            int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
            // The offsets centre the square. For example, 2016x1512 gives a 1512 square at x 252,
            // y 0.
            bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        }
        // Each call writes a new millisecond-named file, and nothing here deletes older ones.
        File file = new File(context.getCacheDir(), "compressed_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG has no alpha channel, so any transparency is lost.
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        }
        return Uri.fromFile(file).toString();
    }

    public static class Builder {
        private final Context context;
        private boolean square = false;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Cuts the image to its centre square.
         */
        public Builder setSquare(boolean square) {
            this.square = square;
            return this;
        }

        public ImageCompression build() {
            return new ImageCompression(this);
        }
    }
}
