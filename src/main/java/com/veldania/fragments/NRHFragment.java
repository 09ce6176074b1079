/*
 * Hosts two tabs in a ViewPager with a SlidingTabLayout. Both tabs are NRHMarketFragment
 * instances, told apart by the boolean argument "NRHCategory". The tab labels come from saved
 * preferences, with built-in defaults. Building the view also sends a "Home" analytics state.
 * onBackPress passes the back press to the child fragment for the current tab.
 */
package com.veldania.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.veldania.R;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.view.SlidingTabLayout;
import com.veldania.utils.PrefsHelper;

import java.util.Hashtable;

public class NRHFragment extends Fragment {
	/**
	 * Page positions, also used as indexes into the child fragment list in onBackPress.
	 */
	static final int NRHMarket = 0, NRHCategory = 1;
	public static final String TAG = NRHFragment.class.getName();
	ViewPager viewPagerNRH;
	SlidingTabLayout tabLayoutNRH;
	NRHViewPagerAdapter vpAdapter;
	/**
	 * Default labels; onCreateView overwrites each one from preferences before the adapter reads
	 * them.
	 */
	String[] tabs = { "INDIMARKET", "SHOP BY CATEGORY" };

	 public NRHFragment() { }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_nrh, container, false);
		viewPagerNRH = (ViewPager) v.findViewById(R.id.vp_nrh);
		tabs[0] = PrefsHelper.getString(getActivity(), "nrh_market_name", tabs[0]);
		tabs[1] = PrefsHelper.getString(getActivity(), "nrh_category_name", tabs[1]);
		// The child fragment manager owns the tab fragments, which ties them to this fragment's
		// lifecycle.
		viewPagerNRH.setAdapter(new NRHViewPagerAdapter(getChildFragmentManager()));
		tabLayoutNRH = (SlidingTabLayout) v.findViewById(R.id.stl_tabsNRH);
		tabLayoutNRH.setDistributeEvenly(true);
		tabLayoutNRH.setTabStyleEnabled(true);
		tabLayoutNRH.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
			@Override
			public int getIndicatorColor(int position) {
				// Every tab gets the same indicator color, whatever its position.
				return getResources().getColor(R.color.tabcolor);
			}
		});

		tabLayoutNRH.setViewPager(viewPagerNRH);
		try {
			Hashtable<String, Object> data = new Hashtable<>();
			data.put("cat.intcamp","Campaign-"+"Indi Market");
			// Sent on every view creation, so each return to this screen records the state again.
			OmnitureTrackingHelper.trackState(getActivity(),"Home",data);
		} catch (Exception e) {
			e.printStackTrace();;
		}
		return v;
	}

	/**
	 * Takes the child at the current page's index in the child fragment list, relying on that list
	 * order to match page order. It returns the child's answer, or false when no child is found.
	 */
	public boolean onBackPress() {
		if (viewPagerNRH.getCurrentItem() == 0){
			if(getChildFragmentManager().getFragments().get(NRHMarket) != null) {
				return ((NRHMarketFragment) getChildFragmentManager().getFragments().get(NRHMarket)).onBackPress();
			}
		}
		else if (viewPagerNRH.getCurrentItem() == 1) {
			if (getChildFragmentManager().getFragments().get(NRHCategory) != null) {
				return ((NRHMarketFragment) getChildFragmentManager().getFragments().get(NRHCategory)).onBackPress();
			}
		}
		return false;
	}

	public class NRHViewPagerAdapter extends FragmentPagerAdapter {

		public NRHViewPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call builds a new instance whose only difference is the "NRHCategory" flag.
			// Positions beyond 1 return null, but getCount limits the pages to the two tab labels.
			Bundle b = new Bundle();
			NRHMarketFragment nrhMarketFragment;
			switch (position) {
			case NRHMarket:
				b.putBoolean("NRHCategory", false);
				nrhMarketFragment = new NRHMarketFragment();
				nrhMarketFragment.setArguments(b);
				return nrhMarketFragment;
			case NRHCategory:
				b.putBoolean("NRHCategory", true);
				nrhMarketFragment = new NRHMarketFragment();
				nrhMarketFragment.setArguments(b);
				return nrhMarketFragment;
			default:
				return null;
			}
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads the labels array as it is at call time, so the preference values set in
			// onCreateView are the ones shown.
			return tabs[position];
		}

		@Override
		public int getCount() {
			return tabs.length;
		}
	}

}
