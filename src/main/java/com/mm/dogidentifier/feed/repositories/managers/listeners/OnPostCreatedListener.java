package com.mm.dogidentifier.feed.repositories.managers.listeners;

/**
 * Told whether a post was saved, with its id.
 */
public interface OnPostCreatedListener {
    /**
     * success tells whether saving worked; postId is the id of that post.
     */
    void onPostSaved(boolean success, String postId);
}
