/*
 * Shows the scan screen: buttons for taking a photo or picking one, a banner ad, a blinking
 * remove-ads strip and a pulsing cross-promotion image. A tap checks camera and storage
 * permissions, then launches the camera or a picker. onActivityResult decodes the returned image,
 * records its URI and path in PreferenceManager, stores the bitmap in BitmapHelper and opens
 * CroppingActivity. A persisted scan count, raised each time the view is created, chooses which
 * promotion entry is shown and linked. A granted storage request from the picker path resumes the
 * same image handling.
 */
package com.mm.dogidentifier.ui.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.crossPromotion.CrossPromotionAds;
import com.mm.dogidentifier.crossPromotion.NodeModel;
import com.mm.dogidentifier.feed.utils.ValidationUtil;
import com.mm.dogidentifier.mopub.MoPubAdsManager;
import com.mm.dogidentifier.ui.CroppingActivity;
import com.mm.dogidentifier.utils.BitmapHelper;
import com.mm.dogidentifier.utils.CameraUtils;
import com.mm.dogidentifier.utils.FileUtil;
import com.mm.dogidentifier.utils.NetworkUtil;
import com.theartofdev.edmodo.cropper.CropImage;
import com.yarolegovich.slidingrootnav.SlidingRootNav;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class ScanFragment extends Fragment implements CrossPromotionAds.LoadImageListener, View.OnClickListener {


    View view;
    /**
     * Static, so every instance shares one value; closeMenu and openMenu call through it directly.
     */
    public static SlidingRootNav navigation;
    View mainScreenLayout;
    ConstraintLayout takePictureLayout, openGalleryLayout;
    ImageView crossPromotionAdImageView;
    private AlertDialog exitDialog;
    CrossPromotionAds crossPromotionAds;
    Context context;
    Activity activity;
    PreferenceManager preferenceManager;
    Uri imageUri;
    /**
     * Parity of this count selects the promotion entry in imageLoaded.
     */
    int scanFragmentCount;
    private static final int PICK_IMAGE = 101;
    private static final int CAPTURE_IMAGE = 102;
    public ArrayList<NodeModel> nodeList;
    Toolbar toolbar;

    private boolean isAppInBackground = false;
    private ConsentForm form;
    private ConsentInformation consentInformation;

    /**
     * Permissions are requested first, so the prompt appears as soon as the screen is built;
     * requestAppPermissions returns at once when all three are already granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_main, container, false);
        context = getContext();
        activity = (AppCompatActivity) getActivity();
        requestAppPermissions();
        consentInformation = ConsentInformation.getInstance(context);

        preferenceManager = PreferenceManager.getInstance(context);
        // Reads the stored count, adds one and writes it back, so each view creation advances it;
        // a stored 4 becomes 5, which is odd and later selects the entry at min(2, size - 1).
        scanFragmentCount = preferenceManager.getInt(PreferenceManager.Key.SCAN_FRAGMENT_COUNT) + 1;
        preferenceManager.put(PreferenceManager.Key.SCAN_FRAGMENT_COUNT, scanFragmentCount);

        mainScreenLayout = view.findViewById(R.id.main_screen_layout);
        takePictureLayout = mainScreenLayout.findViewById(R.id.constraintLayout_main_takePicture);
        openGalleryLayout = mainScreenLayout.findViewById(R.id.constraintlayout_main_selectFromGallery);
        crossPromotionAdImageView = mainScreenLayout.findViewById(R.id.promotionAdsView);
        takePictureLayout.setOnClickListener(this);
        openGalleryLayout.setOnClickListener(this);

        FrameLayout adcontainerView = view.findViewById(R.id.ad_Frame);
        AdsManager.getInstance().showAdaptiveBanner(adcontainerView, getActivity().getWindowManager().getDefaultDisplay());



        // The loader reports back through imageLoaded on this fragment, which is where the click
        // target and the image get set up.
        crossPromotionAds = new CrossPromotionAds(context, this);
        crossPromotionAds.getApplicationAd();
        NetworkUtil.isNetWorkAvailable(context);

        initRemoveAds();

        return view;
    }



    /**
     * Makes the remove-ads strip blink. Each cycle fades in over 150 ms after a 20 ms offset, then
     * REVERSE plays it back out, without end.
     */
    private void initRemoveAds() {
        LinearLayout crossPromotionLayout = view.findViewById(R.id.removeAdsLayout);
        Animation crossPromotionBlink = new AlphaAnimation(0.0f, 1.0f); // fade from invisible to fully visible
        crossPromotionBlink.setDuration(150);
        crossPromotionBlink.setStartOffset(20);
        crossPromotionBlink.setRepeatMode(Animation.REVERSE); // reverse animation direction on end
        crossPromotionBlink.setRepeatCount(Animation.INFINITE); // infinite repeat
        crossPromotionLayout.startAnimation(crossPromotionBlink);


    }


    @Override
    public void imageLoaded(boolean isLoaded) {
        // When loading failed, nothing is wired up, so the image view gets no click listener.
        if (isLoaded) {

            // The list is read once here, and both the click handler and the GIF choice below use
            // this reference.
            nodeList = crossPromotionAds.getFbNodeModel();
            // A non-empty list opens the link of the entry chosen by count parity. A null or empty
            // list opens the fixed store page instead and restarts the zoom animation.
            crossPromotionAdImageView.setOnClickListener(view -> {

                if (nodeList != null && nodeList.size() > 0) {
                    String packageLink = "";
                    try {
                        // This lookup throws when the store package is absent. The catch then
                        // picks the same entry but logs no analytics event.
                        App.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
                        // Even counts use entry 0 and odd counts use entry 2, or the last entry of a
                        // shorter list. The same choice is made for both the click link and the
                        // GIF.
                        if (scanFragmentCount % 2 == 0) {
                            packageLink = nodeList.get(0).getReference_application_link();


                            Answers.getInstance().logCustom(new CustomEvent("User Clicked CP Ad Insect"));

                        } else {
                            // Math.min keeps the index in range: a one-entry list gives min(2, 0)
                            // = 0 and a two-entry list gives index 1.
                            packageLink = nodeList.get(Math.min(2, nodeList.size() - 1)).getReference_application_link();

                            Answers.getInstance().logCustom(new CustomEvent("User Clicked CP Ad For Cat"));
                        }
                    } catch (Exception e) {
                        if (scanFragmentCount % 2 == 0) {
                            packageLink = nodeList.get(0).getReference_application_link();
                        } else {
                            packageLink = nodeList.get(Math.min(2, nodeList.size() - 1)).getReference_application_link();
                        }

                    }

                    // An entry with a null link opens nothing.
                    if (packageLink != null) {
                        // NEW_TASK and NEW_DOCUMENT start the viewer as a task separate from this
                        // app's.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(packageLink))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                    }
                } else {
                    try {
                        activity.getPackageManager().getPackageInfo("com.android.vending", 0);
                    } catch (Exception e) {
                    }
                    // Opened whether or not the lookup above throws.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.mm.spiders.identification"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT));
                    setAnimation();

                }


            });

            // The GIF choice mirrors the click handler, so the image shown matches the link
            // opened; with three entries and an odd count, both use index 2.
            if (nodeList != null && nodeList.size() > 0) {
                String gif = "";
                if (scanFragmentCount % 2 == 0) {
                    gif = nodeList.get(0).getReference_application_gif_link();
                } else {
                    gif = nodeList.get(Math.min(2, nodeList.size() - 1)).getReference_application_gif_link();
                }
                // Loaded with the application context, so the request is bound to the
                // application's lifecycle rather than this fragment's.
                Glide.with(App.getInstance()).load(gif)
                        .apply(new RequestOptions().fitCenter()).into(crossPromotionAdImageView);
                setAnimation();
            }
        }
    }


    @Override
    public void onClick(View view) {

        // Both buttons need all three permissions, camera included. Otherwise the request is sent
        // again and the tap ends there, so the user taps again after granting.
        int viewId = view.getId();
        if (viewId == R.id.constraintLayout_main_takePicture) {

            Answers.getInstance().logCustom(new CustomEvent(" Scan a dog Button Clicked"));

            if (hasCameraPermissions() && hasWritePermissions() && hasReadPermissions()) {
                openCamera();
            } else {
                requestAppPermissions();
            }
        } else if (viewId == R.id.constraintlayout_main_selectFromGallery) {

            Answers.getInstance().logCustom(new CustomEvent(" select From Gallery Button Clicked"));
            if (hasCameraPermissions() && hasWritePermissions() && hasReadPermissions()) {
                openGallery();
            } else {
                requestAppPermissions();
            }
        }

    }


    private void openGallery() {
        // The cropper library reports whether camera permission must be asked for explicitly; if
        // so, only that request is made and no chooser opens.
        if (CropImage.isExplicitCameraPermissionRequired(activity)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
        } else {
            Toast.makeText(activity, activity.getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
            // The chooser returns with CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE, which is the
            // first case handled in onActivityResult.
            CropImage.startPickImageActivity(activity, this);
        }

    }


    /**
     * Output target for the camera app. It is kept in a field because the capture result is read
     * from this URI in onActivityResult, not from the returned intent.
     */
    private Uri cameraUrl = null;

    private void openCamera() {
        // If the first URI comes back null, one more attempt is made. The capture intent is
        // launched either way, and a null URI is reported when the result returns.
        cameraUrl = FileUtil.getInstance(activity).createImageUri();
        if (cameraUrl != null) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUrl);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CAPTURE_IMAGE);
        } else {
            cameraUrl = FileUtil.getInstance(activity).createImageUri();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUrl);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, CAPTURE_IMAGE);
        }
    }


    /**
     * Handles three request codes separately: the cropper chooser, PICK_IMAGE and CAPTURE_IMAGE. A
     * result that is not RESULT_OK matches none of them and is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            imageUri = CropImage.getPickImageResultUri(activity, data);
            // Some URIs need read-storage permission. In that case the request is sent, and
            // handling resumes in onRequestPermissionsResult from the imageUri field set just
            // above.
            if (CropImage.isReadExternalStoragePermissionsRequired(activity, imageUri)) {
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            } else {
                // An invalid file gets its own error toast inside isImageFileValid, and handling
                // stops here.
                if (isImageFileValid(imageUri)) {
                    try {
                        onImagePikedAction(imageUri);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(context, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        if (requestCode == PICK_IMAGE && resultCode == Activity.RESULT_OK) {

            if (data != null) {
                try {
                    Uri dataUri = data.getData();
                    // This sampled bitmap is stored in BitmapHelper and is also what
                    // startCroppingActivity tests for null.
                    Bitmap croppedBitmap = CameraUtils.handleSamplingGalleryBitmap(context, dataUri);

                    String path = CameraUtils.getPath(dataUri, context);
                    preferenceManager.put(PreferenceManager.Key.IMAGE_URI, String.valueOf(dataUri));
                    // A null or empty path leaves any previously stored IMAGE_PATH in place, while
                    // IMAGE_URI is overwritten each time.
                    if (path != null && !path.equals(""))
                        preferenceManager.put(PreferenceManager.Key.IMAGE_PATH, path);

                    BitmapHelper.getInstance().setBitmap(croppedBitmap);
                    startCroppingActivity(croppedBitmap);


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(context, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            try {

                if (cameraUrl != null) {

                    Bitmap thumbnail = CameraUtils.handleSamplingAndRotationBitmap(context, cameraUrl);
                    if (thumbnail != null) {
                        thumbnail = Bitmap.createScaledBitmap(thumbnail, thumbnail.getWidth(), thumbnail.getHeight(), false);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        thumbnail.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
                        // The camera URI is resolved to a file, and IMAGE_URI is stored as that
                        // file's URI before the write is tried, so it stays set even if the write
                        // fails.
                        File f = new File(CameraUtils.getRealPathFromURI(cameraUrl, context));
                        preferenceManager.put(PreferenceManager.Key.IMAGE_URI, String.valueOf(Uri.fromFile(f)));

                        FileOutputStream fileOutputStream = null;
                        try {
                            fileOutputStream = new FileOutputStream(f);
                            // Overwrites the camera's file with the rotation-corrected bitmap as
                            // PNG; PNG is lossless, so the quality argument has no effect.
                            thumbnail.compress(Bitmap.CompressFormat.PNG, 70, fileOutputStream);
                            fileOutputStream.close();
                            // The path and bitmap are recorded, and cropping is started, only
                            // after the file write succeeds. Any exception skips all three and
                            // says something went wrong.
                            preferenceManager.put(PreferenceManager.Key.IMAGE_PATH, f.getAbsolutePath());

                            BitmapHelper.getInstance().setBitmap(thumbnail);
                            startCroppingActivity(thumbnail);

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(context, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "" + activity.getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Used by both the chooser path and the permission-result path. It decodes with sampling and
     * rotation handling, records the URI and any non-empty path, then hands the bitmap on; a null
     * bitmap ends in the retake toast.
     */
    private void onImagePikedAction(Uri imageuri) throws IOException {
        Bitmap selectedImage = CameraUtils.handleSamplingAndRotationBitmap(activity, imageuri);
        String path = CameraUtils.getPath(imageuri, context);
        preferenceManager.put(PreferenceManager.Key.IMAGE_URI, String.valueOf(imageuri));
        if (path != null && !path.equals(""))
            preferenceManager.put(PreferenceManager.Key.IMAGE_PATH, path);

        BitmapHelper.getInstance().setBitmap(selectedImage);
        startCroppingActivity(selectedImage);
    }

    /**
     * Returns false, with a toast each time, in three cases: the general error for a null URI, the
     * type error for a non-image, and the size error above MAX_FILE_SIZE_IN_BYTES. A file of
     * exactly 10485760 bytes passes.
     */
    public boolean isImageFileValid(Uri imageUri) {
        int errorStrResId = R.string.error_general;
        boolean isValid = false;
        if (imageUri != null) {
            if (ValidationUtil.isImage(imageUri, context)) {
                // The size comes from the URI's path read as a local file, and File.length gives 0
                // when that path names no file, which is within the limit.
                File selectedFile = new File(imageUri.getPath());
                if (selectedFile.length() <= MAX_FILE_SIZE_IN_BYTES) {
                    isValid = true;
                } else {
                    errorStrResId = R.string.error_bigger_file;
                }
            } else {
                errorStrResId = R.string.error_incorrect_file_type;
            }
        }

        if (!isValid) {
            Toast.makeText(context, context.getString(errorStrResId), Toast.LENGTH_SHORT).show();
        }
        return isValid;
    }


    /**
     * No bitmap goes into the intent and no extras are added, so callers place the bitmap in
     * BitmapHelper before calling this.
     */
    private void startCroppingActivity(Bitmap img) {
        if (img != null) {
            Intent intent = new Intent(activity, CroppingActivity.class);
            activity.startActivity(intent);

        } else {
            Toast.makeText(context, context.getString(R.string.retake_image), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Request code for the combined three-permission request; no branch in
     * onRequestPermissionsResult checks for it.
     */
    private static final int REQUEST_WRITE_STORAGE_REQUEST_CODE = 121;
    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    protected static final int MAX_FILE_SIZE_IN_BYTES = 10 * 1024 * 1024;     // 10MB



    /**
     * Acts on the static navigation field; calling this before that field is assigned throws
     * NullPointerException.
     */
    public static void closeMenu() {
        navigation.closeMenu();
    }

    public static void openMenu() {
        navigation.openMenu();
    }

    /**
     * Asks through the activity for all three permissions at once, even when only some are
     * missing, so the result goes to the activity's callback.
     */
    private void requestAppPermissions() {

        if (hasReadPermissions() && hasWritePermissions() && hasCameraPermissions()) {
            return;
        }

        ActivityCompat.requestPermissions(activity,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA},
                REQUEST_WRITE_STORAGE_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The consent form is shown on every permission result, whatever the request code, before
        // the code is checked.
        MoPubAdsManager.getInstance().showConsentForm();

        if (requestCode == CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE) {
            // Only the picker's storage request is resumed here. The image is processed when the
            // first result is granted; otherwise a not-granted toast appears.
            if (imageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                try {
                    onImagePikedAction(imageUri);
                } catch (IOException e) {
                    // Failures here are logged without a toast.
                    e.printStackTrace();
                }

            } else {
                Toast.makeText(activity, activity.getString(R.string.permissions_not_granted), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Checked against the application context, so these static checks need no fragment or
     * activity.
     */
    public static boolean hasReadPermissions() {
        return ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    public static boolean hasWritePermissions() {
        return ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasCameraPermissions() {
        return ContextCompat.checkSelfPermission(App.getInstance(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }



    /**
     * Starts a scale pulse from 70% size. zoomout plays first, and the end of each animation
     * starts the other, so the two alternate indefinitely. Each call builds fresh animations and
     * listeners for the view.
     */
    private void setAnimation() {

        Animation zoomin = AnimationUtils.loadAnimation(App.getInstance(), R.anim.zoomin);
        Animation zoomout = AnimationUtils.loadAnimation(App.getInstance(), R.anim.zoomout);

        crossPromotionAdImageView.setScaleX((float) 0.7);
        crossPromotionAdImageView.setScaleY((float) 0.7);
        crossPromotionAdImageView.startAnimation(zoomout);
        zoomin.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                crossPromotionAdImageView.startAnimation(zoomout);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        zoomout.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                crossPromotionAdImageView.startAnimation(zoomin);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


}
