package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.DatabaseException (firebase-database): thrown when a
 * value can't be written or mapped onto a class.
 */
public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
