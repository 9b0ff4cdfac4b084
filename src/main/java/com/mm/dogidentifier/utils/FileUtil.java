package com.mm.dogidentifier.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.mm.dogidentifier.App;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Makes the places the scan screens write photos to, and reads bundled images from assets.
 */
public class FileUtil {

    private static final String TAG = "FileUtil";

    private final Context context;

    private FileUtil(Context context) {
        // The application context keeps this wrapper from holding on to an activity.
        this.context = context.getApplicationContext();
    }

    /**
     * A light wrapper around the given context, so it is cheap to hand out on every call.
     */
    public static FileUtil getInstance(Context context) {
        return new FileUtil(context);
    }

    /**
     * A new entry in the media store for the camera to write its photo to, or null when the
     * media store refuses one.
     */
    public Uri createImageUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, "IMG_" + timeStamp());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        try {
            // The media store can also return null instead of throwing. Either way the caller gets
            // null.
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e(TAG, "createImageUri: " + e.getMessage());
            return null;
        }
    }

    /**
     * A new file in the app's pictures folder, named by the current time.
     */
    public File createImageFile() throws IOException {
        File directory = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // getExternalFilesDir returns null when shared storage is unavailable. A folder that
        // cannot be made also throws.
        if (directory == null || (!directory.exists() && !directory.mkdirs())) {
            throw new IOException("No pictures folder");
        }
        return new File(directory, "IMG_" + timeStamp() + ".png");
    }

    private static String timeStamp() {
        // Milliseconds keep two photos in the same second apart. Locale.US keeps the digits ASCII
        // in every device language.
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Decodes an image bundled in assets, or returns null when it cannot be read.
     */
    public static Bitmap getBitmapFromAssets(String fileName) {
        // The app-wide context lets this be called without a context. Data that is not an image
        // also decodes to null.
        try (InputStream inputStream = App.getInstance().getAssets().open(fileName)) {
            return BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
            Log.e(TAG, "getBitmapFromAssets: " + e.getMessage());
            return null;
        }
    }
}
