package com.google.firebase.storage;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Stand-in for com.google.firebase.storage.StorageMetadata (firebase-storage): name and content
 * type of a stored file; the type is read from the file's first bytes, else its name.
 */
public class StorageMetadata {

    private final StorageReference reference;
    private final File file;

    StorageMetadata(StorageReference reference, File file) {
        this.reference = reference;
        this.file = file;
    }

    public String getName() {
        return reference.getName();
    }

    public String getPath() {
        return reference.getPath();
    }

    /**
     * The type is guessed from the file, not recorded at upload as in Firebase.
     */
    public String getContentType() {
        String type = null;
        try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
            type = URLConnection.guessContentTypeFromStream(in);
        } catch (IOException ignored) {
            // fall back on the name
        }
        if (type == null) type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }
}
