package com.mm.dogidentifier.feed.main.post;

import android.net.Uri;

import com.mm.dogidentifier.feed.main.base.BaseView;

/**
 * The post form as its presenter reads and answers it.
 */
public interface BaseCreatePostView extends BaseView {
    void setDescriptionError(String error);

    void setTitleError(String error);

    String getTitleText();

    String getDescriptionText();

    String getFilterName();

    String getSubFilterImageName();

    double getLatitude();

    double getLongitude();

    String getLocationName();

    String getCountryName();

    Uri getImageUri();

    void showLocationErrorMessage();

    void showFilterErrorMessage();

    void requestImageViewFocus();

    void onPostSavedSuccess(String postId);
}
