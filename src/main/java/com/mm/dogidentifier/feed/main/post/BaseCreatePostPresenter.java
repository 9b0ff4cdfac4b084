package com.mm.dogidentifier.feed.main.post;

import android.content.Context;
import android.text.TextUtils;

import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.main.base.BasePresenter;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.feed.repositories.interactors.PostInteractor;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.repositories.managers.listeners.OnPostCreatedListener;

import java.util.Calendar;

/**
 * Checks the post form (image, title, description, category, location), builds the Post of the
 * signed-in user and saves it with its image on the server, then tells the view the new post id.
 */
public class BaseCreatePostPresenter<V extends BaseCreatePostView> extends BasePresenter<V> implements OnPostCreatedListener {

    protected boolean creatingPost = false;

    public BaseCreatePostPresenter(Context context) {
        super(context);
    }

    public void doSavePost() {
        if (!creatingPost && checkInternetConnection() && checkAuthorization()) {
            ifViewAttached(view -> {
                view.setTitleError(null);
                view.setDescriptionError(null);
                String title = view.getTitleText().trim();
                String description = view.getDescriptionText().trim();
                if (view.getImageUri() == null) {
                    view.showSnackBar(R.string.warning_empty_image);
                    view.requestImageViewFocus();
                } else if (TextUtils.isEmpty(title)) {
                    view.setTitleError(context.getString(R.string.warning_empty_title));
                } else if (TextUtils.isEmpty(description)) {
                    view.setDescriptionError(context.getString(R.string.warning_empty_description));
                } else if (TextUtils.isEmpty(view.getFilterName())) {
                    view.showFilterErrorMessage();
                } else if (TextUtils.isEmpty(view.getLocationName())) {
                    view.showLocationErrorMessage();
                } else {
                    savePost(view, title, description);
                }
            });
        }
    }

    private void savePost(V view, String title, String description) {
        creatingPost = true;
        view.showProgress();
        Post post = new Post();
        post.setTitle(title);
        post.setDescription(description);
        post.setAuthorId(ProfileManager.getInstance(context).getCurrentUserId());
        post.setCreatedDate(Calendar.getInstance().getTimeInMillis());
        post.setFilter(view.getFilterName());
        post.setSubFilterImageName(view.getSubFilterImageName() == null ? "" : view.getSubFilterImageName());
        post.setLat(view.getLatitude());
        post.setLng(view.getLongitude());
        post.setLocation(view.getLocationName());
        post.setCountry(view.getCountryName() == null ? "" : view.getCountryName());
        PostInteractor.getInstance(context).createOrUpdatePostWithImage(view.getImageUri(), this, post, false);
    }

    @Override
    public void onPostSaved(boolean success, String postId) {
        creatingPost = false;
        ifViewAttached(view -> {
            view.hideProgress();
            if (success) {
                view.onPostSavedSuccess(postId);
            } else {
                view.showSnackBar(R.string.error_fail_create_post);
            }
        });
    }
}
