/*
 * Hosts the app's main screen: a bottom navigation bar whose selections swap fragments in
 * R.id.fragmentContainer, starting with the news feed. onCreate applies the saved language before
 * inflating the layout, resets the scan-fragment counter, and stores the support FragmentManager
 * in a static field that the replace and open helpers use. It then starts an asynchronous
 * ad-consent status request. The exit dialog built in prepareExitDialog is shown by onBackPressed;
 * its Yes button sets isAppInBackground, so a consent form that finishes loading afterwards is not
 * shown.
 */
package com.mm.dogidentifier.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.SharedPreferencesManager;
import com.mm.dogidentifier.events.LocationPermissionEvent;
import com.mm.dogidentifier.feed.models.Profile;
import com.mm.dogidentifier.feed.repositories.managers.ProfileManager;
import com.mm.dogidentifier.feed.views.LoginUserActivity;
import com.mm.dogidentifier.feed.views.NewsFeedFragment;
import com.mm.dogidentifier.feed.views.ProfileFragment;
import com.mm.dogidentifier.managers.InAppBillingManager;
import com.mm.dogidentifier.ui.fragments.LocationFragment;
import com.mm.dogidentifier.ui.fragments.ObservationsFragment;
import com.mm.dogidentifier.ui.fragments.ScanFragment;
import com.mm.dogidentifier.utils.AppConstants;
import com.mm.dogidentifier.utils.DialogsUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives its own bottom navigation selections; the GoogleApiClient connection-failure callback
 * is left empty.
 */
public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = "MainActivity";
    BottomNavigationView bottomNavigationView;
    PreferenceManager preferenceManager;
    /**
     * Static, so other classes can reach it; it is assigned in onCreate, and openProfileFragment
     * and replaceFeedFragment check it for null before committing.
     */
    public static FragmentManager fragmentManager;
    private ConsentInformation consentInformation;
    private ConsentForm form;
    /**
     * Set true only by the exit dialog's Yes button; onConsentFormLoaded reads it and skips
     * showing the form once the activity is finishing.
     */
    private boolean isAppInBackground = false;

    private AlertDialog exitDialog;

    ProfileManager profileManager;
    private Uri cameraUrl = null;

    ImageButton homeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the layout is inflated with the stored locale's strings
        // and layout direction.
        loadLocale();
        setContentView(R.layout.activity_main);
        Log.e(TAG, "onCreate: ");

        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        profileManager = ProfileManager.getInstance(this);
        prepareExitDialog();

        homeButton = findViewById(R.id.home_button);

        consentInformation = ConsentInformation.getInstance(this);

        preferenceManager = PreferenceManager.getInstance(MainActivity.this);
        // Resets the value stored under SCAN_FRAGMENT_COUNT to 0 each time this activity is
        // created.
        preferenceManager.put(PreferenceManager.Key.SCAN_FRAGMENT_COUNT, 0);
        fragmentManager = getSupportFragmentManager();

        bottomNavigationView = findViewById(R.id.bottomNavigationView_main_fragmentSwitcher);

        // inflateMenu adds to whatever the menu already holds, so clearing first leaves only the
        // items from bottom_navigation_menu.
        bottomNavigationView.getMenu().clear();

        bottomNavigationView.inflateMenu(R.menu.bottom_navigation_menu);

        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // Shrink every bottom navigation icon except the middle one to 20dp
        BottomNavigationMenuView mbottomNavigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);
        // Child 0 of the BottomNavigationView is its menu view, whose children are the item views;
        // the item at index 2 keeps its layout size.
        for (int i = 0; i < mbottomNavigationMenuView.getChildCount(); i++) {
            View iconView = mbottomNavigationMenuView.getChildAt(i).findViewById(R.id.icon);
            ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
            final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            if (i != 2) {
                // applyDimension converts 20 dp to pixels using the screen density; at density 2.0
                // this gives 40 px, and the int cast truncates any fraction.
                layoutParams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
                layoutParams.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, displayMetrics);
            }
            iconView.setLayoutParams(layoutParams);
        }

        // Shows the feed first; fragmentManager is already set here, so the null check inside
        // replaceFeedFragment passes.
        replaceFeedFragment();

        prepareExitDialog();

        // true marks an app launch, so users outside the EEA see nothing; only a call with false
        // would open the privacy policy for them.
        requestGoogleConsentForm(true);
    }

    /**
     * Adds a ProfileFragment on top of the container's current content rather than replacing it,
     * passing the user id under the key ProfileActivity.USER_ID_EXTRA_KEY.
     */
    private void openProfileFragment(String userId) {
        Bundle bundle = new Bundle();
        bundle.putString("ProfileActivity.USER_ID_EXTRA_KEY", userId);

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(bundle);

        if (fragmentManager != null) {
            fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Reads the stored login flag. When the flag is false, it also starts LoginUserActivity, so
     * callers only act when it returns true.
     */
    public boolean checkAuthorization() {
        boolean isSignIn = SharedPreferencesManager.getInstance().getBoolean(AppConstants.IS_USER_LOGGED_IN);
        if (isSignIn) {
            Log.d("_profile", "Login Status: true");
        } else {
            Log.d("_profile", "Login Status: false");
            startLoginUserActivity();
        }

        return isSignIn;
    }

    private void startLoginUserActivity() {
        Intent intent = new Intent(MainActivity.this, LoginUserActivity.class);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sets the feed first-appearance flag back to true whenever this activity is destroyed.
        preferenceManager.put(PreferenceManager.Key.IS_FEED_FRAGMENT_FIRST_APPEARANCE, true);
    }

    /**
     * Logs an analytics event, then shows the prepared dialog and restyles its buttons.
     * AlertDialog.getButton returns the buttons only after show() has created them, so the styling
     * must come after it. A null transformation method keeps each label's own case instead of a
     * theme's caps.
     */
    private void showExitDialog() {

        Answers.getInstance().logCustom(new CustomEvent("Exit Dialogue"));

        if (exitDialog != null) {
            exitDialog.show();
            exitDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(ContextCompat.getColor(this, R.color.black));
            exitDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTransformationMethod(null);
            exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, android.R.color.darker_gray));
            exitDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTransformationMethod(null);
            exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.black));
            exitDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTransformationMethod(null);
        }
    }


    @Override
    public void onBackPressed() {
        // ScanFragment.navigation is a static reference. Back first closes the scan fragment's
        // open menu; it asks about exiting only when there is no such menu or the menu is already
        // closed.
        if (ScanFragment.navigation != null) {
            if (!ScanFragment.navigation.isMenuClosed()) {
                ScanFragment.navigation.closeMenu();
            } else {
                showExitDialog();
            }
        } else {
            showExitDialog();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Every branch except the notification item logs an analytics event before swapping the
        // container content. Returning true for every item marks the tapped item as selected, even
        // when the profile branch opens nothing.
        switch (item.getItemId()) {

            case R.id.menu_observation:
                Answers.getInstance().logCustom(new CustomEvent(" observation Button Clicked"));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new ObservationsFragment()).commitAllowingStateLoss();
                break;
            case R.id.menu_feed:
                Answers.getInstance().logCustom(new CustomEvent("Feed Button Clicked"));
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new NewsFeedFragment()).commitAllowingStateLoss();

                break;
            case R.id.menu_scan:

                Answers.getInstance().logCustom(new CustomEvent("Home Scan/Know dog/pick Button Clicked"));
                replaceScaneFragment();

                break;

            case R.id.menu_profile:
                Answers.getInstance().logCustom(new CustomEvent(" Profile Button Clicked"));
                // When the user is logged out, checkAuthorization has already started the login
                // screen. Otherwise the stored CURRENT_USER JSON is parsed; Gson yields null for a
                // null or empty string, and the null check covers that case.
                if (checkAuthorization()) {
                    Gson gson = new Gson();
                    Profile profile = gson.fromJson(SharedPreferencesManager.getInstance().getString(AppConstants.CURRENT_USER), Profile.class);
                    if (profile != null) {
                        Log.d("_profile", "id: " + profile.getId());

                        openProfileFragment(profile.getId());
                    }
                }
                break;
            case R.id.menu_notification:

                // The notification item shows LocationFragment.
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new LocationFragment()).commitAllowingStateLoss();
                break;
        }

        return true;
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    public void loadLocale() {
        // Falls back to "en" when no language has been stored.
        String language = PreferenceManager.getInstance(MainActivity.this).getString(PreferenceManager.Key.LANGUAGE, "en");
        setLocal(language);
    }

    /**
     * Sets the JVM default locale and pushes it into the base context's resources, including the
     * layout direction for right-to-left languages. It then stores the code so the next loadLocale
     * reads it back.
     */
    private void setLocal(String lang) {
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);

        Configuration config = getBaseContext().getResources().getConfiguration();
        config.setLocale(locale);
        config.setLayoutDirection(locale);

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        PreferenceManager.getInstance(MainActivity.this).put(PreferenceManager.Key.LANGUAGE, lang);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing manager sees every result first; the superclass handler runs only when that
        // call returns true.
        if (InAppBillingManager.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

        // A RESULT_OK return from the location settings screen is broadcast as a
        // LocationPermissionEvent on the default EventBus.
        if (requestCode == DialogsUtils.LOCATION_SETTINGS_REQUEST_CODE && resultCode == RESULT_OK) {
            EventBus.getDefault().post(new LocationPermissionEvent());
        }
    }

    /**
     * Opens the privacy policy page in whatever app handles a view intent;
     * FLAG_ACTIVITY_NEW_DOCUMENT places it in its own task.
     */
    private void showPrivacyPolicy() {
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse("https://policies.example/apps/privacy_policy_1.html"));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(viewIntent);
    }

    /**
     * getPackageInfo throws when com.android.vending is not installed. The market: scheme is used
     * only when the package is found; otherwise the https store page for this package is opened.
     */
    private void rateUs() {
        String url;
        try {
            this.getPackageManager().getPackageInfo("com.android.vending", 0);
            url = "market://details?id=" + this.getPackageName();
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + this.getPackageName();
        }
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse(url));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(viewIntent);
    }

    /**
     * Opens the developer page of the store through its https address.
     */
    private void moreApps() {
        try {
            this.getPackageManager().getPackageInfo("com.android.vending", 0);
        } catch (Exception e) {
        }
        Intent viewIntent =
                new Intent("android.intent.action.VIEW",
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper"));
        viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        startActivity(viewIntent);
    }

    /**
     * Asks the consent SDK for the user's status under the publisher id from resources; the answer
     * arrives later in the listener. Failures are only logged.
     */
    private void requestGoogleConsentForm(final boolean isAppLaunch) {
        if (consentInformation != null) {
            String[] publisherIds = {getString(R.string.publisher_id)};
            consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
                @Override
                public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                    // User's consent status successfully updated.
                    Log.d("Consent form", consentStatus.name());

                    if (consentInformation.isRequestLocationInEeaOrUnknown()) {
                        // Show the consent form to users in the EEA whose consent is still unknown
                        if (consentStatus == ConsentStatus.UNKNOWN) {
                            showGoogleConsentForm();
                        }
                    } else {
                        // Outside the EEA nothing is shown at launch; the privacy policy opens
                        // only for calls made with isAppLaunch false.
                        if (!isAppLaunch) {
                            showPrivacyPolicy();
                        }
                    }
                }

                @Override
                public void onFailedToUpdateConsentInfo(String errorDescription) {
                    // User's consent status failed to update.
                    Log.d("Consent form", "onFailedToUpdateConsentInfo: " + errorDescription);
                }
            });
        }
    }

    /**
     * Builds a consent form that offers both personalized and non-personalized ads. load() only
     * fetches the form; it is shown in onConsentFormLoaded. If the resource URL is malformed,
     * privacyUrl stays null and is passed to the builder as it is.
     */
    private void showGoogleConsentForm() {
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(getString(R.string.privacy_policy_url));
        } catch (MalformedURLException e) {
            Log.e("Consent form", "onConsentInfoUpdated: " + e.getLocalizedMessage());
        }
        form = new ConsentForm.Builder(this, privacyUrl)
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {

                        Log.d("Consent form", "onConsentFormLoaded");
                        // Skipped once the exit dialog's Yes button has set isAppInBackground,
                        // since the activity is then finishing.
                        if (!isAppInBackground)
                            form.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                        Log.d("consent form", "onConsentFormOpened");
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        Log.d("consent form", "onConsentFormClosed");
                        // Stores the choice under the key named by R.string.npa: false for
                        // personalized ads, true for non-personalized. Any other status, such as
                        // UNKNOWN, leaves the stored value unchanged.
                        if (consentStatus == ConsentStatus.PERSONALIZED) {
                            SharedPreferencesManager.getInstance().setBoolean(getString(R.string.npa), false);
                        } else if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
                            SharedPreferencesManager.getInstance().setBoolean(getString(R.string.npa), true);
                        }
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        Log.d("consent form", "onConsentFormError: " + errorDescription);
                    }
                })
                .build();
        form.load();
    }

    /**
     * Inflates dialog_exit, which contains an AdView, into an AlertDialog that is created now and
     * shown later by showExitDialog. Cancel only closes the dialog. Yes marks the app as going to
     * the background and finishes the activity.
     */
    private void prepareExitDialog() {

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_exit, null);

        AdView adView = view.findViewById(R.id.adView);

        exitDialog = (new AlertDialog.Builder(this)).create();

        exitDialog.setView(view);
        exitDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getText(android.R.string.cancel), (dialog, which) -> {

        });

        exitDialog.setButton(DialogInterface.BUTTON_POSITIVE, getText(android.R.string.yes), (dialog, which) -> {
            isAppInBackground = true;
            finish();
        });
    }

    /**
     * Parses the stored CURRENT_USER JSON into a Profile. With a profile it opens that profile's
     * fragment; otherwise it shows a short toast.
     */
    public void replaceProfileFragment() {
        Gson gson = new Gson();
        Profile profile = gson.fromJson(SharedPreferencesManager.getInstance().getString(AppConstants.CURRENT_USER), Profile.class);

        if (profile != null) {
            openProfileFragment(profile.getId());
        } else {
            Toast.makeText(MainActivity.this, getString(R.string.replace_fragment), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the container content with a new ScanFragment.
     */
    public void replaceScaneFragment() {
        fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new ScanFragment()).commitAllowingStateLoss();
    }

    public void replaceFeedFragment() {
        if (fragmentManager != null) {
            fragmentManager.beginTransaction().replace(R.id.fragmentContainer, new NewsFeedFragment()).commitAllowingStateLoss();
        }
    }

}
