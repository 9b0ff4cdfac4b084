package com.mm.dogidentifier.feed.repositories.managers.listeners;

/**
 * OnObjectChangedListener for callers that ignore errors.
 */
public abstract class OnObjectChangedListenerSimple<T> implements OnObjectChangedListener<T> {

    /**
     * Errors are dropped, so subclasses only implement onObjectChanged.
     */
    @Override
    public void onError(String errorText) {
    }
}
