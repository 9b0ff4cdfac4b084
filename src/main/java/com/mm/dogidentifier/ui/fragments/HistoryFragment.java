/*
 * Lists the stored History entries from HistoryViewModel inside a RecyclerView whose adapter is
 * wrapped by a MoPub ad adapter, switching to a no-records layout when there are none.
 * onCreateView creates the inner adapter, wraps it, registers the three native ad renderers, then
 * observes the history LiveData tied to the view lifecycle. Each non-empty emission may request
 * ads, updates the inner adapter's list and attaches the wrapper. onDestroyView destroys the
 * wrapper, so the next view builds a fresh one.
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
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.adapters.HistoryAdapterWithOutAds;
import com.mm.dogidentifier.database.entities.History;
import com.mm.dogidentifier.ui.viewmodels.HistoryViewModel;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MediaViewBinder;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HistoryFragment extends Fragment {
    View view;
    private RecyclerView recyclerView;
    private MoPubRecyclerAdapter moPubRecyclerAdapter;
    ConstraintLayout noRecordLayout;
    HistoryViewModel viewModel;
    Context context;
    private AdLoader adLoader;
    private List<UnifiedNativeAd> mNativeAds = new ArrayList<>();
    private List<History> historyList = new ArrayList<>();
    public static final int NUMBER_OF_ADS = 2;
    private int count = 0;
    private ProgressDialog dialog;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_history, container, false);
        // Fragment-scoped, so the history observed below comes from a view model that outlives a
        // single view.
        viewModel = ViewModelProviders.of(this).get(HistoryViewModel.class);
        context = getContext();
        // One Answers custom event per view creation.
        Answers.getInstance().logCustom(new CustomEvent(" History fragment"));

        dialog = new ProgressDialog(context);
        dialog.setTitle(R.string.please_wait);

        recyclerView = view.findViewById(R.id.recyclerView_history_mainView);
        noRecordLayout = view.findViewById(R.id.noRecordLayout);

        HistoryAdapterWithOutAds adapterWithOutAds = new HistoryAdapterWithOutAds();

        // requireNonNull throws if there is no host activity here; server positioning leaves ad
        // placement to the MoPub ad server.
        moPubRecyclerAdapter = new MoPubRecyclerAdapter(Objects.requireNonNull(getActivity()), adapterWithOutAds, new MoPubNativeAdPositioning.MoPubServerPositioning());

        // Gives the inner adapter a reference back to the wrapper around it.
        adapterWithOutAds.setMoPubAdAdapter(moPubRecyclerAdapter);

        // One set of view ids is shared by the three ad layouts for MoPub static, Google Play
        // Services and Facebook ads.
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

        // Registered here, before the observer can call loadAds.
        moPubRecyclerAdapter.registerAdRenderer(adRenderer);
        moPubRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
        moPubRecyclerAdapter.registerAdRenderer(facebookAdRenderer);


        // This runs on every change to the history while this view exists. Each non-empty update
        // requests ads again and sets the adapter again.
        viewModel.getAllHistory().observe(getViewLifecycleOwner(), history -> {
            // An empty history hides the list and shows the no-records layout; the inner adapter
            // keeps the list it held before.
            if (!history.isEmpty()) {
                noRecordLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);


                // Requested only while the ads-free flag is false, its default; here the request
                // comes before the new list reaches the inner adapter.
                if (!PreferenceManager.getInstance(getActivity()).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
                    moPubRecyclerAdapter.loadAds(getString(R.string.MoPubNative));

                adapterWithOutAds.setHistoryList(history);
                // The same wrapper is set again on every non-empty update.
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
        // Destroyed before super.onDestroyView; the observer ends with the view lifecycle, so it
        // does not touch this wrapper afterwards.
        moPubRecyclerAdapter.destroy();
        super.onDestroyView();
    }

    /**
     * Factory returning a fragment with no arguments.
     */
    public static Fragment newInstance() {
        return new HistoryFragment();
    }
}
