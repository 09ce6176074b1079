/*
 * Turns a push notification's extras into in-app navigation. handleIntent reads the launch intent
 * and copies known bundle keys into a new PushBean. When a "view" key names a screen (cart, order
 * details, recently viewed, wishlist, registration, CluesBucks, refer-and-earn, or an external
 * link), it opens that screen on a fresh HomeFragment and sets navigated. With no matching view
 * and openDirectly set, it hands the bean to handlePush on a new router, which stores a tracking
 * code, dispatches on the bean's message field as a type code and logs the landing. The activity
 * must be a BaseActivity, and some views also cast it to HomeActivity; exceptions in handleIntent
 * are logged, not thrown.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.login.RegistrationActivity;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CluesBucksFragment;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.RecentlyViewedFragment;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.utils.ui.DeepLinkRouter;
import com.veldania.activities.BaseActivity;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.TrackingEvents;

public class NotificationRouter {

    /**
     * Used for intents, fragments and preferences; it is cast to BaseActivity and in some branches
     * to HomeActivity, so it must be one.
     */
    private Activity activity;
    /**
     * Stays empty until handlePush sees a non-null bean, yet it is still written to preferences
     * when empty.
     */
    private String trackingCode = "";
    private String pushSource = "";
    /**
     * Overwritten from the intent data on every handleIntent call, before the bundle is checked.
     */
    public Uri deepLinkUri;
    /**
     * Reset to false at the start of handleIntent and set true only by the view branches that open
     * a screen. The early returns, the external WANOTIFICATION link and the handlePush path leave
     * it false.
     */
    public boolean navigated;
    /**
     * Replaced with a new bean for each bundle without an entry_point key; the router created in
     * the openDirectly branch gets it as a parameter, not through this field.
     */
    public PushBean pushBean;

    public NotificationRouter(Activity activity) {
        this.activity = activity;
    }

    public void handleIntent(Fragment currFragment, Bundle b, boolean openDirectly) {

        try {
            navigated = false;
            Intent intent = activity.getIntent();
            deepLinkUri = intent.getData();
            AppUtils.saveUtmSource(activity, deepLinkUri);
            String activityNotification = null;
            String view = null;
            // A null bundle, or one carrying entry_point, skips all routing; only the data URI and
            // UTM source are recorded.
            if (b != null && !b.containsKey("entry_point")) {
                pushBean = new PushBean();

                // Keys are stored under setters whose names differ from them: object_id goes to
                // the image-URL slot and object_type to the message slot. handlePush reads them
                // back from those slots as the numeric id and the type code.
                if (b.containsKey("message")) {
                    activityNotification = b.getString("gcm_alert");
                    pushBean.setTitle(activityNotification);
                }

                if (b.containsKey("object_id")) {
                    activityNotification = b.getString("object_id");
                    pushBean.setImageUrl(activityNotification);
                }

                if (b.containsKey("object_type")) {
                    activityNotification = b.getString("object_type");
                    pushBean.setMessage(activityNotification);
                }

                if (b.containsKey("title")) {
                    activityNotification = b.getString("gcm_title");
                    pushBean.setDeepLink(activityNotification);
                }

                // Without utm_source, the type falls back to "appIndexing" when the intent's data
                // string contains that word.
                if (b.containsKey("utm_source")) {
                    pushBean.setType(b.getString("utm_source"));
                } else {
                    try {
                        if (intent.getDataString() != null && intent.getDataString().contains("appIndexing"))
                            pushBean.setType("appIndexing");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

                if (b.containsKey("utm_campaign")) {
                    pushBean.setChannel(b.getString("utm_campaign"));
                }

                if (b.containsKey("utm_medium")) {
                    pushBean.setExpiry(b.getString("utm_medium"));
                }

                if (b.containsKey("utm_content")) {
                    pushBean.setPayload(b.getString("utm_content"));
                }

                if (b.containsKey("mcid")) {
                    pushBean.setCampaignId(b.getString("mcid"));
                }

                if (b.containsKey("icid")) {
                    pushBean.setTimestamp(b.getString("icid"));
                }

                if (b.containsKey("feature_type")) {
                    pushBean.setCategory(b.getString("feature_type"));
                }

                if (b.containsKey("en")) {
                    pushBean.setSound(b.getString("en"));
                }

                if (b.containsKey("utm_term")) {
                    pushBean.setPriority(b.getString("utm_term"));
                }

                if (b.containsKey("view")) {
                    view = b.getString("view");
                }

                if (b.containsKey("view") && "cart".equalsIgnoreCase(view)) {
                    // If AppUtils2 reports no current fragment, the caller's currFragment is used.
                    // When the cart is already showing, the method returns with navigated still
                    // false.
                    Fragment f = AppUtils2.getCurrentFragment(activity);
                    if (f == null) {
                        f = currFragment;
                    }

                    if (f instanceof CartFragment)
                        return;
                    ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                    ((HomeActivity) activity).openCart(true, pushBean);
                    navigated = true;

                } else if (b.containsKey("view") && "order_details".equalsIgnoreCase(view)) {
                    ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                    // Order details are left to DeepLinkRouter, which also receives the raw
                    // bundle.
                    DeepLinkRouter.getInstance().openOrderFromPush(activity, true, pushBean, b);
                    navigated = true;
                } else if (b.containsKey("view") && "recently_viewed".equalsIgnoreCase(view)) {
                    Fragment f = AppUtils2.getCurrentFragment(activity);
                    if (f == null) {
                        f = currFragment;
                    }

                    if (f instanceof RecentlyViewedFragment)
                        return;
                    ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                    ((HomeActivity) activity).openRecentlyViewed(pushBean);
                    navigated = true;

                } else if (b.containsKey("view") && "favourite".equalsIgnoreCase(view)) {
                    ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                    ((HomeActivity) activity).showWishlist(true, pushBean, b);
                    navigated = true;
                } else if (b.containsKey("view") && "ecod".equalsIgnoreCase(view)) {
                    // Without a non-empty page_url nothing opens and navigated stays false.
                    if (b.containsKey("view") && AppUtils2.isNotEmpty(b.getString("page_url"))) {
                        AppUtils2.openInChrome(b.getString("page_url"), activity);
                        navigated = true;
                    }
                } else if (b.containsKey("view") && "registration".equalsIgnoreCase(view)) {
                    ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                    activity.startActivity(new Intent(activity, RegistrationActivity.class));
                    activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
                    navigated = true;
                } else if (b.containsKey("view") && "WANOTIFICATION".equalsIgnoreCase(view)) {
                    String url = b.getString("wa_notification_url");
                    if (AppUtils2.isNotEmpty(url)) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        if (url.startsWith("http"))
                            i.setData(Uri.parse(url));
                        else
                            i.setData(Uri.parse("https://" + url));
                        activity.startActivity(i);
                    }
                    // This branch always leaves navigated false, even after launching the external
                    // view.
                    navigated = false;
                } else if (b.containsKey("view") && "cluesbucks".equalsIgnoreCase(view)) {
                    if (b.containsKey("view") && AppUtils2.isNotEmpty(b.getString("page_url"))) {
                        Fragment f = AppUtils2.getCurrentFragment(activity);
                        if (f == null) {
                            f = currFragment;
                        }
                        // The page_url reaches the new CluesBucksFragment as its "url" argument;
                        // if that fragment is already current, nothing happens.
                        if (!(f instanceof CluesBucksFragment)) {
                            ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                            Fragment fragment = new CluesBucksFragment();
                            Bundle args = new Bundle();
                            args.putString("url", b.getString("page_url"));
                            fragment.setArguments(args);
                            ((BaseActivity) activity).addFragmentWithAnimation(fragment, CluesBucksFragment.class.getName(), true, 1);
                            navigated = true;
                        }
                    }
                } else if (b.containsKey("view") && "refer-and-earn".equalsIgnoreCase(view)) {
                    // Logging push notification landing before panel is opened
                    Fragment f = AppUtils2.getCurrentFragment(activity);
                    if (f == null) {
                        f = currFragment;
                    }
                    if (f instanceof ReferAndEarnFragment)
                        return;

                    if (pushBean != null) {
                        TrackingEvents.trackPushNotificationLanding(activity, pushBean, false);
                    }

                    ((BaseActivity) activity).replaceFragment(new HomeFragment(), "new_home_fragment");
                    ((BaseActivity) activity).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
                    navigated = true;
                } else if (openDirectly && b.getString("entry_point") != null && "pop_all_fragment".equalsIgnoreCase(b.getString("entry_point"))) {
                    ((BaseActivity) activity).popAllFragments();
                } else  if (openDirectly) {
                    // A fresh router is used, so its trackingCode and pushSource start empty and
                    // this instance's fields are not changed by the dispatch.
                    NotificationRouter pushHandler = new NotificationRouter(activity);
                    pushHandler.handlePush(pushBean, currFragment, true);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void handlePush(PushBean pushBean, Fragment currFragment, boolean openDirectly) {

        try {
            if (pushBean != null) {
                // pushSource and the tracking code come from the bean, and as a side effect
                // AppConfig.mGooglePlayReferrer is set to the utm_source value.
                pushSource = pushBean.getCampaignId();
                AppConfig.mGooglePlayReferrer = pushBean.getType();
                // Joins campaign id, type, expiry, channel, timestamp and payload with colons. For
                // example m1, push, email, sale, i9 and banner give
                // "m1:push:email:sale:i9:banner", and a missing field appears as "null".
                trackingCode = pushBean.getCampaignId() + ":" +
                        pushBean.getType() + ":" +
                        pushBean.getExpiry() + ":" +
                        pushBean.getChannel() + ":" +
                        pushBean.getTimestamp() + ":" +
                        pushBean.getPayload();
            }
            // Written even when pushBean is null, storing whatever this instance last built, which
            // is empty for a new router.
            PrefsHelper.putString(activity, "tracking_code", trackingCode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        String type = null;

        // The bean's message slot holds the object_type value, which is used as the dispatch code
        // below.
        if (pushBean != null)
            type = pushBean.getMessage();

        String screen = "";
        int categoryId = 0;

        try {
            // The image-URL slot holds the object_id value, parsed into categoryId for the product
            // and category branches, while screen takes the deep-link slot. A failure keeps 0 and
            // an empty screen.
            if (pushBean != null && pushBean.getImageUrl() != null) {

                categoryId = NumberUtils.parseIntOrZero(pushBean.getImageUrl());
                screen = pushBean.getDeepLink();
            }
        } catch (Exception e) {
            // keep the defaults
        }

        // type is only non-null when pushBean is, so the bean getters inside this branch cannot
        // hit a null bean.
        if (type != null) {

            // Codes match case-insensitively, each short form alongside its long form. Unknown
            // codes open nothing but are still tracked below.
            if (type.equalsIgnoreCase("P") || type.equalsIgnoreCase("Product")) {
                AppUtils2.openProductDetail(activity, "" + categoryId, screen, "", "PushNotification");
            } else if (type.equalsIgnoreCase("C")
                    || type.equalsIgnoreCase("Category")) {
                // opens the category locally when its id is in the saved list
                openCategory(categoryId);
            } else if (type.equalsIgnoreCase("W")
                    || type.equalsIgnoreCase("WebUrl")) {

                // A C2B category sends the raw object_id value to DeepLinkHandler; any other
                // category goes to a BrowserFragment that receives the whole bean as "push_data".
                if ("C2B".equalsIgnoreCase(pushBean.getCategory())) {
                    new DeepLinkHandler(activity).handleDeepLink(pushBean.getImageUrl(), currFragment, true, type, false, false);
                } else {
                    Fragment browser_fragment = new BrowserFragment();

                    Bundle args = new Bundle();
                    args.putParcelable("push_data", pushBean);
                    browser_fragment.setArguments(args);

                    ((BaseActivity) activity).addFragmentUnique(browser_fragment, "default");
                }

            } else if (type.equalsIgnoreCase("Z")) {
                // Unlike the C2B call, this one passes openDirectly through and true as the last
                // flag.
                new DeepLinkHandler(activity).handleDeepLink(pushBean.getImageUrl(), currFragment, true, type, openDirectly, true);
            } else if (type.equalsIgnoreCase("A")) {
                String page_id = null;
                String filter = null;

                // A value whose last path segment is "summer.html" with query "brand=x" yields
                // page id "summer" and pageUrl + "summer&brand=x". An empty value opens nothing.
                if (AppUtils2.isNotEmpty(pushBean.getImageUrl())) {
                    try {
                        Uri uri = Uri.parse(pushBean.getImageUrl());
                        page_id = uri.getLastPathSegment();
                        filter = uri.getQuery();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    page_id = stripHtmlExtension(page_id);
                    String page_url = ServiceUrls.pageUrl +  page_id;
                    if (AppUtils2.isNotEmpty(filter))
                        page_url += "&" + filter;

                    GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                    getProductHelperBean.baseUrlType = "getpage";
                    getProductHelperBean.baseUrl = page_url;
                    getProductHelperBean.isOpenNewPLP = true;
                    getProductHelperBean.extraVal = page_id;
                    getProductHelperBean.filterString = filter;
                    PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
                }
            }
            TrackingEvents.trackDeepLinkLanding(activity, pushBean.getType(), trackingCode, pushBean, pushSource);
        } else {
            // No type code means a reset: the back stack is popped and a fresh HomeFragment with
            // home_page_source "Other" is added, tracked only when a bean exists.
            Fragment fragment = new HomeFragment();
            Bundle args = new Bundle();
            args.putString("home_page_source", "Other");
            fragment.setArguments(args);

            ((BaseActivity) activity).popAllFragments();
            ((BaseActivity) activity).addFragmentUnique(fragment, "default");
            if (pushBean != null)
                TrackingEvents.trackDeepLinkLanding(activity, pushBean.getType(), trackingCode, pushBean, pushSource);
        }
    }

    /**
     * Chooses between a local category screen and a remote product list by whether cid appears in
     * the comma-separated "clp_category_list" preference. With "5,12,40", cid 12 opens locally and
     * cid 7 loads remotely.
     */
    private void openCategory(int cid) {
        boolean flag = false;
        String cid_list = ""; // comma separated list from preferences

        try {
            cid_list = PrefsHelper.getString(activity, "clp_category_list", "");

            // Any exception during the read or the loop is printed and leaves flag false, so the
            // remote list is loaded.
            for (String category_id : cid_list.split(",")) {
                int category = NumberUtils.parseIntOrZero(category_id);
                if (category == cid) {
                    flag = true;
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        if (flag) {
            // opening category from local
            Fragment fragment = new CategoryListFragment();
            Bundle passBundleValue = new Bundle();

            passBundleValue.putString("type", "C");
            passBundleValue.putString("groupposition", "-100");
            passBundleValue.putString("category", "");
            passBundleValue.putString("category_id", "" + cid);
            passBundleValue.putBoolean("isFromHomeFragment", false);
            fragment.setArguments(passBundleValue);

            ((BaseActivity) activity).addFragmentUnique(fragment, "category");
        } else {
            // loading the category's product list
            String categoryUrl = ServiceUrls.categoryUrl + cid;
            // The product list is requested from categoryUrl plus the id, with the id also passed
            // as extraVal.
            GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
            getProductHelperBean.baseUrlType = "category";
            getProductHelperBean.baseUrl = categoryUrl;
            getProductHelperBean.isOpenNewPLP = true;
            getProductHelperBean.extraVal = "" + cid;
            PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
        }
    }

    /**
     * Removes a trailing ".htm" or ".html": "offers.html" becomes "offers", since the ".htm" test
     * fails on it and the ".html" test then cuts it. Null is returned unchanged.
     */
    private String stripHtmlExtension(String page_id) {
        if (page_id != null) {
            if (page_id.endsWith(".htm"))
                page_id = page_id.substring(0, page_id.lastIndexOf(".htm"));
            if (page_id.endsWith(".html"))
                page_id = page_id.substring(0, page_id.lastIndexOf(".html"));
        }
        return page_id;
    }
}
