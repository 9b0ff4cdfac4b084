/*
 * Lazily creates one DatabaseHelper on the first getDatabaseHelper call, then returns that same
 * object on every later call.
 */
package com.mm.dogidentifier;

import com.mm.dogidentifier.feed.repositories.managers.helpers.DatabaseHelper;

/**
 * Hands out the one DatabaseHelper the interactors share.
 */
public class ApplicationHelper {

    private static DatabaseHelper databaseHelper;

    public static DatabaseHelper getDatabaseHelper() {
        if (databaseHelper == null) {
            databaseHelper = new DatabaseHelper();
        }
        return databaseHelper;
    }
}
