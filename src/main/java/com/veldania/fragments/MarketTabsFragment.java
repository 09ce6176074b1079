/*
 * Hosts the market screen as a two-tab pager. The tab titles come from preferences, with defaults.
 * Each page is a MarketGridFragment whose argument picks states or categories. Opening the screen
 * sends an analytics state, and handleBack asks the visible page's grid to clear its selection
 * before the back press goes further.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldania.R;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.SlidingTabLayout;

import java.util.Hashtable;

public class MarketTabsFragment extends Fragment {

    private ViewPager viewPager;
    /**
     * Defaults used when no name is stored; the entries are overwritten from preferences each time
     * the view is created.
     */
    private String[] tabTitles = {"INDIMARKET", "SHOP BY CATEGORY"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nrh, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.vp_nrh);
        tabTitles[0] = PrefsHelper.getString(getActivity(), "nrh_market_name", tabTitles[0]);
        tabTitles[1] = PrefsHelper.getString(getActivity(), "nrh_category_name", tabTitles[1]);
        viewPager.setAdapter(new TabPagerAdapter(getChildFragmentManager()));
        SlidingTabLayout tabs = (SlidingTabLayout) view.findViewById(R.id.stl_tabsNRH);
        tabs.setDistributeEvenly(true);
        tabs.setTabStyleEnabled(true);
        // Every tab gets the same tab_color; the position is ignored.
        tabs.setCustomTabColorizer(i -> getTabColor(i));
        tabs.setViewPager(viewPager);

        try {
            Hashtable<String, Object> categoryMap = new Hashtable<String, Object>();
            categoryMap.put("cat.intcamp", "Campaign-" + "Indi Market");
            // Reported as the "Home" state, with "cat.intcamp" set to "Campaign-Indi Market".
            AnalyticsTracker.trackState(getActivity(), "Home", categoryMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private int getTabColor(int position) {
        return getResources().getColor(R.color.tab_color);
    }

    /**
     * getCount() returns 2 here, matching the two cases in getItem(). Position 0 loads states (NRHCategory
     * false) and position 1 loads categories (true).
     */
    class TabPagerAdapter extends FragmentStatePagerAdapter {

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Bundle will decide whether to load states or cats
            Bundle bundle = new Bundle();
            Fragment fragment = null;
            switch (position) {
                case 0:
                    bundle.putBoolean("NRHCategory", false);
                    fragment = new MarketGridFragment();
                    fragment.setArguments(bundle);
                    break;
                case 1:
                    bundle.putBoolean("NRHCategory", true);
                    fragment = new MarketGridFragment();
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }
    }

    public boolean handleBack() {
        // Assumes each page's fragment is at the same index in the child fragment list as its
        // pager position; true means the grid used the back press to clear its selection.
        if (viewPager.getCurrentItem() == 0 && (getChildFragmentManager().getFragments().get(0) != null)) {
            return ((MarketGridFragment) getChildFragmentManager().getFragments().get(0)).clearSelection();
        } else if (viewPager.getCurrentItem() == 1 && (getChildFragmentManager().getFragments().get(1) != null)) {
            return ((MarketGridFragment) getChildFragmentManager().getFragments().get(1)).clearSelection();
        } else {
            return false;
        }
    }
}
