package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.google.firebase.firestore.FirebaseFirestore (firebase-firestore): in-memory
 * collections of documents for this process. Members: getInstance(), collection(String).
 */
public class FirebaseFirestore {

    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    /** collection name -> document id -> fields, in the order documents were first written */
    final Map<String, Map<String, Map<String, Object>>> collections = new LinkedHashMap<>();

    public static FirebaseFirestore getInstance() {
        return INSTANCE;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return collections.computeIfAbsent(collection, name -> new LinkedHashMap<>());
    }
}
