/*
 * Routes navigation requests from push payloads, banner taps, search intents, attribution data and
 * Facebook app links to the right screen, fragment or browser. URL targets are mostly handed to
 * DeepLinkHandler with the current fragment as the container. Type codes go through
 * routeCategoryOrSearch and openByType, which add fragments to the hosting BaseActivity or
 * HomeActivity. Order and review requests check the stored login_status_new flag first and send
 * logged-out users to LoginActivity with a request code. The class is used through one lazily
 * created shared instance, whose only per-instance state is the pushMode flag read by
 * routeCategoryOrSearch.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.applinks.AppLinkData;
import com.veldania.HomeActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.activities.order.ReturnDetailActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.appIndex.AppIndexManager;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.utils.CommonUtils;
import com.veldania.dialog.ExitDialogFragment;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.MarketTabsFragment;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.TrackingEvents;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.DeepLinkHandler;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.PlpApiClient;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DeepLinkRouter {
    /**
     * Created by the first getInstance call and reused by every later call, including the internal
     * calls from mergeSaleBoosterData and handleSearchIntent.
     */
    private static DeepLinkRouter instance;
    /**
     * When true, routeCategoryOrSearch skips its type handling and tracking-driven routing and
     * opens a fixed URL through openByType type I.
     */
    private boolean pushMode = false;

    public static DeepLinkRouter getInstance() {
        if (instance == null) {
            instance = new DeepLinkRouter();
        }
        return instance;
    }

    /**
     * Reads the fb_linkurl extra from the activity's launching intent. When it is non-empty, it is
     * parsed through Uri and its string form is passed to DeepLinkHandler with the given
     * container. A missing or empty extra does nothing. Any exception is printed rather than
     * thrown, so handleDeferredDeeplink still goes on to start the deferred fetch.
     */
    private void openFbLinkUrl(Activity context, Fragment container) {
        try {
            if (AppUtils2.isNotEmpty(context.getIntent().getStringExtra("fb_linkurl"))) {
                Uri uri = Uri.parse(context.getIntent().getStringExtra("fb_linkurl"));
                new DeepLinkHandler(context)
                        .handleDeepLink(uri.toString(), container, true, "", true, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Callback target for the deferred app-link fetch. It takes the native URL out of the link's
     * argument bundle and sends it as a local broadcast with action fb_deferred_deeplink and extra
     * fbTargetUri, so a registered receiver does the navigation. Null link data, a missing bundle
     * or an empty URL send nothing. Failures are logged through LogUtils.
     */
    private static void broadcastDeferredLink(Activity context, AppLinkData appLinkData) {
        if (AppUtils2.isNotEmpty(appLinkData)
                && AppUtils2.isNotEmpty(appLinkData.getArgumentBundle())) {
            try {
                String targetUri = appLinkData.getArgumentBundle()
                        .getString("com.facebook.platform.APPLINK_NATIVE_URL");

                if (AppUtils2.isNotEmpty(targetUri)) {
                    Intent intent = new Intent();
                    intent.putExtra("fbTargetUri", targetUri);
                    intent.setAction("fb_deferred_deeplink");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            } catch (Exception sensitiveDataException) {
                LogUtils.logException(sensitiveDataException);
            }
        }
    }

    public static void openByType(String type, Activity context, int cat_id, String name, String url) {

        if (type == null) {
            return;
        }
        if (type.equalsIgnoreCase("C")) {

            LogUtils.logDebugTag("DS", "NEW PLP code Cat_ID=" + cat_id);

            CommonUtils.openCategory(context, cat_id + "");
        } else if (type.equalsIgnoreCase("P")) {
            Bundle args = new Bundle();
            args.putString("product_name", name);
            args.putString("product_id", cat_id + "");
            args.putString("pdp_source_page_name", "HomePage");
            // The cast is to HomeActivity, so P only works from that activity. While it is not
            // stopped, the detail fragment is added directly under the tag product_detail. Once it
            // is stopped, no fragment is added; an open_pdp local broadcast carries the same args
            // instead.
            BaseActivity activity = (HomeActivity) context;
            if(!activity.stopped) {
                Fragment detailFragment = new ProductDetailFragment();
                detailFragment.setArguments(args);
                activity.addFragmentUnique(detailFragment, "product_detail");
            } else {
                Intent intent = new Intent("open_pdp");
                intent.putExtras(args);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        } else if (type.equalsIgnoreCase("I")) {

            if (url == null || url.equals("")) {
                return;
            }
            // The URL travels as the PushBean image URL with message W, under the argument key
            // push_data, and the browser fragment is added uniquely under the tag default.
            Fragment fragment = new BrowserFragment();
            Bundle b2 = new Bundle();
            PushBean pushBean;
            pushBean = new PushBean();
            pushBean.setMessage("W");
            pushBean.setImageUrl(url);
            b2.putParcelable("push_data", pushBean);
            fragment.setArguments(b2);
            ((BaseActivity) context).addFragmentUnique(fragment, "default");
        } else if (type.equalsIgnoreCase("E")) {
            if (url == null || url.equals("")) {
                return;
            }
            // Type E leaves the app's own screens and opens the URL through
            // AppUtils2.openInChrome.
            AppUtils2.openInChrome(url, context);
        } else if (type.equalsIgnoreCase("NRH")) {
            ((BaseActivity) context).addFragmentUnique(new MarketTabsFragment(), "default");
        }
    }

    /**
     * Builds one list in priority order: cart, then wishlist, then visitor. Wishlist and visitor
     * entries are dropped when their productId matches, ignoring case, one already kept. Cart
     * entries are added as they are, so duplicates within the cart remain. Example: cart [A],
     * wishlist [a, B] and visitor [B, C] give [A, B, C]. A null bean or null sections give an
     * empty or shorter list, never null.
     */
    public List<SaleBoosterData> mergeSaleBoosterData(SalesBoosterBean salesBoosterBean) {
        List<SaleBoosterData> auoExpiredList = new ArrayList<>();

        if (salesBoosterBean != null) {
            if (salesBoosterBean.cart != null) {
                auoExpiredList.addAll(salesBoosterBean.cart);
            }
            if (salesBoosterBean.wishlist != null) {
                for (SaleBoosterData cartData : salesBoosterBean.wishlist) {
                    // Each check scans the whole list built so far, so the cost grows with the
                    // square of the total entries. An entry with a null productId is never treated
                    // as a duplicate.
                    if (getInstance().isNotDuplicate(cartData.productId, auoExpiredList)) {
                        auoExpiredList.add(cartData);
                    }
                }
            }
            if (salesBoosterBean.visitor != null) {
                for (SaleBoosterData cartData : salesBoosterBean.visitor) {
                    if (getInstance().isNotDuplicate(cartData.productId, auoExpiredList)) {
                        auoExpiredList.add(cartData);
                    }
                }
            }
        }
        return auoExpiredList;
    }

    /**
     * @param isPushMode whether notification is clicked or not
     * @param pushData data of the notification if clicked
     */
    public void openOrderFromPush(Activity context, boolean isPushMode, PushBean pushData, Bundle bundle) {
        // Landing is tracked only for a notification click with both a payload and a bundle. A
        // logged-in user goes to the order screen only when the network is available and both
        // email_id and order_id are present. A logged-out user with both ids goes to LoginActivity
        // with request code 2106. If either id is missing, nothing opens.
        if (isPushMode && pushData != null && bundle != null) {
            TrackingEvents.trackPushNotificationLanding(context, pushData, true);
        }
        String emailId = null;
        String orderId = null;
        if(bundle != null && bundle.containsKey("email_id")) {
            emailId = bundle.getString("email_id");
        }
        if(bundle != null && bundle.containsKey("order_id")) {
            orderId = bundle.getString("order_id");
        }
        if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
            if (AppUtils2.isNetworkAvailable(context) && emailId != null && orderId != null) {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("orderId", orderId);
                // The email is passed under the extra key emi_id, so the receiving screen must
                // read that exact key.
                intent.putExtra("emi_id", emailId);
                context.startActivity(intent);
            }
        } else {
            if(emailId != null && orderId != null) {
                context.startActivityForResult(new Intent(context, LoginActivity.class), 2106);
            }
        }
    }

    /**
     * @param isPushMode whether notification is clicked or not
     * @param pushData data of the notification if clicked
     */
    public void openProductReview(Activity context, boolean isPushMode, PushBean pushData, Bundle bundle) {
        // Uses the same gate as openOrderFromPush, keyed on product_id and order_id, with request
        // code 2107 for the login fallback.
        if (isPushMode && pushData != null && bundle != null) {
            TrackingEvents.trackPushNotificationLanding(context, pushData, true);
        }
        String productId = null;
        String orderId = null;
        if(bundle != null && bundle.containsKey("product_id")) {
            productId = bundle.getString("product_id");
        }
        if(bundle != null && bundle.containsKey("order_id")) {
            orderId = bundle.getString("order_id");
        }
        if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
            if (AppUtils2.isNetworkAvailable(context) && productId != null && orderId != null) {
                // The review opens OrderDetailsActivity with a nested bundle under the extra data,
                // holding orderId, product_id and a star_rating of 0. The order case uses flat
                // extras instead.
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                Bundle args = new Bundle();
                args.putString("orderId", orderId);
                args.putString("product_id", productId);
                args.putFloat("star_rating", 0f);
                intent.putExtra("data", args);
                context.startActivity(intent);
            }
        } else {
            if(productId != null && orderId != null) {
                context.startActivityForResult(new Intent(context, LoginActivity.class), 2107);
            }
        }
    }

    /**
     * Builds the search URL from ServiceUrls.searchUrl, the UTF-8-encoded query, the z value, an
     * optional cid, the app_searchinferred flag and srFilter appended after &. It then asks
     * PlpApiClient to load the product list with a search-type bean. An empty query skips loading
     * but still hides the keyboard. A null query throws inside the outer try, so the exception is
     * only logged and the keyboard stays open.
     */
    public void searchProducts(Activity activity, String searchString, boolean isTrendingResult, String categoryId,int auto_suggest_pos, boolean isRecentResult, String AUTO_SUGGEST_INPUT, String srFilter, boolean isCalFromHome) {
        try {
            if (searchString.length() > 0) {

                String url = null;
                // An exception here is printed, and loading goes on with whatever url held at that
                // point.
                try {
                    url = ServiceUrls.searchUrl + URLEncoder.encode(searchString, "UTF-8") + "&z=" + AppUtils2.getZettataValue(activity);
                    if(AppUtils2.isNotEmpty(categoryId)) url += "&cid=" + categoryId;
                    url += "&app_searchinferred=1";
                    url += "&" + srFilter;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GetProductHelperBean surferBean = new GetProductHelperBean();
                surferBean.baseUrlType = "search";
                surferBean.baseUrl = url;
                surferBean.isOpenNewPLP = true;
                surferBean.extraVal = searchString;
                surferBean.isTrendingResult = isTrendingResult;
                surferBean.isRecentSearch = isRecentResult;
                surferBean.autoSuggestInput = AUTO_SUGGEST_INPUT;
                // -1 means no suggestion position, and it is the default that handleSearchIntent
                // reads from the intent. In that case the bean keeps its own autoSuggestPosition
                // value.
                if(auto_suggest_pos != -1)
                surferBean.autoSuggestPosition = auto_suggest_pos;
                if(AppUtils2.isNotEmpty(categoryId))
                surferBean.selectedSearchCat = categoryId;
                surferBean.isFromHomeBlock = isCalFromHome;
                PlpApiClient.getInstance().loadProductList(activity, surferBean, null);
            }
            AppUtils2.hideKeyboard(activity);
        } catch(Exception sensitiveDataException) {
            LogUtils.logException(sensitiveDataException);
        }
    }


    /**
     * First handles a Facebook link already present on the launching intent, synchronously. Then
     * it starts the SDK's asynchronous deferred-link fetch, whose result reaches
     * broadcastDeferredLink later and arrives as a local broadcast rather than as direct
     * navigation. A failure while starting the fetch is logged.
     */
    public void handleDeferredDeeplink(Activity context, Fragment container) {
        try {
            openFbLinkUrl(context, container);
            AppLinkData.fetchDeferredAppLinkData(context,
                    appLinkData -> broadcastDeferredLink(context, appLinkData)
            );
        }catch (Exception sensitiveDataException){
            LogUtils.logException(sensitiveDataException);
        }
    }

    /**
     * A linear, case-insensitive scan on productId. A null id always counts as not a duplicate,
     * and a null list throws a NullPointerException.
     */
    public boolean isNotDuplicate(String id, List<SaleBoosterData> list) {
        for (int i = 0; i < list.size(); i++) {
            if (id != null && id.equalsIgnoreCase(list.get(i).productId)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Every call first tracks the banner click. Types A, Z and O go straight to DeepLinkHandler
     * with the current fragment and the given category. Other types check whether categoryId
     * appears in the comma-separated clp_category_list preference. On a match,
     * CategoryListFragment opens; otherwise the call falls back to openByType with the same
     * arguments.
     */
    public void routeCategoryOrSearch(Activity context, String type, String url, int categoryId, boolean b, String title, String category, String childName) {
        TrackingEvents.trackBannerClick(context, url, categoryId, title, category);
        if (pushMode) {
            openByType("I", context, categoryId, title, "http://server1.store.example/");
            return;
        }
        if (type != null && (type.equalsIgnoreCase("A") || type.equalsIgnoreCase("Z") || type.equalsIgnoreCase("O"))) {
            DeepLinkHandler deepLinkHandler = new DeepLinkHandler(context);
            deepLinkHandler.setCategory(category);
            deepLinkHandler.handleDeepLink(url, AppUtils2.getCurrentFragment(context), true, type, false, false);
        } else {
            int position = 0;
            boolean is_foe_cat = false;
            try {
                String clpCategoryList = PrefsHelper.getString(context, "clp_category_list", "");
                String[] array;
                // Entries are compared as ints through NumberUtils.parseIntOrZero. Example: the
                // list "12,40" with categoryId 40 matches on the second entry, and the loop stops
                // there.
                array = clpCategoryList.split(",");
                for (String temp : array) {
                    if (NumberUtils.parseIntOrZero(temp) == categoryId) {
                        is_foe_cat = true;
                        position = -100;
                        // A match forces b to true and position to -100, overriding the caller's
                        // flag, so a listed category opens as SUBCAT through addFragment.
                        b = true;
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (is_foe_cat) {
                Fragment categoryFragment = new CategoryListFragment();
                Bundle args = new Bundle();
                args.putString("type", "C");
                args.putString("groupposition", String.valueOf(position));
                args.putString("category", category);
                args.putString("childName", childName);
                args.putString("category_id", categoryId + "");
                args.putParcelableArray("data", null);
                categoryFragment.setArguments(args);
                // SUBCAT stacks the fragment on top. CAT first pops all fragments and then adds it
                // uniquely under the tag category.
                if (b) {
                    args.putString("page", "SUBCAT");

                    ((BaseActivity) context).addFragment(categoryFragment, "category");

                } else {
                    args.putString("page", "CAT");
                    ((BaseActivity) context).popAllFragments();
                    ((BaseActivity) context).addFragmentUnique(categoryFragment, "category");
                }

            } else {
                openByType(type, context, categoryId, title, url);
            }
        }
    }

    /**
     * Tracks the bottom-bar category tap, then opens the fixed all-categories page through
     * DeepLinkHandler inside the given container.
     */
    public void openAllCategories(Activity context, Fragment container) {
        AnalyticsTracker.trackAppClick(context, "Home", "Bottom Bar- Category");
        new DeepLinkHandler(context).handleDeepLink("https://m.store.example/all-categories.html", container, true, "", true, false);
    }


    /**
     * Tracks a push landing only for a notification with a payload. The cart fragment always gets
     * an args bundle. Only in the notification case does that bundle carry a nested
     * notification_bundle with isFromNotification set to true. The activity must be a
     * HomeActivity; a failed cast or transaction is printed, and the cart does not open.
     */
    public void openCart(Activity context, PushBean pushBean, boolean isFromNotification) {
        if (isFromNotification && pushBean != null) {
            TrackingEvents.trackPushNotificationLanding(context, pushBean, false);
        }
        try {

            LogUtils.logCrashlytics("Cart icon tapped");
            Bundle moveNotiData = null;
            if (isFromNotification) {
                moveNotiData = new Bundle();
                moveNotiData.putBoolean("isFromNotification", true);
            }

            Fragment fragment = new CartFragment();
            Bundle args = new Bundle();
            if (isFromNotification) {
                args.putBundle("notification_bundle", moveNotiData);
            }
            fragment.setArguments(args);
            ((HomeActivity) context).addFragmentUnique(fragment, "cart");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a non-empty action extra. A non-empty orderId takes precedence and opens the order
     * details with the action. Otherwise a non-empty return_id opens the return screen without the
     * action. With neither, or with a null intent, nothing happens. overridePendingTransition(0,
     * 0) right after each start turns off the transition animation.
     */
    public void handleOrderIntent(Activity context, Intent intent) {
        if (intent != null) {
            String action = intent.getStringExtra("action");
            String orderId = intent.getStringExtra("orderId");
            String returnId = intent.getStringExtra("return_id");
            if (action != null && !action.isEmpty() && AppUtils2.isNotEmpty(orderId)) {
                Intent orderIntent = new Intent(context, OrderDetailsActivity.class);
                orderIntent.putExtra("orderId", orderId);
                orderIntent.putExtra("action", action);
                context.startActivity(orderIntent);
                context.overridePendingTransition(0, 0);
            } else if (action != null && !action.isEmpty() && AppUtils2.isNotEmpty(returnId)) {
                Intent returnIntent = new Intent(context, ReturnDetailActivity.class);
                returnIntent.putExtra("return_id", returnId);
                context.startActivity(returnIntent);
                context.overridePendingTransition(0, 0);
            }
        }
    }

    /**
     * The intent must be non-null. Without seo_name, the intent is treated as a typed search and
     * forwarded to searchProducts. With seo_name, category_id is parsed to an int, defaulting to
     * -10 when it is absent or not numeric. Routing then goes through routeCategoryOrSearch, using
     * object_type as the type, or type Z with the seo name as the URL.
     */
    public void handleSearchIntent(Activity context, Intent intent) {
        String searchString = intent.getStringExtra("search_string");
        boolean isTrendingResult = intent.getBooleanExtra("is_trending_result", false);
        boolean isRecentResult = intent.getBooleanExtra("is_recent_result", false);
        String categoryId = intent.getStringExtra("category_id");
        int auto_suggest_pos = intent.getIntExtra("auto_suggest_pos",-1);
        String AUTO_SUGGEST_INPUT = intent.getStringExtra("AUTO_SUGGEST_INPUT");
        String srFilter = intent.getStringExtra("filter");
        String seoName = intent.getStringExtra("seo_name");
        String objectType = intent.getStringExtra("object_type");
        if (!AppUtils2.isNotEmpty(seoName)) {
            getInstance().searchProducts(context, searchString, isTrendingResult, categoryId, auto_suggest_pos, isRecentResult, AUTO_SUGGEST_INPUT, srFilter, false);
        } else {
            int categoryIdTemp = -10;
            if (categoryId != null) {
                try {
                    categoryIdTemp = Integer.parseInt(categoryId);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            if (AppUtils2.isNotEmpty(objectType)) {
                getInstance().routeCategoryOrSearch(context,objectType, seoName,categoryIdTemp, false, "", "", "");
            } else {
                String URL = seoName;
                if (AppUtils2.isNotEmpty(srFilter)) {
                    // Example: seo_name shoes with the filter sort=new becomes
                    // shoes.html&sort=new. Without a filter, the seo name is passed unchanged.
                    URL += ".html&" + srFilter;
                }
                getInstance().routeCategoryOrSearch(context, "Z", URL, categoryIdTemp, false, "", "", "");
            }
        }
    }

    /**
     * Does nothing unless the attribution data is non-empty and a current fragment exists. af_dp
     * is preferred. af_web_dp is used when af_dp is absent, or when af_dp's path is only a slash
     * and af_web_dp is present. Exceptions are logged, not rethrown.
     */
    public void handleAppsFlyerLink(Activity context, Map<String, String> attributionData) {
        Fragment container = AppUtils2.getCurrentFragment(context);
        if (AppUtils2.isNotEmpty(attributionData) && AppUtils2.isNotEmpty(container)) {
            try {
                LogUtils.logDebugTag("Appsflyer broadcast", attributionData.toString());

                String targetUri = null;

                if (AppUtils2.isNotEmpty(attributionData)
                        && AppUtils2.isNotEmpty(attributionData.get("af_dp"))) {
                    String afDp = attributionData.get("af_dp");

                    String afDpPath = Uri.parse(afDp).getPath();

                    // A deeplink without a path falls back to the web deeplink when one is given
                    if (afDpPath != null
                            && afDpPath.startsWith("/")
                            && !AppUtils2.isNotEmpty(afDpPath.substring(1))
                            && AppUtils2.isNotEmpty(attributionData.get("af_web_dp"))) {
                        targetUri = attributionData.get("af_web_dp");
                    } else {
                        targetUri = afDp;
                    }
                } else if (AppUtils2.isNotEmpty(attributionData.get("af_web_dp"))) {
                    targetUri = attributionData.get("af_web_dp");
                }

                if (AppUtils2.isNotEmpty(targetUri)) {
                    new DeepLinkHandler(context)
                            .handleDeepLink(targetUri, container, true, "", true, false);
                }
            } catch (Exception sensitiveDataException) {
                LogUtils.logException(sensitiveDataException);
            }
        }
    }

    /**
     * Routes a URL into the current fragment through DeepLinkHandler. An empty URL or no current
     * fragment is ignored without any message.
     */
    public void openUrl(Activity context, String url) {
        Fragment container = AppUtils2.getCurrentFragment(context);
        if (AppUtils2.isNotEmpty(url) && AppUtils2.isNotEmpty(container)) {
            new DeepLinkHandler(context).handleDeepLink(url, container, true, "", true, false);
        }
    }

    /**
     * Shows the exit dialog only when an exit_image_url preference is stored. Otherwise, or if the
     * cast or the show call throws, the activity is finished directly.
     */
    public void showExitDialog(Activity context){
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "exit_image_url", ""))) {
                ExitDialogFragment.newInstance().show(((BaseActivity) context).getSupportFragmentManager(), ExitDialogFragment.TAG);
            } else {
                context.finish();
            }
        } catch (Exception e) {
            context.finish();
        }
    }

    /**
     * Reconciles app indexing with two preferences. It starts indexing when indexing is enabled
     * but the data is not yet marked as indexed, and stops it when indexing is disabled but the
     * data is still marked as indexed. The two conditions exclude each other, so at most one runs
     * per call, and none runs when the flags agree. Exceptions are discarded.
     */
    public void updateAppIndexing(Activity context) {
        try {
            if (PrefsHelper.getBoolean(context, "enable_appIndexing", false)
                    && !PrefsHelper.getBoolean(context, "is_appdata_indexed", false)) {
                AppIndexManager.getInstance().startIndexing(context);
            }
            if (!PrefsHelper.getBoolean(context, "enable_appIndexing", false)
                    && PrefsHelper.getBoolean(context, "is_appdata_indexed", false)) {
                AppIndexManager.getInstance().stopIndexing(context);
            }
        }catch (Exception e){

        }
    }

}
