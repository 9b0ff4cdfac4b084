package com.google.firebase.firestore;

/**
 * Stand-in for com.google.firebase.firestore.CollectionReference (firebase-firestore): a named
 * collection of the in-memory store; a query over all its documents. Member: document(String).
 */
public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore store, String name) {
        super(store, name, null, null, null, null);
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(store, collection, documentPath);
    }
}
