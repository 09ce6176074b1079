/*
 * Turns a deep-link URL into an in-app screen by reading its query parameters and choosing one
 * destination. `handleDeepLink` checks keys in a fixed order: `product_id`, then `cat_id`, then
 * `appsource`, then `screen`. The first branch whose condition matches takes effect, and the
 * method returns false to signal that the link was handled; otherwise it returns true. Listing and
 * page branches hand a request to the `PlpApiClient` singleton. For `appsource` Z, the response
 * comes back through `handlePageResponse`, which opens a `BrowserFragment` via `openCampaignPage`.
 * The wrapped `Activity` must be a `BaseActivity` for the fragment-adding branches.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.plp.GetPageResponse;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.myaccount.ReferAndEarnFragment;
import com.veldania.fragments.order.OrdersTabsFragment;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.network.PlpApiClient;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeepLinkHandler2 {

    public DeepLinkHandler2(Activity activity){
        this.activity = activity;
    }

    /**
     * Used for toasts, starting activities and, after a cast to `BaseActivity`, adding fragments.
     */
    private Activity activity;

    /**
     * Returns an empty map when the URL has no "?" or is null, because the exception is caught and
     * only logged.
     */
    static Map<String, List<String>> parseQueryParams(String url) {
        final Map<String, List<String>> query_pairs = new HashMap<String, List<String>>();
        try {
            // Only the text between the first and second "?" is parsed, so anything after a second
            // "?" is ignored.
            final String[] pairs = url.split("\\?");

            if(pairs.length > 1) {
                final String[] data = pairs[1].split("&");
                for (String pair : data) {

                    // A pair without "=" gets the value "". For "a=b=c", only "b" is kept, since
                    // just par[1] is read.
                    final String[] par = pair.split("=");

                    // A malformed percent escape throws here; the catch below then returns only
                    // the pairs decoded before it.
                    final String key = URLDecoder.decode(par[0], "UTF-8");
                    String value = "";
                    if(par.length >  1) {
                        value = URLDecoder.decode(par[1], "UTF-8");
                    }

                    // Repeated keys collect all their values in URL order. For example, "?s=a&s=b"
                    // maps `s` to [a, b].
                    List<String> values = query_pairs.get(key);
                    if (values == null) {
                        values = new ArrayList<String>();
                        query_pairs.put(key, values);
                    }
                    values.add(value);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return query_pairs;
    }

    /**
     * Same pairing and decoding as `parseQueryParams`, but the whole string is treated as the
     * parameter list with no "?" split.
     */
    static Map<String, List<String>> parseFormParams(String form) {
        final Map<String, List<String>> pairs_map = new HashMap<String, List<String>>();
        try {
            final String[] pairs = form.split("&");
            for (String pair : pairs) {

                final String[] par = pair.split("=");

                final String key = URLDecoder.decode(par[0], "UTF-8");
                String value = "";
                if(par.length >  1) {
                    value = URLDecoder.decode(par[1], "UTF-8");
                }

                List<String> values = pairs_map.get(key);
                if (values == null) {
                    values = new ArrayList<String>();
                    pairs_map.put(key, values);
                }
                values.add(value);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return pairs_map;
    }

    private void handlePageResponse(PLPApiBean response, int productsCount){
        // The response must be a `GetPageResponse`, or the cast throws. The `productsCount`
        // argument is not read.
        GetPageResponse responseBean = (GetPageResponse) response;
        if (AppUtils2.isNotEmpty(responseBean)) {

            openCampaignPage(responseBean);

        } else {
            Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Builds a `BrowserFragment` whose `PushBean` carries the message "CAMP" and the page data,
     * then adds it under the "default" tag.
     */
    private void openCampaignPage(GetPageResponse responseBean) {
        // Packs the description and canonical link into one string joined by a fixed separator,
        // because `PushBean` only offers the image URL field to carry them.
        String imageUrl = responseBean.description + "@@@#@@@" + responseBean.canonicalLink;

        Fragment fragment = new BrowserFragment();
        Bundle bundle = new Bundle();
        PushBean pushBean = new PushBean();
        pushBean.setMessage("CAMP");
        pushBean.setImageUrl(imageUrl);
        bundle.putParcelable("push_data", pushBean);
        // The theme is passed only when non-empty, so the fragment sees no `CATEGORY_INFO` key
        // otherwise.
        if(AppUtils2.isNotEmpty(responseBean.colorTheme))
            bundle.putString("CATEGORY_INFO",responseBean.colorTheme);
        fragment.setArguments(bundle);
        ((BaseActivity) activity).addFragment(fragment, "default");
    }


    /**
     * The return value is inverted from "handled": false means a screen was opened or a load
     * started, and true means no branch applied, so the caller should handle the URL itself. Only
     * the first value of each parameter is read.
     */
    public boolean handleDeepLink(String deepLinkUrl, Fragment fragment) {

        Map<String, List<String>> deepLinkParams = parseQueryParams(deepLinkUrl);

        if (deepLinkParams.containsKey("product_id")) {
            int productId = NumberUtils.parseIntOrZero(deepLinkParams.get("product_id").get(0));
            AppUtils2.openProductDetail(activity, productId + "", "", "", "WebView");
            return false;
        }

        if (deepLinkParams.containsKey("cat_id")) {
            int catId = NumberUtils.parseIntOrZero(deepLinkParams.get("cat_id").get(0));
            // The category id is appended to the category base URL, and the same id travels as
            // `extraVal`.
            String url = ServiceUrls.categoryUrl + catId;

            GetProductHelperBean helperBean = new GetProductHelperBean();
            helperBean.baseUrlType = "category";
            helperBean.baseUrl = url;
            helperBean.isOpenNewPLP = true;
            helperBean.extraVal = catId + "";

            PlpApiClient.getInstance().loadProductList(activity, helperBean, null);
            return false;
        }


        // appsource A opens the listing directly, Z loads the page first and opens it as a campaign

        if (deepLinkParams.containsKey("appsource") &&
                (deepLinkParams.get("appsource").get(0).trim().equalsIgnoreCase("A") || deepLinkParams.get("appsource").get(0).trim().equalsIgnoreCase("Z"))){
            // The page key is the last "/" segment. For a URL ending in "/sale.html?appsource=Z",
            // the segment is "sale.html?appsource=Z", which becomes "sale&appsource=Z" after the
            // replacements, so the query joins the page request.
            String urlKeys[] = deepLinkUrl.split("/");

            if(AppUtils2.isNotEmpty(urlKeys) && urlKeys.length > 0){
               String page = urlKeys[urlKeys.length-1];

                page = page.replace(".html?", "&");
                page = page.replace(".htm?", "&");

                String url = ServiceUrls.pageUrl+page;

                GetProductHelperBean helperBean = new GetProductHelperBean();
                helperBean.baseUrlType = "getpage";
                helperBean.baseUrl = url;
                helperBean.extraVal = page;

                // A opens the listing screen directly with no callback. Z loads the page without
                // opening a listing and routes the response to `handlePageResponse`.
                if(deepLinkParams.get("appsource").get(0).trim().equalsIgnoreCase("A")){
                    helperBean.isOpenNewPLP = true;

                    PlpApiClient.getInstance().loadProductList(activity, helperBean, null);

                } else {
                    helperBean.isOpenNewPLP = false;

                    PlpApiClient.getInstance().loadProductList(activity, helperBean, (response, productsCount) -> handlePageResponse( response, productsCount));

                }

                return false;
            } else {
                // Reached when splitting leaves no segments, for example a URL made only of
                // slashes, so the link is reported unhandled.
                return true;
            }

        }

        // my_orders, my_returns needs a user login
        if (deepLinkParams.containsKey("screen")){
            // `contains` checks the list of all `screen` values for an exact match, so
            // "screen=my_orders" matches but "screen=my_orders_x" does not.
            if(deepLinkParams.get("screen").contains("my_orders") || deepLinkParams.get("screen").contains("my_returns")){
                Bundle bundle = new Bundle();

                // If both values are present, `my_orders` wins and `select_return` is false.
                if(deepLinkParams.get("screen") != null && deepLinkParams.get("screen").contains("my_orders")){
                    bundle.putBoolean("select_return", false);
                } else {
                    bundle.putBoolean("select_return", true);
                }

                // Users who are not logged in only get the login screen. The prepared bundle is
                // dropped, yet the link still counts as handled.
                if(!PrefsHelper.getBoolean(activity, "login_status_new", false)){
                    Intent intent =  new Intent(activity, LoginActivity.class);
                    activity.startActivity(intent);

                } else {
                    Fragment frag = new OrdersTabsFragment();
                    frag.setArguments(bundle);
                    ((BaseActivity) activity).addFragmentUnique(frag, OrdersTabsFragment.class.getName());
                }

                return false;
            } else if (deepLinkParams.get("screen").contains("refer-and-earn")){
                ((BaseActivity) activity).addFragmentOptionalBackStack(new ReferAndEarnFragment(), "refer_n_earn", true);
                return false;

            }
        }

        // No known key matched, or `screen` held an unrecognised value.
        return true;
    }
}
