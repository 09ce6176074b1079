/*
 * Hosts two swipeable tabs, Orders and Returns, backed by MyOrdersFragment and
 * ReturnOrdersFragment through a pager adapter on the child fragment manager. The pager is built
 * in onActivityCreated once the view exists; it switches to Returns when the "select_return"
 * argument is true. The first time Returns is selected in each created view, that visit is
 * tracked. reloadTabs rebuilds the pager adapter on the current view.
 */
package com.veldania.fragments.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.veldania.R;
import com.veldania.tracking.ReturnsPageTracker;
import com.veldania.utils.LogUtils;

public class OrdersTabsFragment extends Fragment {
    private ViewPager viewPager;
    /**
     * Reset in onCreateView, so a visit to Returns is tracked once per created view.
     */
    private boolean returnsTracked = false;
    private boolean selectReturnTab = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    static class TabsPagerAdapter extends FragmentStatePagerAdapter {
        String[] titles = new String[]{"Orders", "Returns"};

        TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Any position other than 0 gives the returns list; with two titles, that is position 1.
         */
        @Override public Fragment getItem(int position) {
            if (position != 0) {
                return ReturnOrdersFragment.newInstance();
            }
            return MyOrdersFragment.newInstance();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        returnsTracked = false;
        View view = inflater.inflate(R.layout.fragment_my_orders_return, container,
                false);
       return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_search_bar).setVisible(false);
        menu.findItem(R.id.action_cart).setVisible(false);
        menu.findItem(R.id.action_bell_notification).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }

    private void setupViewPager(View view) {
        try {
            viewPager = view.findViewById(R.id.vp_orders);
            // The page fragments live inside this fragment, so they are managed by the child
            // fragment manager.
            TabsPagerAdapter pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);
            TabLayout tabsLayout = view.findViewById(R.id.tl_orders);
            tabsLayout.setupWithViewPager(viewPager);

            // Each call to setupViewPager adds another listener; all of them share returnsTracked,
            // so the Returns visit is still logged once per view.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Position 1 is the Returns tab.
                    if (position == 1 && !returnsTracked) {
                        ReturnsPageTracker.trackMyReturnsOpened(getContext());
                        returnsTracked = true;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }catch (Exception e){
            // A failure while building the pager is only logged.
            LogUtils.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getView() != null) {
            // The pager needs the inflated view, which exists by this point.
            setupViewPager(getView());
            if (getArguments() != null) {
                selectReturnTab = getArguments().getBoolean("select_return");
            }
            // Switches to Returns with a smooth scroll when the argument asks for it.
            if (selectReturnTab) viewPager.setCurrentItem(1, true);
        }
    }

    /**
     * Sets a fresh adapter on the existing pager; does nothing when the view is gone.
     */
    public void reloadTabs() {
        if (getView() != null) {
            setupViewPager(getView());
        }
    }
}
