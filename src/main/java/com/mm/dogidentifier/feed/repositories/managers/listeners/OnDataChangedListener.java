package com.mm.dogidentifier.feed.repositories.managers.listeners;

import java.util.List;

/**
 * Receives a list read from the database or the server.
 */
public interface OnDataChangedListener<T> {
    /**
     * Gets the list as it was read, with its items typed by T.
     */
    void onListChanged(List<T> list);
}
