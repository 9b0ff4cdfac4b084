package com.mopub.nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for com.mopub.nativeads.GooglePlayServicesAdRenderer (MoPub's AdMob mediation
 * adapter, not served). Without the adapter no AdMob-mediated native ad reaches MoPub, so this
 * renderer supports no ad; it only inflates its layout when asked.
 */
public class GooglePlayServicesAdRenderer implements MoPubAdRenderer<BaseNativeAd> {

    private final MediaViewBinder viewBinder;

    public GooglePlayServicesAdRenderer(MediaViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(viewBinder.layoutId, parent, false);
    }

    @Override
    public void renderAdView(View view, BaseNativeAd ad) {
    }

    @Override
    public boolean supports(BaseNativeAd nativeAd) {
        return false;
    }
}
