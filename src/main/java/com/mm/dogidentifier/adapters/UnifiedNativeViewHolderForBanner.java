/*
 * Holds a banner-style native ad card from the banner_ad_view layout and registers its headline,
 * body, call-to-action, icon and star-rating views with the ad view, so the ad SDK knows where
 * each asset appears. Callers get the ad view through getAdView, fill those registered views with
 * the ad's content and then attach the ad.
 */
package com.mm.dogidentifier.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.mm.dogidentifier.R;

public class UnifiedNativeViewHolderForBanner extends RecyclerView.ViewHolder {
    private UnifiedNativeAdView adView;

    public UnifiedNativeAdView getAdView() {
        return adView;
    }

    UnifiedNativeViewHolderForBanner(View view) {
        super(view);
        adView = view.findViewById(R.id.banner_ad_view);

        // Register the view used for each individual asset.
        adView.setHeadlineView(adView.findViewById(R.id.appinstall_headline_banner));
        adView.setBodyView(adView.findViewById(R.id.appinstall_body));
        adView.setCallToActionView(adView.findViewById(R.id.appinstall_call_to_action));
        adView.setIconView(adView.findViewById(R.id.appinstall_app_icon_banner));
        adView.setStarRatingView(adView.findViewById(R.id.appinstall_stars_banner));
    }
}
