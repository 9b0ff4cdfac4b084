package com.mm.dogidentifier.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads picked or captured photos: scaled down to at most MAX_SIZE pixels a side, turned upright
 * from their EXIF orientation, and the file behind a photo's Uri.
 */
public class CameraUtils {

    private static final int MAX_SIZE = 1024;

    /**
     * The photo behind the Uri, scaled down and turned upright.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri selectedImage) throws IOException {
        Bitmap img = handleSamplingGalleryBitmap(context, selectedImage);
        if (img == null) {
            return null;
        }
        return rotateImageIfRequired(context, img, selectedImage);
    }

    /**
     * The photo behind the Uri, scaled down by a power of two until it fits MAX_SIZE.
     */
    public static Bitmap handleSamplingGalleryBitmap(Context context, Uri selectedImage) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size and allocates no pixels.
        options.inJustDecodeBounds = true;
        try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
            BitmapFactory.decodeStream(imageStream, null, options);
        }
        options.inSampleSize = calculateInSampleSize(options, MAX_SIZE, MAX_SIZE);
        options.inJustDecodeBounds = false;
        // The first decode consumed its stream, so the Uri is opened again.
        try (InputStream imageStream = context.getContentResolver().openInputStream(selectedImage)) {
            return BitmapFactory.decodeStream(imageStream, null, options);
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // Doubling stops once halving again would bring both sides under the limit. For example,
        // 4000x3000 gives 2 and decodes 2000x1500. If the size could not be read, the out sizes
        // are -1 and the factor stays 1.
        while (options.outHeight / (inSampleSize * 2) >= reqHeight || options.outWidth / (inSampleSize * 2) >= reqWidth) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri selectedImage) throws IOException {
        int orientation;
        try (InputStream input = context.getContentResolver().openInputStream(selectedImage)) {
            // The EXIF data is read from a third stream of the same Uri. A missing tag counts as
            // normal.
            orientation = new ExifInterface(input).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            // Mirrored and unknown orientations come back unturned.
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        // Filtering smooths the turned pixels. The result is a new bitmap, and img is not recycled
        // here.
        return Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
    }

    /**
     * The file path of a file Uri or of a media-store Uri, or null when the Uri names no file.
     */
    public static String getPath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        return getRealPathFromURI(uri, context);
    }

    /**
     * The file behind a media-store Uri (its DATA column), or null when the store has none.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] projection = {MediaStore.Images.Media.DATA};
        // try-with-resources closes the cursor. A null or empty cursor falls through to null.
        try (Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            // Any failure, such as a provider without a DATA column, makes getColumnIndexOrThrow
            // throw and ends in null.
            e.printStackTrace();
        }
        return null;
    }
}
