/*
 * Hosts a two-tab pager: tab 0 is a NearByInsectFragment and tab 1 a CountryWiseFragment, both
 * created by the inner FragmentStatePagerAdapter through the child fragment manager. Each tab gets
 * a custom view with a title and an icon. Its active or inactive look is set by SetOnSelectView
 * and SetUnSelectView, first by hand for the starting selection and then from the tab-selected
 * listener. The tab strip gets a thin gray divider between tabs, and an adaptive banner is placed
 * in the ad_view_map frame unless the app is ads-free.
 */
package com.mm.dogidentifier.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.PreferenceManager;
import com.mm.dogidentifier.R;

public class LocationFragment extends Fragment {
    Activity activity;
    TabLayout tabLayout;
    TabsAdapter tabsAdapter;
    ViewPager viewPager;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_location, container, false);

        activity = getActivity();
        // Uses the child fragment manager, so the pages are owned by this fragment rather than by
        // the activity.
        tabsAdapter = new TabsAdapter(getChildFragmentManager());

        tabLayout = view.findViewById(R.id.tabLayout_observations_tabLayout);
        viewPager = view.findViewById(R.id.viewPager);
        viewPager.setAdapter(tabsAdapter);
        // setupWithViewPager creates the tabs from the adapter's count and titles, so the custom
        // views can only be attached after this call.
        tabLayout.setupWithViewPager(viewPager);

        // Both lookups rely on the adapter reporting two tabs; getTabAt returns null for a
        // position that does not exist.
        tabLayout.getTabAt(0).setCustomView(tabsAdapter.getCustomView(activity, 0));

        tabLayout.getTabAt(1).setCustomView(tabsAdapter.getCustomView(activity, 1));

        // The listener is added only after this, so the starting look is set by hand: tab 0 active
        // and tab 1 inactive.
        tabsAdapter.SetOnSelectView(tabLayout, 0);
        tabsAdapter.SetUnSelectView(tabLayout, 1);

        tabLayout.addOnTabSelectedListener(OnTabSelectedListener);

        // The first child of the TabLayout holds the tab views; when it is a LinearLayout it gets
        // a light gray divider of 2 by 1 pixels between tabs, with 10 pixels of padding.
        View root = tabLayout.getChildAt(0);
        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.light_gray));
            drawable.setSize(2, 1);
            ((LinearLayout) root).setDividerPadding(10);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }

        // The banner is shown only while the ads-free flag is false, its default.
        if (!PreferenceManager.getInstance(activity).getBoolean(PreferenceManager.Key.IS_APP_ADS_FREE, false)) {
            FrameLayout frameLayout = view.findViewById(R.id.ad_view_map);
            AdsManager.getInstance().showAdaptiveBanner(frameLayout, getActivity().getWindowManager().getDefaultDisplay());
        }

        return view;
    }

    /**
     * Selection and unselection each restyle only the tab involved; switching tabs fires both, so
     * the old tab is reset while the new one is highlighted.
     */
    private TabLayout.OnTabSelectedListener OnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int tabPos = tab.getPosition();
            tabsAdapter.SetOnSelectView(tabLayout, tabPos);

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int tabPos = tab.getPosition();
            tabsAdapter.SetUnSelectView(tabLayout, tabPos);
        }

        // Reselecting a tab leaves its look unchanged.
        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private class TabsAdapter extends FragmentStatePagerAdapter {
        private static final int TAB_COUNT = 2;

        public TabsAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Inflated without a parent; only the centred title is filled in here, and the icon stays
         * empty until SetOnSelectView or SetUnSelectView sets its background.
         */
        public View getCustomView(Context context, int pos) {
            View v = LayoutInflater.from(context).inflate(R.layout.custom_tab_view, null);
            TextView tv = v.findViewById(R.id.textView);
            ImageView imageview = v.findViewById(R.id.imageView);
            tv.setGravity(Gravity.CENTER);
            tv.setText(getPageTitle(pos));
            return v;
        }

        /**
         * Active look: theme-coloured title; position 0 gets the active nearby icon and any other
         * position the active country-wise icon.
         */
        public void SetOnSelectView(TabLayout tabLayout, int position) {
            View tabView = tabLayout.getTabAt(position).getCustomView();
            TextView tv = tabView.findViewById(R.id.textView);
            tv.setTextColor(getResources().getColor(R.color.themeColorNew));
            ImageView imageview = tabView.findViewById(R.id.imageView);
            if (position == 0)
                imageview.setBackground(activity.getDrawable(R.drawable.nearby_active));
            else
                imageview.setBackground(activity.getDrawable(R.drawable.countrywise_active));
        }

        /**
         * Inactive counterpart of SetOnSelectView, with the dark text colour and the inactive
         * icons.
         */
        public void SetUnSelectView(TabLayout tabLayout, int position) {
            View tabView = tabLayout.getTabAt(position).getCustomView();
            TextView tv = tabView.findViewById(R.id.textView);
            tv.setTextColor(getResources().getColor(R.color.primary_dark_text));
            ImageView imageview = tabView.findViewById(R.id.imageView);
            if (position == 0)
                imageview.setBackground(activity.getDrawable(R.drawable.nearby_inactive));
            else
                imageview.setBackground(activity.getDrawable(R.drawable.countrywise_inactive));
        }

        @Override
        public Fragment getItem(int pos) {
            // Position 0 builds a NearByInsectFragment with an empty arguments bundle; every other
            // position yields a new CountryWiseFragment.
            switch (pos) {
                case 0:
                    NearByInsectFragment nearByInsectFragment = new NearByInsectFragment();
                    Bundle bundle = new Bundle();
                    nearByInsectFragment.setArguments(bundle);
                    return nearByInsectFragment;
                default:
                    return new CountryWiseFragment();
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from the host activity's strings; positions past 1 have no title.
            switch (position) {
                case 0:
                    return activity.getString(R.string.nearby_insects);
                case 1:
                    return activity.getString(R.string.countrywise);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }
    }
}
