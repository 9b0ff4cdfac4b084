/*
 * Shows the posts found for one country. It takes the country name from the launching intent,
 * loads the country image from app assets, and splits the shared post list from PostListHelper
 * into four categories by filter text. The categories appear in five tabs, the first holding all
 * posts. Just before returning each fragment, the tab adapter stores the matching list back on
 * PostListHelper. The screen also shows ads, skips the native ad when the ads-free preference is
 * set, and logs an analytics event naming the country.
 */
package com.mm.dogidentifier.feed.main.countryDetails;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.material.tabs.TabLayout;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;
import com.mm.dogidentifier.feed.main.countryDetails.fragments.AllInsectsFragment;
import com.mm.dogidentifier.feed.main.countryDetails.fragments.BeetleFragment;
import com.mm.dogidentifier.feed.main.countryDetails.fragments.ButterFLyFragment;
import com.mm.dogidentifier.feed.main.countryDetails.fragments.InsectsFragment;
import com.mm.dogidentifier.feed.main.countryDetails.fragments.SpidersFragment;
import com.mm.dogidentifier.feed.models.Post;
import com.mm.dogidentifier.utils.PostListHelper;

import java.util.ArrayList;
import java.util.List;

public class CountryDetailsActivity extends AppCompatActivity {
    TabLayout tabbedLayout;
    ViewPager viewPager;
    TextView numberOfInsectsTextView;
    ImageView countryImageView;
    String country;
    List<Post> list;
    /**
     * Filled once in onCreate from list. The if/else chain puts each post into exactly one of
     * these four lists.
     */
    List<Post> insectList = new ArrayList<>();
    List<Post> butterflyList = new ArrayList<>();
    List<Post> beetleList = new ArrayList<>();
    List<Post> spidersList = new ArrayList<>();
    /**
     * Order matches adapter positions 0 to 4, and the length matches TAB_COUNT.
     */
    private String[] tabTitles = new String[]{"All", "Insects", "Beetle", "Butterfly", "Spider"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_details);

        countryImageView = findViewById(R.id.countryImageView);
        tabbedLayout = findViewById(R.id.tabbedLayout);
        viewPager = findViewById(R.id.viewPager);
        numberOfInsectsTextView = findViewById(R.id.numberOfInsectsTextView);
        // The interstitial and adaptive banner are requested on every open, regardless of the
        // ads-free check further down.
        AdsManager.getInstance().showInterstitialAd();
        AdsManager.getInstance().showAdaptiveBanner(findViewById(R.id.ad_frame), getWindowManager().getDefaultDisplay());

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());
        // country stays null if the COUNTRY extra is absent, and that skips the image load below.
        Intent countryName = getIntent();
        if (countryName != null) {
            country = countryName.getStringExtra("COUNTRY");
            toolbar.setTitle(country);
        }

        list = PostListHelper.getInstance().getPosts();
        // The asset name is the country lowercased with spaces turned into underscores, so "New
        // Zealand" loads countries/new_zealand.webp.
        if (country != null)
            Glide.with(this)
                    .load("file:///android_asset/countries/" + country.toLowerCase().replace(" ", "_") + ".webp")
                    .addListener(new RequestListener<Drawable>() {
                        // Returning false from both callbacks lets Glide carry on with its normal
                        // handling of the target.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    }).into(countryImageView);

        // Without a post list, no adapter or tabs are set up and the count text is left as the
        // layout has it.
        if (list != null) {
            for (Post object : list) {
                // Order matters. beetle is checked first, so a filter containing both beetle and
                // insect goes to beetleList. A filter with none of the three words counts as
                // butterfly.
                if (object.getFilter().contains("beetle")) {
                    beetleList.add(object);
                } else if (object.getFilter().contains("insect")) {
                    insectList.add(object);
                } else if (object.getFilter().contains("spider")) {
                    spidersList.add(object);
                } else {
                    butterflyList.add(object);
                }
            }
            viewPager.setAdapter(new TabsAdapter(getSupportFragmentManager()));

            tabbedLayout.setupWithViewPager(viewPager);

            // The count covers every post, not one category.
            numberOfInsectsTextView.setText(list.size() + " " + getString(R.string.insects_found));
        }
        // Logged even when country is null, in which case the event text reads "user clicked
        // null".
        Answers.getInstance().logCustom(new CustomEvent("user clicked " + country));

        // The native ad goes into the same ad_frame used for the banner. It is shown only when the
        // ads-free flag is false or unset, since the default is false.
        if (!PreferenceManager.getInstance(this).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
            FrameLayout adFrameLayout = findViewById(R.id.ad_frame);
            AdsManager.getInstance().showNativeAd(adFrameLayout, R.layout.ad_app_install_new);
        }
    }

    /**
     * Keyed by position. Each getItem stores the matching list on PostListHelper and returns a new
     * fragment.
     */
    private class TabsAdapter extends FragmentPagerAdapter {
        private static final int TAB_COUNT = 5;

        TabsAdapter(FragmentManager supportFragmentManager) {
            super(supportFragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 to 3 are matched explicitly; any other position, in practice 4, gives
            // the spiders tab.
            if (position == 0) {
                AllInsectsFragment allInsectsFragment = new AllInsectsFragment();
                PostListHelper.getInstance().setAllPost(list);
                return allInsectsFragment;
            } else if (position == 1) {
                InsectsFragment insectsFragment = new InsectsFragment();
                PostListHelper.getInstance().setInsect(insectList);
                return insectsFragment;
            } else if (position == 2) {
                BeetleFragment beetleFragment = new BeetleFragment();
                PostListHelper.getInstance().setBeetle(beetleList);
                return beetleFragment;
            } else if (position == 3) {
                ButterFLyFragment butterFLyFragment = new ButterFLyFragment();
                PostListHelper.getInstance().setButterfly(butterflyList);
                return butterFLyFragment;
            } else {
                SpidersFragment spidersFragment = new SpidersFragment();
                PostListHelper.getInstance().setSpider(spidersList);
                return spidersFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes tabTitles directly, so the positions must stay within its five entries.
            return tabTitles[position];
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }
}
