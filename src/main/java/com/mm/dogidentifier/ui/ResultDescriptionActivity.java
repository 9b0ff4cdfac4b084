/*
 * Shows the details screen for one identification result passed in the launching Intent as the
 * "parcelableResult" extra. onCreate reads that result and loads its first image from the app's
 * bundled assets into the header view. It then builds a two-page ViewPager whose adapter gives the
 * same result to a description page (label only) and a gallery page (the whole result). The
 * adapter and the header loader both read the shared parcelableResult field, so it is set before
 * the pager is attached.
 */
package com.mm.dogidentifier.ui;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flaviofaria.kenburnsview.KenBurnsView;
import com.google.android.material.tabs.TabLayout;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.ui.fragments.DescriptionFragment;
import com.mm.dogidentifier.ui.fragments.GalleryFragment;
import com.mm.dogidentifier.utils.ParcelableResult;

import java.util.Locale;
import java.util.Objects;

public class ResultDescriptionActivity extends AppCompatActivity {
    /**
     * Stays null when the extras bundle lacks the key; the pager adapter reads it when building
     * each page.
     */
    ParcelableResult parcelableResult = null;
    KenBurnsView mainImageView;
    ImageView backImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_description);
        // Hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The preference defaults to false, so an interstitial is requested on each creation until
        // the ads-free key is stored as true.
        if (!PreferenceManager.getInstance(this).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false))
            AdsManager.getInstance().showInterstitialAd();

        backImageView = findViewById(R.id.backImageView);
        // The back icon behaves like the system back action.
        backImageView.setOnClickListener(clickedView -> onBackPressed());

        mainImageView = findViewById(R.id.imageView_gallery_toolbarBackground);
        if (getIntent() != null) {
            // requireNonNull throws if the Intent has no extras bundle at all, while a bundle
            // without this key just leaves the field null.
            parcelableResult = Objects.requireNonNull(getIntent().
                    getExtras()).getParcelable("parcelableResult");
        }

        // The header image is requested only when a result arrived.
        if (parcelableResult != null) {
            loadMainCardImage(parcelableResult);
        }
        TabLayout tabLayout = findViewById(R.id.tabbed_layout);
        ViewPager viewPager = findViewById(R.id.viewPager);
        TabsAdapter tabsAdapter = new TabsAdapter(getSupportFragmentManager());

        viewPager.setAdapter(tabsAdapter);
        // This binding creates one tab per adapter page, so tabs 0 and 1 exist when the custom
        // views are attached below.
        tabLayout.setupWithViewPager(viewPager);

        View customTabDescription = View.inflate(this,
                R.layout.layout_description_cutom_tab, null);
        // Custom views replace the text titles that getPageTitle would supply.
        tabLayout.getTabAt(0).setCustomView(customTabDescription);

        View customTabGallery = View.inflate(this,
                R.layout.layout_gallery_custom_tab, null);
        tabLayout.getTabAt(1).setCustomView(customTabGallery);

    }

    /**
     * FragmentPagerAdapter keeps created fragments in the fragment manager, so getItem runs only
     * when a page's fragment does not exist yet.
     */
    private class TabsAdapter extends FragmentPagerAdapter {

        private static final int TAB_COUNT = 2;

        TabsAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {

            // Position 0 gets only the label string under "label". Any other position, which is
            // only 1 given TAB_COUNT, gets the whole result under "parcelableResult".
            if (position == 0) {
                Fragment descriptionFragment = new DescriptionFragment();
                Bundle bundle = new Bundle();
                bundle.putString("label", parcelableResult.getLabel());
                descriptionFragment.setArguments(bundle);
                return descriptionFragment;
            } else {
                Fragment galleryFragment = new GalleryFragment();
                Bundle bundle = new Bundle();
                bundle.putParcelable("parcelableResult", parcelableResult);
                galleryFragment.setArguments(bundle);
                return galleryFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Gives plain titles such as "Tab 0"; the visible labels come from the custom tab
            // views.
            return "Tab " + String.valueOf(position);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }

    private void loadMainCardImage(ParcelableResult parcelableResult) {
        // With an empty image list no request is made.
        if (parcelableResult.getImageUrls().size() > 0) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.image_placeholder).error(R.drawable.image_placeholder)
                    .centerCrop()
                    .fitCenter();
            Glide.with(this)
                    .load("file:///android_asset/images/" + parcelableResult.getLabel().toLowerCase(Locale.ROOT) + "/" +
                            parcelableResult.getImageUrls().get(0))
                    .apply(options)
                    .into(mainImageView);
        }
    }
}
