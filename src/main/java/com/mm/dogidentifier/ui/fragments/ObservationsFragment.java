/*
 * Builds a two-tab screen with a banner ad under it. A ViewPager's adapter supplies a favourites
 * page at position 0 and a history page at any other position, and a TabLayout takes its tab
 * labels from that adapter. Once the tabs exist, their side margins are zeroed.
 */
package com.mm.dogidentifier.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.mm.dogidentifier.AdsManager;
import com.mm.dogidentifier.R;

public class ObservationsFragment extends Fragment{


    View view;

    public ObservationsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_observations, container, false);

        TabLayout tabLayout = view.findViewById(R.id.tabLayout_observations_tabLayout);

        ViewPager viewPager = view.findViewById(R.id.viewPager);

        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new TabsAdapter(getChildFragmentManager()));

        // setupWithViewPager creates one tab per adapter page with that page's title, so margins
        // can only be changed after this call.
        tabLayout.setupWithViewPager(viewPager);
        reduceMarginsInTabs(tabLayout, 0);

        FrameLayout adcontainerView = view.findViewById(R.id.ad_Frame);
        AdsManager.getInstance().showAdaptiveBanner(adcontainerView, getActivity().getWindowManager().getDefaultDisplay());

        return view;
    }

    /**
     * Sets the left and right margins of every tab view that has margin params to marginOffset;
     * with 0 the tabs sit flush. Tabs with other params are skipped, and nothing changes if the
     * first child is not a ViewGroup.
     */
    public static void reduceMarginsInTabs(TabLayout tabLayout, int marginOffset) {

        View tabStrip = tabLayout.getChildAt(0);
        if (tabStrip instanceof ViewGroup) {
            ViewGroup tabStripGroup = (ViewGroup) tabStrip;
            for (int i = 0; i < tabStripGroup.getChildCount(); i++) {
                View tabView = tabStripGroup.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = marginOffset;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = marginOffset;
                }
            }
            tabLayout.requestLayout();
        }
    }





    /**
     * Two fixed pages: position 0 maps to favourites and any other position to history, for both
     * the page and its title.
     */
    private static class TabsAdapter extends FragmentPagerAdapter {
        private static final int TAB_COUNT = 2;
        TabsAdapter(@NonNull FragmentManager fm) {
            super(fm);
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            if (position == 0)
                return FavouritesFragment.newInstance();

            return HistoryFragment.newInstance();
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0)
                return "FAVOURITES";

            return "HISTORY";
        }
    }

}
