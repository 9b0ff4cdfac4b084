/*
 * Runs the whole edit form and then, when the intent carries a large photo URL, loads it into the
 * same image view. This second Glide load into that view replaces the current user's photo that
 * the parent requested.
 */
package com.mm.dogidentifier.feed.main.editProfile.createProfile;

import android.os.Bundle;

import com.mm.dogidentifier.feed.main.editProfile.EditProfileActivity;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;

/**
 * The profile form after a first sign-in: the edit form, showing the account's large photo.
 */
public class CreateProfileActivity extends EditProfileActivity {
    /**
     * Optional extra; without it the form shows the profile photo as the edit screen does.
     */
    public static final String LARGE_IMAGE_URL_EXTRA_KEY = "CreateProfileActivity.LARGE_IMAGE_URL_EXTRA_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String largeImageUrl = getIntent().getStringExtra(LARGE_IMAGE_URL_EXTRA_KEY);
        if (largeImageUrl != null) {
            ImageUtil.loadImage(GlideApp.with(this), largeImageUrl, imageView);
        }
    }
}
