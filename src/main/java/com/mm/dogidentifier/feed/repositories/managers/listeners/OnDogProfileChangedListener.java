package com.mm.dogidentifier.feed.repositories.managers.listeners;

import com.mm.dogidentifier.feed.models.DogProfile;

/**
 * Receives a dog profile, or the error that kept it from loading.
 */
public interface OnDogProfileChangedListener {
    void onObjectChanged(DogProfile obj);

    /**
     * Called instead of onObjectChanged when the profile could not be loaded.
     */
    void onError(String errorText);
}
