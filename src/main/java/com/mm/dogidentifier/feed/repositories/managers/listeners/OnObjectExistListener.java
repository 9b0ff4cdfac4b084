package com.mm.dogidentifier.feed.repositories.managers.listeners;

/**
 * Told whether an object exists.
 */
public interface OnObjectExistListener<T> {
    /**
     * exist is true when the object is there, false when not.
     */
    void onDataChanged(boolean exist);
}
