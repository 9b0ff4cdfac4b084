/*
 * Screen for composing a community post: the user gets an image, picks a category and then a
 * sub-category from two lists, can fill in a location from the device's last known position, and
 * types a title and description. As the presenter's view, it hands the presenter the entered
 * values through getters and receives error and success callbacks from it. When a stored image URI
 * is flagged in preferences, that image is compressed and shown at once instead of letting the
 * user pick one. After a successful save it offers to share a shortened dynamic link to the post
 * through the system share sheet. Preference flags for the image source and the prefilled text are
 * reset when the activity is destroyed.
 */
package com.mm.dogidentifier.feed.main.post;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.crossPromotion.CrossPromotionAds;
import com.mm.dogidentifier.crossPromotion.NodeModel;
import com.mm.dogidentifier.feed.adapters.InsectFilterAdapter;
import com.mm.dogidentifier.feed.adapters.InsectSubFilterAdapter;
import com.mm.dogidentifier.feed.main.pickImageBase.PickImageActivity;
import com.mm.dogidentifier.feed.models.Species;
import com.mm.dogidentifier.feed.repositories.managers.FilterManager;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.ui.fragments.BestMatchesFragment;
import com.mm.dogidentifier.utils.DialogsUtils;
import com.mm.dogidentifier.utils.ImageCompression;
import com.mm.dogidentifier.utils.NetworkUtil;
import com.mm.dogidentifier.utils.Utils;
import com.robertsimoes.shareable.Shareable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

/**
 * Generic over the view and presenter types so subclasses can supply their own presenter; the
 * activity implements BaseCreatePostView itself and also receives the cross-promotion image load
 * result.
 */
public abstract class BaseCreatePostActivity<V extends BaseCreatePostView, P extends BaseCreatePostPresenter<V>>
        extends PickImageActivity<V, P> implements BaseCreatePostView, CrossPromotionAds.LoadImageListener {


    protected TextInputEditText titleEditText;
    protected TextInputEditText descriptionEditText;
    protected ProgressBar progressBar;
    protected ImageView imageView;
    RecyclerView filterRecyclerView, subFilterRecyclerView;
    InsectFilterAdapter adapter;
    FilterManager filterManger;
    /**
     * Starts at -1 when no category is selected; it is passed to the adapter as the initial
     * selection, and the category click listener overwrites it with the tapped position.
     */
    int filterPosition = -1;
    /**
     * Set only when a sub-category is tapped, not when a top category is tapped; while it is still
     * null, getFilterName reports an empty string.
     */
    protected String filterName;
    protected String subFilterImageName;
    EditText locationTextView;
    LinearLayout getMyLocationView;
    FusedLocationProviderClient fusedLocationProviderClient;
    /**
     * onActivityResult checks for this code, and a RESULT_OK answer with it retries getMyLocation.
     */
    public static final int GPS_REQUEST_CODE = 121;
    /**
     * Both stay 0.0 until a location fix arrives, so a post saved without fetching a location
     * reports 0.0, 0.0.
     */
    double lat = 0.0, lng = 0.0;
    String location = "";
    String countryName;
    /**
     * The post id is appended directly to this base to form the deep link.
     */
    private static final String DEEP_LINK_URL = "https://deeplinks.example/postId/";
    ImageView crossPromotionAdImageView;
    CrossPromotionAds crossPromotionAds;
    MainActivity mainActivity;
    public ArrayList<NodeModel> nodeList;
    BestMatchesFragment bestMatchesFragment;
    PreferenceManager preferenceManager;
    /**
     * Request code used when asking for the two location permissions in getMyLocation.
     */
    private static final int REQUEST_CODE = 1;
    private AlertDialog consentDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_create_post_activity);
        // Set before anything else because the rest of onCreate and several later callbacks read
        // flags from it.
        preferenceManager = PreferenceManager.getInstance(App.getInstance());

        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The title is wrapped in a font tag so the action bar renders it in black.
            actionBar.setTitle(Html.fromHtml("<font color=\"black\">" + getString(R.string.create_post) + "</font>"));
        }

        filterManger = FilterManager.getInstance(this);

        // Passing this activity as the listener means the load result comes back through
        // imageLoaded.
        crossPromotionAds = new CrossPromotionAds(this, this);
        crossPromotionAds.getApplicationAd();
        mainActivity = new MainActivity();
        bestMatchesFragment = new BestMatchesFragment();

        titleEditText = findViewById(R.id.titleEditText);
        descriptionEditText = findViewById(R.id.descriptionEditText);
        progressBar = findViewById(R.id.progressBar);
        crossPromotionAdImageView = findViewById(R.id.promotionAdsView);
        locationTextView = findViewById(R.id.locationTextView);
        getMyLocationView = findViewById(R.id.getLocationLayout);

        filterRecyclerView = findViewById(R.id.filterRecyclerView);
        subFilterRecyclerView = findViewById(R.id.subFilterRecyclerView);
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        adapter = new InsectFilterAdapter(this, filterManger, filterPosition, false);
        filterRecyclerView.setAdapter(adapter);
        List<Species> list = filterManger.getCategories();
        // The first category is dropped before display; for categories [A, B, C] the list shows B
        // and C.
        list.remove(0);
        adapter.setList(list);
        // Tapping a category rebuilds the sub-category grid for that title and records its
        // position, but filterName changes only on a later sub-category tap.
        InsectFilterAdapter.ClickListener clickListener = (position, filterTitle) -> {
            List<String> subFilterList = filterManger.getSubCategories(filterTitle);
            initSubFilterView(subFilterList, filterTitle);
            filterPosition = position;
        };
        adapter.setClickListener(clickListener);
        imageView = findViewById(R.id.imageView);
        // With the flag set, the image comes from the stored URI and cannot be re-picked by
        // tapping; otherwise tapping the image opens the picker.
        if (preferenceManager.getBoolean(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false)) {
            String imageUriPath = preferenceManager.getString(PreferenceManager.Key.IMAGE_URI);
            if (imageUriPath != null) {
                CompressionTask compressionTask = new CompressionTask();
                try {
                    // get() waits for the task's result; a null result means compression threw,
                    // and errors from waiting are only printed, leaving imageUri as it was.
                    imageUri = compressionTask.execute(Uri.parse(imageUriPath)).get();
                    if (imageUri != null) {
                        loadImageToImageView(imageUri);
                    } else {
                        showToast(R.string.something_went_wrong);
                    }
                } catch (ExecutionException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Prefilled title and description apply only on the stored-image path and only
                // when this second flag is set.
                if (preferenceManager.getBoolean(PreferenceManager.Key.Community_Sharing_Dialog, false)) {
                    titleEditText.setText(getString(R.string.help_me_to));
                    descriptionEditText.setText(getString(R.string.can_any_one));
                }
            }
        } else {
            imageView.setOnClickListener(view -> onSelectImageClick(view, true));
        }
        // Touching the title while it is focused and shows an error clears the error; the touch is
        // consumed only in that case, otherwise normal editing proceeds.
        titleEditText.setOnTouchListener((view, motionEvent) -> {
            boolean consumed = false;
            if (titleEditText.hasFocus() && titleEditText.getError() != null) {
                titleEditText.setError(null);
                consumed = true;
            }
            return consumed;
        });
        getMyLocationView.setOnClickListener(v -> {
            // Once the user has ticked "always allow" in the consent dialog, later taps skip the
            // dialog and fetch the location directly.
            if (preferenceManager.getBoolean(PreferenceManager.Key.IS_CONSENT_ALLWAYS_ALLOWED, false))
                getMyLocation();
            else
                showConsentDialog();
        });
    }

    /**
     * Requests both location permissions if neither is held and returns;
     * onRequestPermissionsResult then calls back here. With a permission held and GPS on, it reads
     * the last known location asynchronously; a null location leaves all fields unchanged. With
     * GPS off it shows the settings request instead.
     */
    void getMyLocation() {
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE);
        } else {
            if (Utils.getStatusOfGPS()) {
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(this, location -> {
                            if (location != null) {
                                this.lat = location.getLatitude();
                                this.lng = location.getLongitude();
                                // The city name fills the text field, and the location field is
                                // then copied from that field so the two match.
                                locationTextView.setText(Utils.getCityName(location.getLatitude(), location.getLongitude(), this));
                                countryName = Utils.getCountyName(location.getLatitude(), location.getLongitude(), this);
                                this.location = locationTextView.getText().toString();
                            }
                        });
            } else {
                DialogsUtils.displayLocationSettingsRequest(this);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GPS_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                getMyLocation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Both results must be granted; for example [GRANTED, DENIED] or a single-entry array
        // falls to the else branch.
        if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            int check = checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            if (check == PackageManager.PERMISSION_GRANTED) {
                getMyLocation();
            }
        } else {
            // When no rationale should be shown, the user is sent to this app's system settings
            // page to grant the permission by hand.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Toast.makeText(this, getString(R.string.permission_message), Toast.LENGTH_SHORT).show();
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                i.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            }
        }
    }

    void initSubFilterView(List<String> subFilterList, String filterName) {
        // A five-column grid with a new adapter on every category tap, so earlier sub-category
        // views are replaced.
        subFilterRecyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        InsectSubFilterAdapter subFilterAdapter = new InsectSubFilterAdapter(this, filterManger, filterName, subFilterList);
        subFilterRecyclerView.setAdapter(subFilterAdapter);
        subFilterAdapter.setClickListener(new InsectSubFilterAdapter.ClickListener() {
            @Override
            public void onClick(int position, String catName, String fileName) {
                // The tapped sub-category's name becomes the filter name and its file name the
                // sub-filter image name, both read later by the presenter.
                BaseCreatePostActivity.this.filterName = catName;
                subFilterImageName = fileName;
            }
        });
    }

    /**
     * On a successful load, it binds the click handler and, only when the node list has exactly
     * three entries, loads the third entry's animated image and starts the pulse animation.
     */
    @Override
    public void imageLoaded(boolean isPromotionLoadSuccess) {

        if (isPromotionLoadSuccess) {

            nodeList = crossPromotionAds.getFbNodeModel();

            crossPromotionAdImageView.setOnClickListener(v -> {

                Answers.getInstance().logCustom(new CustomEvent("User Clicked CP Ad For Cat"));
                // With a non-empty list, the link is taken from the third entry only when there
                // are exactly three entries; for any other size packageName stays null and the
                // click opens nothing.
                if (nodeList != null && nodeList.size() > 0) {
                    // the promoted app is the third entry of the node list
                    String packageName = null;
                    // The link is taken from the third entry whether or not the store package
                    // lookup succeeds.
                    try {
                        App.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
                        if (nodeList.size() == 3) {
                            packageName = nodeList.get(2).getReference_application_link();
                        }
                    } catch (Exception e) {
                        if (nodeList.size() == 3) {
                            packageName = nodeList.get(2).getReference_application_link();
                        }
                    }
                    if (packageName != null) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(intent);
                    }
                } else {
                    try {
                        App.getInstance().getPackageManager().getPackageInfo("com.android.vending", 0);
                    } catch (Exception e) {
                    }
                    // An empty or null node list opens a fixed store page instead and restarts the
                    // pulse.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.mm.cat.Identification"));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    startActivity(intent);
                    setAnimation();
                }
            });

            if (nodeList != null && nodeList.size() == 3) {
                Glide.with(App.getInstance())
                        .load(nodeList.get(2).getReference_application_gif_link())
                        .apply(new RequestOptions().fitCenter())
                        .into(crossPromotionAdImageView);
                setAnimation();
            }
        }


    }

    /**
     * Shrinks the view to 0.7 scale, then runs zoomOut and zoomIn in turn without end, because
     * each animation's end listener starts the other.
     */
    private void setAnimation() {
        Animation zoomIn = AnimationUtils.loadAnimation(App.getInstance(), R.anim.zoomin);
        Animation zoomOut = AnimationUtils.loadAnimation(App.getInstance(), R.anim.zoomout);
        crossPromotionAdImageView.setScaleX(0.7f);
        crossPromotionAdImageView.setScaleY(0.7f);
        crossPromotionAdImageView.startAnimation(zoomOut);
        zoomIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                crossPromotionAdImageView.startAnimation(zoomOut);
            }
        });
        zoomOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                crossPromotionAdImageView.startAnimation(zoomIn);
            }
        });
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
    public void setDescriptionError(String error) {
        descriptionEditText.setError(error);
        descriptionEditText.requestFocus();
    }

    @Override
    public void setTitleError(String error) {
        titleEditText.setError(error);
        titleEditText.requestFocus();
    }

    @Override
    public String getTitleText() {
        return titleEditText.getText().toString();
    }

    @Override
    public String getDescriptionText() {
        return descriptionEditText.getText().toString();
    }

    @Override
    public String getFilterName() {
        if (filterName != null) {
            return filterName;
        } else {
            return "";
        }
    }

    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public double getLongitude() {
        return lng;
    }

    /**
     * Reads the field live, so a location typed by hand replaces the geocoded name, while the
     * coordinates keep their values from the last fix.
     */
    @Override
    public String getLocationName() {
        location = locationTextView.getText().toString();
        return location;
    }


    /**
     * Null until a location fix has been geocoded.
     */
    @Override
    public String getCountryName() {
        return countryName;
    }

    @Override
    public String getSubFilterImageName() {
        return subFilterImageName;
    }


    @Override
    public void showLocationErrorMessage() {
        showSnackBar(R.string.location_msg);
    }

    @Override
    public void showFilterErrorMessage() {
        showSnackBar(R.string.select_filter);
    }

    @Override
    public void requestImageViewFocus() {
        imageView.requestFocus();
    }


    /**
     * Both branches show the share dialog and a success toast; afterwards the feed fragment is
     * replaced and an interstitial ad is shown.
     */
    @Override
    public void onPostSavedSuccess(String postId) {
        setResult(RESULT_OK);
        if (preferenceManager.getBoolean(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false)) {
            showShareDialog(postId);
            bestMatchesFragment.finishActivity();
            showToast(R.string.posted_successfully);
        } else {
            showShareDialog(postId);
            preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false);
            showToast(R.string.posted_successfully);
        }
        mainActivity.replaceFeedFragment();
        AdsManager.getInstance().showInterstitialAd();
    }

    /**
     * show share on social media dialog
     *
     * @param postId id of posted item
     */
    public void showShareDialog(String postId) {
        // Not cancelable, so the user must answer yes or no; only "no" finishes the activity.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();

        alertDialog.setTitle(getString(R.string.shareTitle));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(R.string.shareMessage));


        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {
            dialog.dismiss();
            // With a network connection, "yes" starts building the link and records that the post
            // was shared; without one, only a snackbar appears, and the dialog has already been
            // dismissed.
            if (NetworkUtil.isNetWorkAvailable(this)) {
                showSnackBar(getString(R.string.please_wait));
                createDynamicLink(postId);
                PreferenceManager.getInstance(this).put(PreferenceManager.Key.IS_POST_SHARED, true);
                if (alertDialog.isShowing())
                    alertDialog.dismiss();
            } else {
                showSnackBar(getString(R.string.internet_not_available));
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> {
            if (alertDialog.isShowing())
                alertDialog.dismiss();
            finish();
        });


        alertDialog.show();
    }

    /**
     * Allows user to share Post on their social media
     *
     * @param postId id of posted item
     */
    private void createDynamicLink(String postId) {
        // For example, a post id of abc produces the base URL followed directly by abc.
        String url = DEEP_LINK_URL + postId;
        buildDeepLink(Uri.parse(url), 0);

    }


    /**
     * Works in two steps: first it builds a long dynamic link wrapping the deep link with the
     * Android minimum version, then it requests a short link for that long link's URI with social
     * preview tags using the post image. Only a successful task leads to sharing.
     */
    public void buildDeepLink(@NonNull Uri deepLink, int minVersion) {
        String dynamicLinkDomainURIPrefix = getString(R.string.dynamic_links_uri_prefix);

        // Set dynamic link parameters:
        //  * Domain (required)
        //  * Android Parameters (required)
        DynamicLink.AndroidParameters androidParameters = new DynamicLink.AndroidParameters.Builder()
                .setMinimumVersion(minVersion)
                .build();

        // Build the dynamic link
        DynamicLink dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix(dynamicLinkDomainURIPrefix)
                .setAndroidParameters(androidParameters)
                .setLink(deepLink)
                .buildDynamicLink();

        // Shorten the dynamic link

        FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(dynamicLink.getUri())
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle("DogBook post")
                                .setDescription("Checkout my Cute Dog post")
                                .setImageUrl(imageUri)
                                .build())
                .setDomainUriPrefix(dynamicLinkDomainURIPrefix)

                .buildShortDynamicLink()
                .addOnCompleteListener(this, new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        if (task.isSuccessful()) {
                            Uri shortLink = task.getResult().getShortLink();
                            shareDeepLink(shortLink.toString());
                            Uri flowchartLink = task.getResult().getPreviewLink();
                        }
                    }
                });
    }

    /**
     * Offers the short link as plain text through the system chooser, with a fixed greeting before
     * it.
     */
    private void shareDeepLink(String deepLink) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Firebase Deep Link");
        intent.putExtra(Intent.EXTRA_TEXT, "Hey there! checkout my post on DogBook \n" + deepLink);
        intent.setType("text/plain");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share via"));
    }


    /**
     * Shares the detected label and stored image path only when the stored-image flag is set, with
     * an empty URL; the flag is cleared afterwards either way.
     */
    private void shareOnSocialMedia(int socialChannel) {
        if (preferenceManager.getBoolean(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false)) {
            Uri imageUri = Uri.parse(preferenceManager.getString(PreferenceManager.Key.IMAGE_PATH, ""));
            String shareLink = "";
            String detectedName = preferenceManager.getString(PreferenceManager.Key.DETECTED_LABEL, "");
            new Shareable.Builder(App.getInstance())
                    .message(detectedName)
                    .image(imageUri)
                    .url(shareLink)
                    .socialChannel(socialChannel)
                    .build()
                    .share();
        }
        preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false);
    }

    @Override
    public Uri getImageUri() {
        return imageUri;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing both flags means the next opening starts in normal pick mode without prefilled
        // text.
        preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false);
        preferenceManager.put(PreferenceManager.Key.Community_Sharing_Dialog, false);
    }

    /**
     * Show dialog for getting user consent
     */
    private void showConsentDialog() {

        View consentDialogView = LayoutInflater.from(this)
                .inflate(R.layout.location_concent_layout, null);

        CheckBox alwaysAllowCheckBox = consentDialogView.findViewById(R.id.alwaysAllowCheckbox);
        consentDialog = new AlertDialog.Builder(this).create();
        consentDialog.setView(consentDialogView);
        consentDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> {
            if (consentDialog.isShowing())
                consentDialog.dismiss();
        });
        consentDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> {
            if (alwaysAllowCheckBox.isChecked()) {
                preferenceManager.put(PreferenceManager.Key.IS_CONSENT_ALLWAYS_ALLOWED, true);
            }
            getMyLocation();
        });

        if (consentDialog != null) {
            consentDialog.show();
            // Dialog buttons exist only after show(), so their colour and text case are set after
            // it.
            consentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            consentDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);
            consentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            consentDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
        }
    }

    /**
     * Compresses the image whose string form is passed as the first parameter and returns the URI
     * of the compressed result; any exception yields null, which onCreate treats as a failure and
     * reports with a toast.
     */
    class CompressionTask extends AsyncTask<Uri, Void, Uri> {
        ImageCompression imageCompression = new ImageCompression.Builder(BaseCreatePostActivity.this).build();

        @Override
        protected Uri doInBackground(Uri... params) {
            try {
                return Uri.parse(imageCompression.compress(String.valueOf(params[0])));
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Uri uri) {
            super.onPostExecute(uri);
        }
    }
}
