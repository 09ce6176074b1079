/*
 * Builds the home feed screen inside HomeActivity. loadHome sends the request through
 * NetworkRequests.loadHomeItems, and showResults then either builds a HomeAdapter or shows a retry
 * view. Event-bus listeners registered in onCreate refresh or reload the feed after login changes,
 * bell updates and upsell events, and onDestroy removes them again. HomeScrollListener switches
 * the host's toolbar and search bar margins with the scroll direction, and it enables
 * swipe-to-refresh only at the top. The code casts the host activity to HomeActivity throughout.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adobe.mobile.Target;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.home.HomeAdapter;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.home.ProductDetail;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.TrackingEvents;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.NetworkRequests;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.view.CustomSwipeToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Stays "" unless the "home_page_source" argument is "Direct" or "Other"; it is passed to
     * screen tracking.
     */
    private String homeSource = "";
    private RecyclerView recyclerView;
    private HomeAdapter adapter;
    private LinearLayoutManager layoutManager;
    private CustomSwipeToRefresh refreshLayout;
    /**
     * Makes sure the posted InitialLoadTask loads the feed only once for this fragment instance,
     * even if its view is recreated.
     */
    private boolean initialLoad = true;
    private Activity activity;
    private View searchLayout;
    private View emptyView;
    private ImageView emptyIcon;
    private TextView tryAgainText;
    private TextView messageText;
    private EventListener loginListener, bellListener, upsellListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A global flag, cleared both here and in onCreateView.
        AppConfig.isCredentialSaving = false;
        activity = getActivity();
        // Unregistering first means a recreated fragment leaves one listener per key for these
        // four keys, instead of stacking a new one each time.
        EventBus.getInstance().unregister("LOGIN_CHANGE");
        EventBus.getInstance().unregister("bell_update");
        EventBus.getInstance().unregister("LOGOUT");
        EventBus.getInstance().unregister("UpsellingHome");

        EventBus.getInstance().register("LOGIN_CHANGE", loginListener = new EventListener() {
            @Override
            protected void onEvent(Object bean) {
                try {
                    if (getActivity() != null) {
                        if (adapter != null) {
                            adapter.refreshViews();
                            recyclerView.scrollToPosition(0);
                        }
                        // A login change reloads the feed as a pull-to-refresh, which rebuilds the
                        // adapter. It then resets the wishlist badge to 0, drops the cached
                        // wishlist response and updates the profile UI.
                        loadHome(true);
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).updateWishlistCount(0);
                        }
                        RequestManager.removeCacheEntry(
                                ServiceUrls.wishlistUrl,
                                getActivity());
                        ((HomeActivity) getActivity()).updateProfileUi();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        EventBus.getInstance().register("bell_update", bellListener = new EventListener() {
            @Override
            protected void onEvent(Object object) {
                try {
                    if (adapter != null) {
                        adapter.refreshViews();
                        recyclerView.scrollToPosition(0);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        EventBus.getInstance().register("UpsellingHome", upsellListener = new EventListener() {

            // The id argument from the upsell callback is not used; a result is added only when
            // both it and the adapter are non-empty.
            private void addUpsell(PersonalizeUpSellParentBean upSellParentBean, int id) {
                if (AppUtils2.isNotEmpty(upSellParentBean) && AppUtils2.isNotEmpty(adapter)) {
                    adapter.addUpsell(upSellParentBean);
                }
            }

            @Override
            protected void onEvent(Object object) {
                try {
                    // Upsell products are requested only when the database holds recently viewed
                    // product ids.
                    String[] productIDs = AppConfig.database.getRecentProductIds();
                    if (AppUtils2.isNotEmpty(productIDs)) {
                        PersonalizeNetwork.getInstance().requestUpSelling(activity, productIDs, (upSellParentBean, id) -> addUpsell(upSellParentBean, id));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // The search bar belongs to the activity's layout, not to this fragment's view, so it is
        // looked up on the activity.
        searchLayout = activity.findViewById(R.id.rl_searchlayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig.isCredentialSaving = false;
        if (getArguments() != null) {
            if ("Direct".equalsIgnoreCase(getArguments().getString("home_page_source")) || "Other".equalsIgnoreCase(getArguments().getString("home_page_source")))
                homeSource = getArguments().getString("home_page_source");
        }

        View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        refreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        refreshLayout.setOnRefreshListener(this);
        // Posting defers the first load until the refresh layout is attached, so setRefreshing in
        // loadHome can show the spinner.
        refreshLayout.post(new InitialLoadTask());
        recyclerView.addOnScrollListener(new HomeScrollListener());
        emptyView = view.findViewById(R.id.ll_empty);
        emptyIcon = (ImageView) view.findViewById(R.id.iv_icon_empty_view);
        messageText = (TextView) view.findViewById(R.id.tv_message_empty_view);
        tryAgainText = (TextView) view.findViewById(R.id.tv_try_again_empty_view);
        emptyView.setOnClickListener(this);
        setupAnalytics();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            // A null adapter, before any result arrives, throws inside this try and is ignored
            // like any other failure from release.
            adapter.release();
        } catch (Exception e) {
            // Don't Print Exception
        }
    }

    /**
     * The listeners leave the bus one by one, so a home screen created since keeps its own.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister("LOGIN_CHANGE", loginListener);
        EventBus.getInstance().unregister("bell_update", bellListener);
        EventBus.getInstance().unregister("UpsellingHome", upsellListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // MoEngage in-app messages are shown for the host activity each time the screen
            // resumes; failures are ignored.
            com.moengage.inapp.MoEInAppHelper.getInstance().showInApp(activity);
        } catch (Exception e) {
            // Don't Print Exception
        }
    }

    /**
     * Home is shown again, a screen above it closed: the recently viewed rows read the store as it is now.
     */
    public void refreshRows() {
        if (adapter != null) {
            adapter.refreshViews();
        }
    }

    private void saveCategoryAb(String value) {
        if (value != null) {
            try {
                PrefsHelper.putString(getActivity(), "category_ab", value);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    }

    private void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    private void showResults(boolean isPullToRefresh, Map analyticsMap, List<ProductDetail> productDetails, int requestResponseSource) {
        // A null or empty product list leads to the retry view instead of the feed.
        if (productDetails != null && productDetails.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            setupAdapter(productDetails, isPullToRefresh, analyticsMap);
        } else {
            showEmptyView();
        }
    }

    private void setupAnalytics() {
        AppUtils2.trackAdobeData("app_homepage_herobanner");
        AppUtils2.trackAdobeData("app_homepage_topstrip");
        AppUtils2.trackAdobeData("app_homepage_rfy");
        AppUtils2.trackAdobeData("app_homepage_mvi");
        AppUtils2.trackAdobeData("mbox_HP_DOD");

        AppUtils2.trackAdobeData("search_ab");
        // The Adobe Target response for "search_ab" is stored under "category_ab" in preferences;
        // a null response leaves the stored value unchanged.
        Target.loadRequest(Target.createRequest("search_ab", null, new HashMap<>()), s -> saveCategoryAb(s));
    }

    private void showEmptyView() {
        // The empty view is filled and shown only when it is currently hidden; loadHome hides it
        // first, so every failed reload rebuilds it.
        if (emptyView.getVisibility() == View.GONE) {
            EmptyViewBean bean = AppUtils.getEmptyViewBean(activity);
            if (bean != null) {
                emptyIcon.setImageResource(bean.getIconId());
                messageText.setText(bean.getTitle());
                tryAgainText.setText(bean.getMessage());
                tryAgainText.setVisibility(View.VISIBLE);
            }
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The spinner is stopped whether or not the empty view was already showing.
        if ((refreshLayout != null) && (refreshLayout.isRefreshing())) {
            refreshLayout.setRefreshing(false);
        }
    }

    private void setupAdapter(List<ProductDetail> productsList, boolean isClearList, Map map) {
        // A new adapter is built on a refresh or while the list has no rows; otherwise the
        // existing adapter is kept and only notified, so productsList and map are then not used.
        if ((recyclerView.getChildCount() <= 0) || isClearList) {
            adapter = new HomeAdapter(activity, productsList, this, 0, isClearList, "", true, 0, "HOME", true, map);
            recyclerView.setAdapter(adapter);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            try {
                // The scroll back to the top is delayed by 1000 ms, after the new adapter has laid
                // out its rows.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollToTop();
                    }
                }, 1000);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        adapter.notifyDataSetChanged();
        adapter.refreshViews();
        if ((refreshLayout != null) && (refreshLayout.isRefreshing())) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void loadHome(boolean isPullToRefresh) {
        try {
            // The old adapter is released before the next request; any failure is ignored.
            if(adapter != null)
                adapter.release();
        } catch (Exception e) {
            // Don't Print Exception
        }
        emptyView.setVisibility(View.GONE);
        AppConfig.isOfflineMode = false;
        TrackingEvents.trackHomeScreen(getActivity(), homeSource);
        // A non-pull load shows the spinner only while the list is empty and no refresh is
        // running; a pull-to-refresh always shows it.
        if (!isPullToRefresh) {
            if ((refreshLayout != null) && !(refreshLayout.isRefreshing()) && (recyclerView.getChildCount() <= 0)) {
                refreshLayout.setRefreshing(true);
            }
        } else {
            refreshLayout.setRefreshing(true);
        }
        // The same A/B map goes into the request and into the results, so the adapter gets the
        // values the request used.
        Map abMap = AppUtils2.getAbResultMap(activity);
        NetworkRequests.loadHomeItems(getActivity(), "H", null, null, abMap, isPullToRefresh, (productDetails, responseSourceId) -> showResults(isPullToRefresh, abMap, productDetails, responseSourceId));

        try {
            ((HomeActivity) activity).updateLocationViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class InitialLoadTask implements Runnable {
        @Override
        public void run() {
            if (initialLoad) {
                initialLoad = false;
                loadHome(false);
            }
        }
    }

    @Override
    public void onRefresh() {
        loadHome(true);
        // A refresh also reloads the navigation menu when the host has no navigation groups yet.
        if ((((HomeActivity) activity).navigationGroups == null) || (((HomeActivity) activity).navigationGroups.isEmpty())) {
            ((HomeActivity) activity).loadNavigation();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_empty:
                // Tapping the empty view retries as a pull-to-refresh, which hides the empty view
                // again.
                loadHome(true);
                break;

            default:
                break;
        }
    }

    class HomeScrollListener extends RecyclerView.OnScrollListener {

        /**
         * Set in onScrolled from the last scroll direction and read when the scroll state changes.
         */
        boolean showSearchHeader;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            try {
                // All host changes are skipped once the fragment is detached or the search layout
                // was not found.
                if (isAdded() && (searchLayout != null) && (getActivity() != null)) {
                    try {
                        Fragment fragment = AppUtils2.getCurrentFragment(activity);
                        if (fragment instanceof HomeFragment) {
                            // While home is the current fragment, the value from the last
                            // onScrolled is kept.
                            showSearchHeader = showSearchHeader && true;
                        }
                        if (!(fragment instanceof HomeFragment)) {
                            // When another fragment is current, the header is always shown.
                            showSearchHeader = true;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Shown: toolbar is visible and the search bar has no top margin. Hidden:
                    // 12dp on all four sides and toolbar gone. At density 3.0, 12dp is 36px.
                    if (showSearchHeader) {
                        ((HomeActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((HomeActivity) getActivity()).searchLayout.getLayoutParams();
                        int margin = AppUtils2.dpToPxTyped(getActivity(), 12f);
                        layoutParams.setMargins(margin, 0, margin, margin);
                        ((HomeActivity) getActivity()).searchLayout.setLayoutParams(layoutParams);
                    } else {
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((HomeActivity) getActivity()).searchLayout.getLayoutParams();
                        int margin = AppUtils2.dpToPxTyped(getActivity(), 12f);
                        layoutParams.setMargins(margin, margin, margin, margin);
                        ((HomeActivity) getActivity()).searchLayout.setLayoutParams(layoutParams);
                        ((HomeActivity) getActivity()).toolbar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Pull-to-refresh works only while the first item is fully visible at position 0, so a
            // downward swipe in the middle of the list scrolls it.
            refreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);

            // To Show and hide Layout in Scroll
            showSearchHeader = (dy <= 0);
        }
    }
}
