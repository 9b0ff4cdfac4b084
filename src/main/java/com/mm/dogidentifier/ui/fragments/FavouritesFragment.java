/*
 * Shows the saved favourites from FavouriteViewModel in a RecyclerView wrapped by a MoPub ad
 * adapter, or a no-records layout when the list is empty. onCreateView builds the inner adapter,
 * the wrapper and its three renderers once per view, then observes the favourites LiveData with
 * the view lifecycle, so updates stop when the view goes away. Each non-empty update hands the
 * list to the inner adapter before the wrapper is attached. onDestroyView destroys the wrapper,
 * and onActivityCreated initialises the Google Mobile Ads SDK.
 */
package com.mm.dogidentifier.ui.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.adapters.FavouritesAdapterWithoutAds;
import com.mm.dogidentifier.ui.viewmodels.FavouriteViewModel;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;

public class FavouritesFragment extends Fragment {
    View view;
    RecyclerView recyclerView;
    MoPubRecyclerAdapter moPubRecyclerAdapter;
    ConstraintLayout noRecordLayout;
    FavouriteViewModel viewModel;
    Context context;
    public static final int NUMBER_OF_ADS = 2;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private List<Object> favouriteList = new ArrayList<>();
    private int count = 0;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_favourites, container, false);

        // Scoped to this fragment, so the same view model instance is reused when the view is
        // re-created while the fragment lives.
        viewModel = ViewModelProviders.of(this).get(FavouriteViewModel.class);

        context = getContext();
        dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.please_wait);
        // Logs one Answers custom event each time the view is created.
        Answers.getInstance().logCustom(new CustomEvent(" favourites fragment"));

        recyclerView = view.findViewById(R.id.recyclerView_favourites_mainView);
        noRecordLayout = view.findViewById(R.id.noRecordLayout);
        FavouritesAdapterWithoutAds adapterWithoutAds = new FavouritesAdapterWithoutAds();

        // Server positioning lets the MoPub ad server choose the list indexes where ads go between
        // favourite rows.
        moPubRecyclerAdapter = new MoPubRecyclerAdapter(getActivity(), adapterWithoutAds, new MoPubNativeAdPositioning.MoPubServerPositioning());

        // The inner adapter is given a reference back to the wrapper it sits inside, so the two
        // are linked both ways.
        adapterWithoutAds.setMoPubRecylcerAdapter(moPubRecyclerAdapter);

        // The same view ids are bound into three layouts, one for each renderer registered below.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_app_install)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .iconImageId(R.id.native_icon_image)
                .mainImageId(R.id.native_main_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build();

        MoPubStaticNativeAdRenderer adRenderer = new MoPubStaticNativeAdRenderer(viewBinder);

        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(new MediaViewBinder.Builder(R.layout.ad_app_install_admob)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .iconImageId(R.id.native_icon_image)
                .mediaLayoutId(R.id.native_main_image)
                .callToActionId(R.id.native_cta)
                .privacyInformationIconImageId(R.id.native_privacy_information_icon_image)
                .build());

        final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(new FacebookAdRenderer.FacebookViewBinder.Builder(R.layout.ad_app_install_facebook)
                .titleId(R.id.native_title)
                .textId(R.id.native_text)
                .mediaViewId(R.id.native_main_image)
                .adIconViewId(R.id.native_icon_image)
                .adChoicesRelativeLayoutId(R.id.native_privacy_information_icon_image)
                .advertiserNameId(R.id.native_title)
                .callToActionId(R.id.native_cta)
                .build());

        // Registration happens once per view, before the observer can call loadAds.
        moPubRecyclerAdapter.registerAdRenderer(adRenderer);
        moPubRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
        moPubRecyclerAdapter.registerAdRenderer(facebookAdRenderer);

        // This runs on every change to the favourites data while this view exists. Each non-empty
        // update requests ads again and sets the adapter again.
        viewModel.getAllFavourite().observe(getViewLifecycleOwner(), favList -> {
            // An empty list only hides the RecyclerView and shows the no-records layout; the inner
            // adapter keeps whatever list it held before.
            if (!favList.isEmpty()) {
                noRecordLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // The data is set before setAdapter below, so the wrapper is attached with the
                // current favourites already in the inner adapter.
                adapterWithoutAds.setFavouritesList(favList);

                // Skipped when the ads-free flag is true; with the default false, ads load when
                // the flag has never been stored.
                if (!PreferenceManager.getInstance(getActivity()).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
                    moPubRecyclerAdapter.loadAds(getString(R.string.MoPubNative));

                recyclerView.setAdapter(moPubRecyclerAdapter);


            } else {
                noRecordLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        // Destroyed before super, while the view it serves still exists; the next onCreateView
        // builds a fresh wrapper.
        moPubRecyclerAdapter.destroy();
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the view is created; the second argument is read from string resources.
        MobileAds.initialize(getActivity(), getString(R.string.native_ad_unit));
    }

    /**
     * Factory returning a fragment with no arguments.
     */
    public static Fragment newInstance() {
        return new FavouritesFragment();
    }
}
