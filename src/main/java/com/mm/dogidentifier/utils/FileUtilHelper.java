package com.mm.dogidentifier.utils;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked image's Uri into a File that can be uploaded.
 */
public class FileUtilHelper {

    /**
     * A file Uri names its file; any other Uri (content://) is copied into the cache folder.
     */
    public static File getFileFromUri(Context context, Uri uri) throws IOException {
        // A Uri with no scheme is treated as a plain file path.
        if (uri.getScheme() == null || "file".equals(uri.getScheme())) {
            return new File(uri.getPath());
        }
        // Characters other than letters, digits, '.', '_' and '-' become '_', so "image:42" gives
        // "image_42". The same name overwrites an earlier copy.
        File file = new File(context.getCacheDir(), uri.getLastPathSegment().replaceAll("[^A-Za-z0-9._-]", "_"));
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int length; (length = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, length);
            }
        }
        return file;
    }
}
