/*
 * Reads a link string and opens the matching app screen, starts an activity, or hands the URL to
 * AppUtils2.openInChrome, and it can also record the link's marketing-campaign parameters.
 * handleDeepLink first tries fixed URL markers in a set order and returns when one matches.
 * Otherwise it takes an SEO name and a filter query from the URL and either opens a search list or
 * asks PlpApiClient to resolve the name asynchronously. onResolvedProperty then passes the result
 * to routeProperty, which uses the property type to pick the category, product, page or campaign
 * screen. The instance keeps the last link and the decoded email in fields, so routing and
 * tracking read what the most recent handleDeepLink call stored.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.util.Base64;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.NPSActivity;
import com.veldania.activities.c2b.C2BActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.myaccount.ProfileDetailActivity;
import com.veldania.activities.myaccount.RateProductActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.plp.GetPageResponse;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.plp.PropertyBean;
import com.veldania.fragments.CluesBucksFragment;
import com.veldania.fragments.CluesBucksFragment2;
import com.veldania.fragments.ErrorPageFragment;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.RecentlyViewedFragment;
import com.veldania.fragments.WishlistFragment;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.fragments.order.OrderTrackingFragment;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.activities.BaseActivity;
import com.veldania.community.post.views.PostListFragment;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.network.PlpApiClient;
import com.veldania.view.LoadingDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;

public class DeepLinkHandler {

    /**
     * Host for every screen change. Most branches cast it to BaseActivity, and the cart, ClueBucks
     * and wishlist branches cast it to HomeActivity, so the wrong host type throws
     * ClassCastException, which the outer catch in handleDeepLink absorbs.
     */
    private Activity activity;
    /**
     * Filled by buildChannelDetail from the "ene" or "en" parameter and read by trackDeepLink
     * right after that call. It is reset only when the tracked URL has a query, so a link without
     * one keeps the previous link's value.
     */
    private String email = "";
    /**
     * Set only for non-empty links that reach the marker checks. routeProperty reads it later,
     * when the asynchronous property lookup returns, so a newer link handled before that point
     * changes which URL is opened.
     */
    private String deeplinkurl = "";
    /**
     * Set only through setCategory and read only when a category landing page is built, so it
     * keeps its value across links until it is replaced.
     */
    private String category = "";


    public DeepLinkHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * The fragment argument only decides whether the error page is shown when routing throws, and
     * isBackStack only controls how that page is added. objectType is only logged, trackCampaign
     * turns on campaign tracking, and openFromLinkedIn skips tracking entirely.
     */
    public void handleDeepLink(String data, Fragment fragment, boolean isBackStack, String objectType, boolean trackCampaign, boolean openFromLinkedIn) {
        // Any exception thrown during parsing or routing lands in the outer catch, which shows the
        // error page for the raw link.
        try {

            // indexOf > 0 requires the marker to appear after the first character, so a bare
            // marker at position 0 does not match. This check runs before the empty check, so a
            // null link throws here and goes straight to the outer catch.
            if (data.indexOf("sell-used-mobile-phones.html") > 0) {
                Intent intent = new Intent(activity, C2BActivity.class);
                activity.startActivity(intent);
                return;
            } else if (AppUtils2.isNotEmpty(data)) {
                // Stored before any marker is tested, so routeProperty can later open or pass on
                // the full original link.
                deeplinkurl = data;
                // Both markers must be present. Each extra is read from the link's query, and any
                // parameter that is missing becomes a null extra.
                if (data.indexOf("service-feedback.html") > 0 && data.indexOf("nps_rating=") > 0) {
                    Intent intent = new Intent(activity, NPSActivity.class);
                    intent.putExtra("product_id", Uri.parse(data).getQueryParameter("p_id"));
                    intent.putExtra("order_id", Uri.parse(data).getQueryParameter("order_id"));
                    intent.putExtra("token", Uri.parse(data).getQueryParameter("ref"));
                    intent.putExtra("nps_rating", Uri.parse(data).getQueryParameter("nps_rating"));
                    activity.startActivity(intent);
                    return;
                } else if (data.contains("/communitypost/")) {
                    String[] links = data.split("/");
                    String postId = links[links.length - 1];
                    Bundle bundle = new Bundle();
                    bundle.putString("post_id", postId);
                    Fragment f = new PostListFragment();
                    f.setArguments(bundle);
                    ((BaseActivity) activity).addFragmentWithAnimation(f, "tags_view", true, 1);
                    return;
                } else if (data.contains("/community")) {
                    Fragment f = new PostListFragment();
                    ((BaseActivity) activity).addFragmentWithAnimation(f, "tags_view", true, 1);
                    return;
                } else if (data.indexOf("refer-and-earn.html") > 0) {
                    Fragment f = new ReferAndEarnFragment();
                    ((BaseActivity) activity).addFragmentOptionalBackStack(f, "refer_n_earn", true);
                    return;
                } else if (data.indexOf("myaccount") > 0) {
                    Intent intent = new Intent(activity, ProfileDetailActivity.class);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(0, 0);
                    return;
                } else if (data.indexOf("account") > 0) {
                    Fragment f = new MyAccountFragment();
                    ((BaseActivity) activity).addFragmentOptionalBackStack(f, "my_account", true);
                    return;
                } else if (data.indexOf("msgorderdetails") > 0 || data.indexOf("myorders") > 0) {
                    String action = Uri.parse(data).getQueryParameter("action");
                    String orderId = Uri.parse(data).getQueryParameter("order_id");
                    if (requireLogin(orderId, null, action)) {
                        ((BaseActivity) activity).addFragmentWithAnimation(new OrdersTabsFragment(), OrdersTabsFragment.class.getName(), true, 1);
                        if (action != null && !action.isEmpty()) {
                            if (AppUtils2.isNotEmpty(orderId)) {
                                Intent intent = new Intent(activity, OrderDetailsActivity.class);
                                intent.putExtra("orderId", orderId);
                                intent.putExtra("action", action);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                                return;
                            }
                        }
                    }
                    return;
                } else if (data.indexOf("myreturns") > 0) {
                    String action = Uri.parse(data).getQueryParameter("action");
                    String returnId = Uri.parse(data).getQueryParameter("return_id");
                    if (requireLogin(null, returnId, action)) {
                        ((BaseActivity) activity).addFragmentWithAnimation(new OrdersTabsFragment(), OrdersTabsFragment.class.getName(), true, 1);
                        if (action != null && !action.isEmpty()) {
                            if (AppUtils2.isNotEmpty(returnId)) {
                                Intent intent = new Intent(activity, ReturnDetailActivity.class);
                                intent.putExtra("return_id", returnId);
                                activity.startActivity(intent);
                                activity.overridePendingTransition(0, 0);
                                return;
                            }
                        }
                    }
                    return;
                } else if (data.indexOf("trackingOrder") > 0) {
                    Fragment f = new OrderTrackingFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", data);
                    f.setArguments(bundle);
                    ((BaseActivity) activity).addFragmentWithAnimation(f, OrderTrackingFragment.class.getName(), true, 1);
                    return;
                } else if (data.indexOf("recently_viewed") > 0) {
                    Fragment f = new RecentlyViewedFragment();
                    ((BaseActivity) activity).addFragmentWithAnimation(f, RecentlyViewedFragment.class.getName(), true, 1);
                    return;
                } else if (data.indexOf("mycluesbucks") > 0) {
                    Fragment f = new CluesBucksFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", data);
                    f.setArguments(bundle);
                    ((BaseActivity) activity).addFragmentWithAnimation(f, CluesBucksFragment.class.getName(), true, 1);
                    return;
                } else if (data.indexOf("acart/getcart") > 0) {
                    Fragment f = new CartFragment();
                    ((HomeActivity) activity).addFragmentUnique(f, "cart");
                    return;
                } else if (data.indexOf("/cbInfo?type=cb_plus") > 0) {
                    Fragment f = new CluesBucksFragment2();
                    Bundle b = new Bundle();
                    b.putBoolean("from_cluesbucks_plus", true);
                    f.setArguments(b);
                    ((HomeActivity) activity).addFragmentUnique(f, "cb_plus");
                    return;
                } else if (data.indexOf("/cbInfo?type=cb") > 0) {
                    Fragment f = new CluesBucksFragment2();
                    Bundle b = new Bundle();
                    b.putBoolean("from_cluesbucks", true);
                    f.setArguments(b);
                    ((HomeActivity) activity).addFragmentUnique(f, "cb_plus");
                    return;
                } else if (data.indexOf("/wishlistPosts") > 0) {
                    Fragment f = new WishlistFragment();
                    ((HomeActivity) activity).addFragmentUnique(f, "favourite_items");
                    return;
                }
            }

            // This point is reached when no marker matched, including when the link is empty.
            LogUtils.logDebugTag("Test1234567","data" + data);
            // Removes an empty hcat_id parameter. For example, "a=1&hcat_id=&b=2" becomes
            // "a=1&b=2".
            data = data.replace("hcat_id=&","");
            data = data.replace("&hcat_id=&","&");

            // String.replace strips every "/amp" occurrence and not just one path segment, and it
            // sets the global payment-pending flag as a side effect.
            if (data.contains("/amp")) {
                data = data.replace("/amp", "");
                AppConfig.isPaymentPending = true;
            }

            LogUtils.logDebugTag("Test12345", "Deeplinking URL = " + data + " ObjectType= " + objectType);
            // These stay null if parsing fails. The search branch reads url and the tracking step
            // receives it, and any resulting exception is absorbed by a catch.
            Uri url = null;
            String path = null, query = null;
            try {
                url = Uri.parse(data);
                path = url.getLastPathSegment();
                query = url.getQuery();
                // Remember the part after '#' so the landing page can jump to that label
                String[] appendLabelUrl = data.split("#");
                // Only the text after the first '#' is kept. The static field is shared by all
                // BrowserFragment instances and is never cleared here, so it keeps its value until
                // a later link with '#' replaces it.
                if(appendLabelUrl.length>1){
                    BrowserFragment.scrollTargetId = appendLabelUrl[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            // seoName names the page to resolve and filter holds the query parameters to forward.
            // Only the rating branch fills userId and productId, and they carry order_id and
            // product_id.
            String seoName = "", filter = "", userId = null, productId = null;
            boolean isRating = false, isSearch = false;

            String[] arr = data.split("/", 4);
            if (AppUtils2.isNotEmpty(arr)) {
                if (arr.length > 0) {
                    String pathName = arr[arr.length - 1];
                    // ".html" is tested before ".htm" because ".htm" also matches every ".html"
                    // name. With pathName "a/b.html?x=1", the name is "a/b", seoName becomes "b"
                    // and filter becomes "x=1".
                    if (pathName.contains(".html")) {
                        String name = pathName.substring(0, pathName.indexOf(".html"));
                        seoName = name;
                        if (seoName.contains("/")) {
                            seoName = seoName.substring(seoName.lastIndexOf('/') + 1);
                        }
                        // A link with no '?' makes index [1] throw, which is caught here, so
                        // filter stays "".
                        try {
                            filter = pathName.split("\\?")[1];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if (pathName.contains(".htm")) {
                        String name = pathName.substring(0, pathName.indexOf(".htm"));
                        seoName = name;
                        if (seoName.contains("/")) {
                            seoName = seoName.substring(seoName.lastIndexOf('/') + 1);
                        }
                        try {
                            filter = pathName.split("\\?")[1];
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // path is the Uri's last path segment. seoName is the decoded q value, and
                        // filter is the raw query with "&q=<seoName>" removed. For example,
                        // "sort=1&q=shoes" gives filter "sort=1".
                        if ("search".equalsIgnoreCase(path)) {
                            seoName = url.getQueryParameter("q");
                            isSearch = true;
                            if (query != null) {
                                try {
                                    filter = query.replace("&q=" + seoName, "");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    filter = "";
                                }
                            }
                        } else if ("rating".equalsIgnoreCase(path)) {
                            isRating = true;
                            seoName = "rating";
                            try {
                                UrlQuerySanitizer query1 = new UrlQuerySanitizer("http://test.com?" + query);
                                userId = query1.getValue("order_id");
                                productId = query1.getValue("product_id");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (pathName.contains("&")) {
                            if (pathName.contains("?")) {
                                String[] tokens = pathName.split("\\?");
                                seoName = tokens[0];
                                if(!AppUtils2.isNotEmpty(seoName)){
                                    seoName = pathName.split("\\?")[0];
                                }
                                // Skips seoName plus its one separator character, whether that
                                // character is '?' or '&'.
                                filter = pathName.substring(seoName.length() + 1);
                            } else {
                                seoName = pathName.substring(0, pathName.indexOf("&"));
                                filter = pathName.substring(seoName.length() + 1);
                            }
                        } else {
                            // Plain case: "shoes?x=1" gives seoName "shoes" and filter "x=1". With
                            // no '?', the [1] lookup throws and filter stays "".
                            try {
                                String[] tokens = pathName.split("\\?");
                                seoName = tokens[0];
                                try {
                                    filter = tokens[1];
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            } catch (Exception e) {
                                seoName = "";
                                LogUtils.logException(e);
                            }
                        }
                    }
                }
            }

            try {
                LogUtils.logDebugTag("Test12345", "SeoName = " + seoName);
                LogUtils.logDebugTag("Test12345", "Filter = " + filter);
                // Both id and OfferId must be present. The expiry is 24*60*60*1000 = 86,400,000 ms
                // from now, which is still inside int range before it is added to the long
                // timestamp.
                if (url != null && url.getQueryParameter("id") != null && url.getQueryParameter("OfferId") != null) {
                    PrefsHelper.putString(activity, "affiliateReqId", Uri.parse(data).getQueryParameter("id"));
                    PrefsHelper.putString(activity, "affiliateofferid", Uri.parse(data).getQueryParameter("OfferId"));
                    PrefsHelper.putLong(activity, "affiliate_id_expire_time", System.currentTimeMillis() + (24 * 60 * 60 * 1000));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(seoName==null || seoName.trim().equals("") ||
                    "mbazaar.veldania.com".equalsIgnoreCase(seoName) ||
                    "bazaar.veldania.com".equalsIgnoreCase(seoName) ||
                    "mbazaar.veldania.com/".equalsIgnoreCase(seoName) ||
                    "bazaar.veldania.com/".equalsIgnoreCase(seoName) ||
                    "https://mbazaar.veldania.com".equalsIgnoreCase(seoName) ||
                    "https://bazaar.veldania.com".equalsIgnoreCase(seoName) ||
                    "https://mbazaar.veldania.com/".equalsIgnoreCase(seoName) ||
                    "https://bazaar.veldania.com/".equalsIgnoreCase(seoName) ||
                    "m.veldania.com".equalsIgnoreCase(seoName) ||
                    "www.veldania.com".equalsIgnoreCase(seoName) ||
                    "m.veldania.com/".equalsIgnoreCase(seoName) ||
                    "www.veldania.com/".equalsIgnoreCase(seoName) ||
                    "https://m.veldania.com".equalsIgnoreCase(seoName) ||
                    "https://www.veldania.com".equalsIgnoreCase(seoName) ||
                    "https://m.veldania.com/".equalsIgnoreCase(seoName) ||
                    "https://www.veldania.com/".equalsIgnoreCase(seoName)){
                openHomeFragment();
            }else if (isRating) {
                openHomeFragment();
                Intent intent = new Intent(activity, RateProductActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("order_id", userId);
                bundle.putString("product_id", productId);
                intent.putExtra("data", bundle);
                activity.startActivity(intent);
            } else if (!isSearch) {
                LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
                final String finalSeoName = seoName;
                final String finalFilter = filter;
                PlpApiClient.getInstance().fetchProperties(activity, seoName, (bean, requestId) -> onResolvedProperty(loadingDialog, finalSeoName, finalFilter, bean, requestId));
            } else {
                // The search term is URL-encoded but filter is appended raw. An empty filter
                // leaves a trailing '&'.
                String category_url = ServiceUrls.searchUrl + Uri.encode(seoName) + "&" + filter;
                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                getProductHelperBean.baseUrlType = "search";
                getProductHelperBean.baseUrl = category_url;
                getProductHelperBean.isOpenNewPLP = true;
                getProductHelperBean.extraVal = seoName;
                getProductHelperBean.filterString = filter;
                PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
            }

            // Navigation has already started at this point, and only campaign tracking is skipped.
            if(openFromLinkedIn){
                return;
            }

            // Tracking failures are caught here so they never reach the outer catch, which would
            // otherwise put the error page over a screen that has already opened.
            try {
                trackDeepLink(url, trackCampaign);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            openWebFragment(data, fragment, isBackStack);
            e.printStackTrace();
        }
    }

    /**
     * Uses replaceFragment instead of adding, so home replaces the current content instead of
     * stacking on it.
     */
    private void openHomeFragment() {
        // openHome Fragment
        Fragment fragment = new HomeFragment();
        Bundle b = new Bundle();
        b.putString("home_page_source", "Other");
        fragment.setArguments(b);
        ((BaseActivity) activity).replaceFragment(fragment, "default");
    }

    /**
     * A category whose id is in the comma-separated "clp_category_list" preference opens the
     * category landing screen. Any other category opens a product list. A failure while reading
     * the preference is caught and leaves isInCLPList false.
     */
    private void openCategory(PropertyBean propertyBean) {
        boolean isInCLPList = false;

        int categoryId = NumberUtils.parseIntOrZero(propertyBean.objectId);
        try {
            String clp_category_list = PrefsHelper.getString(activity, "clp_category_list", "");
            String clp[] = clp_category_list.split(",");
            for (String categoryIdTemp : clp) {
                if (NumberUtils.parseIntOrZero(categoryIdTemp) == categoryId) {
                    isInCLPList = true;
                    break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The landing screen is used only when the filter is non-null and contains neither "scl=1"
        // nor "fsrc". A filter that contains either one falls through to the product-list path.
        if (isInCLPList && propertyBean.filterString != null && !propertyBean.filterString.contains("scl=1") &&
                !propertyBean.filterString.contains("fsrc")) {
            Fragment fragment = new CategoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "C");
            bundle.putString("groupposition", "-100");
            bundle.putString("category", category);
            bundle.putString("category_id", categoryId + "");
            bundle.putBoolean("isFromHomeFragment", false);
            fragment.setArguments(bundle);
            ((BaseActivity) activity).addFragmentUnique(fragment, "category");

        } else {
            // A filter with "&fsrc=" loads through the page endpoint with the SEO name instead of
            // the category endpoint.
            if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
                String seoNameWithFsrc = ServiceUrls.pageUrl + propertyBean.seoName + "&" + propertyBean.filterString;
                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                getProductHelperBean.baseUrlType = "getpage";
                getProductHelperBean.baseUrl = seoNameWithFsrc;
                getProductHelperBean.isOpenNewPLP = true;
                getProductHelperBean.extraVal = propertyBean.seoName + "";
                getProductHelperBean.filterString = propertyBean.filterString;
                getProductHelperBean.bigSaleType = propertyBean.bigSaleType;
                PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
            } else {
                // The category URL is built from the object id. Type "x" replaces the id with an
                // seo_name/pageType pair. For example, id "12" with filter "a=1" gives categoryUrl
                // + "12&a=1".
                String category_id = propertyBean.objectId;
                if ("x".equalsIgnoreCase(propertyBean.type)) {
                    category_id = "&seo_name=" + propertyBean.seoName + "&pageType=x";
                }
                String category_url = ServiceUrls.categoryUrl + category_id + "&" + propertyBean.filterString;
                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                getProductHelperBean.pageType = propertyBean.type;
                getProductHelperBean.baseUrlType = "category";
                getProductHelperBean.baseUrl = category_url;
                getProductHelperBean.isOpenNewPLP = true;
                getProductHelperBean.extraVal = category_id + "";
                getProductHelperBean.filterString = propertyBean.filterString;
                getProductHelperBean.bigSaleType = propertyBean.bigSaleType;
                PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
            }
        }
    }

    /**
     * Only the resolved object id is passed, under "product_id", and the filter from the link is
     * dropped.
     */
    private void openProductDetail(PropertyBean propertyBean) {

        Fragment fragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", propertyBean.objectId);
        fragment.setArguments(bundle);
        ((BaseActivity) activity).addFragmentUnique(fragment, "product_detail");
    }

    /**
     * Appends any non-empty filter. loadTrackedSeoPage below appends it only when it contains
     * "&fsrc=".
     */
    private void loadSeoPage(PropertyBean propertyBean) {
        LogUtils.logDebugTag("DS", "SeoName = " + propertyBean.seoName);
        String seoNameWithFsrc = ServiceUrls.pageUrl + propertyBean.seoName;
        if (AppUtils2.isNotEmpty(propertyBean.filterString)) {
            seoNameWithFsrc += "&" + propertyBean.filterString;
        }
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";
        getProductHelperBean.baseUrl = seoNameWithFsrc;
        getProductHelperBean.isOpenNewPLP = true;
        getProductHelperBean.extraVal = propertyBean.seoName;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;
        PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
    }

    /**
     * Same request as loadSeoPage, except the filter is added to the URL only when it carries
     * "&fsrc=". The filterString field is still set either way.
     */
    private void loadTrackedSeoPage(PropertyBean propertyBean) {
        LogUtils.logDebugTag("DS", "SeoName = " + propertyBean.seoName);
        String seoNameWithFsrc = ServiceUrls.pageUrl + propertyBean.seoName;
        if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            seoNameWithFsrc += "&" + propertyBean.filterString;
        }
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";
        getProductHelperBean.baseUrl = seoNameWithFsrc;
        getProductHelperBean.isOpenNewPLP = true;
        getProductHelperBean.extraVal = propertyBean.seoName;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;
        PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, null);
    }

    /**
     * Returns early if the activity is finishing, so no dialog is shown on a closing screen.
     * Unlike the list loaders above, isOpenNewPLP is false and the response comes back to this
     * callback, which opens a campaign page.
     */
    private void loadSeoPageWithProgressSafe(PropertyBean propertyBean) {
        if (activity.isFinishing()) return;
        String seoNameWithFsrc = ServiceUrls.pageUrl + propertyBean.seoName;
        if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            seoNameWithFsrc += "&" + propertyBean.filterString;
        }
        LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";
        getProductHelperBean.baseUrl = seoNameWithFsrc;
        getProductHelperBean.isOpenNewPLP = false;
        getProductHelperBean.extraVal = propertyBean.seoName;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;
        // The response is cast to GetPageResponse. An empty response shows a "not available"
        // toast, and the dialog is dismissed in both cases.
        PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, (bean, requestId) -> {
            GetPageResponse getPageResponse = (GetPageResponse) bean;
            if (AppUtils2.isNotEmpty(getPageResponse)) {
                openCampaignFragment(getPageResponse);
            } else {
                Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
            }
            LoadingDialog.dismiss(loadingDialog);
        });
    }

    /**
     * Same as loadSeoPageWithProgressSafe but without the isFinishing guard, so it shows the
     * dialog even while the activity is closing.
     */
    private void loadSeoPageWithProgress(PropertyBean propertyBean) {
        String seoNameWithFsrc = ServiceUrls.pageUrl + propertyBean.seoName;
        if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            seoNameWithFsrc += "&" + propertyBean.filterString;
        }
        LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";
        getProductHelperBean.baseUrl = seoNameWithFsrc;
        getProductHelperBean.isOpenNewPLP = false;
        getProductHelperBean.extraVal = propertyBean.seoName;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;
        PlpApiClient.getInstance().loadProductList(activity, getProductHelperBean, (bean, requestId) -> {
            GetPageResponse getPageResponse = (GetPageResponse) bean;
            if (AppUtils2.isNotEmpty(getPageResponse)) {
                openCampaignFragment(getPageResponse);
            } else {
                Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
            }
            LoadingDialog.dismiss(loadingDialog);
        });
    }

    /**
     * pageTitle and canonicalLink are joined with a fixed separator and carried in the PushBean's
     * image URL field, with "CAMP" as its message. Nothing opens when canonicalLink is empty.
     */
    private void openCampaignFragment(GetPageResponse getPageResponse) {
        String msg = getPageResponse.pageTitle + "@@@#@@@" + getPageResponse.canonicalLink;
        if (AppUtils2.isNotEmpty(getPageResponse.canonicalLink)) {
            Fragment fragment = new BrowserFragment();
            Bundle bundle = new Bundle();
            PushBean pushBean = new PushBean();
            pushBean.setMessage("CAMP");
            pushBean.setImageUrl(msg);
            bundle.putParcelable("push_data", pushBean);
            if (AppUtils2.isNotEmpty(getPageResponse.colorTheme)) {
                bundle.putString("CATEGORY_INFO", getPageResponse.colorTheme);
            }
            fragment.setArguments(bundle);
            ((BaseActivity) activity).addFragmentUnique(fragment, "default");
        }
    }

    /**
     * The dialog is dismissed before anything else, so it closes even when the lookup returns
     * null. A null bean ends here without navigation. The SEO name and filter parsed from the link
     * replace whatever the lookup returned.
     */
    private void onResolvedProperty(LoadingDialog loadingDialog, String seoName, String filter, PropertyBean bean, int requestId) {
        LoadingDialog.dismiss(loadingDialog);
        if (bean != null) {
            bean.seoName = seoName;
            bean.filterString = filter;
            routeProperty(bean);
        }
    }

    private void routeProperty(PropertyBean bean) {
        // Type letters are compared ignoring case. Any type that is not matched here sends the
        // stored link to AppUtils2.openInChrome.
        if ("c".equalsIgnoreCase(bean.type)) {
            // A category id of "-100" is not opened as a category. The original link is shown in
            // BrowserFragment when it contains "appsource=z" in any case, and is passed to
            // AppUtils2.openInChrome otherwise.
            if ("-100".equalsIgnoreCase(bean.objectId)) {
                if (deeplinkurl.toLowerCase().contains("appsource=z")) {
                    Fragment fragment = new BrowserFragment();
                    Bundle bundle = new Bundle();
                    PushBean pushBean = new PushBean();
                    pushBean.setMessage("`");
                    pushBean.setImageUrl(deeplinkurl);
                    bundle.putParcelable("push_data", pushBean);
                    fragment.setArguments(bundle);
                    ((BaseActivity) activity).addFragmentUnique(fragment, "default");
                } else {
                    AppUtils2.openInChrome(deeplinkurl, activity);
                }
            } else {
                openCategory(bean);
            }
        } else if ("p".equalsIgnoreCase(bean.type)) {
            openProductDetail(bean);
        } else if ("q".equalsIgnoreCase(bean.type)) {
            loadSeoPage(bean);
        } else if ("q".equalsIgnoreCase(bean.type)) {
            loadTrackedSeoPage(bean);
        } else if ("x".equalsIgnoreCase(bean.type)) {
            openCategory(bean);
        } else if ("a".equalsIgnoreCase(bean.type)) {
            loadSeoPageWithProgressSafe(bean);
        } else if ("a".equalsIgnoreCase(bean.type)) {
            loadSeoPageWithProgress(bean);
        } else {
            AppUtils2.openInChrome(deeplinkurl, activity);
        }
    }

    /**
     * Reads the "login_status_new" preference. When it is false, login is started with the ids so
     * the user can continue afterwards, and the caller is told to stop.
     */
    private boolean requireLogin(String orderId, String reqId, String action) {
        if (PrefsHelper.getBoolean(activity, "login_status_new", false)) {
            return true;
        } else {
            startLoginActivity(orderId, reqId, action);
            return false;
        }
    }

    /**
     * Started for a result with request code 109, so the host activity receives the outcome.
     * is_from_deeplink marks where the login came from, and the order id, return id and action are
     * forwarded unchanged, including nulls.
     */
    private void startLoginActivity(String orderId, String reqId, String action) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        intent.putExtra("is_from_deeplink", true);
        intent.putExtra("orderId", orderId);
        intent.putExtra("return_id", reqId);
        intent.putExtra("action", action);
        activity.startActivityForResult(intent, 109);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
    }

    /**
     * The passed fragment only acts as a switch, because a null fragment means nothing is shown.
     * The error page receives the raw link under "uri".
     */
    private void openWebFragment(String url, Fragment fragment, boolean isBackStack) {
        Fragment f1 = new ErrorPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("uri", url);
        f1.setArguments(bundle);
        if (fragment != null) {
            ((BaseActivity) activity).addFragmentOptionalBackStack(f1, "default", isBackStack);
        }
    }

    /**
     * buildChannelDetail must run first, because it fills map with utm values and sets email, both
     * of which are read below. A null Uri makes it throw, and handleDeepLink's catch absorbs that.
     */
    private void trackDeepLink(Uri data, boolean trackCampaign) {
        Hashtable<String, Object> map = new Hashtable<>();
        String persistent_channel_detail = buildChannelDetail(data, map);
        if (trackCampaign && !persistent_channel_detail.equalsIgnoreCase("")) {
            map.put("pageName.page", "Deep Linking Landing");
            map.put("tracking_code", persistent_channel_detail);
            PrefsHelper.putString(activity, "tracking_code", persistent_channel_detail);
            if (AppUtils2.isNotEmpty(email))
                map.put("user.emailid", email);

            // Marketing Channels
            String channelValue = "";
            // A link with a query gets a value from resolveChannelValue. A link without one counts
            // as "Direct" when the first-launch flag is set and as "SEO" otherwise.
            if (PrefsHelper.getBoolean(activity, "IS_TRACKING_FIRST_LAUNCH", false)) {
                if (data.toString().contains("?")) {
                    channelValue = resolveChannelValue(data);
                } else {
                    channelValue = "Direct";
                }
            } else {
                if (data.toString().contains("?")) {
                    channelValue = resolveChannelValue(data);
                } else {
                    channelValue = "SEO";
                }
            }
            // The same value and detail are written to both the 1 and 7 slots.
            map.put("myapp.channelvalue1", channelValue);
            map.put("myapp.channeldetail1", persistent_channel_detail);
            map.put("myapp.channelvalue7", channelValue);
            map.put("myapp.channeldetail7", persistent_channel_detail);

            // Saves the channel with two expiry stamps. They come from AppUtils2.formatDateOffset
            // with offsets 7 and 30, are formatted as yyyyMMddHH and parsed to an int.
            SharedPreferences.Editor editor = PrefsHelper.getPrefs(activity).edit();
            editor.putInt("marketingchannel_sevendaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 7)));
            editor.putString("marketingchannel_sevendayschannelvalue", channelValue);
            editor.putString("marketingchannel_sevendayschanneldetail", persistent_channel_detail);
            editor.putInt("marketingchannel_onedaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 30)));
            editor.putString("marketingchannel_onedayschannelvalue", channelValue);
            editor.putString("marketingchannel_onedayschanneldetail", persistent_channel_detail);
            editor.apply();

            AnalyticsTracker.trackAction(activity, "Deep Linking Landing", map);
            GoogleTracker.trackCustomDimension(activity, "Deep Linking Landing", "", 5);
        }
    }

    /**
     * Builds the colon-joined campaign string and, as side effects, adds utm values to map, sets
     * email and sets AppConfig.pendingReferrer. The URL is percent-decoded first, so encoded
     * separators inside values are split as real ones.
     */
    private String buildChannelDetail(Uri data, Hashtable<String, Object> map) {
        HashMap<String, String> params_map = new HashMap<>();
        String[] stringsArray = null;
        String channelDetail = "";
        String dataURl = data.toString();
        try {
            dataURl = URLDecoder.decode(dataURl, "UTF-8");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the query itself contains another '?', only the parameters after it are used.
        // Otherwise split("\\?")[1] throws and the whole query is split on '&'.
        if (dataURl.indexOf('?') > -1) {
            String query = dataURl.substring(dataURl.indexOf('?') + 1);
            try {
                stringsArray = query.split("\\?")[1].split("&");
            } catch (Exception e) {
                stringsArray = query.split("&");
            }

            for (String str : stringsArray) {
                // Pairs whose '=' is the last character, such as "a=", are skipped. For a
                // duplicate key, the later value wins.
                if (str.indexOf('=') != str.length() - 1) {
                    String[] pair = new String[2];
                    pair[0] = str.substring(0, str.indexOf('='));
                    pair[1] = str.substring(str.indexOf('=') + 1);
                    params_map.put(pair[0], pair[1]);
                }
            }

            // The base64 value "ene" is decoded first, and a non-empty plain "en" value overrides
            // it.
            email = "";
            try {
                if (params_map.containsKey("ene") && !"".equals(params_map.get("ene"))) {
                    byte[] emailBytes = Base64.decode(params_map.get("ene"), Base64.DEFAULT);
                    email = new String(emailBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (params_map.containsKey("en") && !"".equals(params_map.get("en"))) {
                    email = params_map.get("en");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The format is
            // mcid:utm_source:utm_medium:utm_campaign:utm_content:utm_term:icid-<icid>:gclid, with
            // every separator written even for missing fields. For example,
            // "?mcid=email&utm_source=news" gives "email:news::::::".
            if (params_map.containsKey("mcid") || params_map.containsKey("utm_medium") || params_map.containsKey("utm_source") || params_map.containsKey("utm_campaign") || params_map.containsKey("icid") || params_map.containsKey("gclid") || params_map.containsKey("utm_content") || params_map.containsKey("utm_term")) {
                if (params_map.containsKey("mcid") && !"".equals(params_map.get("mcid"))) {
                    channelDetail = channelDetail + params_map.get("mcid");
                }
                channelDetail = channelDetail + ":";

                if (params_map.containsKey("utm_source") && !"".equals(params_map.get("utm_source"))) {
                    channelDetail = channelDetail + params_map.get("utm_source");
                    map.put("utm_source", params_map.get("utm_source"));
                    AppConfig.pendingReferrer = params_map.get("utm_source");
                }
                channelDetail = channelDetail + ":";

                if (params_map.containsKey("utm_medium") && !"".equals(params_map.get("utm_medium"))) {
                    channelDetail = channelDetail + params_map.get("utm_medium");
                    map.put("utm_medium", params_map.get("utm_medium"));
                }
                channelDetail = channelDetail + ":";

                if (params_map.containsKey("utm_campaign") && !"".equals(params_map.get("utm_campaign"))) {
                    channelDetail = channelDetail + params_map.get("utm_campaign");
                    map.put("utm_campaign", params_map.get("utm_campaign"));
                }
                channelDetail = channelDetail + ":";

                if (params_map.containsKey("utm_content") && !"".equals(params_map.get("utm_content"))) {
                    channelDetail = channelDetail + params_map.get("utm_content");
                    map.put("utm_content", params_map.get("utm_content"));
                }

                channelDetail = channelDetail + ":";
                if (params_map.containsKey("utm_term") && !"".equals(params_map.get("utm_term"))) {
                    channelDetail = channelDetail + params_map.get("utm_term");
                    map.put("utm_term", params_map.get("utm_term"));
                }
                channelDetail = channelDetail + ":";

                if (params_map.containsKey("icid") && !"".equals(params_map.get("icid"))) {
                    channelDetail = channelDetail + "icid-" + params_map.get("icid");
                }
                channelDetail = channelDetail + ":";
                // Only the presence of gclid is recorded, not its value.
                if (params_map.containsKey("gclid")) {
                    channelDetail = channelDetail + "gclid";
                }
            } else {
                // A query with none of the campaign keys is recorded as "Other".
                channelDetail = "Other";
            }
        } else {
            // A link without a query uses the same Direct/SEO rule as trackDeepLink.
            boolean isFirstLaunch = PrefsHelper.getBoolean(activity, "IS_TRACKING_FIRST_LAUNCH", false);
            if (isFirstLaunch) {
                channelDetail = "Direct";
            } else
                channelDetail = "SEO";
        }
        return channelDetail;
    }

    /**
     * Classifies the undecoded link. Known mcid values take priority, then utm_medium "sms", then
     * utm_source "internal-edm", and anything else is "Others". For example,
     * "?mcid=ps&utm_medium=sms" gives "Paid Search".
     */
    private String resolveChannelValue(Uri data) {
        String key = "";
        String[] stringsArray;
        try {
            stringsArray = data.toString().split("\\?")[1].split("&");
        } catch (Exception e) {
            stringsArray = data.toString().split("&");
        }
        HashMap<String, String> params_map = new HashMap<>();
        for (String str : stringsArray) {
            if (str.indexOf('=') != str.length() - 1) {
                String[] pair = new String[2];
                pair[0] = str.substring(0, str.indexOf('='));
                pair[1] = str.substring(str.indexOf('=') + 1);
                params_map.put(pair[0], pair[1]);
            }
        }
        key = "Others";

        if (params_map.containsKey("mcid") && "ps".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Paid Search";
        } else if (params_map.containsKey("mcid") && "dsp".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Display";
        } else if (params_map.containsKey("mcid") && "email".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Email";
        } else if (params_map.containsKey("mcid") && "sms".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "SMS";
        } else if (params_map.containsKey("mcid") && "sn".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Social Network";
        } else if (params_map.containsKey("mcid") && "aff".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Affiliates";
        } else if (params_map.containsKey("mcid") && "push".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Push Notification";
        } else if (params_map.containsKey("utm_medium") && "sms".equalsIgnoreCase(params_map.get("utm_medium"))) {
            key = "SMS";
        } else if (params_map.containsKey("utm_source") && "internal-edm".equalsIgnoreCase(params_map.get("utm_source"))) {
            key = "Email";
        } else if (params_map.containsKey("icid")) {
            key = "Others";
        }
        if (params_map.containsKey("mcid") && "push".equalsIgnoreCase(params_map.get("mcid"))) {
            key = "Push Notification";
        }
        return key;
    }

    /**
     * Takes effect only if called before a category landing page is built. The value persists for
     * later links handled by this instance.
     */
    public void setCategory(String category) {
        this.category = category;
    }
}
