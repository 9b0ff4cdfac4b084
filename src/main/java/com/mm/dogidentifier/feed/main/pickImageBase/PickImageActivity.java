/*
 * Base for screens that take an image from the user. A subclass calls onSelectImageClick, which
 * records whether to crop and opens a chooser under request code 200. onActivityResult accepts
 * only that code with RESULT_OK and data, checks that the pick is an image, and compresses it with
 * ImageCompression, squaring it when cropping was asked for. It then stores the resulting path in
 * imageUri and calls onImagePikedAction. loadImageToImageView shows the subclass's progress bar
 * while Glide loads and hides it whether the load succeeds or fails.
 */
package com.mm.dogidentifier.feed.main.pickImageBase;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.main.base.BaseActivity;
import com.mm.dogidentifier.feed.main.base.BasePresenter;
import com.mm.dogidentifier.feed.main.base.BaseView;
import com.mm.dogidentifier.feed.utils.LogUtil;
import com.mm.dogidentifier.feed.utils.ValidationUtil;
import com.mm.dogidentifier.utils.ImageCompression;

/**
 * Base of the screens that take an image from the user: opens the image chooser, checks the pick
 * is an image, crops it (centre square) and shrinks it, keeps it in imageUri and then calls
 * onImagePikedAction of the subclass.
 */
public abstract class PickImageActivity<V extends BaseView, P extends BasePresenter<V>> extends BaseActivity<V, P> {
    private static final String TAG = PickImageActivity.class.getSimpleName();
    /**
     * Results with any other request code pass through this class unchanged.
     */
    protected static final int PICK_IMAGE_REQUEST_CODE = 200;

    protected Uri imageUri;
    /**
     * Recorded when the chooser opens and read when its result comes back.
     */
    private boolean cropImage;

    protected abstract ProgressBar getProgressView();

    protected abstract ImageView getImageView();

    protected abstract void onImagePikedAction();

    public void onSelectImageClick(View view, boolean cropImage) {
        this.cropImage = cropImage;
        Intent pickIntent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.pick_from_gallery)), PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns here and leaves the previous imageUri as it was.
        if (requestCode != PICK_IMAGE_REQUEST_CODE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        Uri pickedUri = data.getData();
        if (!ValidationUtil.isImage(pickedUri, this)) {
            showSnackBar(R.string.error_incorrect_file_type);
            return;
        }
        try {
            // compress returns a path string that is parsed back into a Uri. If it throws,
            // imageUri keeps its old value and onImagePikedAction is not called.
            imageUri = Uri.parse(new ImageCompression.Builder(this).setSquare(cropImage).build().compress(pickedUri.toString()));
            onImagePikedAction();
        } catch (Exception e) {
            LogUtil.logError(TAG, "onActivityResult", e);
            showSnackBar(R.string.something_went_wrong);
        }
    }

    protected void loadImageToImageView(Uri imageUri) {
        // With nothing picked yet, the progress is never shown.
        if (imageUri == null) {
            return;
        }
        getProgressView().setVisibility(View.VISIBLE);
        Glide.with(this).load(imageUri).centerCrop().listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                getProgressView().setVisibility(View.GONE);
                // Returning false leaves Glide to handle the failure on the target as usual; only
                // the progress bar is changed here.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                getProgressView().setVisibility(View.GONE);
                // Returning false lets Glide put the image into the view itself after the progress
                // bar is hidden.
                return false;
            }
        }).into(getImageView());
    }
}
