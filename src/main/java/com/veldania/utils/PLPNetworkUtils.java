/*
 * Builds and sends the product-list requests behind the category, search, brand, store and
 * similar-product screens, parses their JSON through PLPParsers, and either hands the result to a
 * VolleyListener or opens a list, category or no-result fragment itself. getProduct assembles the
 * request URL from a GetProductHelperBean plus stored preferences, picks a parser by baseUrlType,
 * and in its onResponse routes to openProductListFragment, openCategoryListFragment or
 * NPFFragment. The variant, property and sponsored-product calls follow the same pattern: a
 * NetworkRequest with an anonymous ResponseListener that parses and forwards to the listener. One
 * shared instance from getInstance holds the parser and the loading dialog reference that
 * successive getProduct calls share.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PDP.ProductVariants;
import com.veldania.bean.PLP.CategoryAPIResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PLPApiBean;
import com.veldania.bean.PLP.PropertyBean;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.NPFFragment;
import com.veldania.fragments.PLPFragment;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PDPParsers;
import com.veldania.parser.PLPParsers;
import com.veldania.view.LoadingDialog;
import com.veldania.properties.ServiceUrls;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getInstance hands out a single shared object. It holds one PLPParsers used by every parse
 * callback, plus the loading dialog of the latest getProduct call made without a listener.
 */
public class PLPNetworkUtils {
    private static final String TAG = PLPNetworkUtils.class.getName();
    private static PLPNetworkUtils plpNetworkUtils;
    /**
     * Written only by getProduct when volleyListener is null, and dismissed in that call's
     * onResponse or onError. A later call replaces the reference, so each callback dismisses
     * whatever dialog is stored at the moment it runs.
     */
    private LoadingDialog progressDialog;
    
    private PLPParsers plpParsers;
    
    private PLPNetworkUtils() {
        plpParsers = new PLPParsers();
    }
    
    /**
     * Creates the instance on the first call and returns the same object afterwards; the context
     * argument is not read.
     */
    public static PLPNetworkUtils getInstance(Context context) {
        if (plpNetworkUtils == null)
            plpNetworkUtils = new PLPNetworkUtils();
        return plpNetworkUtils;
    }
    
    /**
     * Returns with no request when the bean is empty, and with a network-error toast when offline.
     * A null volleyListener means this class shows a loading dialog and opens screens itself. A
     * non-null listener skips the dialog and is handed results on the paths that don't open a
     * fragment.
     */
    public void getProduct(final Activity activity, final GetProductHelperBean getProductHelperBean,
                           final VolleyListener volleyListener)
    {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppUtils2.isNotEmpty(getProductHelperBean))
            return;
        
        // The bean's fields are copied into finals so the anonymous listener below can read them
        // once the request completes.
        final String baseUrlType = getProductHelperBean.baseUrlType;
        String baseUrl = getProductHelperBean.baseUrl;
        final boolean isOpenNewPLP = getProductHelperBean.isOpenNewPLP;
        final String extraVal = getProductHelperBean.extraVal;
        // Derived once from the caller's URL, before any extra parameters are appended; see
        // getSortType.
        final String sortType = getSortType(baseUrl);
        
        if (volleyListener == null) {
            try {
                progressDialog = LoadingDialog.show(activity);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<PLPApiBean>() {
            @Override
            public PLPApiBean parseData(String response) {
                // If the body is not valid JSON, the error is only printed and a null object still
                // goes on to the parser.
                JSONObject responseJSONObject = null;
                try {
                    responseJSONObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
                PLPApiBean plpApiBean = null;
                // The parser is chosen by baseUrlType, ignoring case. Category and
                // product_by_brand share one parser, and getpage and MERCHANT_STORE share another.
                // Any other type shows a toast and yields null.
                if ("category".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = plpParsers.getCategoryAPIBean(responseJSONObject);
                } else if ("search".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = plpParsers.getSearchAPIBean(responseJSONObject);
                } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = plpParsers.getGetPageAPIBean(responseJSONObject);
                } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = plpParsers.getGetPageAPIBean(responseJSONObject);
                } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = plpParsers.getCategoryAPIBean(responseJSONObject);
                } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
                    plpApiBean = plpParsers.getSimilarSearchProduct(responseJSONObject);
                } else {
                    Toast.makeText(activity, "BASEURLTYPE NOT HANDLE", Toast.LENGTH_SHORT).show();
                }
                return plpApiBean;
            }
            
            @Override
            public void onResponse(PLPApiBean plpApiBean) {
                // Dismissing first closes the dialog on every branch below, including those that
                // return early.
                LoadingDialog.dismiss(progressDialog);
                if ("category".equalsIgnoreCase(baseUrlType)) {
                    if (AppUtils2.isNotEmpty(plpApiBean)) {
                        // A products count of exactly "0" counts as an empty result. The listener,
                        // if any, still gets the bean and the zero-result page is tracked, but no
                        // screen opens.
                        if ("0".equalsIgnoreCase(plpApiBean.productsCount)) {
                            Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                            if (volleyListener != null)
                                volleyListener.onResponse(plpApiBean);
                            trackPLPState(baseUrlType, activity);
                            return;
                        }
                        // With products present, a new PLP screen opens when requested; otherwise
                        // the listener takes the bean. With no products, the category response may
                        // instead carry subcategories to browse.
                        if (AppUtils2.isNotEmpty(plpApiBean.productList) && plpApiBean.productList.size() > 0)
                        {
                            if (isOpenNewPLP) {
                                openProductListFragment(activity, plpApiBean, baseUrlType, extraVal, sortType, getProductHelperBean);
                            } else if (volleyListener != null) {
                                volleyListener.onResponse(plpApiBean);
                            }
                        } else {
                            // Relies on the category parser returning a CategoryAPIResponse. The
                            // category list opens only when its metacategory list is non-empty,
                            // with extraVal passed as the category id.
                            CategoryAPIResponse categoryResponse = (CategoryAPIResponse) plpApiBean;
                            if (AppUtils2.isNotEmpty(categoryResponse.metacategoriesList)) {
                                openCategoryListFragment(activity, categoryResponse, extraVal);
                            }
                        }
                    }
                } else if ("search".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType)
                        || "MERCHANT_STORE".equalsIgnoreCase(baseUrlType)
                        || "product_by_brand".equalsIgnoreCase(baseUrlType)
                        || "similar_search".equalsIgnoreCase(baseUrlType))
                {
                    // For the other known types, opening a new screen needs a non-empty product
                    // list. A search with no products opens the no-product-found fragment,
                    // carrying the search text and the request bean. The remaining types only
                    // toast and track.
                    if (isOpenNewPLP) {
                        if (AppUtils2.isNotEmpty(plpApiBean) && AppUtils2.isNotEmpty(plpApiBean.productList) && plpApiBean.productList.size() > 0)
                        {
                            openProductListFragment(activity, plpApiBean, baseUrlType, extraVal, sortType, getProductHelperBean);
                        } else if ("search".equalsIgnoreCase(baseUrlType)) {
                            Bundle args = new Bundle();
                            if (AppUtils2.isNotEmpty(extraVal))
                                args.putString("search_string", extraVal);
                            NPFFragment npfFragment = new NPFFragment();
                            if (AppUtils2.isNotEmpty(getProductHelperBean))
                                args.putParcelable("plp_api_response_object", getProductHelperBean);
                            npfFragment.setArguments(args);
                            ((VeldaniaBaseActivity) activity).addFragment(npfFragment, "no_product_found");
                        } else {
                            Toast.makeText(activity, "No Product Found", Toast.LENGTH_SHORT).show();
                            trackPLPState(baseUrlType, activity);
                        }
                    } else if (volleyListener != null) {
                        volleyListener.onResponse(plpApiBean);
                    }
                } else {
                    // parseData produced null for types it doesn't map, and that null is what the
                    // listener receives here.
                    if (volleyListener != null)
                        volleyListener.onResponse(plpApiBean);
                }
            }
            
            @Override
            public void onError(VolleyError error) {
                // The listener is told first, then the dialog is dismissed; it closes whether or
                // not a listener exists.
                if (volleyListener != null) {
                    volleyListener.onError(error);
                }
                LoadingDialog.dismiss(progressDialog);
            }
        };
        
        // baseUrl must already carry a query string, because every parameter is appended with '&'.
        // For example "…/list?cat_id=5" becomes "…/list?cat_id=5&bannersource=A".
        String requestUrl = baseUrl + "&" + "bannersource=A";
        
        // Zone boosting
        try {
            // When the boosting flag is set, the stored zone code and city id are added as sc_z
            // and sc_p. They default to "0000" and to empty, and a failed preference read just
            // skips them.
            boolean zoneCodeBoosting = PrefsHelper.getBoolean(activity, "configCategoryZoneBoosting", false);
            if (zoneCodeBoosting) {
                requestUrl = requestUrl + "&sc_z=" + PrefsHelper.getString(activity, Constants.currentZoneCode, "0000")
                        + "&sc_p=" + PrefsHelper.getString(activity, Constants.currentCityId, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
        // Method code 0 is Volley's GET; the JSON content type header is set even though no body
        // is sent.
        request.setRequestMethod(0);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        request.setHeader(headers);
        
        // Category and getpage requests get scl=1 and the A/B score parameter, and the bean
        // records which A/B variant was sent; other types clear that record. The bean is updated
        // before the request goes out, so the copy later parcelled into a fragment carries the
        // value.
        boolean sendABRequest = ("category".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType));
        if (sendABRequest) {
            requestUrl = requestUrl + "&" + "scl=1";
            
            requestUrl = requestUrl + runABOnCategory(activity);
            getProductHelperBean.searchABRequestType = PrefsHelper.getString(activity, "category_ab", "");
        } else {
            getProductHelperBean.searchABRequestType = "";
        }
        // Search requests drop category filtering only when the stored flag enables it.
        if ("search".equalsIgnoreCase(baseUrlType) && PrefsHelper.getBoolean(activity, "is_searchHcategory_enable", false)) {
            requestUrl = requestUrl + "&noCatFilter=1";
        }
        requestUrl = requestUrl + "&app_version=1";
        // Removes an empty cat_id parameter when another parameter follows it. For example
        // "?q=x&cat_id=&bannersource=A" becomes "?q=x&bannersource=A". Spaces are then turned into
        // '+' for the query string.
        requestUrl = requestUrl.replace("&cat_id=&", "&");
        requestUrl = requestUrl.replaceAll(" ", "+");
        
        // Super price needs the logged-in user id
        String userId = "&user_id=0";
        // user_id stays 0 unless the user is logged in and super price is enabled. In that case
        // the stored id is used, or empty if none is stored.
        try {
            boolean loginStatus = PrefsHelper.getBoolean(activity, "login_status_new", false);
            boolean isSuperPriceEnable = PrefsHelper.getBoolean(activity, "is_plp_super_price_enabled", false);
            if (loginStatus && isSuperPriceEnable) {
                userId = "&user_id=" + PrefsHelper.getString(activity, "user_id", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestUrl = requestUrl + userId;
        LogUtils.logDebugTag("Test12345", "API Final Url = " + requestUrl);
        
        // Only category and getpage requests carry the user offer, URL-encoded as DM_TEXT, and
        // only when the stored offer is non-empty. If adding it throws, the request goes out with
        // requestUrl alone and the exception is logged.
        try {
            if ("category".equalsIgnoreCase(baseUrlType) || "getpage".equalsIgnoreCase(baseUrlType)) {
                String useroffer = PrefsHelper.getString(activity, "user_offer", "");
                if (AppUtils2.isNotEmpty(useroffer)) {
                    request.execute(requestUrl + "&" + "DM_TEXT" + "=" + URLEncoder.encode(useroffer, "utf-8"));
                } else {
                    request.execute(requestUrl);
                }
            } else {
                request.execute(requestUrl);
            }
        } catch (Exception e) {
            request.execute(requestUrl);
            LogUtils.logException(e);
        }
    }
    
    /**
     * Returns the A/B score parameter to append. A stored variant "B2" gives "&new_score=B2"; with
     * nothing stored it gives "&new_score=" with an empty value.
     */
    private String runABOnCategory(Activity context) {
        StringBuilder strABcat = new StringBuilder();
        try {
            String AB_Name = PrefsHelper.getString(context, "category_ab", "");
            strABcat.append("&");
            strABcat.append("new_score");
            strABcat.append("=");
            strABcat.append(AB_Name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return strABcat.toString();
    }
    
    /**
     * Fetches variant options by appending urlParam to the variants endpoint. Unlike getProduct,
     * it neither checks the network nor shows a dialog, and every outcome goes only to the
     * listener.
     */
    public void getProductVariant(Activity activity, String urlParam, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<ProductVariants>() {
            @Override
            public ProductVariants parseData(String response) throws JSONException {
                JSONObject jsonResponseObject = JsonUtils.parseJsonObject(response);
                ProductVariants productVariants = new ProductVariants();
                String status = JsonUtils.optString("status", jsonResponseObject);
                // Options are parsed from the "response" object only when status equals success,
                // ignoring case. Otherwise a ProductVariants is returned with its options list
                // left as constructed.
                if ("success".equalsIgnoreCase(status)) {
                    jsonResponseObject = JsonUtils.getJsonObject("response", jsonResponseObject);
                    productVariants.productOptionsList = new PDPParsers().getProductOptions(jsonResponseObject);
                }
                return productVariants;
            }
            
            @Override
            public void onResponse(ProductVariants response) {
                if (volleyListener != null)
                    volleyListener.onResponse(response);
            }
            
            @Override
            public void onError(VolleyError error) {
                if (volleyListener != null)
                    volleyListener.onError(error);
            }
        };
        String requestUrl = ServiceUrls.productVariantsUrl + urlParam;
        NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(0);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        request.setHeader(headers);
        request.execute(requestUrl);
    }
    
    /**
     * Packs the parsed result and request context into a Bundle and pushes a PLPFragment tagged
     * product_list. What extraVal holds depends on baseUrlType: a category id or seo query, search
     * text, seo name, similar-product price, merchant company id or brand id.
     */
    public void openProductListFragment(Activity activity, PLPApiBean plpApiBean, String baseUrlType, String extraVal, String sortType, GetProductHelperBean getProductHelperBean) {
        try {
            Bundle extras = new Bundle();
            if ("category".equalsIgnoreCase(baseUrlType)) {
                // A category extraVal holding seo_name is read as a query string. A placeholder
                // host lets UrlQuerySanitizer parse it, so "seo_name=shoes&p=1" stores seoname
                // "shoes".
                if (!extraVal.contains("seo_name")) {
                    extras.putString("category_id", extraVal);
                } else {
                    try {
                        UrlQuerySanitizer sanitizer = new UrlQuerySanitizer("http://www.test.com?" + extraVal);
                        String seoName = sanitizer.getValue("seo_name");
                        extras.putString("seoname", seoName);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            } else if ("search".equalsIgnoreCase(baseUrlType)) {
                extras.putString("search_string", extraVal);
            } else if ("getpage".equalsIgnoreCase(baseUrlType)) {
                extras.putString("seoname", extraVal);
            } else if ("similar_search".equalsIgnoreCase(baseUrlType)) {
                extras.putString("plp_similar_product_price",extraVal);
            } else if ("MERCHANT_STORE".equalsIgnoreCase(baseUrlType)) {
                extras.putString("merchant_company_id", extraVal);
            } else if ("product_by_brand".equalsIgnoreCase(baseUrlType)) {
                extras.putString("brand_id", extraVal);
            }
            
            // sortType is null when the URL carried no recognised sort.
            extras.putString("sort_by_order_by", sortType);
            extras.putString("base_api_name", baseUrlType);
            extras.putParcelable("plp_api_response", plpApiBean);
            try {
                if (AppUtils2.isNotEmpty(getProductHelperBean)) {
                    extras.putParcelable("plp_api_response_object",getProductHelperBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            PLPFragment plpFragment = new PLPFragment();
            // The activity is cast to HomeActivity; from any other activity the cast throws, and
            // the outer catch shows the no-product toast instead of the screen. from_tab is set
            // only when the bottom-nav flag is on and extraVal is online-offers.
            if (((HomeActivity) activity).tvBottomNavClick && "online-offers".equalsIgnoreCase(extraVal)) {
                extras.putBoolean("from_tab", true);
            }
            // Stores the caller's base URL, without the parameters getProduct appended.
            extras.putString("plp_unique_object", getProductHelperBean.baseUrl);
            plpFragment.setArguments(extras);
            ((VeldaniaBaseActivity) activity).addFragment(plpFragment, "product_list");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Pushes a CategoryListFragment tagged category_list with the response's metacategories,
     * breadcrumb and web link, storing the third argument as category_id. Any failure shows the
     * no-product toast instead.
     */
    public void openCategoryListFragment(Activity activity, com.veldania.bean.PLP.CategoryAPIResponse categoryApiBean, String categoryId) {
        try {
            Bundle args = new Bundle();
            CategoryListFragment categoryListFragment = new CategoryListFragment();
            args.putString("category_id", categoryId);
            args.putParcelable("category_api_response", categoryApiBean);
            try {
                // Banners come from the first banner group only. If the list is null or empty, the
                // exception is caught and the banner argument is simply left out.
                args.putParcelableArrayList("banner", categoryApiBean.bannerList.get(0).bannersList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            args.putParcelableArrayList("data", categoryApiBean.metacategoriesList);
            args.putString("BreadCrumb", categoryApiBean.breadCrumb);
            args.putString("website_link", categoryApiBean.webSiteLink);
            
            categoryListFragment.setArguments(args);
            ((VeldaniaBaseActivity) activity).addFragment(categoryListFragment, "category_list");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, activity.getString(R.string.no_product_found), Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Requests property data for a listing URL and sends only its last path segment to the
     * property endpoint. The parsed PropertyBean or the error goes to the listener.
     */
    public void getProperty(final Activity activity, String url, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<PropertyBean> responseListener = new NetworkRequest.ResponseListener<PropertyBean>() {
            @Override
            public PropertyBean parseData(String response) throws JSONException {
                JSONObject responseObject = JsonUtils.parseJsonObject(response);
                return plpParsers.getProperty(responseObject);
            }
            
            @Override
            public void onResponse(PropertyBean response) {
                if (volleyListener != null)
                    volleyListener.onResponse(response);
            }
            
            @Override
            public void onError(VolleyError error) {
                if (volleyListener != null)
                    volleyListener.onError(error);
            }
        };
        
        // The path passed on is the last path segment, without any query part. For example
        // "a/b/c?x=1" gives "c", and "a/b/c" gives "c".
        String lastSegment;
        try {
            if (url.contains("/")) {
                lastSegment = url.substring(url.lastIndexOf("/") + 1);
            } else {
                lastSegment = url;
            }
        } catch (Exception e) {
            e.printStackTrace();
            lastSegment = url;
        }
        // With a query present, the part before the first '?' is cut to its last segment;
        // otherwise the segment computed above is used.
        try {
            if (url.contains("?")) {
                url = url.split("\\?")[0];
                url = url.substring(url.lastIndexOf("/") + 1);
            } else
                url = lastSegment;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        String requestUrl = ServiceUrls.propertyUrl + url;
        NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
        request.setRequestMethod(0);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        request.setHeader(headers);
        LogUtils.logDebugTag("Test12345", "property url : " + requestUrl);
        request.execute(requestUrl);
    }
    
    /**
     * Loads sponsored products for a category and forwards them to the listener in a PLPApiBean
     * holding only a product list. Nothing is requested for category ids "0" or "-1", or when the
     * configured product count is zero or less.
     */
    public void getSponsoredProductData(final boolean isInHouseAdzone, final Activity activity, final String catID, final boolean isFromFilters, final VolleyListener volleyListener) {
        int sponsoredDesiredProductCount = PrefsHelper.getInt(activity, "config_sponsor_product_count", 0);
        if ("0".equalsIgnoreCase(catID) || "-1".equalsIgnoreCase(catID) || sponsoredDesiredProductCount <= 0)
            return;
        
        NetworkRequest.ResponseListener<PLPApiBean> responseListener = new NetworkRequest.ResponseListener<PLPApiBean>() {
            @Override
            public PLPApiBean parseData(String response) {
                PLPApiBean plpApiBean = new PLPApiBean();
                // The parser matches the ad source chosen below, and isFromFilters is passed
                // through to it unchanged.
                if (isInHouseAdzone) {
                    plpApiBean.productList = plpParsers.parseInHouseSponsoredProductData(activity, response, isFromFilters);
                } else {
                    plpApiBean.productList = plpParsers.parseSponsoredProductData(activity, response, isFromFilters);
                }
                return plpApiBean;
            }
            
            @Override
            public void onResponse(PLPApiBean response) {
                if (volleyListener != null)
                    volleyListener.onResponse(response);
            }
            
            @Override
            public void onError(VolleyError error) {
                if (volleyListener != null)
                    volleyListener.onError(error);
            }
        };
        
        // The in-house ad zone uses POST, Volley code 1, with a JSON body of platform, category id
        // and desired tile count. It goes to the wrapper URL with the device's Android id as uid.
        if (isInHouseAdzone) {
            NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
            request.setRequestMethod(1);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("platform", "A");
                jsonObject.put("category_id", catID);
                jsonObject.put("tile", sponsoredDesiredProductCount);
                request.setBody(jsonObject.toString());
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            String sponsoredProductUri = ServiceUrls.adzoneWrapperUrl;
            sponsoredProductUri = sponsoredProductUri + "&uid=" + AppUtils2.getAndroidId(activity);
            LogUtils.logDebugTag("Test12", "Sponsered Url = " + sponsoredProductUri);
            request.execute(sponsoredProductUri);
        } else {
            // The external source needs a stored base URL and is skipped silently without one. For
            // a base "base?", category "12" and count 4, the URL becomes
            // "base?CID=12&TC=4&CHANNEL=A&uid=" plus the Android id.
            String urlBase = PrefsHelper.getString(activity, "sponsored_product_base_url", null);
            if (AppUtils2.isNotEmpty(urlBase)) {
                NetworkRequest<String> request = new NetworkRequest<>(activity, String.class, responseListener);
                request.setRequestMethod(0);
                String sponsoredProductUri = String.format(urlBase + "CID=%s&TC=%s&CHANNEL=A", catID, sponsoredDesiredProductCount);
                sponsoredProductUri = sponsoredProductUri + "&uid=" + AppUtils2.getAndroidId(activity);
                LogUtils.logDebugTag("Test12", "Sponsered Url = " + sponsoredProductUri);
                request.execute(sponsoredProductUri);
            }
        }
    }
    
    /**
     * Maps sort parameters found in the URL to one fixed sort suffix for the PLP screen. Returns
     * null when baseUrl is empty or no sort matches. Checks run in order, so any URL with
     * "sort_by=popularity" gives "&sort_by=popularity&sort_order=desc", while price sorts keep
     * their asc or desc direction.
     */
    private String getSortType(String baseUrl) {
        String sortType = null;
        if (!AppUtils2.isNotEmpty(baseUrl))
            return sortType;
        
        if (baseUrl.contains("sort_by=sort_price&sort_order=asc")) {
            sortType = "&sort_by=sort_price&sort_order=asc";
        } else if (baseUrl.contains("sort_by=sort_price&sort_order=desc")) {
            sortType = "&sort_by=sort_price&sort_order=desc";
        } else if (baseUrl.contains("sort_by=popularity&sort_order=desc") || baseUrl.contains("sort_by=popularity")) {
            sortType = "&sort_by=popularity&sort_order=desc";
        } else if (baseUrl.contains("sort_by=discount_percentage&sort_order=desc") || baseUrl.contains("&sort_by=discount_percentage")) {
            sortType = "&sort_by=discount_percentage&sort_order=desc";
        } else if (baseUrl.contains("sort_by=newarrivals&sort_order=desc") || baseUrl.contains("sort_by=newarrivals")) {
            sortType = "&sort_by=newarrivals&sort_order=desc";
        }
        
        return sortType;
    }
    
    /**
     * Reports a zero-result page view. Search types are sent as Search Results Page with count
     * ZERO, and all others as Product List with plp|ZERO. Any exception, including one from the
     * tracking call, is logged and ignored.
     */
    private void trackPLPState(String baseUrlType, Activity activity) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();
            omnituereDataBuilder.setPageName(baseUrlType != null && "search".equalsIgnoreCase(baseUrlType) ? "Search Results Page" : "Product List")
                    .setPageType(baseUrlType != null && "search".equalsIgnoreCase(baseUrlType) ? "Search Results Page" : "Product List")
                    .setSearchResultCount(baseUrlType.equalsIgnoreCase("search") ? "ZERO" : "plp|ZERO");
            
            omnituereDataBuilder.omniTrackState(activity);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
