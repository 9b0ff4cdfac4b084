package com.google.firebase.storage;

import java.io.File;

/**
 * Stand-in for com.google.firebase.storage.FirebaseStorage (firebase-storage): the bucket is a
 * local folder, the system property "firebase.storage.dir" or else firebase-storage in the
 * temporary folder. Members: getInstance(), getReference(), getReferenceFromUrl(String).
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final File root = new File(System.getProperty("firebase.storage.dir",
            new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()));

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** "gs://bucket/some/path": the bucket is this folder, the rest is the path in it. */
    public StorageReference getReferenceFromUrl(String url) {
        // Any bucket is accepted; Firebase rejects one not matching the app's bucket.
        String path = url.replaceFirst("^gs://[^/]*/?", "");
        return getReference().child(path);
    }
}
