/*
 * Edit form for the signed-in user, filled in from ProfileManager's current user. A tap on the
 * photo opens PickImageActivity's chooser with cropping turned on, and onImagePikedAction previews
 * the resulting imageUri. The save item first checks the network, then saveProfile makes one of
 * two calls: a multipart request with the file, the file name and the username when an image was
 * picked, otherwise JSON {"username": name}. On success the returned profile is stored as JSON
 * under CURRENT_USER, RESULT_OK is set and the screen closes.
 */
package com.mm.dogidentifier.feed.main.editProfile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.feed.main.base.BasePresenter;
import com.mm.dogidentifier.feed.main.base.BaseView;
import com.mm.dogidentifier.feed.main.pickImageBase.PickImageActivity;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.utils.GlideApp;
import com.mm.dogidentifier.feed.utils.ImageUtil;
import com.mm.dogidentifier.feed.utils.LogUtil;
import com.mm.dogidentifier.retrofit.Common;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.FileUtilHelper;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Edits the signed-in user's name and photo (tap the photo to pick a new one) and saves them on
 * the server; RESULT_OK when saved.
 */
public class EditProfileActivity extends PickImageActivity<BaseView, BasePresenter<BaseView>> {
    private static final String TAG = EditProfileActivity.class.getSimpleName();

    protected ImageView imageView;
    private EditText nameEditText;
    private ProgressBar progressBar;

    @Override
    public BasePresenter<BaseView> createPresenter() {
        // A plain presenter is enough, since this screen uses it only for the network check.
        return new BasePresenter<>(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.edit_profile);
        }
        imageView = findViewById(R.id.imageView);
        nameEditText = findViewById(R.id.nameEditText);
        progressBar = findViewById(R.id.progressBar);
        // true asks the picker to crop the image to a centre square.
        imageView.setOnClickListener(v -> onSelectImageClick(v, true));

        // With no current user the form starts empty.
        Profile profile = ProfileManager.getInstance(this).getCurrentUser();
        if (profile != null) {
            nameEditText.setText(profile.getUsername());
            if (profile.getPhotoUrl() != null) {
                ImageUtil.loadImage(GlideApp.with(this), profile.getPhotoUrl(), imageView);
            }
        }
    }

    @Override
    protected ProgressBar getProgressView() {
        return progressBar;
    }

    @Override
    protected ImageView getImageView() {
        return imageView;
    }

    @Override
    protected void onImagePikedAction() {
        loadImageToImageView(imageUri);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_profile_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            if (presenter.checkInternetConnection()) {
                saveProfile();
            }
            // The item counts as handled even when offline, because checkInternetConnection has
            // already shown the snackbar.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the name, with the new photo when one was picked.
     */
    private void saveProfile() {
        String name = nameEditText.getText().toString().trim();
        // The name is trimmed first, so an input of only spaces counts as empty and shows the
        // error.
        if (TextUtils.isEmpty(name)) {
            nameEditText.setError(getString(R.string.error_field_required));
            return;
        }
        Call<Profile> call;
        // imageUri is set only after a successful pick and compression, so without one only the
        // name is sent.
        if (imageUri != null) {
            try {
                File file = FileUtilHelper.getFileFromUri(this, imageUri);
                MultipartBody.Part filePart = MultipartBody.Part.createFormData("file", file.getName(),
                        RequestBody.create(MediaType.parse("*/*"), file));
                // The three parts are the image file, its file name and the username, each of the
                // last two sent as text/plain.
                call = Common.getProfileServices().updateProfileWithImage(filePart,
                        RequestBody.create(MediaType.parse("text/plain"), file.getName()),
                        RequestBody.create(MediaType.parse("text/plain"), name));
            } catch (Exception e) {
                // Any failure reading the file or building the parts stops the save before the
                // progress is shown.
                LogUtil.logError(TAG, "saveProfile", e);
                showSnackBar(R.string.something_went_wrong);
                return;
            }
        } else {
            JsonObject body = new JsonObject();
            body.addProperty("username", name);
            call = Common.getProfileServices().updateProfile(body);
        }
        // The progress is shown only once a call exists; every callback path hides it again.
        showProgress();
        call.enqueue(new Callback<Profile>() {
            @Override
            public void onResponse(Call<Profile> call, Response<Profile> response) {
                hideProgress();
                if (response.isSuccessful() && response.body() != null) {
                    // Keeps the server's copy of the updated profile, not the values typed into
                    // the form.
                    SharedPreferencesManager.getInstance().setString(AppConstants.CURRENT_USER, new Gson().toJson(response.body()));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    // A failed response or an empty body keeps the user on the form so they can
                    // retry.
                    showSnackBar(R.string.something_went_wrong);
                }
            }

            @Override
            public void onFailure(Call<Profile> call, Throwable t) {
                hideProgress();
                showSnackBar(R.string.something_went_wrong);
            }
        });
    }
}
