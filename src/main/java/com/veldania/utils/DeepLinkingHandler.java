/*
 * Turns a deep-link URL into navigation inside the hosting activity. redirectToFragment first
 * checks the raw string for fixed markers (sell flow, NPS, refer-and-earn, orders, returns, order
 * tracking, bucks) and opens those screens at once. Any other link is cleaned, split into an SEO
 * name and a filter string, and then sent to home, rating, search or an asynchronous property
 * lookup. The lookup's type code is passed through openFragmentByType to handlers that either add
 * a fragment or fill a GetProductHelperBean for PLPNetworkUtils. Unless skipped,
 * trackReDirectFragment then turns the link's campaign parameters into a colon-joined tracking
 * code and a channel, saves them to preferences and reports them through OmnitureTrackingHelper
 * and GoogleTracker.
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

import com.android.volley.VolleyError;
import com.veldania.C2B.C2BActivity;
import com.veldania.R;
import com.veldania.activities.LoginActivity;
import com.veldania.activities.NPSActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.GoogleTracker;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PLP.GetPageResponse;
import com.veldania.bean.PLP.GetProductHelperBean;
import com.veldania.bean.PLP.PropertyBean;
import com.veldania.bean.home.PushBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.fragments.CluesBuckDeeplinkFragment;
import com.veldania.fragments.ErrorLoadingPageFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.NewHomeFragment;
import com.veldania.fragments.NewTrackingFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.fragments.WebViewFragment;
import com.veldania.listener.VolleyListener;
import com.veldania.myaccount.MyOrdersReturnFragment;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.myaccount.RateProductActivity;
import com.veldania.myaccount.ReturnDetailActivity;
import com.veldania.myaccount.fragments.ReferNEarnFragment;
import com.veldania.view.LoadingDialog;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Routes a deep-link URL to a screen of the hosting activity. Most routes cast the activity to
 * VeldaniaBaseActivity, so it must be one. Fields such as mainData, pushedEmail and channelValue
 * carry over between calls on the same instance.
 */
public class DeepLinkingHandler {

    private Activity activity;
    /**
     * Filled by trackReDirectFragment. Because these are instance fields, the values from the last
     * tracked link stay on this handler.
     */
    private String channelValue = "", channelDetail = "";
    /**
     * Written by ResponsetoOmnitureTracking and read afterwards by trackReDirectFragment, so the
     * parse has to run before the value is used. It is reset only for links that contain a '?', so
     * a link without one keeps the previous link's email.
     */
    private String pushedEmail = "";
    /**
     * Raw link from the last call with non-empty data. It is read by the unknown-type fallback and
     * loadErrorFragment. Those can run in a property response callback, so a later redirect on the
     * same instance can replace the value before the response arrives.
     */
    private String mainData = "";
    /**
     * Passed to CategoryListFragment as "category". setCategory has to be called before
     * redirectToFragment for the value to reach that screen, and it stays "" otherwise.
     */
    private String categoryName = "";
    final LoadingDialog progressDialog = null;

    /**
     * Instantiates a new Deep Linking handler.
     *
     * @param activity the activity
     */
    public DeepLinkingHandler(Activity activity) {
        this.activity = activity;
    }

    /**
     * Sets the category name passed to the category page
     *
     * @param categoryName
     */
    public void setCategory(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Redirect to the deep linking fragment based on the URL type
     *
     * @param data      the url
     * @param fragment  the fragment
     * @param addToBack the add to back
     */
    public void redirectToFragment(String data, Fragment fragment, boolean addToBack,
                                   String objectType, boolean isChooseCluesAndSellClues, boolean skipTracking) {
        // The outer catch turns any exception below into goToErrorScreen with the current data.
        // That includes a NullPointerException from the first indexOf when data is null.
        try {
            Uri uri = null;
            String path = null;
            String filter = "";
            String query = null;
            String seoName = "";
            String[] pathSegments;
            String lastPathSegment = "";
            int flagRating = 0, flasgSearch = 0;
            String order_id = null, product_id = null;

            // The test is "> 0", not ">= 0", so a marker at position 0 is not matched; in a full
            // URL the scheme and host come before it. This route runs before the emptiness check
            // and before mainData is set, and it skips tracking.
            if (data.indexOf(ObjectType.C2B) > 0) {
                Intent intent = new Intent(activity, C2BActivity.class);
                activity.startActivity(intent);
                return;
            }


            // The marker routes are checked in this order and each one returns at once. They skip
            // SEO parsing, affiliate capture and tracking, and a URL holding two markers goes to
            // whichever is listed first.
            if (AppUtils2.isNotEmpty(data)) {

                mainData = data;

                // Both the page name and an nps_rating parameter are required; a feedback link
                // without a rating falls through to the general parsing below.
                if (data.indexOf("service-feedback.html") > 0 && data.indexOf("nps_rating=") > 0) {
                    goToNPS(data);
                    return;
                }
                if (data.indexOf("refer-and-earn.html") > 0) {
                    ((VeldaniaBaseActivity) activity).addFragment(new ReferNEarnFragment(), "refer_n_earn", true);
                    return;
                }
                if (data.indexOf("msgorderdetails") > 0) {
                    String action = Uri.parse(data).getQueryParameter("action");
                    String orderId = Uri.parse(data).getQueryParameter("order_id");
                    // When the user is logged in, the order list is added first, and
                    // OrderDetailsActivity is started on top only if both action and order_id are
                    // present. When logged out, myAccountLoginCheck has already started
                    // LoginActivity with these values, and no fragment is added.
                    if (myAccountLoginCheck(orderId, null, action)) {
                        ((VeldaniaBaseActivity) activity).addFragment(new MyOrdersReturnFragment(), MyOrdersReturnFragment.class.getName(), true, 1);
                        if (null != action && !action.isEmpty() && AppUtils2.isNotEmpty(orderId)) {
                            Intent intent = new Intent(activity, OrderDetailsActivity.class);
                            intent.putExtra("orderId", orderId);
                            intent.putExtra("action", action);
                            activity.startActivity(intent);
                            // Passing 0 for both animations shows the new activity without a
                            // transition, so it appears over the list without a visible switch.
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                    return;
                }
                if (data.indexOf("myreturns") > 0) {
                    String action = Uri.parse(data).getQueryParameter("action");
                    String return_id = Uri.parse(data).getQueryParameter("return_id");
                    // Same flow as the order route: the return list comes first, and
                    // ReturnDetailActivity opens only when both action and return_id are present.
                    if (myAccountLoginCheck(null, return_id, action)) {
                        ((VeldaniaBaseActivity) activity).addFragment(new MyOrdersReturnFragment(), MyOrdersReturnFragment.class.getName(), true, 1);
                        if (null != action && !action.isEmpty() && AppUtils2.isNotEmpty(return_id)) {
                            Intent intent = new Intent(activity, ReturnDetailActivity.class);
                            intent.putExtra("return_id", return_id);
                            activity.startActivity(intent);
                            activity.overridePendingTransition(0, 0);
                        }
                    }
                    return;
                }
                if (data.indexOf("trackingOrder") > 0) {
                    NewTrackingFragment trackFragment = new NewTrackingFragment();
                    Bundle args = new Bundle();
                    // The whole link is handed over as the "url" argument; the fragment reads the
                    // link itself.
                    args.putString("url", data);
                    trackFragment.setArguments(args);
                    ((VeldaniaBaseActivity) activity).addFragment(trackFragment, NewTrackingFragment.class.getName(), true, 1);
                    return;
                }
                if (data.indexOf("mycluesbucks") > 0) {
                    CluesBuckDeeplinkFragment fragment1 = new CluesBuckDeeplinkFragment();
                    Bundle args = new Bundle();
                    args.putString("url", data);
                    fragment1.setArguments(args);
                    ((VeldaniaBaseActivity) activity).addFragment(fragment1, CluesBuckDeeplinkFragment.class.getName(), true, 1);
                    return;
                }
            }

            // Every remaining link reaches this point, including a non-null empty string. Empty
            // hcat_id parameters are stripped first, e.g. "x?hcat_id=&sort=1" becomes "x?sort=1".
            LogUtils.logDebugTag("Test1234567", "data" + data);
            data = data.replace("hcat_id=&", "");
            data = data.replace("&hcat_id=&", "&");

            try {
                // Every "/amp" occurrence is removed and the global Constants.isAMPLink is set.
                // This method only ever sets the flag to true and does not clear it for a later
                // non-AMP link.
                if (data.contains("/amp")) {
                    data = data.replace("/amp", "");
                    Constants.isAMPLink = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            LogUtils.logDebugTag("Test12345", "Deeplinking URL = " + data + " ObjectType= " + objectType);

            try {
                uri = Uri.parse(data);
                path = uri.getPath();
                lastPathSegment = uri.getLastPathSegment();
                query = uri.getQuery();

                final String TOTAL_HASH_INDEX = "#";
                // The text between the first and second '#' goes into the static
                // WebViewFragment.scrollContentId, which every WebViewFragment shares. It is left
                // unchanged for links without a '#'. The '#' part also stays in data for the
                // parsing below.
                String[] content1 = data.split(TOTAL_HASH_INDEX);
                if (null != content1 && content1.length > 1) {
                    WebViewFragment.scrollContentId = content1[1];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // For any objectType other than "a", a URI without a path gives a null path. The
            // startsWith call then throws and control falls to the outer catch.
            if (!"a".equalsIgnoreCase(objectType)) {
                if (path.startsWith("/")) {
                    path = path.substring(1);
                }

                path = removeHtmlFromPath(path);
            }


            pathSegments = data.split("/", 4);


            if (AppUtils2.isNotEmpty(pathSegments) && pathSegments.length > 0) {

                int pathsSize = pathSegments.length;
                // seoValue is the last piece. It can still contain slashes, a query and a '#'
                // part, and each branch below takes what it needs from it.
                String seoValue = pathSegments[pathsSize - 1];


                // ".html" is tested before ".htm" because contains(".htm") is also true for
                // ".html". Example: "a/b/phones.html?sort=1" gives seoName "phones" and filter
                // "sort=1". Without a '?', arr[1] throws, the empty catch swallows it, and filter
                // stays "".
                if (seoValue.contains(".html")) {
                    int index = seoValue.indexOf(".html");
                    String temSeo = seoValue.substring(0, index);
                    if (temSeo.contains("/")) {
                        index = temSeo.lastIndexOf('/');
                        temSeo = temSeo.substring(index + 1);
                    }
                    seoName = temSeo;
                    try {
                        String[] arr = seoValue.split("\\?");
                        try {
                            filter = arr[1];
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if (seoValue.contains(".htm")) {
                    int index = seoValue.indexOf(".htm");
                    String temSeo = seoValue.substring(0, index);
                    if (temSeo.contains("/")) {
                        index = temSeo.lastIndexOf('/');
                        temSeo = temSeo.substring(index + 1);
                    }
                    seoName = temSeo;
                    try {
                        String[] arr = seoValue.split("\\?");
                        try {
                            filter = arr[1];
                        } catch (Exception e) {
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } else if ("search".equalsIgnoreCase(lastPathSegment)) {
                    // getQueryParameter returns the decoded q value. If query is null, replace
                    // throws and filter stays "".
                    seoName = uri.getQueryParameter("q");
                    try {
                        // Only the "&q=<value>" form is removed, e.g. query "sort=1&q=tv" gives
                        // filter "sort=1". A leading "q=tv" has no '&' before it and stays in the
                        // filter.
                        filter = query.replace("&q=" + seoName, "");
                    } catch (Exception e) {
                    }

                    // These flags, not seoName, select the rating and search branches further
                    // down.
                    flasgSearch = 1;
                } else if ("rating".equalsIgnoreCase(lastPathSegment)) {
                    seoName = "rating";
                    flagRating = 1;

                    UrlQuerySanitizer arr;
                    try {
                        // UrlQuerySanitizer needs a whole URL, so the raw query is appended to a
                        // fixed dummy base purely for parsing. Only order_id and product_id are
                        // read from it.
                        arr = new UrlQuerySanitizer("http://test.com?" + query);
                        order_id = arr.getValue("order_id");
                        product_id = arr.getValue("product_id");
                    } catch (Exception e) {
                        product_id = null;
                    }
                } else {
                    // Example: "tv?x=1&y=2" gives seoName "tv". "tv&x=1" has no '?', so the name
                    // ends at the first '&', giving "tv".
                    if (seoValue.contains("&")) {
                        // The seo name ends at the query marker if there is one, otherwise at the first '&'
                        if (seoValue.contains("?")) {
                            seoName = seoValue.split("\\?")[0];

                            if (!AppUtils2.isNotEmpty(seoName)) {
                                seoName = seoValue.split("\\?")[0];
                            }
                        } else {
                            seoName = seoValue.substring(0, seoValue.indexOf("&"));
                        }
                        try {
                            // The filter is whatever follows the name and one separator character,
                            // so "tv?x=1&y=2" gives "x=1&y=2" and "tv&x=1" gives "x=1".
                            filter = seoValue.substring(seoName.length() + 1);
                        } catch (Exception e) {
                            filter = "";
                        }

                    } else {
                        try {
                            // With no '&', "mobiles?sort=1" gives seoName "mobiles" and filter
                            // "sort=1", while "mobiles" alone leaves filter "".
                            String[] arr = seoValue.split("\\?");
                            seoName = arr[0];
                            try {
                                filter = arr[1];
                            } catch (Exception e) {
                            }
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                    }
                }
            }
            LogUtils.logDebugTag("Test12345", "SeoName = " + seoName);
            LogUtils.logDebugTag("Test12345", "Filter = " + filter);


            try {
                // Both id and OfferId must be present. They are stored with an expiry 86400000 ms
                // (24 hours) after now. A null uri throws here, and the local catch swallows it,
                // so routing still continues.
                if (uri.getQueryParameter("id") != null && uri.getQueryParameter("OfferId") != null) {
                    PrefsHelper.putString(activity, "affiliateReqId", Uri.parse(data).getQueryParameter("id"));
                    PrefsHelper.putString(activity, "affiliateofferid", Uri.parse(data).getQueryParameter("OfferId"));
                    PrefsHelper.putLong(activity, "affiliate_id_expire_time", System.currentTimeMillis() + 86400000L);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (seoName == null || seoName.trim().equals("") || "m.storefront.example".equalsIgnoreCase(seoName) ||
                    "www.storefront.example".equalsIgnoreCase(seoName)) {
                goToHome();
            } else if (flagRating != 0) {
                // Home replaces the current screen first, so the rating activity opens on top of
                // it. Order and product ids travel as a nested bundle under "data".
                goToHome();
                Intent intent = new Intent(activity, RateProductActivity.class);
                Bundle b = new Bundle();
                b.putString("order_id", order_id);
                b.putString("product_id", product_id);
                intent.putExtra("data", b);
                activity.startActivity(intent);
            } else if (flasgSearch != 0) {
                String tempUrl = null;
                try {
                    // seoName is the decoded q value and is appended URL-encoded. With an empty
                    // filter, the URL ends in "&".
                    tempUrl = ServiceUrls.searchUrl + Uri.encode(seoName) + "&" + filter;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
                getProductHelperBean.baseUrlType = "search";
                getProductHelperBean.baseUrl = tempUrl;
                // No listener is passed, so this handler has no further part in the search once
                // the request is sent.
                getProductHelperBean.isOpenNewPLP = true;
                getProductHelperBean.extraVal = seoName;
                getProductHelperBean.filterString = filter;

                PLPNetworkUtils.getInstance(activity).
                        getProduct(activity, getProductHelperBean, null);
            } else {
                // This local dialog is dismissed in both callbacks. seoName and filter are copied
                // into finals because an anonymous class can only capture effectively final
                // locals, and both variables are reassigned above.
                final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
                final String finalSeoName = seoName;
                final String finalFilter = filter;
                PLPNetworkUtils.getInstance(activity).getProperty(activity, seoName, new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse result) {
                        // The result is cast to PropertyBean. seoName and filterString are
                        // attached here because every type handler reads them from the bean, not
                        // from this method. openFragmentByType runs before the dialog is
                        // dismissed.
                        PropertyBean propertyBean = (PropertyBean) result;
                        propertyBean.seoName = finalSeoName;
                        propertyBean.filterString = finalFilter;
                        openFragmentByType(propertyBean);
                        LoadingDialog.dismiss(progressDialog);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        LoadingDialog.dismiss(progressDialog);
                    }
                });
            }
            // Tracking runs right after dispatch, before any property response arrives. The links
            // handled by the early-return routes at the top are not tracked.
            if (!skipTracking) {
                trackReDirectFragment(uri, isChooseCluesAndSellClues);
            }
        } catch (Exception e) {
            // data here is the cleaned string, with empty hcat_id parameters and "/amp" already
            // removed, not the raw link.
            goToErrorScreen(data, fragment, addToBack);
            e.printStackTrace();
        }
    }

    /**
     * The first matching check wins. Because the constants share values, "q" is handled as an
     * offer and "a" as a Z campaign. A null or unknown type goes to the fallback.
     */
    private void openFragmentByType(PropertyBean propertyBean) {
        if (ObjectType.CATEGORY.equalsIgnoreCase(propertyBean.type)) {
            handleTypeCategory(propertyBean);
        } else if (ObjectType.PRODUCT.equalsIgnoreCase(propertyBean.type)) {
            handleTypeProduct(propertyBean);
        } else if (ObjectType.OFFER.equalsIgnoreCase(propertyBean.type)) {
            handleTypeOffer(propertyBean);
        } else if (ObjectType.PRODUCTLIST_FILTER.equalsIgnoreCase(propertyBean.type)) {
            handleTypeProductListFilter(propertyBean);
        } else if (ObjectType.CAMPAIGN_X.equalsIgnoreCase(propertyBean.type)) {
            handleTypeCategory(propertyBean);
        } else if (ObjectType.CAMPAIGN_Z.equalsIgnoreCase(propertyBean.type)) {
            handleTypeZCampaign(propertyBean);
        } else if (ObjectType.CAMPAIGN_T.equalsIgnoreCase(propertyBean.type)) {
            handleTypeTCampaign(propertyBean);
        } else {
            // The fallback hands over mainData, the raw link of the last non-empty call, not the
            // cleaned URL.
            AppUtils2.openInChrome(mainData, activity);
        }
    }


    private void handleTypeCategory(PropertyBean propertyBean) {
        // The id is parsed so it can be compared numerically with the stored category list; a
        // non-numeric id becomes 0.
        final int objectId = NumberUtils.parseIntOrZero(propertyBean.objectId);

        String[] categoryArr;
        boolean isHomeCategoryAvail = false;
        try {
            // The list is a comma-separated string in preferences. Any exception while reading it
            // leaves isHomeCategoryAvail false, and that leads to one of the listing branches.
            categoryArr = PrefsHelper.getString(activity, "clp_category_list", "").split(",");

            for (int i = 0; i < categoryArr.length; i++) {
                if (NumberUtils.parseIntOrZero(categoryArr[i]) == objectId) {
                    isHomeCategoryAvail = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A category found in the list opens CategoryListFragment, unless the filter contains
        // "scl=1" or "fsrc" anywhere. Either of those forces a product listing instead.
        if (isHomeCategoryAvail && !propertyBean.filterString.contains("scl=1") && !propertyBean.filterString.contains("fsrc")) {
            final CategoryListFragment fragment = new CategoryListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("type", "C");
            bundle.putString("groupposition", "-100");
            bundle.putString("category", categoryName);
            bundle.putString("category_id", objectId + "");
            bundle.putBoolean("isFromHomeFragment", false);
            fragment.setArguments(bundle);
            ((VeldaniaBaseActivity) activity).addFragment(fragment, "category");
        } else if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            String tempUrl = ServiceUrls.pageUrl + propertyBean.seoName + "&" + propertyBean.filterString;
            String extraVal = propertyBean.seoName;
            GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
            getProductHelperBean.baseUrlType = "getpage";
            getProductHelperBean.baseUrl = tempUrl;
            getProductHelperBean.isOpenNewPLP = true;
            getProductHelperBean.extraVal = extraVal + "";
            getProductHelperBean.filterString = propertyBean.filterString;
            getProductHelperBean.bigSaleType = propertyBean.bigSaleType;

            PLPNetworkUtils.getInstance(activity).
                    getProduct(activity, getProductHelperBean, null);
        } else {
            // Example: objectId "123" and filter "sort=1" give categoryUrl + "123&sort=1". For x
            // campaigns the id is replaced by "&seo_name=<seoName>&pageType=x". An empty filter
            // leaves a trailing '&'.
            String extraVal = propertyBean.objectId;
            if (ObjectType.CAMPAIGN_X.equalsIgnoreCase(propertyBean.type)) {
                extraVal = "&seo_name=" + propertyBean.seoName + "&pageType=x";
            }
            String tempUrl = ServiceUrls.categoryUrl + extraVal + "&" + propertyBean.filterString;
            GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
            getProductHelperBean.pageType = propertyBean.type;
            getProductHelperBean.baseUrlType = "category";
            getProductHelperBean.baseUrl = tempUrl;
            getProductHelperBean.isOpenNewPLP = true;
            getProductHelperBean.extraVal = extraVal + "";
            getProductHelperBean.filterString = propertyBean.filterString;
            getProductHelperBean.bigSaleType = propertyBean.bigSaleType;

            PLPNetworkUtils.getInstance(activity).
                    getProduct(activity, getProductHelperBean, null);
        }
    }

    private void handleTypeProduct(PropertyBean propertyBean) {
        // Only objectId is used here; the seoName and filter set on the bean are ignored for
        // product pages.
        ProductDetailsFragment fragment = new ProductDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("product_id", propertyBean.objectId);
        fragment.setArguments(bundle);
        ((VeldaniaBaseActivity) activity).addFragment(fragment, "product_detail");
    }

    private void handleTypeOffer(PropertyBean propertyBean) {
        LogUtils.logDebugTag("DS", "SeoName = " + propertyBean.name);
        // Offers are looked up by the bean's name, not by the seoName from the link. The filter is
        // appended whenever it is non-empty.
        String tempUrl = ServiceUrls.pageUrl + propertyBean.name;
        if (AppUtils2.isNotEmpty(propertyBean.filterString)) {
            tempUrl = tempUrl + "&" + propertyBean.filterString;
        }
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";

        getProductHelperBean.baseUrl = tempUrl;
        getProductHelperBean.isOpenNewPLP = true;
        getProductHelperBean.extraVal = propertyBean.name;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;

        PLPNetworkUtils.getInstance(activity).
                getProduct(activity, getProductHelperBean, null);
    }

    private void handleTypeProductListFilter(PropertyBean propertyBean) {
        LogUtils.logDebugTag("DS", "SeoName = " + propertyBean.name);
        String tempUrl = ServiceUrls.pageUrl + propertyBean.name;
        // Unlike offers, the filter is appended to the URL only when it contains "&fsrc=", yet
        // filterString is still passed in the bean either way.
        if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            tempUrl = tempUrl + "&" + propertyBean.filterString;
        }
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";

        getProductHelperBean.baseUrl = tempUrl;
        getProductHelperBean.isOpenNewPLP = true;
        getProductHelperBean.extraVal = propertyBean.name;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;

        PLPNetworkUtils.getInstance(activity).
                getProduct(activity, getProductHelperBean, null);
    }

    /**
     * Unlike the other listing handlers, isOpenNewPLP is false and a listener is passed. The page
     * response comes back here and is shown through loadCampaignFragment rather than a product
     * list.
     */
    private void handleTypeTCampaign(PropertyBean propertyBean) {
        String tempUrl = ServiceUrls.pageUrl + propertyBean.name;
        if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            tempUrl = tempUrl + "&" + propertyBean.filterString;
        }
        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";

        getProductHelperBean.baseUrl = tempUrl;
        getProductHelperBean.isOpenNewPLP = false;
        getProductHelperBean.extraVal = propertyBean.name;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;

        PLPNetworkUtils.getInstance(activity).
                getProduct(activity, getProductHelperBean, new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse result) {
                        GetPageResponse response = (GetPageResponse) result;
                        // An empty response shows a toast instead of a page. The dialog is
                        // dismissed on every callback path, including errors.
                        if (AppUtils2.isNotEmpty(response)) {
                            loadCampaignFragment(response);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
                        }
                        LoadingDialog.dismiss(progressDialog);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_LONG).show();
                        LoadingDialog.dismiss(progressDialog);
                    }
                });
    }

    /**
     * Same request and callbacks as handleTypeTCampaign; only the dispatch in openFragmentByType
     * reaches it.
     */
    private void handleTypeZCampaign(PropertyBean propertyBean) {
        String tempUrl = ServiceUrls.pageUrl + propertyBean.name;
        if (AppUtils2.isNotEmpty(propertyBean.filterString) && propertyBean.filterString.contains("&fsrc=")) {
            tempUrl = tempUrl + "&" + propertyBean.filterString;
        }
        final LoadingDialog progressDialog = LoadingDialog.show(activity, "", "");
        GetProductHelperBean getProductHelperBean = new GetProductHelperBean();
        getProductHelperBean.baseUrlType = "getpage";

        getProductHelperBean.baseUrl = tempUrl;
        getProductHelperBean.isOpenNewPLP = false;
        getProductHelperBean.extraVal = propertyBean.name;
        getProductHelperBean.filterString = propertyBean.filterString;
        getProductHelperBean.bigSaleType = propertyBean.bigSaleType;

        PLPNetworkUtils.getInstance(activity).
                getProduct(activity, getProductHelperBean, new VolleyListener() {
                    @Override
                    public void onResponse(VolleyResponse result) {
                        GetPageResponse response = (GetPageResponse) result;
                        if (AppUtils2.isNotEmpty(response)) {
                            loadCampaignFragment(response);
                        } else {
                            Toast.makeText(activity, activity.getString(R.string.this_product_is_not_available), Toast.LENGTH_LONG).show();
                        }
                        LoadingDialog.dismiss(progressDialog);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        Toast.makeText(activity, activity.getString(R.string.error_server), Toast.LENGTH_LONG).show();
                        LoadingDialog.dismiss(progressDialog);
                    }
                });
    }

    private void loadCampaignFragment(GetPageResponse response) {
        // page and mobileDesc are joined with the "@@@#@@@" separator into a single PushBean
        // object id, so a reader has to split on that same separator to get both parts back.
        String value = response.page + "@@@#@@@" + response.mobileDesc;
        // With an empty mobileDesc, nothing is shown and no message appears; the caller has
        // already dismissed its dialog by then.
        if (AppUtils2.isNotEmpty(response.mobileDesc)) {
            WebViewFragment new_fragment = new WebViewFragment();
            Bundle arguments = new Bundle();
            PushBean bean = new PushBean();
            bean.setObjectType("CAMP");
            bean.setObjectId(value);
            arguments.putParcelable("push_data", bean);
            if (AppUtils2.isNotEmpty(response.categoryInfo)) arguments.putString("CATEGORY_INFO", response.categoryInfo);
            new_fragment.setArguments(arguments);
            ((VeldaniaBaseActivity) activity).addFragment(new_fragment, "default");
        }
    }

    private void loadErrorFragment(PropertyBean propertyBean) {
        ErrorLoadingPageFragment fragment = new ErrorLoadingPageFragment();
        final Bundle extras = new Bundle();
        if (AppUtils2.isNotEmpty(propertyBean.name)) {
            extras.putString("uri", "http://storefront.example/" + propertyBean.name + ".html");
        } else if (!mainData.startsWith("http")) {
            extras.putString("uri", "http://storefront.example/" + mainData + ".html");
        } else {
            extras.putString("uri", mainData);
        }
        fragment.setArguments(extras);
        ((VeldaniaBaseActivity) activity).addFragment(fragment, "default");
    }

    /**
     * Deep Linking Omniture Tracking Setup
     *
     * @param uri
     */
    private void trackReDirectFragment(Uri uri, boolean isChooseCluesAndSellClues) {

        final Hashtable<String, Object> contextData = new Hashtable<String, Object>();

        // Runs whether or not the flag is set, so pushedEmail and AppConfig.pendingReferrer are
        // updated even when nothing is reported.
        String tracking_code = ResponsetoOmnitureTracking(uri, contextData);

        if (isChooseCluesAndSellClues) {
            if (!tracking_code.equalsIgnoreCase("")) {

                contextData.put("pageName.page", "Deep Linking Landing");
                contextData.put("tracking_code", tracking_code);
                PrefsHelper.putString(activity, "tracking_code", tracking_code);
                if (AppUtils2.isNotEmpty(pushedEmail)) {
                    contextData.put("user.emailid", pushedEmail);
                }

                // Links with a query get their channel from getChannelCode. Links without one get
                // "Direct" when the first-launch flag is set and "SEO" otherwise.
                if (PrefsHelper.getBoolean(activity, "IS_TRACKING_FIRST_LAUNCH", false)) {
                    if (uri != null && uri.toString().contains("?")) {
                        channelValue = getChannelCode(uri);
                    } else {
                        channelValue = "Direct";
                    }

                } else {
                    if (uri != null && uri.toString().contains("?")) {
                        channelValue = getChannelCode(uri);

                    } else {
                        channelValue = "SEO";
                    }
                }

                // The detail is the colon-joined tracking code, and the same value and detail pair
                // is reported in both slot 1 and slot 7.
                channelDetail = tracking_code;

                contextData.put("myapp.channelvalue1", channelValue);
                contextData.put("myapp.channeldetail1", channelDetail);
                contextData.put("myapp.channelvalue7", channelValue);
                contextData.put("myapp.channeldetail7", channelDetail);

                // The channel pair is saved twice, each time with an update-time stamp from
                // AppUtils2.formatDateOffset. The stamps are parsed to int with parseIntOrZero.
                SharedPreferences.Editor spEditor = PrefsHelper.getPrefs(activity).edit();
                spEditor.putInt("marketingchannel_sevendaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 7)));
                spEditor.putString("marketingchannel_sevendayschannelvalue", channelValue);
                spEditor.putString("marketingchannel_sevendayschanneldetail", channelDetail);
                spEditor.putInt("marketingchannel_onedaysupdatetime", NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 30)));
                spEditor.putString("marketingchannel_onedayschannelvalue", channelValue);
                spEditor.putString("marketingchannel_onedayschanneldetail", channelDetail);
                spEditor.apply();

                // The action is reported only after the preferences are written, under the same
                // page name used in the context data.
                OmnitureTrackingHelper.trackAction(activity, "Deep Linking Landing", contextData);
                GoogleTracker.trackCustomDimension(activity, "Deep Linking Landing", "", 5);
            }
        }
    }

    private String getChannelCode(Uri uri) {
        String str;
        try {
            // Only the text after the first '?' is used; with no '?', split returns a single
            // piece, [1] throws, and the whole URL is parsed instead.
            str = uri.toString().split("\\?")[1];
        } catch (Exception e) {
            str = uri.toString();
        }
        String[] parameterInfo = str.split("&");
        Map<String, String> channelInfo = new HashMap<>();

        for (int j = 0; j < parameterInfo.length; j++) {
            // Pairs with no '=' or with an empty value such as "mcid=" are skipped. A repeated key
            // keeps its last value. Keys are matched case-sensitively and values
            // case-insensitively.
            if (parameterInfo[j].indexOf('=') != -1 && parameterInfo[j].indexOf('=') != parameterInfo[j].length() - 1) {
                channelInfo.put(parameterInfo[j].substring(0, parameterInfo[j].indexOf('=')), parameterInfo[j]
                        .substring(parameterInfo[j].indexOf('=') + 1));
            }
        }

        String str2 = "Others";
        // mcid values are tried first. An mcid with an unlisted value still lets the utm checks
        // run, so "mcid=xyz&utm_medium=sms" gives "SMS" and "mcid=EMAIL" gives "Email". Anything
        // else gives "Others".
        if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("ps")) {
            str2 = "Paid Search";
        } else if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("dsp")) {
            str2 = "Display";
        } else if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("email")) {
            str2 = "Email";
        } else if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("sms")) {
            str2 = "SMS";
        } else if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("sn")) {
            str2 = "Social Network";
        } else if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("aff")) {
            str2 = "Affiliates";
        } else if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("push")) {
            str2 = "Push Notification";
        } else if (channelInfo.containsKey("utm_medium") && channelInfo.get("utm_medium").equalsIgnoreCase("sms")) {
            str2 = "SMS";
        } else if (channelInfo.containsKey("utm_source") && channelInfo.get("utm_source").equalsIgnoreCase("internal-edm")) {
            str2 = "Email";
        } else if (channelInfo.containsKey("icid")) {
        }
        if (channelInfo.containsKey("mcid") && channelInfo.get("mcid").equalsIgnoreCase("push")) {
            str2 = "Push Notification";
        }

        return str2;
    }

    /**
     * Deep Linking handling "HTML" in URL
     *
     * @param url
     * @return
     */
    String removeHtmlFromPath(String url) {
        // ".htm" and ".html" are stripped only at the end, e.g. "phones.html" becomes "phones". A
        // null url throws.
        if (url.endsWith(".htm")) {
            url = url.substring(0, url.lastIndexOf(".htm"));
        }
        if (url.endsWith(".html")) {
            url = url.substring(0, url.lastIndexOf(".html"));
        }
        return url;
    }

    /**
     * Take me to home.
     */
    void goToHome() {
        NewHomeFragment fragment = new NewHomeFragment();
        Bundle args = new Bundle();
        args.putString("home_page_source", "Other");
        fragment.setArguments(args);
        ((VeldaniaBaseActivity) activity).replaceFragment(fragment, "default");
    }

    /**
     * Show the error screen for the url
     *
     * @param url
     * @param fragment
     * @param addToBack
     */
    void goToErrorScreen(String url, Fragment fragment, boolean addToBack) {
        final Fragment errorFragment = new ErrorLoadingPageFragment();
        final Bundle extras = new Bundle();
        extras.putString("uri", url);
        errorFragment.setArguments(extras);

        // When the caller passes no fragment, nothing is shown and the failed link is silently
        // dropped.
        if (null != fragment) {
            ((VeldaniaBaseActivity) activity).addFragment(errorFragment, "default", addToBack);
        }
    }

    /**
     * Covert String URL to HashTable to send in Omnitue tracking
     *
     * @param uri
     * @param contextData
     * @return
     */
    private String ResponsetoOmnitureTracking(Uri uri, Hashtable<String, Object> contextData) {

        String url = uri.toString();

        try {
            // The whole URL is decoded before it is split, so encoded '?', '&' and '=' inside
            // values become real separators and '+' becomes a space. If decoding fails, the raw
            // URL is used.
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (url.indexOf('?') > -1) {
            String[] parameterInfo;
            String strData = url.substring(url.indexOf('?') + 1);
            try {
                // When the query holds a second '?', only the text after it up to any third '?' is
                // parsed, e.g. "a?x=1?mcid=ps&y=2" gives "mcid=ps" and "y=2". With a single '?',
                // [1] throws and the whole query is used.
                String[] str1 = strData.split("\\?");
                parameterInfo = str1[1].split("&");
            } catch (Exception e) {
                parameterInfo = strData.split("&");
            }

            Map<String, String> campInfo = new HashMap<>();
            for (int j = 0; j < parameterInfo.length; j++) {
                if (parameterInfo[j].indexOf('=') != -1 && parameterInfo[j].indexOf('=') != parameterInfo[j].length() - 1) {
                    campInfo.put(parameterInfo[j].substring(0, parameterInfo[j].indexOf('=')), parameterInfo[j]
                            .substring(parameterInfo[j].indexOf('=') + 1));
                }
            }

            // Reset here, so an email from an earlier link does not carry over to a link that has
            // a query but no email.
            pushedEmail = "";
            try {
                if (campInfo.containsKey("ene") && !campInfo.get("ene").equals("")) {
                    String encodedString = campInfo.get("ene");
                    // Base64 flag 0 is Base64.DEFAULT. The bytes are turned into text with the
                    // platform default charset.
                    byte[] decodeBytes = Base64.decode(encodedString, 0);
                    pushedEmail = new String(decodeBytes);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // A plain "en" value is read after "ene", so it wins when both are present.
                if (campInfo.containsKey("en") && !campInfo.get("en").equals("")) {
                    pushedEmail = campInfo.get("en");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A code is built only when at least one of these eight keys has a non-empty value;
            // otherwise the result is "Other".
            if (campInfo.containsKey("mcid") || campInfo.containsKey("utm_medium")
                    || campInfo.containsKey("utm_source") || campInfo.containsKey("utm_campaign")
                    || campInfo.containsKey("icid") || campInfo.containsKey("gclid")
                    || campInfo.containsKey("utm_content") || campInfo.containsKey("utm_term")) {
                // The fields are always joined in the order mcid, utm_source, utm_medium,
                // utm_campaign, utm_content, utm_term, icid, gclid, with one colon after each
                // field but the last. Example: "mcid=ps&utm_source=g&gclid=abc" gives
                // "ps:g::::::gclid".
                String trackingCode = "";

                if (campInfo.containsKey("mcid") && !campInfo.get("mcid").equals("")) {
                    trackingCode = trackingCode + campInfo.get("mcid");
                }
                trackingCode = trackingCode + ":";

                if (campInfo.containsKey("utm_source") && !campInfo.get("utm_source").equals("")) {
                    trackingCode = trackingCode + campInfo.get("utm_source");
                    contextData.put("utm_source", campInfo.get("utm_source"));
                    // utm_source is also stored globally in AppConfig.pendingReferrer, as a side
                    // effect of building the code.
                    AppConfig.pendingReferrer = campInfo.get("utm_source");
                }
                trackingCode = trackingCode + ":";

                if (campInfo.containsKey("utm_medium") && !campInfo.get("utm_medium").equals("")) {
                    trackingCode = trackingCode + campInfo.get("utm_medium");
                    contextData.put("utm_medium", campInfo.get("utm_medium"));
                }
                trackingCode = trackingCode + ":";


                if (campInfo.containsKey("utm_campaign") && !campInfo.get("utm_campaign").equals("")) {
                    trackingCode = trackingCode + campInfo.get("utm_campaign");
                    contextData.put("utm_campaign", campInfo.get("utm_campaign"));
                }
                trackingCode = trackingCode + ":";

                if (campInfo.containsKey("utm_content") && !campInfo.get("utm_content").equals("")) {
                    trackingCode = trackingCode + campInfo.get("utm_content");
                    contextData.put("utm_content", campInfo.get("utm_content"));
                }
                trackingCode = trackingCode + ":";

                if (campInfo.containsKey("utm_term") && !campInfo.get("utm_term").equals("")) {
                    trackingCode = trackingCode + campInfo.get("utm_term");
                    contextData.put("utm_term", campInfo.get("utm_term"));
                }
                trackingCode = trackingCode + ":";

                if (campInfo.containsKey("icid") && !campInfo.get("icid").equals("")) {
                    // The icid value is written as "icid-<value>", so "icid=top" adds "icid-top".
                    trackingCode = trackingCode + "icid" + "-" + campInfo.get("icid");
                }
                trackingCode = trackingCode + ":";

                // Only the presence of gclid is recorded, as the literal word; its value is not
                // copied.
                if (campInfo.containsKey("gclid")) {
                    trackingCode = trackingCode + "gclid";
                }

                return trackingCode;
            } else {
                return "Other";
            }
        } else {
            // Uses the same first-launch preference as trackReDirectFragment, so both give the
            // same Direct/SEO choice for a link without a query.
            if (PrefsHelper.getBoolean(activity, "IS_TRACKING_FIRST_LAUNCH", false)) {
                return "Direct";
            } else {
                return "SEO";
            }
        }
    }

    /**
     * Type codes matched against PropertyBean.type, plus the marker for the sell-phone link.
     * Several of them share a value ("q" and "a"), so the order of checks in openFragmentByType
     * decides the handler.
     */
    public interface ObjectType {
        String CATEGORY = "c";
        String PRODUCT = "p";
        String OFFER = "q";
        String PRODUCTLIST_FILTER = "q";
        String PRODUCTLIST_FILTER_GETPAGE = "a";
        String C2B = "sell-used-mobile-phones.html";
        String CAMPAIGN_X = "x";
        String CAMPAIGN_Z = "a";
        String CAMPAIGN_T = "a";
    }

    /**
     * Goto nps activity.
     *
     * @param data the deep link url
     */
    private void goToNPS(String data) {
        Intent intent = new Intent(activity, NPSActivity.class);
        // Each missing parameter is put as a null extra, so NPSActivity gets null for any value
        // the link lacks.
        intent.putExtra("product_id", Uri.parse(data).getQueryParameter("p_id"));
        intent.putExtra("order_id", Uri.parse(data).getQueryParameter("order_id"));
        intent.putExtra("token", Uri.parse(data).getQueryParameter("ref"));
        intent.putExtra("nps_rating", Uri.parse(data).getQueryParameter("nps_rating"));
        activity.startActivity(intent);
    }

    /**
     * Login check for redirection
     *
     * @return the flag
     */
    private boolean loginCheck() {
        // If the user is logged in, the check short-circuits and returns true without starting
        // anything. Otherwise it starts LoginActivity and returns false, so the caller opens
        // nothing.
        return PrefsHelper.getBoolean(activity, "login_status_new", false) || takeMeToLogin();
    }

    /**
     * Take me to login
     */
    private boolean takeMeToLogin() {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        activity.startActivityForResult(intent, 108);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        return false;
    }

    /**
     * Login check for MY ACCOUNT redirection
     *
     * @return the flag
     */
    private boolean myAccountLoginCheck(String orderId, String return_id, String action) {
        // Same short-circuit rule as loginCheck. The order, return and action values travel with
        // the login request so the deep link's target is not lost.
        return PrefsHelper.getBoolean(activity, "login_status_new", false) || myAccountTakeMeToLogin(orderId, return_id, action);
    }

    /**
     * Take me to login
     */
    private boolean myAccountTakeMeToLogin(String orderId, String return_id, String action) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("extra_is_from_cart", false);
        intent.putExtra("is_from_deeplink", true);
        intent.putExtra("orderId", orderId);
        intent.putExtra("return_id", return_id);
        intent.putExtra("action", action);
        // Request code 109 differs from the 108 used by takeMeToLogin, so the hosting activity
        // receives the two login results under different codes.
        activity.startActivityForResult(intent, 109);
        activity.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
        return false;
    }
}
