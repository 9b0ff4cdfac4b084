package com.mm.dogidentifier.feed.repositories.managers.helpers;

import android.net.Uri;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry points to the realtime database, the image storage and the followed-posts collection. It
 * also keeps the value listeners that are still attached, so they can be closed later.
 */
public class DatabaseHelper {

    private static final String TAG = DatabaseHelper.class.getSimpleName();

    private static final String IMAGES_STORAGE_LOCATION = "images/";
    private static final String FOLLOWED_POSTS_COLLECTION = "followed-posts";

    /**
     * Keyed by listener. Adding the same listener again keeps only the latest query, so the
     * earlier one can no longer be closed from here.
     */
    private Map<ValueEventListener, Query> activeListeners = new HashMap<>();

    public DatabaseReference getDatabaseReference() {
        return FirebaseDatabase.getInstance().getReference();
    }

    public void addActiveListener(ValueEventListener listener, Query reference) {
        activeListeners.put(listener, reference);
    }

    /**
     * Detaches the listener from the reference it was added to, if it is still active.
     */
    public void closeListener(ValueEventListener listener) {
        // Removed before detaching, so a second close of the same listener does nothing.
        Query reference = activeListeners.remove(listener);
        if (reference != null) {
            reference.removeEventListener(listener);
        }
    }

    public StorageReference getOriginImageStorageRef(String imageTitle) {
        // For the title "a.jpg" the three sizes are images/a.jpg, images/medium/a.jpg and
        // images/small/a.jpg.
        return FirebaseStorage.getInstance().getReference().child(IMAGES_STORAGE_LOCATION + imageTitle);
    }

    public StorageReference getMediumImageStorageRef(String imageTitle) {
        return FirebaseStorage.getInstance().getReference().child(IMAGES_STORAGE_LOCATION + "medium/" + imageTitle);
    }

    public StorageReference getSmallImageStorageRef(String imageTitle) {
        return FirebaseStorage.getInstance().getReference().child(IMAGES_STORAGE_LOCATION + "small/" + imageTitle);
    }

    /**
     * Uploads the image under its title in the origin images folder.
     */
    public UploadTask uploadImage(Uri uri, String imageTitle) {
        // Only the origin size is written here. This class only reads the medium and small paths.
        return getOriginImageStorageRef(imageTitle).putFile(uri);
    }

    public CollectionReference getFollowedPostCollectionRef() {
        return FirebaseFirestore.getInstance().collection(FOLLOWED_POSTS_COLLECTION);
    }

    public DocumentReference getFollowedPostDocumentRef(String documentId) {
        return getFollowedPostCollectionRef().document(documentId);
    }
}
