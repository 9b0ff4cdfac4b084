package com.google.firebase.database;

/**
 * Stand-in for com.google.firebase.database.Transaction (firebase-database): the handler a
 * transaction runs, and its result (success with the new data, or abort).
 */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        private final boolean success;

        private Result(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    /**
     * resultData is dropped in this stub, unlike Firebase, whose result keeps it.
     */
    public static Result success(MutableData resultData) {
        return new Result(true);
    }

    public static Result abort() {
        return new Result(false);
    }
}
