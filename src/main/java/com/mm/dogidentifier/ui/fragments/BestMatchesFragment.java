/*
 * Shows the result of a dog-breed classification: the "labels" argument is split into three
 * "label:value" matches, a background task lists each match's bundled asset images, and its
 * main-thread step either rejects a non-dog result or fills the main card and a two-column grid
 * before recording a history entry. Unless the ads-free preference is set, a blur overlay and a
 * subscription dialog are shown first; purchase, dialog exit or a rewarded video hide the overlay.
 * A top confidence of 50% or less offers community sharing, and posting goes through a profile
 * check that sends users without a profile to login first.
 */
package com.mm.dogidentifier.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.App;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.adapters.BestMatchesResultAdapter;
import com.mm.dogidentifier.database.entities.Favourite;
import com.mm.dogidentifier.database.entities.History;
import com.mm.dogidentifier.database.entities.Result;
import com.mm.dogidentifier.databinding.InAppDialogLayoutBinding;
import com.mm.dogidentifier.feed.enums.ProfileStatus;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.main.post.createPost.CreatePostActivity;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.interfaces.InAppPurchaseListener;
import com.mm.dogidentifier.interfaces.ItemClickListener;
import com.mm.dogidentifier.managers.InAppBillingManager;
import com.mm.dogidentifier.repositories.FavouriteRepository;
import com.mm.dogidentifier.repositories.HistoryRepository;
import com.mm.dogidentifier.ui.MainActivity;
import com.mm.dogidentifier.ui.ResultDescriptionActivity;
import com.mm.dogidentifier.utils.BitmapHelper;
import com.mm.dogidentifier.utils.ParcelableClassifierRecognition;
import com.mm.dogidentifier.utils.ParcelableResult;
import com.mm.dogidentifier.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Receives grid taps through ItemClickListener and rewarded-video callbacks through
 * RewardedVideoAdListener; the fields below are shared between onCreateView, the dialogs and the
 * inner ImageSearchTask.
 */
public class BestMatchesFragment extends Fragment implements ItemClickListener, RewardedVideoAdListener {
    public static final String IMAGE_URI_FRAGMENT = "IMAGE_URI_FRAGMENT";


    /**
     * Asset file names under images/<firstLabel>, written by ImageSearchTask's background step and
     * null until then; passed to the description screen, the favourite and the history entry.
     */
    private ArrayList<String> firstImagesList;

    /**
     * Extra key put as true on the login intent built in checkAuthorization.
     */
    public static final String IS_FROM_RESULT_FRAGMENT = "isFromBestMachesFragment";
    Activity activity;
    @SuppressLint("StaticFieldLeak")
    Context context;
    View view;

    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    private static final String TAG = "BestMatchesFragment";
    String line1 = "", line2 = "", line3 = "", line4 = "";
    private ImageView imageViewForCapturedImage;
    private String labels;
    /**
     * Object-typed copy of listOfRemainingResults, as handed to BestMatchesResultAdapter.
     */
    private List<Object> resultsListForAdapter;
    private List<ParcelableClassifierRecognition> resultList = new ArrayList<>();
    ScrollView scrollView;
    /**
     * Holds the second match then the third, in that order; onClick relies on this order to map
     * grid position 0 to the second match.
     */
    private List<Result> listOfRemainingResults;
    /**
     * Match values stay as the strings parsed from the labels argument and are turned into whole
     * percentages where shown; uri comes from the arguments and is only stored in history.
     */
    private String firstLabel, firstValue, secondLabel, secondValue, thirdLabel, thirdValue, uri;
    private ConstraintLayout mainCardView;
    private ImageView imageViewOfMainCard;
    private TextView mainCardLabelTextView;
    private TextView mainCardPercentageTextView;
    private TextView textViewMightAlsoBe;
    private BestMatchesResultAdapter adapter;
    private HistoryRepository historyRepository;
    private FavouriteRepository favouriteRepository;
    private ImageView backButton;
    private ArrayList<String> secondImagesList;
    private ArrayList<String> thirdImagesList;
    /**
     * firstImageLink is set only when the first match has at least one asset image, so a favourite
     * saved otherwise gets a null link.
     */
    private String firstImageLink, secondImageLink, thirdImageLink;
    private RecyclerView recyclerView;
    private MainActivity mainActivity;
    private ImageView addToFavouriteImageView;
    /**
     * Overlay made visible while the paywall is pending; closing the subscription dialog, a
     * reward, a purchase or the interstitial fallback hides it.
     */
    ConstraintLayout blurLayout;
    private PreferenceManager preferenceManager;

    public BestMatchesFragment() {
        // Required empty public constructor
    }

    /**
     * Keeps the host activity for dialogs and intents; the fragment lifecycle calls this before
     * onCreateView, which builds dialogs from it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }
    }
    /**
     * Shared dialog created in onCreateView, filled by showMessageDialog and dismissed by
     * onRewarded; showInAppPurchaseDialog builds its own local dialog, so dismissing this field
     * does not close that one.
     */
    Dialog dialog;

    /**
     * Starts the billing flow for the given product id on the host activity and logs an analytics
     * event naming that id.
     */
    private void subscribePack(String productId) {
        InAppBillingManager.getInstance().subscribe(activity, productId);
        Answers.getInstance().logCustom(new CustomEvent("User Clicked subscribe button for " + productId));
    }

    /**
     * Shows the plan picker unless the user already has access: any active subscription reported
     * by the billing manager also stores the ads-free flag, and an already stored flag returns at
     * once.
     */
    private void showInAppPurchaseDialog() {
        if (InAppBillingManager.getInstance().getSubscriptionList().size() > 0) {
            preferenceManager.put(PreferenceManager.Key.IS_APP_ADS_FREE, true);
            return;
        } else if (preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
            return;

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        InAppDialogLayoutBinding binding;
        binding = DataBindingUtil.inflate(LayoutInflater.from(activity), R.layout.in_app_dialog_layout, null, false);
        dialog.setContentView(binding.getRoot());
        dialog.getWindow().getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        // Not cancelable, so only the exit text, the close button or a successful purchase can
        // close it.
        dialog.setCancelable(false);

        // Each of the four plan views starts a different subscription product through
        // subscribePack.
        binding.forMonthView.setOnClickListener(view -> subscribePack("sub_monthly"));
        binding.forFifteenDaysView.setOnClickListener(view -> subscribePack("subb_15days"));
        binding.forSevenDaysView.setOnClickListener(view -> subscribePack("sub_7days"));
        binding.lifetimeView.setOnClickListener(view -> subscribePack("sub_lifetime"));

        // On a successful purchase the dialog is dismissed; an unsuccessful one leaves it open for
        // another choice.
        InAppBillingManager.getInstance().setListener(purchased -> {
            if (purchased)
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }


            return false;
        });

        // Both exit paths do the same three steps: show an interstitial, hide the blur overlay,
        // then dismiss.
        binding.exitDialogTextView.setOnClickListener(view -> {
            AdsManager.getInstance().showInterstitialAd();
            blurLayout.setVisibility(View.GONE);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });
        binding.closeBtn.setOnClickListener(view -> {
            AdsManager.getInstance().showInterstitialAd();
            blurLayout.setVisibility(View.GONE);
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        });

        // The window is sized after show() so the dialog spans the full width and wraps its
        // content height.
        dialog.show();
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Order matters here: preferenceManager is read by later checks, blurLayout must exist before
     * the paywall can hide it, and scrollView and context must be set before parsing, since the
     * error dialog uses both. Views found after parsing are still ready for the task's result
     * step, which runs later on the main thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_best_matches, container, false);

        preferenceManager = PreferenceManager.getInstance(App.getInstance());
        // The rewarded video reports back through this fragment and is preloaded only for users
        // without the ads-free flag.
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardedVideoAd.setRewardedVideoAdListener(this);
        if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
            loadRewardedVideoAd();

        // The remaining-results list is rebuilt on each view creation; labels starts empty and is
        // replaced by the argument when arguments exist.
        listOfRemainingResults = new ArrayList<>();
        labels = "";


        blurLayout = view.findViewById(R.id.blur_layout);

        dialog = new Dialog(activity);
        // Users without the ads-free flag see the overlay and the plan picker before the result.
        if (!preferenceManager.getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
            blurLayout.setVisibility(View.VISIBLE);
            showInAppPurchaseDialog();
            Answers.getInstance().logCustom(new CustomEvent("Asking user to watch ad or pay Scan Fragment"));
        }
        mainActivity = new MainActivity();
        scrollView = view.findViewById(R.id.bestMatchesScrollView);
        // Scrolls to the top on every global layout pass, including the passes caused when the
        // result cards are filled in later.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(() -> scrollView.fullScroll(View.FOCUS_UP));
        mainCardView = view.findViewById(R.id.mainCardConstraintLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        // This vertical layout manager is temporary; setupResultListView replaces it with a
        // two-column grid once matches are known.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(context);
        verticalLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(verticalLayoutManager);
        context = getContext();
        historyRepository = new HistoryRepository(App.getInstance());
        favouriteRepository = new FavouriteRepository(App.getInstance());


        // Parsing, and with it the image task, runs only when a non-null labels argument exists;
        // otherwise firstValue stays null and the method returns early below.
        if (getArguments() != null) {
            labels = getArguments().getString("labels");
            uri = getArguments().getString("uri");
            if (labels != null) {
                splitResultLabels();
            }
        }
        imageViewForCapturedImage = view.findViewById(R.id.imageView_for_captured_img);
        // The captured photo is taken from the BitmapHelper singleton, not loaded from the uri
        // argument.
        imageViewForCapturedImage.setImageBitmap(BitmapHelper.getInstance().getBitmap());
        imageViewOfMainCard = view.findViewById(R.id.imageView_main_Card);
        mainCardLabelTextView = view.findViewById(R.id.textView_results_favouiteTitle);
        mainCardPercentageTextView = view.findViewById(R.id.textView_results_favouritePercentage);
        backButton = view.findViewById(R.id.imageButton_results_backButton);
        addToFavouriteImageView = view.findViewById(R.id.imageButton_results_favourite);
        textViewMightAlsoBe = view.findViewById(R.id.textViewMightAlsoBe);
        notSureTextView = view.findViewById(R.id.ask_About_Dog_TextView);


        // Opens the description screen for the top match, passing the label, value and image list
        // as they stand at click time.
        mainCardView.setOnClickListener(v -> {
            Intent intent = new Intent(activity, ResultDescriptionActivity.class);
            Parcelable parcelableResult = new ParcelableResult(firstLabel, "", firstValue, firstImagesList);
            intent.putExtra("parcelableResult", parcelableResult);
            startActivity(intent);
        });

        backButton.setOnClickListener(v -> {
            getActivity().finish();
        });

        // Saves the top match as a favourite; after the task's result step the label is
        // capitalised, matching the name firstCardSetup looks up.
        addToFavouriteImageView.setOnClickListener(v -> {
            favouriteRepository.insert(new Favourite(firstLabel, firstImageLink, firstValue, firstImagesList));
            addToFavouriteImageView.setImageResource(R.drawable.favourite_icon_brown);
            Toast.makeText(context, context.getString(R.string.added_to_fav), Toast.LENGTH_SHORT).show();

        });

        // The adaptive banner is placed only for users without the ads-free flag.
        if (!PreferenceManager.getInstance(context).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
            FrameLayout bannerLayout = view.findViewById(R.id.adView_BestMatchFragment);
            AdsManager.getInstance().showAdaptiveBanner(bannerLayout, getActivity().getWindowManager().getDefaultDisplay());
        }
        FacebookSdk.sdkInitialize(App.getInstance());
        notSureTextView.setOnClickListener(v -> showDialog());

        // firstValue is only set when labels were parsed; without labels there is no percentage to
        // weigh, and the error dialog is already shown.
        if (firstValue == null) {
            return view;
        }
        // Turns the raw value into a whole percentage: nonstandard digits are normalised and the
        // Arabic decimal separator or a comma becomes a dot, so "0,25" becomes 0.25, times 100
        // gives 25.
        String tempString = Utils.replaceNonstandardDigits(firstValue).replace("\u066b", ".").replace(",", ".");
        float percentageFirstValue = Float.valueOf(tempString) * 100;
        // The cast truncates toward zero, so 0.509 gives 50.
        int percent = (int) percentageFirstValue;

        // At or below 50%, including exactly 50, the user is invited to share the photo with the
        // community.
        if (percent <= 50) {
            showCommunitySharingDialog();
        }

        return view;
    }

    /**
     * Asks whether to share a low-confidence result: Skip clears the from-result flag, while Yes
     * sets it and the sharing-dialog flag, finishes the host activity and then opens post
     * creation, or login when there is no profile.
     */
    private void showCommunitySharingDialog() {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.share_dialog_layout);
        // The transparent window background lets the layout's own shape show; setCancelable(false)
        // leaves the two text views as the only way out.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        View skipTv = dialog.findViewById(R.id.skipTextView);
        View yesTextView = dialog.findViewById(R.id.yesTextView);

        skipTv.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, false);


        });
        yesTextView.setOnClickListener(v -> {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, true);
            preferenceManager.put(PreferenceManager.Key.Community_Sharing_Dialog, true);
            finishActivity();
            openCreatePostActivityWithImage();
        });

        dialog.show();
    }

    private RewardedVideoAd mRewardedVideoAd;
    private TextView notSureTextView;

    /**
     * Skipped while the fragment has no activity; the ad unit id comes from a string resource.
     */
    private void loadRewardedVideoAd() {
        if (activity != null) {
            mRewardedVideoAd.loadAd(activity.getString(R.string.admob_rewarded_video_ad_id),
                    new AdRequest.Builder().build());
        }

    }

    /**
     * Reuses the shared dialog field; the no-title feature is requested before setContentView,
     * since Android only allows window features to be requested before content is added.
     */
    private void showMessageDialog() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.in_app_best_mathces_dialog);


        dialog.setCancelable(false);
        dialog.getWindow().getDecorView().setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));

        // Go Premium starts the billing flow, then installs a listener that hides the overlay and
        // dismisses the dialog on success, or shows a toast suggesting the video on failure.
        dialog.findViewById(R.id.buttonGoPremium).setOnClickListener(v -> {
            Answers.getInstance().logCustom(new CustomEvent("User chose In-App"));
            InAppBillingManager.getInstance().DonateMoney(getActivity());
            Answers.getInstance().logCustom(new CustomEvent("User clicked Go Premium "));
            InAppBillingManager.getInstance().setListener(new InAppPurchaseListener() {
                @Override
                public boolean onPurchase(boolean purchased) {


                    if (purchased) {
                        blurLayout.setVisibility(View.GONE);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } else
                        Toast.makeText(activity, "Purchase unsuccessful! watch Ad instead", Toast.LENGTH_LONG).show();
                    return false;
                }
            });

        });


        // A loaded rewarded video is shown and the unlock waits for onRewarded; if none is loaded,
        // an interstitial is shown and the overlay and dialog are cleared right away.
        dialog.findViewById(R.id.watchVideoTextView).setOnClickListener(v -> {
            Answers.getInstance().logCustom(new CustomEvent("User chose Rewarded Ad"));
            if (mRewardedVideoAd.isLoaded()){
                mRewardedVideoAd.show();
                Answers.getInstance().logCustom(new CustomEvent("Rewarded Ad Loaded and saw"));
            }
            else
            {
                AdsManager.getInstance().showInterstitialAd();
                blurLayout.setVisibility(View.GONE);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                Answers.getInstance().logCustom(new CustomEvent("Rewarded Ad Not loaded, MoPub Appear"));
            }
        });

        dialog.show();
    }

    /**
     * Asks whether to seek community help for the result; Yes goes to post creation, subject to
     * the profile check, and No only shows a thank-you toast.
     */
    private void showDialog() {


        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.seek_community_help));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(context.getString(R.string.seek_community_help_message));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.yes),
                (dialog, which) -> {
                    dialog.dismiss();
                    openCreatePostActivityWithImage();
                });

        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, context.getString(R.string.no),
                (dialog, which) -> {
                    dialog.dismiss();
                    Toast.makeText(context, context.getString(R.string.feedback_greeting), Toast.LENGTH_SHORT).show();
                });
        alertDialog.show();
    }

    /**
     * Stores the from-result flag and the top label in preferences, then starts CreatePostActivity
     * with no extras; nothing starts when checkAuthorization returns false.
     */
    private void openCreatePostActivityWithImage() {
        if (checkAuthorization()) {
            preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, true);
            preferenceManager.put(PreferenceManager.Key.DETECTED_LABEL, firstLabel);
            Intent intent = new Intent(activity, CreatePostActivity.class);
            startActivity(intent);
        }
    }

    /**
     * A NOT_AUTHORIZED or NO_PROFILE status writes the same two preferences as post creation,
     * starts login with IS_FROM_RESULT_FRAGMENT set and returns false; any other status returns
     * true.
     */
    public boolean checkAuthorization() {
        ProfileManager manager = ProfileManager.getInstance(App.getInstance());
        ProfileStatus status = manager.checkProfile();


        if (status.equals(ProfileStatus.NOT_AUTHORIZED)
                || status.equals(ProfileStatus.NO_PROFILE)) {
            preferenceManager.put(PreferenceManager.Key.IS_IMAGE_FROM_RESULT_FRAGMENT, true);
            preferenceManager.put(PreferenceManager.Key.DETECTED_LABEL, firstLabel);
            Intent intent = new Intent(activity, LoginUserActivity.class);
            intent.putExtra(IS_FROM_RESULT_FRAGMENT, true);
            startActivity(intent);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Position 0 opens the second match and any other position opens the third, matching the order
     * setupResultListView adds them in; the long-click flag is ignored.
     */
    @Override
    public void onClick(View view, int position, boolean isLongClick) {
        Intent intent = new Intent(activity, ResultDescriptionActivity.class);
        if (position == 0) {
            ParcelableResult parcelableResult = new ParcelableResult(secondLabel, "", secondValue, secondImagesList);
            intent.putExtra("parcelableResult", parcelableResult);
        } else {
            ParcelableResult parcelableResult = new ParcelableResult(thirdLabel, "", thirdValue, thirdImagesList);
            intent.putExtra("parcelableResult", parcelableResult);
        }
        startActivity(intent);
    }

    /**
     * Finishes the host only when the fragment is attached and the activity is not already
     * finishing.
     */
    public void finishActivity() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded: ");
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened: ");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted: ");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed: ");
    }

    /**
     * The reward is the unlock: it hides the blur overlay and dismisses the shared dialog if it is
     * showing.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        Log.d(TAG, "onRewarded: ");
        blurLayout.setVisibility(View.GONE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication: ");
    }

    /**
     * Each failed load immediately requests another load, using the error code only for nothing
     * but the log.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Log.d(TAG, "onRewardedVideoAdFailedToLoad: ");
        loadRewardedVideoAd();
    }

    @Override
    public void onRewardedVideoCompleted() {
        Log.d(TAG, "onRewardedVideoCompleted: ");
    }

    /**
     * Inner, non-static task that reads and writes the fragment's fields: the asset listing runs
     * on a background thread and the screen is filled in onPostExecute on the main thread.
     */
    public class ImageSearchTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            AssetManager manager = context.getAssets();
            // Empty defaults make each list empty rather than null when a label is missing or
            // listing fails.
            String[] firstImagesArray = new String[0];
            String[] secondImagesArray = new String[0];
            String[] thirdImagesArray = new String[0];
            try {
                // All three labels must be present; if any is null, all three lists stay empty.
                if (firstLabel != null && secondLabel != null && thirdLabel != null) {
                    firstImagesArray = manager.list("images/" + firstLabel);
                    secondImagesArray = manager.list("images/" + secondLabel);
                    thirdImagesArray = manager.list("images/" + thirdLabel);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }


            // Mutable copies are stored in the fragment fields here and read later on the main
            // thread by the result step and the click handlers.
            firstImagesList = new ArrayList<String>(Arrays.asList(firstImagesArray));
            secondImagesList = new ArrayList<String>(Arrays.asList(secondImagesArray));
            thirdImagesList = new ArrayList<String>(Arrays.asList(thirdImagesArray));

            return null;
        }


        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!labels.equals("")) {
                // The check runs on the raw first label; a match hides the main card and heading,
                // and OK returns to MainActivity and finishes this activity.
                if (firstLabel.contains("Not a dog")) {

                    AlertDialog alertDialog;
                    alertDialog = new AlertDialog.Builder(context).create();
                    alertDialog.setTitle(context.getString(R.string.not_a_dog));
                    alertDialog.setCancelable(false);
                    alertDialog.setMessage(context.getString(R.string.not_a_dog_message));
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, activity.getString(R.string.ok),
                            (dialog, which) -> {
                                dialog.dismiss();
                                activity.startActivity(new Intent(getActivity(), MainActivity.class));
                                activity.finish();
                            });
                    mainCardView.setVisibility(View.INVISIBLE);
                    textViewMightAlsoBe.setVisibility(View.INVISIBLE);
                    alertDialog.show();
                } else {
                    // The grid and main card are built from the labels as parsed, and only then
                    // are all three capitalised, so later clicks, favourites and the history entry
                    // use the capitalised names.
                    setupResultListView();
                    firstCardSetup();
                    secondLabel = Utils.convertFirstLetterToUpper(secondLabel);
                    firstLabel = Utils.convertFirstLetterToUpper(firstLabel);
                    thirdLabel = Utils.convertFirstLetterToUpper(thirdLabel);
                }
                // A history entry is written in both branches, with the raw label for a non-dog
                // result and the capitalised one otherwise.
                historyRepository.insert(new History(firstLabel, firstValue, uri, firstImagesList));
            } else {
                showErrorDialogMessage();
            }
        }

        /**
         * Both the second and third labels must be non-empty, or the grid stays empty; the adapter
         * reports taps back to this fragment's onClick, and the layout becomes a two-column grid.
         */
        private void setupResultListView() {

            if (!secondLabel.isEmpty() && !thirdLabel.isEmpty()) {
                listOfRemainingResults.add(new Result("", secondLabel, secondValue, "", secondImagesList));
                listOfRemainingResults.add(new Result("", thirdLabel, thirdValue, "", thirdImagesList));
            }
            resultsListForAdapter = new ArrayList<Object>(listOfRemainingResults);


            adapter = new BestMatchesResultAdapter(favouriteRepository, context, resultsListForAdapter);
            adapter.setOnItemClickListener(BestMatchesFragment.this);
            recyclerView.setAdapter(adapter);
            GridLayoutManager manager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(manager);
            recyclerView.setHasFixedSize(true);


        }
    }

    /**
     * Sets the heart icon, the top-match image, the label and a whole percentage; a value of
     * "0.75" shows 75 followed by the percent-match string.
     */
    private void firstCardSetup() {
        // Chooses the heart icon from whether this label is already saved as a favourite, under
        // the capitalised label the favourites are stored with.
        if (favouriteRepository.getFavourite(Utils.convertFirstLetterToUpper(firstLabel))) {
            addToFavouriteImageView.setImageResource(R.drawable.favourite_icon_brown);
        } else {
            addToFavouriteImageView.setImageResource(R.drawable.favourite_icon_grey);
        }
        String tempString = Utils.replaceNonstandardDigits(firstValue).replace("\u066b", ".").replace(",", ".");
        float percentage = (Float.valueOf(tempString) * 100);
        int percent = (int) percentage;
        String mlabel = firstLabel.replace("-", "_").replace(" ", "_").toLowerCase();
        // The card shows the breed's first image, as the breed screen's header does; the favourite
        // saved from this card keeps the same link.
        if (firstImagesList.size() > 0) {
            // Builds an asset URI from the label folder and the first listed file name, so Glide
            // reads the image from the app's bundled assets.
            firstImageLink = "file:///android_asset/images/" + firstLabel + "/" + firstImagesList.get(0);
            // The placeholder is shown while loading and also on error; both listener methods
            // return false, so Glide still handles the result itself and updates the image view.
            Glide.with(App.getInstance()).load(firstImageLink)
                    .apply(new RequestOptions().placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder)
                            .centerCrop()
                            .fitCenter())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                            return false;
                        }
                    })
                    .into(imageViewOfMainCard);
        }
        // The card shows the label as parsed, since capitalisation happens after this method
        // returns.
        mainCardLabelTextView.setText(firstLabel);
        mainCardPercentageTextView.setText(percent + context.getString(R.string.percent_match));
    }


    /**
     * Expects at least four newline-separated lines, each of the last three split on ':' into
     * label and value; "head\nbeagle:0.81\npug:0.10\nboxer:0.05" gives firstLabel "beagle" and
     * firstValue "0.81". It then starts the image task, or shows the error dialog for an empty
     * string.
     */
    private void splitResultLabels() {
        if (!(labels == null) && !labels.isEmpty()) {
            String[] data = labels.split("\\n");
            if (data.length > 0) {
                line1 = data[0];
                line2 = data[1];
                line3 = data[2];
                line4 = data[3];
            }
            String[] line2Data = line2.split(":");
            String[] line3Data = line3.split(":");
            String[] line4Data = line4.split(":");
            firstLabel = (line2Data[0]);
            firstValue = (line2Data[1]);
            secondLabel = (line3Data[0]);
            secondValue = (line3Data[1]);
            thirdLabel = (line4Data[0]);
            thirdValue = (line4Data[1]);

            new ImageSearchTask().execute();
        } else {
            showErrorDialogMessage();
        }
    }

    /**
     * Hides the whole result scroll view behind a non-cancelable error; OK returns to MainActivity
     * and finishes the current activity.
     */
    private void showErrorDialogMessage() {
        scrollView.setVisibility(View.INVISIBLE);
        AlertDialog alertDialog;
        alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setTitle(context.getString(R.string.error));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(context.getString(R.string.error_message));
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, context.getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    activity.startActivity(new Intent(activity, MainActivity.class));
                    activity.finish();
                });
        alertDialog.show();
    }
}
