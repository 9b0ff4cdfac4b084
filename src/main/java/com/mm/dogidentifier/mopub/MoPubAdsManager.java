/*
 * Lazily created singleton that wraps a RecyclerView adapter with MoPub native ad placement and
 * asks MoPub for a consent dialog. getMopubAdapter builds one view binding per ad network, using
 * the same view ids in separate layouts, and registers a renderer for each on a new
 * MoPubRecyclerAdapter. showConsentForm first loads the dialog and shows it only from the load
 * callback.
 */
package com.mm.dogidentifier.mopub;

import android.app.Activity;
import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.R;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.ConsentDialogListener;
import com.mopub.common.privacy.PersonalInfoManager;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

/**
 * Builds the MoPub adapters that place native ads in the lists, and shows MoPub's consent dialog.
 */
public class MoPubAdsManager {

    private static final String TAG = "MoPubAdsManager";

    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static MoPubAdsManager instance;

    public static MoPubAdsManager getInstance() {
        if (instance == null) {
            instance = new MoPubAdsManager();
        }
        return instance;
    }

    /**
     * Wraps the list's adapter in a MoPub adapter with server positioning and the MoPub, AdMob and
     * Facebook renderers. The caller sets it on the list and loads the ads.
     */
    public MoPubRecyclerAdapter getMopubAdapter(Activity activity, RecyclerView.Adapter adapter) {
        // Server positioning takes the ad slots from MoPub's configuration rather than from fixed
        // positions in code.
        MoPubRecyclerAdapter moPubRecyclerAdapter = new MoPubRecyclerAdapter(activity, adapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

        // Binder for MoPub's static native ads; each id must name a view in ad_app_install.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_app_install)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .iconImageId(R.id.native_icon_image)
                .mainImageId(R.id.native_main_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        // AdMob renders its main media into a media layout, hence mediaLayoutId where the MoPub
        // binder uses mainImageId.
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(new MediaViewBinder.Builder(R.layout.ad_app_install_admob)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .iconImageId(R.id.native_icon_image)
                .mediaLayoutId(R.id.native_main_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build());

        // Facebook's binder puts both the title and the advertiser name in native_title, and its
        // AdChoices icon in the privacy-icon view.
        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ad_app_install_facebook)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_main_image)
                .adIconViewId(R.id.native_icon_image)
                .adChoicesRelativeLayoutId(R.id.native_privacy_information_icon_image)
                .advertiserNameId(R.id.native_title)
                .callToActionId(R.id.native_cta)
                .build());

        // Each renderer is registered so the adapter can pick the one that supports a loaded ad's
        // type.
        moPubRecyclerAdapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
        moPubRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
        moPubRecyclerAdapter.registerAdRenderer(facebookAdRenderer);
        return moPubRecyclerAdapter;
    }

    /**
     * Loads and shows MoPub's consent dialog when MoPub asks for the user's consent. Until the
     * MoPub SDK is initialised there is no consent manager and nothing is shown.
     */
    public void showConsentForm() {
        PersonalInfoManager personalInfoManager = MoPub.getPersonalInformationManager();
        // The null check runs first so shouldShowConsentDialog is never called on a missing
        // manager.
        if (personalInfoManager != null && personalInfoManager.shouldShowConsentDialog()) {
            personalInfoManager.loadConsentDialog(new ConsentDialogListener() {
                @Override
                public void onConsentDialogLoaded() {
                    // Showing is left to this callback because the dialog must be loaded first.
                    personalInfoManager.showConsentDialog();
                }

                @Override
                public void onConsentDialogLoadFailed(MoPubErrorCode moPubErrorCode) {
                    // A failed load is only logged; the user is not asked again until
                    // showConsentForm is next called.
                    Log.d(TAG, "Consent dialog failed to load: " + moPubErrorCode);
                }
            });
        }
    }
}
