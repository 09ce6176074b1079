/*
 * Shows the home screen as a vertically scrolling list built from a JSON array fetched over the
 * network, with pull-to-refresh, a tap-to-retry empty view and analytics calls on each load.
 * updateHomeData is the single load path: it builds the page URL from stored zone and city values
 * and sends a cacheable GET request. MyNetworkResponse passes the body to a worker thread, which
 * parses it into a JSONArray and posts a MainThreadRunnable back to the UI thread; that runnable
 * either builds or refreshes the adapter or shows the empty view. Event bus listeners registered
 * in onCreate reload the page or update the adapter, and onDestroy unregisters them. The flags
 * isTrackingActive and isAutoupdateHomeDataCalled carry state across view recreation.
 */
package com.veldania.fragments;

import android.app.Activity;
import android.content.Context;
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

import com.adobe.mobile.Target;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.adapter.NewHomeAdapter;
import com.veldania.analytics.AdWordsRemarketingTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.EmptyViewBean;
import com.veldania.bean.NewHomeBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.Constants;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.Utils;
import com.veldania.utils.AppUtils2;
import com.veldania.view.CustomSwipeToRefresh;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class NewHomeFragment extends Fragment
        implements androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Public so other code can post this event; the listener below reloads the page when it fires.
     */
    public static final String EVENT_LOGIN_CHANGE = "LOGIN_CHANGE";
    private static final String HOME_PAGE_SOURCE = "home_page_source";
    /**
     * Task codes the worker thread hands to MainThreadRunnable to pick between binding the parsed
     * data and showing the empty view.
     */
    private static final int SHOW_RESULT_DATA = 0;
    private static final int SHOW_NO_INTERNET_LAYOUT = 1;
    private RecyclerView recyclerView;
    private CustomSwipeToRefresh swipeRefreshLayout;
    private View viewNoInternet;
    private View viewSearchLayout;
    private ImageView ivIconEmptyView;
    private LinearLayoutManager layoutManager;
    private TextView tvMessageEmptyView;
    private TextView tvTryAgainEmptyView;
    private NewHomeAdapter newHomeAdapter;
    private Activity mActivity;
    /**
     * Passed to OmnitureTrackingHelper.trackState and cleared right after, so only the first
     * tracking call after onAttach, onDestroyView or a non-category load passes true.
     */
    private boolean isTrackingActive = false;
    /**
     * True means the runnable posted from onCreateView still has to do the first load for the
     * current view.
     */
    private boolean isAutoupdateHomeDataCalled = true;
    /**
     * Stays empty unless the arguments carry "Direct" or "Other"; while empty, trackNewHomeScreen
     * returns at once and no trackers fire.
     */
    private String homePageSource = "";
    /**
     * Kept so onDestroy can unregister exactly the instances registered in onCreate.
     */
    private EventListener loginListener, bellListener, upsellListener;


    public NewHomeFragment() {

    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.headerNavClicked = false;
        mActivity = getActivity();
        // Each event name is created before a listener is registered on it; "LOGOUT" is created
        // here but gets no listener in this class.
        EventBus.getInstance().createEvent(EVENT_LOGIN_CHANGE);
        EventBus.getInstance().createEvent("bell_update");
        EventBus.getInstance().createEvent("LOGOUT");
        EventBus.getInstance().createEvent("UpsellingHome");
        // On login change the adapter refreshes its sales booster data and scrolls to the top,
        // then the page reloads as if swiped, which forces a new adapter. The wishlist count is
        // reset to 0, the cached wishlist response is removed and the account text is updated. Any
        // exception is logged, not rethrown.
        EventBus.getInstance().register(EVENT_LOGIN_CHANGE, loginListener = new EventListener() {
            @Override
            protected void onEvent(Object object) {
                try {
                    // Events can arrive while the fragment is detached; without an activity
                    // nothing is done.
                    if (getActivity() != null) {
                        if (newHomeAdapter != null) {
                            newHomeAdapter.notifySalesBoosterData();
                            recyclerView.scrollToPosition(0);
                        }
                        updateHomeData(true);
                        if (getActivity() != null) {
                            ((HomeActivity) getActivity()).setWishlistCount(0);
                        }
                        VolleySingleton.removeCacheData(ServiceUrls.wishlistUrl, getActivity());
                        ((HomeActivity) getActivity()).updateAccountText();
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
        // A bell update only refreshes sales booster data and scrolls up; no network request is
        // made.
        EventBus.getInstance().register("bell_update", bellListener = new EventListener() {
            @Override
            protected void onEvent(Object object) {
                try {
                    if (newHomeAdapter != null) {
                        newHomeAdapter.notifySalesBoosterData();
                        recyclerView.scrollToPosition(0);
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
        });
        // Reads distinct leaf ids from the shared Constants.executionQuery and requests upsell
        // data only when there are some. The result is applied only if an adapter exists, so a
        // response that arrives before the first load is dropped.
        EventBus.getInstance().register("UpsellingHome", upsellListener = new EventListener() {
            @Override
            protected void onEvent(Object object) {
                try {
                    String[] leafArray = Constants.executionQuery.getDistinctLeafIds();
                    if (AppUtils2.isNotEmpty(leafArray)) {
                        PersonalizeProductsUtils.getInstance().personalizeUpSellingRequest(mActivity, leafArray,
                                new PersonalizeListener<PersonalizeUpSellParentBean>() {
                                    @Override
                                    public void loadPersonalizeBlock(PersonalizeUpSellParentBean upSellParentBean) {
                                        if (AppUtils2.isNotEmpty(upSellParentBean) && AppUtils2.isNotEmpty(newHomeAdapter)) {
                                            newHomeAdapter.setUpSellingBean(upSellParentBean);
                                        }
                                    }
                                });
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // Looked up in the activity's layout, not the fragment's; the scroll listener uses it only
        // as a null check.
        viewSearchLayout = mActivity.findViewById(R.id.rl_searchlayout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppConfig.headerNavClicked = false;
        // The source argument is accepted only if it equals "Direct" or "Other", ignoring case;
        // any other value leaves homePageSource empty, which turns tracking off.
        if (getArguments() != null && ("Direct".equalsIgnoreCase(getArguments().getString(HOME_PAGE_SOURCE))
                || "Other".equalsIgnoreCase(getArguments().getString(HOME_PAGE_SOURCE)))) {
            homePageSource = getArguments().getString(HOME_PAGE_SOURCE);
        }
        final View view = inflater.inflate(R.layout.fragment_new_home, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        // Kept as a field because the scroll listener asks it for the first completely visible
        // position.
        layoutManager = new LinearLayoutManager(mActivity);
        recyclerView.setLayoutManager(layoutManager);
        swipeRefreshLayout = (CustomSwipeToRefresh) view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeColors(Color.RED, Color.GREEN, Color.BLUE, Color.CYAN);
        swipeRefreshLayout.setOnRefreshListener(this);
        // This SwipeRefreshLayout is the inner Runnable declared below, not the androidx class,
        // which the implements clause names in full. Posting defers the first load until the
        // refresh layout is attached.
        swipeRefreshLayout.post(new SwipeRefreshLayout());
        recyclerView.addOnScrollListener(new MyRecyclerviewScrollListener());
        viewNoInternet = view.findViewById(R.id.ll_empty);
        ivIconEmptyView = (ImageView) view.findViewById(R.id.iv_icon_empty_view);
        tvMessageEmptyView = (TextView) view.findViewById(R.id.tv_message_empty_view);
        tvTryAgainEmptyView = (TextView) view.findViewById(R.id.tv_try_again_empty_view);
        // The whole empty view is clickable; onClick turns a tap into a forced reload.
        viewNoInternet.setOnClickListener(this);
        // Runs on every view creation, so the Adobe mbox calls repeat each time the view is
        // rebuilt.
        sendMboxDataToAdobe();
        return view;
    }

    /**
     * Records several mbox names through AppUtils2, then loads "search_ab" directly from Target. A
     * non-null response string is stored in preferences under "category_ab"; a failure while
     * storing it is logged.
     */
    private void sendMboxDataToAdobe() {
        AppUtils2.trackAdobeData("app_homepage_herobanner");
        AppUtils2.trackAdobeData("app_homepage_topstrip");
        AppUtils2.trackAdobeData("app_homepage_rfy");
        AppUtils2.trackAdobeData("app_homepage_mvi");
        AppUtils2.trackAdobeData("mbox_HP_DOD");
        AppUtils2.trackAdobeData("search_ab");
        Target.loadRequest(Target.createRequest("search_ab", null,
                new HashMap<String, Object>()), new Target.TargetCallback<String>() {
            @Override
            public void call(final String s) {
                if (s != null) {
                    try {
                        PrefsHelper.putString(getActivity(), "category_ab", s);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        });
    }

    /**
     * Call order matters: the old adapter's countdown timer is cancelled first, the empty view is
     * hidden, tracking runs, the spinner is set, and only then is the request sent. The recycler
     * view is made visible again only when a non-null response arrives.
     */
    public void updateHomeData(boolean isFromSwipeRefresh) {
        try {
            if (newHomeAdapter != null) {
                newHomeAdapter.cancelCountDownTimer();
            }
        } catch (Exception ex) {
        }
        viewNoInternet.setVisibility(View.GONE);
        // A category screen sets Constants.isFromCatOmniture to true, so the next home load passes
        // false to trackState. The global flag is then cleared, so only that one load is affected:
        // true gives false now and true on the following load.
        isTrackingActive = !Constants.isFromCatOmniture;
        Constants.isFromCatOmniture = false;
        trackNewHomeScreen(homePageSource);
        // A non-swipe load shows the spinner only while the list has no rows and no refresh is
        // running, so reloading over visible content shows no spinner.
        if (!isFromSwipeRefresh && swipeRefreshLayout != null &&
                !swipeRefreshLayout.isRefreshing() && recyclerView.getChildCount() <= 0) {
            swipeRefreshLayout.setRefreshing(true);
        }


        if (isFromSwipeRefresh) {
            swipeRefreshLayout.setRefreshing(true);
        }

        // Example: zone not stored and city id not stored gives mobilePageUrl followed by
        // "H&sc_z=0000&sc_p=" with nothing after the last equals sign.
        String url = ServiceUrls.mobilePageUrl + "H&sc_z=" +
                PrefsHelper.getString(getActivity(),
                        Constants.currentZoneCode, "0000") +
                "&sc_p=" + PrefsHelper.getString(getActivity(), Constants.currentCityId, "");

        // The swipe flag travels with the listener, through the worker thread, to
        // MainThreadRunnable, where it decides whether a new adapter is built.
        MyNetworkResponse myNetworkResponse = new MyNetworkResponse(isFromSwipeRefresh);
        NetworkRequest<String> networkRequest = new NetworkRequest<String>(mActivity, myNetworkResponse);
        networkRequest.setRequestMethod(com.android.volley.Request.Method.GET);
        networkRequest.setIsFromHomeSwipeToRefresh(isFromSwipeRefresh);
        networkRequest.setApiCacheAllowed(true);
        networkRequest.execute(url);
        // The cast is inside try, so a host other than HomeActivity only prints a stack trace and
        // the load still goes ahead.
        try {
            ((HomeActivity) mActivity).showChangeLocationView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        // Assumes the host is HomeActivity; the casts here are not guarded. Navigation data is
        // fetched again only when the activity's list is null or empty.
        updateHomeData(true);
        if ((((HomeActivity) mActivity).navigationList == null ||
                ((HomeActivity) mActivity).navigationList.isEmpty())) {
            ((HomeActivity) mActivity).getNavigationData();
        }
    }

    /**
     * Builds the Omniture data map and fires the Google, Omniture, AppsFlyer and AdWords calls.
     * Every step is inside one try, so a failing tracker skips the calls after it without
     * affecting the page load.
     */
    public void trackNewHomeScreen(String homePageFetchSource) {
        if ("".equalsIgnoreCase(homePageFetchSource)) {
            return;
        }
        try {
            GoogleTracker.trackScreen(mActivity, "HomeScreen");
            String pincodeForZone = PrefsHelper.getString(getActivity(),
                    Constants.pincodeForZone, "");
            String zoneCode = PrefsHelper.getString(getActivity(),
                    Constants.currentZoneCode, "0000");
            String locAttribute;
            // Example: zone "0000" with no stored pincode gives "0000|Auto"; with a stored pincode
            // it gives "0000|Manual".
            if (pincodeForZone.length() > 0) {
                locAttribute = zoneCode + "|Manual";
            } else {
                locAttribute = zoneCode + "|Auto";
            }
            Map<String, String> data = new HashMap<>();
            data.put("pageName.page", "Home");
            data.put("cat.metaLevProp", "Home");
            data.put("cat.subLevProp", "Home");
            data.put("cat.leafLevProp", "Home");
            data.put("cat.pageType", "Home");
            data.put("Loc.Attr", locAttribute);
            data.put("cat.intcamp", "Campaign-other");
            // Has its own try so that a failure reading the A/B results leaves the rest of the
            // tracking data intact.
            try {
                Map<String, String> gidMap = AppUtils2.getAbResultMap(mActivity);
                if (AppUtils2.isNotEmpty(gidMap)) {
                    // Each A/B entry is copied with a "cd_" prefix, so key "x" with value "y"
                    // becomes "cd_x" = "y".
                    for (Map.Entry<String, String> input : gidMap.entrySet()) {
                        data.put("cd_" + input.getKey(), input.getValue());
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            if (CommonUtils.isNewInstall(getActivity())) {
                data.put("init_android_id", "1");
            }
            // Only a "Direct" source adds the install source. Example: install source "s" with
            // platform "p" gives utm_source "s - p"; with no platform it is just "s".
            if ("Direct".equalsIgnoreCase(homePageFetchSource)) {
                data.put("tracking_Direct", homePageFetchSource);
                if (AppUtils2.isNotEmpty(PrefsHelper.getString(getActivity(),
                        "app_install_utm_source", ""))) {
                    if (AppUtils2.isNotEmpty(PrefsHelper.getString(getActivity(),
                            "platform", ""))) {
                        data.put("utm_source", PrefsHelper.getString(getActivity(),
                                "app_install_utm_source", "") + " - " +
                                PrefsHelper.getString(getActivity(), "platform", ""));
                    } else {
                        data.put("utm_source", PrefsHelper.getString(getActivity(),
                                "app_install_utm_source", ""));
                    }
                }
            }
            OmnitureTrackingHelper.trackState(getActivity(), "Home", data, isTrackingActive);
            // Cleared after one call, so later loads in the same view report false until onAttach
            // or onDestroyView sets it again.
            isTrackingActive = false;
            AppsFlyerTracker.trackEvent(getActivity(), "HomeScreen", "");
            Map<String, Object> params = new HashMap<>();
            params.put("action_type", "Home Screen");
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(getActivity()).
                    reportWithConversionId(params);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the empty view is registered here; a tap reloads with swipe semantics, so a new
        // adapter is built.
        switch (v.getId()) {
            case R.id.ll_empty:
                updateHomeData(true);
                break;
        }
    }

    /**
     * Fills and shows the empty view only when it is currently hidden, so repeated failures don't
     * rebind it. If getEmptyViewData returns null, the view is shown with its layout defaults. The
     * spinner is stopped in every case.
     */
    private void setNoInternetConnectionLayout() {
        if (viewNoInternet.getVisibility() == View.GONE) {
            final EmptyViewBean emptyViewBean = CommonUtils.getEmptyViewData(mActivity);
            if (emptyViewBean != null) {
                ivIconEmptyView.setImageResource(emptyViewBean.getImageResource());
                tvMessageEmptyView.setText(emptyViewBean.getTextName());
                tvTryAgainEmptyView.setText(emptyViewBean.getButtonName());
                tvTryAgainEmptyView.setVisibility(View.VISIBLE);
            }
            viewNoInternet.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A newly attached fragment reports its first tracking call as active.
        isTrackingActive = true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so the recreated view loads its data on its own again and its first tracking call
        // is active.
        isTrackingActive = true;
        isAutoupdateHomeDataCalled = true;
        try {
            // The catch also covers a null adapter when the view is destroyed before any data was
            // bound.
            newHomeAdapter.cancelCountDownTimer();
        } catch (Exception ex) {
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Listeners stay registered from onCreate through onDestroy, across view recreation, so
        // their callbacks must tolerate a missing view or adapter.
        EventBus.getInstance().unregister(EVENT_LOGIN_CHANGE, loginListener);
        EventBus.getInstance().unregister("bell_update", bellListener);
        EventBus.getInstance().unregister("UpsellingHome", upsellListener);
    }

    /**
     * Routes a null body and any Volley error to the empty view; parseData returns the string
     * unchanged, so parsing happens later on the worker thread.
     */
    private class MyNetworkResponse implements NetworkRequest.ResponseListener<String> {

        private boolean isFromSwipRefresh;

        MyNetworkResponse(boolean isFromSwipeRefresh) {
            this.isFromSwipRefresh = isFromSwipeRefresh;
        }

        @Override
        public void onResponse(String data) {
            if (data != null) {
                // Made visible again because setNoInternetConnectionLayout hides the list.
                recyclerView.setVisibility(View.VISIBLE);
                MyThreadRunnable myThreadRunnable = new MyThreadRunnable(data, isFromSwipRefresh);
                // JSON parsing runs off the UI thread; the result comes back through
                // runOnUiThread.
                myThreadRunnable.start();
            } else {
                setNoInternetConnectionLayout();
            }
        }

        @Override
        public void onError(VolleyError error) {
            setNoInternetConnectionLayout();
        }

        @Override
        public String parseData(String response) {
            return response;
        }
    }


    /**
     * Despite its name this is a Thread. Any exception from parsing the body posts
     * SHOW_NO_INTERNET_LAYOUT instead of the data.
     */
    class MyThreadRunnable extends Thread {

        private String result;
        private boolean isFromSwipeRefresh;

        MyThreadRunnable(String result, boolean isFromSwipeRefresh) {
            this.result = result;
            this.isFromSwipeRefresh = isFromSwipeRefresh;
        }

        @Override
        public void run() {
            try {
                JSONArray resultJsonArray = new JSONArray(result);
                // Posts through the cached mActivity rather than getActivity.
                mActivity.runOnUiThread(new MainThreadRunnable(SHOW_RESULT_DATA, resultJsonArray, isFromSwipeRefresh));
            } catch (Exception e) {
                mActivity.runOnUiThread(new MainThreadRunnable(SHOW_NO_INTERNET_LAYOUT, null, isFromSwipeRefresh));
                LogUtils.logException(e);
            }
        }
    }

    /**
     * Runs on the UI thread and turns the parsed array into beans, then binds them or shows the
     * empty view.
     */
    class MainThreadRunnable implements Runnable {

        private int taskType;
        private JSONArray jsonArray;
        private boolean isFromSwipeRefresh;

        MainThreadRunnable(int taskType, JSONArray jsonArray, boolean isFromSwipeRefresh) {
            this.taskType = taskType;
            this.jsonArray = jsonArray;
            this.isFromSwipeRefresh = isFromSwipeRefresh;
        }

        @Override
        public void run() {
            if (taskType == SHOW_RESULT_DATA && jsonArray != null && jsonArray.length() > 0) {
                // Fetched once and handed to both the parser and the adapter, so both see the same
                // A/B results.
                final Map<String, String> gidMap = AppUtils2.getAbResultMap(mActivity);
                List<NewHomeBean> newHomeBeanList = Utils.doParseNewHomeBean(jsonArray, gidMap);
                // A parse that yields no beans is treated like a failed load.
                if (AppUtils2.isNotEmpty(newHomeBeanList) && !newHomeBeanList.isEmpty()) {
                    setRecyclerViewAdapter(newHomeBeanList, isFromSwipeRefresh, gidMap);
                } else {
                    setNoInternetConnectionLayout();
                }
            } else if (taskType == SHOW_NO_INTERNET_LAYOUT) {
                setNoInternetConnectionLayout();
            }
        }

        /**
         * A new adapter is built only when the list has no rows yet or the load came from a swipe,
         * retry or login change. Otherwise the existing adapter is kept and only notified; rows on
         * screen imply that an adapter was set earlier, so newHomeAdapter is not null below.
         */
        private void setRecyclerViewAdapter(List<NewHomeBean> newHomeBeanList, boolean isSwipeRefresh, Map<String, String> gid) {
            if (recyclerView.getChildCount() <= 0 || isSwipeRefresh) {
                newHomeAdapter = new NewHomeAdapter(mActivity, newHomeBeanList, NewHomeFragment.this,
                        0, isSwipeRefresh, "", true,
                        0, "HOME", true, gid);
                recyclerView.setAdapter(newHomeAdapter);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                try {
                    // Created on the UI thread, so the delayed scroll runs there; the one-second
                    // delay lets the new adapter lay out its rows before the list returns to the
                    // top.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            recyclerView.scrollToPosition(0);
                        }
                    }, 1000);
                } catch (Exception ex) {
                    LogUtils.logException(ex);
                }
            }
            newHomeAdapter.notifyDataSetChanged();
            newHomeAdapter.notifySalesBoosterData();
            // Ends the refresh spinner that updateHomeData started.
            if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    // Loads the home data once, after the refresh layout is attached
    class SwipeRefreshLayout implements Runnable {

        @Override
        public void run() {
            // onCreateView posts this runnable every time the view is created, and onDestroyView
            // sets the flag back to true. So the automatic load runs once per created view, and
            // later loads come from refresh, retry or events.
            if (isAutoupdateHomeDataCalled) {
                isAutoupdateHomeDataCalled = false;
                updateHomeData(false);
            }
        }
    }

    /**
     * Shows or hides the host's toolbar by scroll direction and enables pull-to-refresh only at
     * the top of the list.
     */
    public class MyRecyclerviewScrollListener extends RecyclerView.OnScrollListener {

        boolean isShow;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Pull-to-refresh works only while the first row is fully visible, so pulling down
            // mid-list scrolls the list instead.
            swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            // Example: dy 15 (scrolling down) sets false and hides the toolbar when the scroll
            // state changes; dy -15 or 0 sets true.
            isShow = (dy <= 0);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            try {
                // Guards against scroll callbacks arriving after the fragment is detached or
                // before the search layout was found.
                if (isAdded() && viewSearchLayout != null && getActivity() != null) {
                    try {
                        Fragment currentVisibleFragment = AppUtils2.getCurrentFragment(mActivity);
                        if (!(currentVisibleFragment instanceof NewHomeFragment)) {
                            isShow = false;
                        }
                        if (!(currentVisibleFragment instanceof NewHomeFragment)) {
                            isShow = true;
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    // Showing the toolbar gives HomeActivity's search layout 12 dp margins on the
                    // left, right and bottom and none on top. Hiding it gives 12 dp on all four
                    // sides. The cast requires that layout's parent to be a LinearLayout.
                    if (isShow) {
                        ((HomeActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                ((HomeActivity) getActivity()).viewSearchlayout.getLayoutParams();
                        int margin = AppUtils2.dpToPx(getActivity(), 12);
                        params.setMargins(margin, 0, margin, margin);
                        ((HomeActivity) getActivity()).viewSearchlayout.setLayoutParams(params);
                    } else {
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                                ((HomeActivity) getActivity()).viewSearchlayout.getLayoutParams();
                        int margin = AppUtils2.dpToPx(getActivity(), 12);
                        params.setMargins(margin, margin, margin, margin);
                        ((HomeActivity) getActivity()).viewSearchlayout.setLayoutParams(params);
                        ((HomeActivity) getActivity()).toolbar.setVisibility(View.GONE);
                    }
                }
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }
}
