package com.google.firebase.database;

import java.util.ArrayList;

/**
 * Stand-in for com.google.firebase.database.FirebaseDatabase (firebase-database): the entry to
 * the process-wide in-memory JSON tree (see Repo). Members: getInstance(), getReference(),
 * getReference(String).
 */
public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(new ArrayList<>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }
}
