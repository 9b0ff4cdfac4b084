package com.mm.dogidentifier.feed.repositories.managers.listeners;

import com.mm.dogidentifier.feed.models.PostListResult;

import java.util.List;

/**
 * Receives a page of posts, a filtered list, or the reason loading stopped.
 */
public interface OnPostListChangedListener<T> {
    void onListChanged(PostListResult result);

    void onSuccess(List<T> list);

    /**
     * Called with the reason loading stopped, instead of a page or list.
     */
    void onCanceled(String message);
}
