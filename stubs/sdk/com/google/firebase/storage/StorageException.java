package com.google.firebase.storage;

/**
 * Stand-in for com.google.firebase.storage.StorageException (firebase-storage): why a storage
 * call failed.
 */
public class StorageException extends Exception {
    StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
