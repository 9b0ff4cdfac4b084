package com.mm.dogidentifier.feed.utils;

import android.content.Context;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.net.URLConnection;

/**
 * Checks on files the user picks.
 */
public class ValidationUtil {

    /**
     * True when the type of the Uri is an image type: the type the content resolver gives, or
     * else the one its file extension stands for.
     */
    public static boolean isImage(Uri uri, Context context) {
        // A null type from the resolver falls back to the extension, and then to the file name.
        String mimeType = context.getContentResolver().getType(uri);
        if (mimeType == null) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString()).toLowerCase();
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }
        if (mimeType == null) {
            // Guesses from the path's name, e.g. "/x/photo.jpg" gives "image/jpeg".
            mimeType = URLConnection.guessContentTypeFromName(uri.getPath());
        }
        // Any image subtype passes, e.g. image/png or image/gif.
        return mimeType != null && mimeType.startsWith("image/");
    }
}
