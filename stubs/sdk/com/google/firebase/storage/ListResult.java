package com.google.firebase.storage;

import java.util.List;

/**
 * Stand-in for com.google.firebase.storage.ListResult (firebase-storage): the files (items) of a
 * folder.
 */
public class ListResult {

    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = items;
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
