/*
 * Shows a fixed list of seven country names in a RecyclerView wrapped by a MoPub ad adapter, and
 * opens CountryDetailsActivity when a row reports a click. onCreateView inflates the layout and,
 * if the page is already visible, goes through setUserVisibleHint, which is where the list, the ad
 * wrapper and its three renderers are built. The fields view and activity are shared by the two
 * methods and must be set before that build runs. Clicks come back through the IClick callback,
 * which stores the posts in the PostListHelper singleton and passes the country name as an intent
 * extra.
 */
package com.mm.dogidentifier.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.adapters.CountryWiseAdapter;
import com.mm.dogidentifier.feed.main.countryDetails.CountryDetailsActivity;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.utils.PostListHelper;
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

public class CountryWiseFragment extends Fragment implements CountryWiseAdapter.IClick {
    Activity activity;
    View view;
    RecyclerView recyclerView;
    /**
     * Built as an anonymous ArrayList subclass; the same list instance is given to every new
     * CountryWiseAdapter, so this order is the display order.
     */
    List<String> countriesName = new ArrayList<String>() {{
        add("United States");
        add("Germany");
        add("France");
        add("United Kingdom");
        add("Taiwan");
        add("India");
        add("Netherlands");
    }
    };
    CountryWiseAdapter adapter;
    MoPubRecyclerAdapter moPubRecyclerAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_country_wise, container, false);

        // Assigned before the visibility check below, because the list build passes activity to
        // CountryWiseAdapter and to the LinearLayoutManager.
        activity = getActivity();
        // A page made visible before its view existed builds its list now.
        if (getUserVisibleHint()) {
            setUserVisibleHint(true);
        }

        return view;
    }

    /**
     * The list and its ads are built only when the page becomes visible, not in onCreateView, so
     * the hidden tab does not load ads. Each time it becomes visible again, a new adapter is built,
     * the previous ad adapter is destroyed and ads are requested again.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onCreateView there is no view yet; onCreateView builds the list then.
        if (isVisibleToUser && view != null) {
            recyclerView = view.findViewById(R.id.countryWiseRecyclerView);

            adapter = new CountryWiseAdapter(activity, countriesName, this);

            // Null on the first visible pass; on later passes the old wrapper is destroyed before
            // the field is overwritten, so it is not left behind alongside the new one.
            if (moPubRecyclerAdapter != null) {
                moPubRecyclerAdapter.destroy();
            }
            // Server positioning leaves the choice of list indexes for ads to the MoPub ad server;
            // requireNonNull throws if the fragment has no host activity at this point.
            moPubRecyclerAdapter = new MoPubRecyclerAdapter(Objects.requireNonNull(getActivity()), adapter, new MoPubNativeAdPositioning.MoPubServerPositioning());

            // The three renderers bind the same view ids into three different layouts, one for
            // each ad source: MoPub static, Google Play Services and Facebook.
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

            // All three are registered on one wrapper so that an ad from any of these sources can
            // be drawn in the list.
            moPubRecyclerAdapter.registerAdRenderer(adRenderer);
            moPubRecyclerAdapter.registerAdRenderer(googlePlayServicesAdRenderer);
            moPubRecyclerAdapter.registerAdRenderer(facebookAdRenderer);

            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(moPubRecyclerAdapter);


            // Ads are requested only while the ads-free flag is false, which is also its default
            // when never stored; the country rows show either way because the wrapper is already
            // the adapter.
            if (!PreferenceManager.getInstance(getActivity()).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
                moPubRecyclerAdapter.loadAds(getString(R.string.MoPubNative));
        }
    }


    @Override
    public void onClick(int position, List<Post> posts, String country) {
        // The posts are not put in the intent: they go into the PostListHelper singleton, and only
        // the country name travels as the COUNTRY extra; position is not used.
        Intent intent = new Intent(activity, CountryDetailsActivity.class);
        Bundle bundle = new Bundle();
        PostListHelper.getInstance().setPosts(posts);
        intent.putExtras(bundle);
        intent.putExtra("COUNTRY", country);
        startActivity(intent);
    }
}
