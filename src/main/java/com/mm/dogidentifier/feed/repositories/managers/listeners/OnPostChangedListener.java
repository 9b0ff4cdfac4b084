package com.mm.dogidentifier.feed.repositories.managers.listeners;

import com.mm.dogidentifier.feed.models.Post;

/**
 * Receives a post, or the error that kept it from loading.
 */
public interface OnPostChangedListener {
    void onObjectChanged(Post obj);

    /**
     * Called instead of onObjectChanged when the post could not be loaded.
     */
    void onError(String errorText);
}
