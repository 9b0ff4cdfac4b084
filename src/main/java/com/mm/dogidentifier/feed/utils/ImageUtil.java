package com.mm.dogidentifier.feed.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.firebase.storage.StorageReference;
import com.mm.dogidentifier.utils.AppConstants;

/**
 * Names of stored images and the Glide calls that load them into views: profile photos by URL,
 * post images from the REST server by their path, dog profile and filter images from storage.
 */
public class ImageUtil {

    /**
     * Example: id "abc" gives "dog_profile_image_abc".
     */
    public static String generateDogProfileImageTitle(String dogProfileId) {
        return "dog_profile_image_" + dogProfileId;
    }

    public static void loadImage(GlideRequests glideRequests, String url, ImageView imageView) {
        // centerCrop fills the whole view and cuts off what does not fit.
        glideRequests.load(url).centerCrop().into(imageView);
    }

    public static void loadImage(GlideRequests glideRequests, String url, ImageView imageView,
                                 RequestListener<Drawable> listener) {
        // The listener is told when the load fails or the drawable is ready.
        glideRequests.load(url).centerCrop().listener(listener).into(imageView);
    }

    /**
     * imagePath is the image's path on the REST server, e.g. "images/abc.jpg"; the bitmap goes to
     * the target.
     */
    public static void loadImageWithSimpleTarget(GlideRequests glideRequests, String imagePath,
                                                 SimpleTarget<Bitmap> target) {
        // The path is joined to BASE_URL with a slash, so it must not start with one:
        // "images/abc.jpg" becomes BASE_URL + "/images/abc.jpg".
        glideRequests.asBitmap().load(AppConstants.BASE_URL + "/" + imagePath).centerCrop().into(target);
    }

    public static void loadImageOfDogProfile(GlideRequests glideRequests, StorageReference storageReference,
                                             ImageView imageView) {
        // Loading from a StorageReference works only through the loader that MyAppGlideModule
        // registers.
        glideRequests.load(storageReference).centerCrop().into(imageView);
    }
}
