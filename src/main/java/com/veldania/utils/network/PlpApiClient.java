/*
 * Builds and sends the app's product-listing requests through TokenRequester, parses replies with
 * one shared PlpResponseParser, and hands results to a caller's GenericItemListener or opens a
 * fragment on the hosting activity. loadProductList is the main path: it reads a
 * GetProductHelperBean, adds query parameters driven by stored preferences to its baseUrl, and on
 * success chooses between ProductListFragment, CategoryListFragment, NpfSearchFragment, a toast or
 * the listener, based on baseUrlType, isOpenNewPLP and whether products came back. The other
 * public methods each send one request and report to the listener with code 0 for a result and
 * code 1 with null on failure. Callers reach the object through getInstance, so the parser and the
 * progressDialog field are shared by every call.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.plp.CategoryAPIResponse;
import com.veldania.bean.plp.GetProductHelperBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.plp.PropertyBean;
import com.veldania.fragments.plp.CategoryListFragment;
import com.veldania.fragments.plp.NpfSearchFragment;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.PdpJsonParser;
import com.veldania.parser.PlpResponseParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PlpApiClient {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static PlpApiClient instance;
    /**
     * Set only by loadProductList when it is called without a listener; its success and error
     * callbacks dismiss whatever this field holds when they run, so a newer call replaces the
     * dialog they see.
     */
    private LoadingDialog progressDialog;
    /**
     * One parser instance serves every request this client sends.
     */
    private PlpResponseParser parser = new PlpResponseParser();

    private PlpApiClient() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static PlpApiClient getInstance() {
        if (instance == null) {
            instance = new PlpApiClient();
        }
        return instance;
    }

    /**
     * Turns the sort already present in the URL into a fixed suffix, which is passed to
     * ProductListFragment as "sort_by_order_by". The tests run in order and the first match wins.
     * For example, a URL holding only "sort_by=popularity" gets
     * "&sort_by=popularity&sort_order=desc", and one holding "sort_by=sort_price&sort_order=desc"
     * fails the asc test and gets the desc suffix. The short discount test needs a leading "&".
     * Returns null for an empty URL or an unknown sort.
     */
    private String sortSuffix(String baseUrl) {
        if (!AppUtils2.isNotEmpty(baseUrl)) return null;
        if (baseUrl.contains("sort_by=sort_price&sort_order=asc")) {
            return "&sort_by=sort_price&sort_order=asc";
        } else if (baseUrl.contains("sort_by=sort_price&sort_order=desc")) {
            return "&sort_by=sort_price&sort_order=desc";
        } else if (baseUrl.contains("sort_by=popularity&sort_order=desc")
                || baseUrl.contains("sort_by=popularity")) {
            return "&sort_by=popularity&sort_order=desc";
        } else if (baseUrl.contains("sort_by=discount_percentage&sort_order=desc")
                || baseUrl.contains("&sort_by=discount_percentage")) {
            return "&sort_by=discount_percentage&sort_order=desc";
        } else if (baseUrl.contains("sort_by=newarrivals&sort_order=desc")
                || baseUrl.contains("sort_by=newarrivals")) {
            return "&sort_by=newarrivals&sort_order=desc";
        }
        return null;
    }

    /**
     * Loads one listing page for the helper bean's baseUrl and baseUrlType, then either shows the
     * result itself or gives it to the listener.
     */
    public void loadProductList(final Activity activity, final GetProductHelperBean productHelperBean,
                                final GenericItemListener<PLPApiBean> listener) {
        // Without a network it only shows a toast and returns, so the listener is never called.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils2.isNotEmpty(productHelperBean)) return;

        final String baseUrlType = productHelperBean.baseUrlType;
        final String baseUrl = productHelperBean.baseUrl;
        final boolean isOpenNewPLP = productHelperBean.isOpenNewPLP;
        final String extraVal = productHelperBean.extraVal;
        // Worked out once before the request, so the success callback passes the sort of this
        // exact URL to the product list.
        final String sortOrder = sortSuffix(baseUrl);

        // Only a call without a listener shows the loading dialog. If showing it fails, the error
        // is printed and the request is still sent.
        if (listener == null) {
            try {
                progressDialog = LoadingDialog.show(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        final TokenRequester<PLPApiBean> req = new TokenRequester<>(activity, new TokenRequester.Listener<PLPApiBean>() {
            @Override
            public void onSuccess(PLPApiBean response) {
                // Dismissed before any branch, so every success path clears the dialog.
                LoadingDialog.dismiss(progressDialog);
                if ("category".equalsIgnoreCase(baseUrlType)) {
                    if (AppUtils2.isNotEmpty(response)) {
                        // A category id of "0" counts as an empty result. It shows a toast, gives
                        // the response to the listener with code 0 and logs a zero-result
                        // analytics event.
                        if ("0".equalsIgnoreCase(response.categoryId)) {
                            Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                            if (listener != null) listener.onResult(response, 0);
                            trackPlpEvent(baseUrlType, activity);
                            return;
                        }
                        // With products present, a new product list opens when isOpenNewPLP is
                        // set. Otherwise the listener gets the response. With neither, nothing
                        // visible happens.
                        if (AppUtils2.isNotEmpty(response.products) && response.products.size() > 0) {
                            if (isOpenNewPLP) {
                                openProductList(activity, response, baseUrlType, extraVal, sortOrder,
                                        productHelperBean);
                            } else if (listener != null) {
                                listener.onResult(response, 0);
                            }
                        } else {
                            // With no products, the category response is read as a
                            // CategoryAPIResponse. A category list opens only when it has meta
                            // categories, and it receives extraVal as the category id.
                            final CategoryAPIResponse catResponse = (CategoryAPIResponse) response;
                            if (AppUtils2.isNotEmpty(catResponse.metaCategories)) {
                                openCategoryList(activity, catResponse, extraVal);
                            }
                        }
                    }
                } else if ("search".equalsIgnoreCase(baseUrlType)
                        || "getpage".equalsIgnoreCase(baseUrlType)
                        || "MERCHANT_STORE".equalsIgnoreCase(baseUrlType)
                        || "product_by_brand".equalsIgnoreCase(baseUrlType)
                        || "similar_search".equalsIgnoreCase(baseUrlType)) {
                    // For these five types with isOpenNewPLP set, products open a product list. An
                    // empty search opens NpfSearchFragment with the search text and the helper
                    // bean, and the other types show a toast and log a zero-result event. Without
                    // isOpenNewPLP, the listener gets the response even when it is empty.
                    if (isOpenNewPLP) {
                        if (AppUtils2.isNotEmpty(response)
                                && AppUtils2.isNotEmpty(response.products)
                                && response.products.size() > 0) {
                            openProductList(activity, response, baseUrlType, extraVal, sortOrder,
                                    productHelperBean);
                        } else {
                            if ("search".equalsIgnoreCase(baseUrlType)) {
                                Bundle extras = new Bundle();
                                if (AppUtils2.isNotEmpty(extraVal)) {
                                    extras.putString("search_string", extraVal);
                                }
                                Fragment searchFragment = new NpfSearchFragment();
                                if (AppUtils2.isNotEmpty(productHelperBean)) {
                                    extras.putParcelable("plp_api_response_object", productHelperBean);
                                }
                                searchFragment.setArguments(extras);
                                ((BaseActivity) activity).addFragmentUnique(searchFragment,
                                        "no_product_found");
                            } else {
                                Toast.makeText(activity, "No Product Found",
                                        Toast.LENGTH_SHORT).show();
                                trackPlpEvent(baseUrlType, activity);
                            }
                        }
                    } else if (listener != null) {
                        listener.onResult(response, 0);
                    }
                } else {
                    // Any other type is never shown here and only goes to the listener.
                    if (listener != null) {
                        listener.onResult(response, 0);
                    }
                }
            }

            @Override
            public PLPApiBean parseResponse(String response) {
                PLPApiBean plpApiBean = null;
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("category".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = parser.parseCategoryResponse(responseObject);
                } else if ("search".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = parser.parseSearchResponse(responseObject);
                } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = parser.parsePageResponse(responseObject);
                } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = parser.parsePageResponse(responseObject);
                } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = parser.parseCategoryResponse(responseObject);
                } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = parser.parseSimilarSearchResponse(responseObject);
                } else {
                    Toast.makeText(activity, "BASEURLTYPE NOT HANDLE", Toast.LENGTH_SHORT).show();
                }
                return plpApiBean;
            }

            @Override
            public void onError(VolleyError error) {
                // The listener hears of the failure, as null with code 1, before the dialog is
                // dismissed.
                if (listener != null) listener.onResult(null, 1);
                LoadingDialog.dismiss(progressDialog);
            }
        });

        // The URL is built in a fixed order: banner source, zone boosting, the A/B score for
        // category and getpage, the category-filter switch for search, app version, cleanup,
        // optional user id, and finally DM_TEXT when the request is sent.
        String finalUrl = baseUrl + "&bannersource=A";
        try {
            // Zone boosting adds the stored zone (default "0000") and city id (default empty). A
            // failed preference read is printed and skipped.
            if (PrefsHelper.getBoolean(activity, "configCategoryZoneBoosting", false)) {
                finalUrl += "&sc_z=" + PrefsHelper.getString(activity, "currentZone", "0000") +
                        "&sc_p=" + PrefsHelper.getString(activity, "current_city_id", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 0 = GET
        req.setMethod(Request.Method.GET);
        final Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        req.setCustomHeaders(customHeaders);

        // Only category and getpage requests get the "scl" flag, the new_score A/B value and the
        // DM_TEXT offer text.
        boolean category_ab = "category".equalsIgnoreCase(baseUrlType) ||
                "getpage".equalsIgnoreCase(baseUrlType);

        if (category_ab) {
            finalUrl += "&scl=1";
            finalUrl += categoryAbParam(activity);
            // Writes the A/B value used into the caller's helper bean, and clears it for other
            // types, so the bean records what this request sent.
            productHelperBean.searchABRequestType = PrefsHelper.getString(activity, "category_ab", "");
        } else {
            productHelperBean.searchABRequestType = "";
        }

        if ("search".equalsIgnoreCase(baseUrlType)) {
            if (PrefsHelper.getBoolean(activity, "is_searchHcategory_enable", false)) {
                finalUrl += "&noCatFilter=1";
            }
        }

        finalUrl += "&app_version=1";
        // Drops an empty cat_id parameter and turns spaces into "+". Parameters are always added
        // after baseUrl, so an empty cat_id at its end is still followed by "&" and is removed.
        // For example "q=red shoes&cat_id=&bannersource=A" becomes "q=red+shoes&bannersource=A".
        finalUrl = finalUrl.replace("&cat_id=&", "&").replaceAll(" ", "+");

        try {
            // The user id is added only when the user is logged in and super price is enabled.
            // This comes after the space replacement above.
            if (PrefsHelper.getBoolean(activity, "login_status_new", false) &&
                    PrefsHelper.getBoolean(activity, "is_plp_super_price_enabled", false)) {
                finalUrl += "&user_id=" + PrefsHelper.getString(activity, "user_id", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.logDebugTag("Test12345", "API Final Url = " + finalUrl);

        try {
            // The offer text is URL-encoded as UTF-8 and added only for category_ab types when it
            // is stored and not empty.
            if (category_ab) {
                String user_offer = PrefsHelper.getString(activity, "user_offer", "");
                if (AppUtils2.isNotEmpty(user_offer)) {
                    req.fetch(finalUrl + "&DM_TEXT=" + URLEncoder.encode(user_offer, "utf-8"));
                } else {
                    req.fetch(finalUrl);
                }
            } else {
                req.fetch(finalUrl);
            }
        } catch (Exception e) {
            // If reading the preference or encoding throws, the exception is logged and the
            // request is sent with finalUrl and no DM_TEXT.
            req.fetch(finalUrl);
            LogUtils.logException(e);
        }
    }

    /**
     * Fetches banner data as a raw string. The listener must be non-null, because every callback
     * calls it directly.
     */
    public void fetchBanners(final Activity activity, final String zone, final String city,
                             final String plpApiUrlNew, final String baseUrlType,
                             final GenericItemListener<String> listener) {
        final TokenRequester<String> bannerReq = new TokenRequester<>(activity, new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String response) {
                // A null body is reported as failure, code 1.
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        });
        bannerReq.setMethod(Request.Method.GET);
        final Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        bannerReq.setCustomHeaders(customHeaders);

        String url = null;
        if ("search".equalsIgnoreCase(baseUrlType)) {
            String searchText = plpApiUrlNew;
            try {
                // The search text is encoded for the query string. If encoding throws, the raw
                // text is kept.
                searchText = URLEncoder.encode(searchText, "UTF-8");
            } catch (Exception e) {
            }
            // zone and city are added exactly as given, with no separator between them, so each
            // must already carry its own parameter text. Only this search URL gets the Zettata
            // value, banner source and zone boosting.
            url = ServiceUrls.searchHCategoryUrl + searchText + "&" +
                    zone + city + "&app_version=1" + "&z=" + AppUtils2.getZettataValue(activity);
            url = url + "&bannersource=A";
            try {
                if (PrefsHelper.getBoolean(activity, "configCategoryZoneBoosting", false)) {
                    url += "&sc_z=" + PrefsHelper.getString(activity, "currentZone", "0000") +
                            "&sc_p=" + PrefsHelper.getString(activity, "current_city_id", "");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Banners for types other than search use the category endpoint with an availability
            // filter and no zone boosting.
            url = ServiceUrls.hCategoryUrl + "&fsrc=availability:1&" +
                    zone + city + "&app_version=1";
        }
        bannerReq.fetch(url);
    }

    /**
     * Returns "&new_score=" followed by the stored category_ab value. The value may be empty,
     * leaving just "&new_score=". Returns "" only if reading the preference throws.
     */
    private String categoryAbParam(Activity activity) {
        try {
            return "&new_score=" + PrefsHelper.getString(activity, "category_ab", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Opens a CategoryListFragment from a response that had no products. A failure while adding
     * banners is printed and the fragment still opens. Any other failure shows the no-product
     * toast.
     */
    private void openCategoryList(Activity activity, CategoryAPIResponse plpResponse, String categoryId) {
        try {
            final Bundle extras = new Bundle();
            extras.putString("category_id", categoryId);
            extras.putParcelable("category_api_response", plpResponse);
            try {
                if (AppUtils2.isNotEmpty(plpResponse.banners)) {
                    // Only the banner list of the first banners entry is passed on.
                    extras.putParcelableArrayList("banner", plpResponse.banners.get(0).bannersList);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            extras.putParcelableArrayList("data", plpResponse.metaCategories);
            extras.putString("BreadCrumb", plpResponse.breadCrumb);
            extras.putString("website_link", plpResponse.footerText);
            final Fragment listFragment = new CategoryListFragment();
            listFragment.setArguments(extras);
            ((BaseActivity) activity).addFragmentUnique(listFragment, "category_list");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_product_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Packs the response, sort and helper bean into a ProductListFragment. extraVal is stored
     * under a key chosen by baseUrlType. Any exception while building shows the no-product toast
     * and opens nothing.
     */
    private void openProductList(Activity activity, PLPApiBean plpResponse, String baseUrlType,
                                 String extraVal, String sortOrder,
                                 GetProductHelperBean productHelperBean) {
        try {
            final Bundle extras = new Bundle();
            if ("category".equalsIgnoreCase(baseUrlType)) {
                // For categories, extraVal is either a plain category id or a query string holding
                // seo_name.
                if (!extraVal.contains("seo_name")) {
                    extras.putString("category_id", extraVal);
                } else {
                    try {
                        // extraVal is read as the query of a URL so UrlQuerySanitizer can pull out
                        // seo_name. For example "seo_name=mens-shoes" gives seoname "mens-shoes".
                        // A failure here is logged and the fragment opens without seoname.
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("http://www.test.com?" + extraVal);
                        extras.putString("seoname", sanitizer.getValue("seo_name"));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            } else if ("search".equalsIgnoreCase(baseUrlType)) {
                extras.putString("search_string", extraVal);
            } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
                extras.putString("seoname", extraVal);
            } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
                extras.putString("plp_similar_product_price", extraVal);
            } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
                extras.putString("merchant_company_id", extraVal);
            } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
                extras.putString("brand_id", extraVal);
            }
            extras.putString("sort_by_order_by", sortOrder);
            extras.putString("base_api_name", baseUrlType);
            extras.putParcelable("plp_api_response", plpResponse);
            try {
                if (AppUtils2.isNotEmpty(productHelperBean)) {
                    extras.putParcelable("plp_api_response_object", productHelperBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Fragment listFragment = new ProductListFragment();
            // This step needs a HomeActivity. from_tab is set only when its bottom navigation is
            // active and extraVal is "online-offers".
            if (((HomeActivity) activity).bottomNavActive) {
                if ("online-offers".equalsIgnoreCase(extraVal)) {
                    extras.putBoolean("from_tab", true);
                }
            }
            // The helper bean's baseUrl is passed on as the key that identifies this listing.
            extras.putString("plp_unique_object", productHelperBean.baseUrl);
            listFragment.setArguments(extras);
            ((BaseActivity) activity).addFragmentUnique(listFragment, "product_list");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_product_found),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Logs a zero-result page event. Search gets "Search Results Page" with "ZERO", and every
     * other type gets "Product List" with "plp|ZERO". Tracking errors are logged and do not reach
     * the caller.
     */
    private void trackPlpEvent(String baseUrlType, Activity activity) {
        try {
            AnalyticsTracker.PageEventBuilder builder = new AnalyticsTracker.PageEventBuilder();
            builder.setPage("search".equalsIgnoreCase(baseUrlType) ?
                            "Search Results Page" : "Product List")
                    .setPageType(!"search".equalsIgnoreCase(baseUrlType) ?
                            "Product List" : "Search Results Page")
                    .setSearchResults("" +
                            (baseUrlType.equalsIgnoreCase("search") ?
                                    "ZERO" : "plp|ZERO"));
            builder.track(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Fetches one product through the reseller products URL and parses it as a page response.
     * Without a network it returns at once, and the listener is never called.
     */
    public void fetchProductById(Activity context, String productId, GenericItemListener<PLPApiBean> listener) {
        if (!AppUtils2.isNetworkAvailable(context)) return;
        final Activity activity = context;

        final TokenRequester<PLPApiBean> req = new TokenRequester<>(activity, new TokenRequester.Listener<PLPApiBean>() {
            @Override
            public void onSuccess(PLPApiBean response) {
                if (listener != null) {
                    listener.onResult(response, 0);
                }
            }

            @Override
            public PLPApiBean parseResponse(String response) {
                JSONObject responseObject = null;
                try {
                    responseObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return parser.parsePageResponse(responseObject);
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        });
        req.setMethod(Request.Method.GET);
        final Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        req.setCustomHeaders(customHeaders);
        // The user id rule matches loadProductList. The product id is added last, without
        // encoding.
        String finalUrl = ServiceUrls.resellerProductsUrl;
        try {
            if (PrefsHelper.getBoolean(activity, "login_status_new", false) &&
                    PrefsHelper.getBoolean(activity, "is_plp_super_price_enabled", false)) {
                finalUrl += "&user_id=" + PrefsHelper.getString(activity, "user_id", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finalUrl += "&product_id=" + productId;
        req.fetch(finalUrl);
    }

    /**
     * Fetches a product's variants. A reply whose status is not "success" still reaches the
     * listener with code 0, as a new ProductVariants whose variants were never set, rather than
     * null.
     */
    public void fetchProductVariants(Activity activity, String productId, GenericItemListener<ProductVariants> listener) {
        final TokenRequester.Listener<ProductVariants> variantsListener = new TokenRequester.Listener<ProductVariants>() {
            @Override
            public void onSuccess(ProductVariants response) {
                if (listener != null) {
                    listener.onResult(response, 0);
                }
            }

            @Override
            public ProductVariants parseResponse(String response) {
                JSONObject responseObject = JsonUtils.parseJsonObject(response);
                ProductVariants productVariants = new ProductVariants();
                if (!"success".equalsIgnoreCase(JsonUtils.optString("status", responseObject))) {
                    return productVariants;
                }
                final JSONObject productObj = JsonUtils.getJsonObject("response", responseObject);
                // Variants are read from the "response" object by the PDP option parser.
                productVariants.variants = new PdpJsonParser().parseProductOptions(productObj);
                return productVariants;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        final String url = ServiceUrls.productVariantsUrl + productId;

        final TokenRequester<ProductVariants> req = new TokenRequester<>(activity, variantsListener);
        req.setMethod(Request.Method.GET);
        final Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        req.setCustomHeaders(customHeaders);
        req.fetch(url);
    }


    /**
     * Fetches a property description. Only the last path segment of request, without its query, is
     * sent after the property URL.
     */
    public void fetchProperties(Activity activity, String request, GenericItemListener<PropertyBean> listener) {
        final TokenRequester<PropertyBean> req = new TokenRequester<>(activity, new TokenRequester.Listener<PropertyBean>() {
            @Override
            public void onSuccess(PropertyBean response) {
                if (listener != null) {
                    listener.onResult(response, 0);
                }
            }

            @Override
            public PropertyBean parseResponse(String response) {
                JSONObject responseObject = JsonUtils.parseJsonObject(response);
                return parser.parseProperty(responseObject);
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        });
        String specialCharacters = request;
        try {
            // For example "c/shoes" becomes "shoes". A request with no "/" is kept whole for the
            // next step.
            if (request.contains("/")) {
                specialCharacters = request.substring(request.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (specialCharacters.contains("?")) {
                // This reads the result of the step above, so the last-segment cut is kept. For
                // example "a/b/shoes?x=1" first becomes "shoes?x=1", then ends as "shoes".
                specialCharacters = specialCharacters.split("\\?")[0];
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        // The request parameter is reused to hold the full URL that is logged and fetched.
        request = ServiceUrls.propertyUrl + specialCharacters;
        req.setMethod(Request.Method.GET);
        final Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        req.setCustomHeaders(customHeaders);
        LogUtils.logDebugTag("Test12345", "property url : " + request);
        req.fetch(request);
    }

    /**
     * Fetches sponsored products for a category, either by a POST to the ad wrapper (clientPlp) or
     * by a GET to a stored URL. Category "0" or "-1", or a count of zero or less, returns without
     * a request or a listener call.
     */
    public void loadSponsoredProducts(final boolean clientPlp, final Activity activity,
                                      final String categoryID, final boolean isSearch,
                                      final GenericItemListener<PLPApiBean> listener) {
        // The default of 0 means no sponsored request is made until a count is stored.
        int sponsoredProductCount = PrefsHelper.getInt(activity, "config_sponsor_product_count", 0);
        if ("0".equalsIgnoreCase(categoryID) || "-1".equalsIgnoreCase(categoryID) ||
                sponsoredProductCount <= 0) {
            return;
        }
        final TokenRequester.Listener<PLPApiBean> sponsoredListener = new TokenRequester.Listener<PLPApiBean>() {
            @Override
            public PLPApiBean parseResponse(String response) {
                // The product parser follows the same clientPlp choice as the request, so the two
                // paths must stay paired.
                PLPApiBean plpApiBean = new PLPApiBean();
                if (clientPlp) {
                    plpApiBean.products = parser.parseProductsFromJson(response);
                } else {
                    plpApiBean.products = parser.parseNativeProducts(activity, response, isSearch);
                }
                return plpApiBean;
            }

            @Override
            public void onSuccess(PLPApiBean plpApiBean) {
                if (listener != null) {
                    listener.onResult(plpApiBean, 0);
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };

        if (clientPlp) {
            final TokenRequester<PLPApiBean> req = new TokenRequester<>(activity, sponsoredListener);
            // 1 = POST
            req.setMethod(Request.Method.POST);
            // The body asks for the stored count as "tile" for the category on platform "A". If
            // building the JSON fails, the error is logged and the request is sent with no body
            // set.
            try {
                JSONObject sponsoredProductRequest = new JSONObject();
                sponsoredProductRequest.put("platform", "A");
                sponsoredProductRequest.put("category_id", categoryID);
                sponsoredProductRequest.put("tile", sponsoredProductCount);
                req.setRequestBody(sponsoredProductRequest.toString());
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            // The wrapper URL gets the device's Android id as uid.
            String url = ServiceUrls.adzoneWrapperUrl + "&uid=" +
                    AppUtils2.getAndroidId(activity);
            LogUtils.logDebugTag("Test12", "Sponsered Url = " + url);
            req.fetch(url);
        } else {
            // Without a stored base URL, nothing is sent and the listener is never called.
            String url = PrefsHelper.getString(activity, "sponsored_product_base_url", null);
            if (AppUtils2.isNotEmpty(url)) {
                final TokenRequester<PLPApiBean> req = new TokenRequester<>(activity, sponsoredListener);
                req.setMethod(Request.Method.GET);
                // The stored base URL is used as the start of the format string, so it must end
                // where the CID parameter can follow. For example, category "123" with count 4
                // adds "CID=123&TC=4&CHANNEL=A", then the uid.
                url = String.format(url + "CID=%s&TC=%s&CHANNEL=A", categoryID, sponsoredProductCount)
                        + "&uid=" + AppUtils2.getAndroidId(activity);
                LogUtils.logDebugTag("Test12", "Sponsered Url = " + url);
                req.fetch(url);
            }
        }
    }

    /**
     * Fetches the category tree as a raw string. jsonData is added to the URL exactly as given,
     * and the listener must be non-null.
     */
    public void fetchCategoryTree(Context context, String jsonData,
                                  final GenericItemListener<String> listener) {
        final TokenRequester<String> treeCatReq =
                new TokenRequester<>(context, new TokenRequester.Listener<String>() {

                    @Override
                    public void onSuccess(String response) {
                        // A null body is reported as failure, code 1.
                        if (response != null) {
                            listener.onResult(response, 0);
                        } else {
                            listener.onResult(null, 1);
                        }
                    }

                    @Override
                    public String parseResponse(String response) {
                        return response;
                    }

                    @Override
                    public void onError(VolleyError error) {
                        listener.onResult(null, 1);
                    }
                });

        treeCatReq.setMethod(Request.Method.GET);
        Map<String, String> customHeaders = new HashMap<>();
        customHeaders.put("Content-Type", "application/json; charset=UTF-8");
        treeCatReq.setCustomHeaders(customHeaders);

        String url = ServiceUrls.categoryTreeUrl + jsonData;
        LogUtils.logDebugTag("TreeCatUrl", url);
        treeCatReq.fetch(url);
    }
}
