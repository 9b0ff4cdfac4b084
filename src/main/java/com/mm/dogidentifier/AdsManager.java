/*
 * Serves AdMob ads for the app through one shared instance: two interstitial slots, banners from a
 * layout or sized to the screen, and native ads inflated into a container. initialize must run
 * before the interstitial methods, because it reads the ads-free preference and, when ads are
 * allowed, fills interstitialAdList in enum-ordinal order and starts loading both slots. With the
 * flag set or the list empty, the interstitial methods return without requesting anything. Each
 * request is built by appendUserConsent and gated on isNetworkAvailable. Closed interstitials
 * reload themselves through their listeners, while failed loads are only logged.
 */
package com.mm.dogidentifier;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    /**
     * Created on the first getInstance call and then returned to every caller, so all screens
     * share the flag and interstitial slots below.
     */
    private static AdsManager manager;
    /**
     * Used by most log lines; the banner callbacks log some lines under a fixed "AdMobBanner" tag
     * instead.
     */
    private String TAG = AdsManager.class.getName();
    /**
     * True means ads are turned off, and every load and show path checks it. It defaults to true,
     * so no ad is requested until initialize reads the stored preference.
     */
    public boolean isEnabledNoAds = true;
    /**
     * Holds the loader from the latest showNativeAd call; its onAdLoaded reads this field, so a
     * newer call replaces the loader that an earlier listener checks.
     */
    private AdLoader adLoader;

    public void initialize(Context context) {
        // Reads the stored ads-free boolean; when it is true the list below stays empty and
        // nothing is loaded.
        this.isEnabledNoAds = PreferenceManager.getInstance(App.getInstance()).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE);
        // A new list is made on each call, so a second initialize drops the InterstitialAd objects
        // and listeners created by the first.
        interstitialAdList = new ArrayList<>();
        Log.d("NoAdsss", "is enable ads " + isEnabledNoAds);
        if (!isEnabledNoAds) {
            // add(index, element) needs index <= size, so MAINMENU (ordinal 0) must be added
            // before CONTENT_SCREEN (ordinal 1); swapping these pairs would throw
            // IndexOutOfBoundsException.
            interstitialAdList.add(AdsIds.INTERSTITIAL_MAINMENU.ordinal(), new InterstitialAd(context));
            interstitialAdList.get(AdsIds.INTERSTITIAL_MAINMENU.ordinal()).setAdUnitId(context.getString(R.string.interstitial_ad_unit));
            interstitialAdList.add(AdsIds.INTERSTITIAL_CONTENT_SCREEN.ordinal(), new InterstitialAd(context));
            interstitialAdList.get(AdsIds.INTERSTITIAL_CONTENT_SCREEN.ordinal()).setAdUnitId(context.getString(R.string.interstitial_ad_unit));
            // Both loads go through loadInterstitialAd, which also installs the listener that
            // reloads a slot after it is closed.
            loadInterstitialAd(AdsIds.INTERSTITIAL_CONTENT_SCREEN, context);
            loadInterstitialAd(AdsIds.INTERSTITIAL_MAINMENU, context);
        }
    }

    public void destroy() {
        // After clearing, every interstitial method finds the list empty and returns until
        // initialize runs again; banner and native methods are unaffected.
        interstitialAdList.clear();
    }

    /**
     * The constructor sets no ad state, so initialize is still needed after the first call.
     */
    public static AdsManager getInstance() {

        if (manager == null) {

            manager = new AdsManager();
        }
        return manager;
    }

    /**
     * Returns true only when a ConnectivityManager exists and reports an active network that is
     * connected; a missing service or no active network gives false.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isConnected = false;

        // ARE WE CONNECTED TO THE NET
        if (connectivityManager != null) {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                isConnected = true;
            }
        }
        return isConnected;
    }

    /**
     * Private and never reassigned in this class, so appendUserConsent always takes its first
     * branch.
     */
    private boolean isNonPersonalizedAds = true;

    /**
     * Builds the request used for every ad type in this class. When isNonPersonalizedAds is
     * true, the AdMob extras bundle carries the key from R.string.npa set to "1". The other branch
     * sends no extras bundle.
     */
    private AdRequest appendUserConsent(Context context) {
        Bundle extras;
        AdRequest adrequest;
        if (isNonPersonalizedAds) {
            extras = new Bundle();
            // The key comes from a string resource, and the bundle is attached through
            // AdMobAdapter, so this key and value reach only the AdMob network.
            extras.putString(context.getString(R.string.npa), "1");
            Log.d(TAG, "consent status: npa");
            // addTestDevice marks the listed device ids to receive test ads; a new request is
            // built on each call.
            adrequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("E7ACE0483E82D49ADA99F1A653F70EFD")
                    .addTestDevice("72A92F6144C53DA1FD9D4F3CD2AACCA5")
                    .addTestDevice("5AFF970B5CF68A039158FB0E0BF8491B")
                    .addTestDevice("6C2360A01688EE664A30DADCAA5FD1CF")
                    .addTestDevice("6A6B1013C1C005C7167E5E62C53C0091")
                    .addTestDevice("6E927A7136C967F8885432A6EF7FD3E1")
                    .addTestDevice("DBE964E066EAC25670213847BE8F4830")
                    .addTestDevice("ADF9CA035E27172165B6B1F9B06313D0")
                    .addTestDevice("A5E98A35EAB05124BE75E1419C12E622")
                    .addTestDevice("87c775fb-1d5d-445f-9d31-f5ff006af4d5")
                    .build();
            return adrequest;
        } else {
            Log.d(TAG, "consent status: pa");
            // Registers the same test ids as the branch above except its first one, and attaches
            // no extras bundle.
            adrequest = new AdRequest.Builder()
                    .addTestDevice("E7ACE0483E82D49ADA99F1A653F70EFD")
                    .addTestDevice("72A92F6144C53DA1FD9D4F3CD2AACCA5")
                    .addTestDevice("5AFF970B5CF68A039158FB0E0BF8491B")
                    .addTestDevice("6C2360A01688EE664A30DADCAA5FD1CF")
                    .addTestDevice("6A6B1013C1C005C7167E5E62C53C0091")
                    .addTestDevice("6E927A7136C967F8885432A6EF7FD3E1")
                    .addTestDevice("DBE964E066EAC25670213847BE8F4830")
                    .addTestDevice("ADF9CA035E27172165B6B1F9B06313D0")
                    .addTestDevice("A5E98A35EAB05124BE75E1419C12E622")
                    .addTestDevice("87c775fb-1d5d-445f-9d31-f5ff006af4d5")
                    .build();
        }
        return adrequest;
    }


    /**
     * Ordinals double as indexes into interstitialAdList, so adding or reordering constants
     * changes which slot each index names, and initialize must add slots in the new order.
     */
    public enum AdsIds {
        INTERSTITIAL_MAINMENU,
        INTERSTITIAL_CONTENT_SCREEN,
    }

    /**
     * Indexed by AdsIds ordinal; empty while ads are off, before initialize and after destroy.
     */
    public List<InterstitialAd> interstitialAdList = new ArrayList<>();
    public List<UnifiedNativeAdView> unifiedNativeAdViewList = new ArrayList<>();


    /**
     * Starts a request for one slot and installs its listener; when offline or when ads are off,
     * the slot is left as it was. The slot must exist, which initialize guarantees by adding both
     * or neither.
     */
    public void loadInterstitialAd(final AdsIds adsIdsNumber, final Context context) {
        if (interstitialAdList == null || interstitialAdList.isEmpty()) {
            Log.e(TAG, "interstitialAdList is empty");
            return;
        }
        if (isNetworkAvailable(context)) {
            if (!isEnabledNoAds) {
                interstitialAdList.get(adsIdsNumber.ordinal()).loadAd(appendUserConsent(context));
                // setAdListener replaces any earlier listener on the slot, including the
                // show-on-load one from loadnShowInterstitialAd.
                interstitialAdList.get(adsIdsNumber.ordinal()).setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e(TAG, "onAdClosed");
                        // Reloading on close keeps a fresh ad ready, giving the cycle show, close,
                        // load again.
                        loadInterstitialAd(adsIdsNumber, context);

                    }


                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(TAG, "onAdFailedToLoad interstitialAd");
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                Log.e(TAG, "ERROR_CODE_INTERNAL_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                Log.e(TAG, "ERROR_CODE_INVALID_REQUEST");
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                Log.e(TAG, "ERROR_CODE_NETWORK_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                Log.e(TAG, "ERROR_CODE_NO_FILL");
                                break;
                        }
                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e(TAG, "onAdLoaded");
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            }

        }
    }


    /**
     * Arms a slot to show itself when its load finishes. It issues no request of its own, so
     * onAdLoaded fires only for a load already in flight, as in the isLoading branch of
     * showInterstitialAd.
     */
    protected void loadnShowInterstitialAd(final AdsIds adsIdsNumber, final Context context) {
        if (interstitialAdList == null || interstitialAdList.isEmpty()) {
            Log.e(TAG, "interstitialAdList is empty");
            return;
        }
        if (isNetworkAvailable(context)) {
            if (!isEnabledNoAds) {
                interstitialAdList.get(adsIdsNumber.ordinal()).setAdListener(new AdListener() {
                    // Per-listener flag: once the user has left the app through the ad, a later
                    // onAdLoaded skips show().
                    boolean isAppleft = false;

                    @Override
                    public void onAdLeftApplication() {
                        Log.e(TAG, "onAdLeftApplication");
                        isAppleft = true;
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        Log.e(TAG, "onAdClosed");
                        // Closing starts a new load and swaps back to the plain reload-on-close
                        // listener.
                        loadInterstitialAd(adsIdsNumber, context);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.e(TAG, "onAdFailedToLoad interstitialAd");
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                Log.e(TAG, "ERROR_CODE_INTERNAL_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                Log.e(TAG, "ERROR_CODE_INVALID_REQUEST");
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                Log.e(TAG, "ERROR_CODE_NETWORK_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                Log.e(TAG, "ERROR_CODE_NO_FILL");
                                break;
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e(TAG, "onAdLoaded n Show " + adsIdsNumber.ordinal());
                        // Example: showInterstitialAd finds the main-menu slot still loading, arms
                        // this listener, and the ad appears when this fires, unless
                        // onAdLeftApplication came first.
                        if (!isAppleft)
                            interstitialAdList.get(adsIdsNumber.ordinal()).show();
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });
            }
        }
    }

    /**
     * Uses only the main-menu slot, with three outcomes: loaded shows now; loading arms
     * show-on-load; anything else, such as after a failed load, only logs and requests nothing
     * new.
     */
    public void showInterstitialAd() {
        if (interstitialAdList == null || interstitialAdList.isEmpty()) {
            Log.e(TAG, "interstitialAdList is empty");
            return;
        }
        if (interstitialAdList.size() != 0 && interstitialAdList.get(AdsIds.INTERSTITIAL_MAINMENU.ordinal()) != null) {
            try {
                if (interstitialAdList.get(AdsIds.INTERSTITIAL_MAINMENU.ordinal()).isLoaded()) {
                    interstitialAdList.get(AdsIds.INTERSTITIAL_MAINMENU.ordinal()).show();
                } else if (interstitialAdList.get(AdsIds.INTERSTITIAL_MAINMENU.ordinal()).isLoading()) {
                    Log.e(TAG, "AdLoading");
                    // Passes the application context, since this method receives none from its
                    // caller.
                    loadnShowInterstitialAd(AdsIds.INTERSTITIAL_MAINMENU, App.getInstance());
                } else {
                    Log.e(TAG, "AdNotLoaded");
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        } else {
            Log.e(TAG, "initialized Failed");
        }
    }


    /**
     * Loads into a caller-supplied AdView. Offline or ads-free hides it with GONE, and a null view
     * is ignored; a failed load leaves its visibility unchanged.
     */
    public void showAdMobBanner(final AdView adView, Context context) {
        if (isNetworkAvailable(context) && !isEnabledNoAds) {
            if (adView != null) {
                adView.loadAd(appendUserConsent(context));

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        Log.d("AdMobBanner", "onAdFailedToLoad");
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                Log.e(TAG, "ERROR_CODE_INTERNAL_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                Log.e(TAG, "ERROR_CODE_INVALID_REQUEST");
                                break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                Log.e(TAG, "ERROR_CODE_NETWORK_ERROR");
                                break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                Log.e(TAG, "ERROR_CODE_NO_FILL");
                                break;
                        }


                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.d("AdMobBanner", "onAdLoaded");
                        // Only GONE is undone, so a banner hidden by an earlier offline call
                        // reappears after a later successful load, while an INVISIBLE one stays
                        // hidden.
                        if (adView.getVisibility() == View.GONE)
                            adView.setVisibility(View.VISIBLE);

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });

            }

        } else {
            if (adView != null)
                adView.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a new AdLoader on each call; the layout resource's root must be a
     * UnifiedNativeAdView. The container is hidden when offline, when ads are off, or when the
     * load fails.
     */
    public void showNativeAd(final FrameLayout nativeAppInstall, final int layout) {
        if (isNetworkAvailable(App.getInstance()) && !isEnabledNoAds && nativeAppInstall != null) {

            adLoader = new AdLoader.Builder(App.getInstance(), App.getInstance().getString(R.string.native_ad_unit))
                    .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // Show the ad.
                            Log.e(TAG, "onNativeAppInstallAdLoaded");
                            // Inflated with no parent and then added below; the cast throws
                            // ClassCastException inside this callback if the layout root is
                            // another view type.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) LayoutInflater.from(App.getInstance()).inflate(layout, null);
                            populateNativeAppInstallAdView(unifiedNativeAd, adView);
                            // Clearing first keeps a single ad in the container when showNativeAd
                            // is called again on it.
                            nativeAppInstall.removeAllViews();
                            nativeAppInstall.addView(adView);

                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);

                            Log.e(TAG, "onNativeAppInstallAdFailedToLoad");
                            switch (errorCode) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    Log.e(TAG, "ERROR_CODE_INTERNAL_ERROR");
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    Log.e(TAG, "ERROR_CODE_INVALID_REQUEST");
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    Log.e(TAG, "ERROR_CODE_NETWORK_ERROR");
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    Log.e(TAG, "ERROR_CODE_NO_FILL");
                                    break;
                            }

                            // Hidden on failure; onAdLoaded of a later successful load turns it
                            // back to VISIBLE.
                            nativeAppInstall.setVisibility(View.GONE);

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                            // Reveals the container only when the loader reports no request in
                            // progress; it reads the field, so it checks whichever loader the
                            // latest call stored.
                            if (adLoader != null) {
                                if (adLoader.isLoading())
                                    Log.e(TAG, "onNativeAppInstallAdLoading");
                                else {
                                    Log.e(TAG, "onNativeAppInstallAdLoaded");
                                    if (nativeAppInstall.getVisibility() == View.GONE)
                                        nativeAppInstall.setVisibility(View.VISIBLE);
                                }

                            }

                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e(TAG, "onNativeAppInstallAdClosed");
                        }
                    })
                    .withNativeAdOptions(new NativeAdOptions.Builder()
                            .build())
                    .build();

            // The request is sent here; the callbacks above run when it completes.
            adLoader.loadAd(appendUserConsent(App.getInstance()));

        } else {
            if (nativeAppInstall != null)
                nativeAppInstall.setVisibility(View.GONE);
        }
    }

    /**
     * Registers each asset view by its fixed id, fills it, then binds the ad. Everything runs in
     * one try, so any exception is printed and leaves the view partly filled with setNativeAd not
     * called.
     */
    private void populateNativeAppInstallAdView(UnifiedNativeAd nativeAppInstallAd, UnifiedNativeAdView adView) {
        if (nativeAppInstallAd != null) {
            try {
                VideoController vc = nativeAppInstallAd.getVideoController();
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

                ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                ((TextView) adView.getBodyView()).setText("Ad -" + nativeAppInstallAd.getBody());
                ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

                // getIcon() returns null for an ad without an icon, which then shows none.
                if (nativeAppInstallAd.getIcon() != null)
                    Picasso.get().load(nativeAppInstallAd.getIcon().getUri()).into((ImageView) adView.getIconView());

                MediaView mediaView = adView.findViewById(R.id.appinstall_media);
                final ImageView mainImageView = adView.findViewById(R.id.appinstall_image);
                // Video ads use the MediaView and hide the static image; other ads hide the
                // MediaView and load the first image, and an empty image list leaves the image
                // view blank.
                if (vc.hasVideoContent()) {
                    adView.setMediaView(mediaView);
                    mainImageView.setVisibility(View.GONE);
                } else {
                    adView.setImageView(mainImageView);
                    mediaView.setVisibility(View.GONE);
                    List<NativeAd.Image> images = nativeAppInstallAd.getImages();
                    if (images.size() > 0)
                        Picasso.get().load(images.get(0).getUri()).into(mainImageView);

                }

                // No rating hides the star view with GONE; the inner try keeps a failure here from
                // skipping setNativeAd.
                if (nativeAppInstallAd.getStarRating() == null) {
                    try {
                        adView.getStarRatingView().setVisibility(View.GONE);
                    } catch (Exception e) {
                    }
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                // Called last, after every asset view is registered and filled.
                adView.setNativeAd(nativeAppInstallAd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills the same asset views as populateNativeAppInstallAdView but skips media and images. A
     * missing rating uses INVISIBLE, keeping its space, and with no inner try a failure there
     * aborts before setNativeAd.
     */
    private void populateNativeAppBannerView(UnifiedNativeAd nativeAppInstallAd, UnifiedNativeAdView adView) {
        if (nativeAppInstallAd != null) {
            try {
                VideoController vc = nativeAppInstallAd.getVideoController();
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline));
                adView.setBodyView(adView.findViewById(R.id.appinstall_body));
                adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
                adView.setIconView(adView.findViewById(R.id.appinstall_app_icon));
                adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars));

                ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
                ((TextView) adView.getBodyView()).setText("Ad -" + nativeAppInstallAd.getBody());
                ((Button) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

                if (nativeAppInstallAd.getIcon() != null)
                    Picasso.get().load(nativeAppInstallAd.getIcon().getUri()).into((ImageView) adView.getIconView());

                if (nativeAppInstallAd.getStarRating() == null) {
                    adView.getStarRatingView().setVisibility(View.INVISIBLE);
                } else {
                    ((RatingBar) adView.getStarRatingView()).setRating(nativeAppInstallAd.getStarRating().floatValue());
                    adView.getStarRatingView().setVisibility(View.VISIBLE);
                }
                adView.setNativeAd(nativeAppInstallAd);
            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }

    private AdSize getAdSize(Display display) {
        // Determine the screen width (less decorations) to use for the ad width.
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp; the cast truncates, so 1080 px at density 2.625 gives 411.43,
        // then 411.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(App.getInstance(), adWidth);
    }

    /**
     * Each call creates another AdView and adds it to parentLayout. Unit id and size are set
     * before loadAd, as AdMob requires. Offline, ads-free or a null layout leaves the parent
     * untouched, with no hiding as in showAdMobBanner.
     */
    public void showAdaptiveBanner(final FrameLayout parentLayout, Display display) {
        if (isNetworkAvailable(App.getInstance())) {
            if (!isEnabledNoAds) {
                if (parentLayout != null) {
                    final AdView adView = new AdView(App.getInstance());
                    adView.setAdUnitId(App.getInstance().getString(R.string.banner_ad_unit));
                    parentLayout.addView(adView);
                    adView.setAdSize(getAdSize(display));
                    adView.loadAd(appendUserConsent(App.getInstance()));

                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                        }

                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            super.onAdFailedToLoad(errorCode);
                            Log.d("AdMobBanner", "onAdFailedToLoad");
                            switch (errorCode) {
                                case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                    Log.e(TAG, "ERROR_CODE_INTERNAL_ERROR");
                                    break;
                                case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                    Log.e(TAG, "ERROR_CODE_INVALID_REQUEST");
                                    break;
                                case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                    Log.e(TAG, "ERROR_CODE_NETWORK_ERROR");
                                    break;
                                case AdRequest.ERROR_CODE_NO_FILL:
                                    Log.e(TAG, "ERROR_CODE_NO_FILL");
                                    break;
                            }

                        }

                        @Override
                        public void onAdLeftApplication() {

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.d("AdMobBanner", "onAdLoaded");
                            // As in showAdMobBanner, only a GONE view is made visible again.
                            if (adView.getVisibility() == View.GONE)
                                adView.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAdOpened() {

                        }
                    });
                }
            }
        }

    }

}
