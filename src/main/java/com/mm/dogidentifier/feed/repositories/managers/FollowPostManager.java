/*
 * Passes follow records for posts straight to FollowPostInteractor, fetched once when the shared
 * instance is built. Each listener goes on unchanged, so callers learn of success or failure
 * exactly as the interactor reports it.
 */
package com.mm.dogidentifier.feed.repositories.managers;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.mm.dogidentifier.feed.models.FollowedPost;
import com.mm.dogidentifier.feed.repositories.interactors.FollowPostInteractor;

/**
 * Facade over FollowPostInteractor's follow records.
 */
public class FollowPostManager extends FirebaseListenersManager {

    private static FollowPostManager instance;

    private Context context;
    private FollowPostInteractor followPostInteractor;

    /**
     * The first context passed is kept; later calls get the same instance whatever context they
     * pass.
     */
    public static FollowPostManager getInstance(Context context) {
        if (instance == null) {
            instance = new FollowPostManager(context);
        }
        return instance;
    }

    private FollowPostManager(Context context) {
        this.context = context;
        followPostInteractor = FollowPostInteractor.getInstance(context);
    }

    public void addFollowedPost(FollowedPost followedPost, OnCompleteListener<Void> listener) {
        followPostInteractor.addFollowedPost(followedPost, listener);
    }

    public void removeFollowedPost(String documentId, OnCompleteListener<Void> listener) {
        followPostInteractor.removeFollowedPost(documentId, listener);
    }
}
