package com.mm.dogidentifier.feed.repositories.managers.listeners;

/**
 * Receives an object each time it is read or changes.
 */
public interface OnObjectChangedListener<T> {
    void onObjectChanged(T obj);

    /**
     * errorText says why the object could not be read.
     */
    void onError(String errorText);
}
