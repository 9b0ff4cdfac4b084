package com.mm.dogidentifier.feed.repositories.managers.listeners;

/**
 * Receives a counter each time it changes.
 */
public interface OnCountChangedListener<T> {
    /**
     * newValue is the counter's value after the change, typed by T.
     */
    void onCountChanged(T newValue);
}
