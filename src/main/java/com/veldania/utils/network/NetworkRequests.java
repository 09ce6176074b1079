/*
 * Static helpers that each build one TokenRequester around a Listener. The listener's
 * parseResponse turns the raw body into a typed value, and onSuccess or onError then act on that
 * value. Most methods read request inputs from PrefsHelper, and several write parsed values back
 * to it. These keys are shared between methods: "Gender" from fetchProfileData feeds the
 * startup-config URL, and "currentZone" from fetchZoneForLocation feeds the home-page URL. Results
 * reach callers through GenericItemListener with code 0 for success and 1 for failure, through
 * EventBus posts, or through HomeActivity methods. Several callbacks first check
 * activity.isFinishing before touching UI.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.veldania.HomeActivity;
import com.veldania.bean.home.NavigationGroup;
import com.veldania.bean.home.ProductDetail;
import com.veldania.bean.home.HomeTagsBean;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.fragments.BrowserFragment;
import com.veldania.fragments.CategoryListFragment;
import com.veldania.fragments.HomeFragment;
import com.veldania.fragments.myaccount.MyAccountFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.AppConfigParser;
import com.veldania.parser.HomeParser;
import com.veldania.parser.NavigationParser;
import com.veldania.parser.SaleBoosterParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.db.RecentlyViewedStore;
import com.veldania.eventbus.EventBus;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.FileUtils;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequests {

    public static void openFbLinkActivity(final Activity activity, final String source, final String fbLinkUrl) {
        // parseResponse passes the raw config body to AppConfigParser before onSuccess runs, and
        // returns the body unchanged.
        TokenRequester.Listener<String> startupConfListener = new TokenRequester.Listener<String>() {

            @Override
            public String parseResponse(String result) {
                new AppConfigParser().handleConfigResponse(activity, result);
                return result;
            }

            @Override
            public void onSuccess(String result) {                
                // Navigation happens only when source is "General", ignoring case. For any other
                // source, or null, the config is still applied but the current screen stays.
                if (source != null && source.equalsIgnoreCase("General")) {
                    try {
                        // Restarts HomeActivity with CLEAR_TOP and no transition, then finishes
                        // this activity. Only this success path passes fb_linkurl on.
                        Intent i = new Intent(activity, HomeActivity.class);
                        i.putExtra("entry_point", "manual");
                        i.putExtra("fb_linkurl", fbLinkUrl);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(i);
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (source != null && source.equalsIgnoreCase("General")) {
                    try {
                        // On a failed config request HomeActivity still opens, but without
                        // fb_linkurl.
                        Intent i = new Intent(activity, HomeActivity.class);
                        i.putExtra("entry_point", "manual");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        activity.startActivity(i);
                        activity.overridePendingTransition(0, 0);
                        activity.finish();
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
            }
        };

        // Query parameters are added only when the visitor marketing id is stored; otherwise the
        // bare startup-config URL is fetched. For example, with id "abc" and pin "560001" the URL
        // gains "&vid=abc&loc=560001", and then "&gend=", "&l_vav=" and "&l_bab=" if their values
        // pass AppUtils2.isNotEmpty.
        String url = ServiceUrls.startupConfigUrl;
        try {
            final String moid = PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");
            if (AppUtils2.isNotEmpty(moid)) {
                url = url.concat("&vid=").concat(moid);
                if (AppUtils2.isNotEmpty(PrefsHelper.getString(activity, "pinCodeForZone", ""))) {
                    url = url.concat("&loc=" + PrefsHelper.getString(activity, "pinCodeForZone", ""));
                }
                if (AppUtils2.isNotEmpty(PrefsHelper.getInt(activity, "Gender", 0))) {
                    url = url.concat("&gend=" + PrefsHelper.getInt(activity, "Gender", 0));
                }
                String vav = ""; // last viewd product
                try {
                    // This replaces the shared AppConfig.database with a new RecentlyViewedStore.
                    // If it throws, vav stays "" and l_vav is left out.
                    AppConfig.database = new RecentlyViewedStore(activity);
                    vav = AppConfig.database.getLastProductId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (AppUtils2.isNotEmpty(vav)) {
                    url = url.concat("&l_vav=" + vav);
                }
                if (AppUtils2.isNotEmpty(PrefsHelper.getString(activity, "PersonalizePid", ""))) {
                    url = url.concat("&l_bab=" + PrefsHelper.getString(activity, "PersonalizePid", ""));
                }
            }
        } catch (Exception e) {
            // Any failure while building keeps the URL as far as it got, and the request below is
            // still sent.
            e.printStackTrace();
        }

        TokenRequester<String> fbLinkTask = new TokenRequester<>(activity, startupConfListener);
        fbLinkTask.setMethod(Request.Method.GET);
        fbLinkTask.fetch(url);
    }

    public static void fetchProfileData(final Activity activity) {
        TokenRequester.Listener<String> responseListener = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String result) {
                // parseResponse returns "success" on every path, even when nothing was stored. The
                // event therefore only means the request completed while the activity was alive.
                if (result != null) {
                    try {
                        if (!activity.isFinishing()) {
                            EventBus.getInstance().post("profile_data_fetched", null);
                        }
                    }
                    catch (IllegalStateException e) {
                        LogUtils.logException(e);
                    }
                }
            }

            @Override
            public String parseResponse(String result) {
                try {
                    org.json.JSONObject mainNode = new org.json.JSONObject(result);
                    // getJSONObject throws when "msg" is missing. The outer catch then logs the
                    // error and no preference is written.
                    org.json.JSONObject data = mainNode.getJSONObject("msg");

                    try {
                        String totalcb = JsonUtils.optString("total_cluesbucks", data, "0");
                        int cbInt = NumberUtils.parseIntOrZero(totalcb);
                        PrefsHelper.putInt(activity, "total_cluesbucks", cbInt);
                        org.json.JSONObject user_cb_data = JsonUtils.getJsonObject("user_cb_data", data);
                        String cb_plus_total = JsonUtils.optString("cb_plus_total", user_cb_data, "0");
                        int cbPlusInt = NumberUtils.parseIntOrZero(cb_plus_total);
                        PrefsHelper.putInt(activity, "cb_plus_total", cbPlusInt);
                        String non_cb_plus_total = JsonUtils.optString("non_cb_plus_total", user_cb_data, "0");
                        int nonCbPlusInt = NumberUtils.parseIntOrZero(non_cb_plus_total);
                        PrefsHelper.putInt(activity, "non_cb_plus_total", nonCbPlusInt);
                    } catch (Exception e) {
                        // If anything in the block above throws, all three counters are reset to
                        // 0, overwriting any value already written in that block.
                        PrefsHelper.putInt(activity, "total_cluesbucks", 0);
                        PrefsHelper.putInt(activity, "cb_plus_total", 0);
                        PrefsHelper.putInt(activity, "non_cb_plus_total", 0);
                        LogUtils.logException(e);
                    }

                    try {
                        // Maps "M" to 1, "F" to 2 and anything else to 0. A missing "gender" key
                        // throws, and the stored Gender is then left as it was.
                        String gender = data.getString("gender");
                        if ("M".equalsIgnoreCase(gender)) {
                            PrefsHelper.putInt(activity, "Gender", 1);
                        } else if ("F".equalsIgnoreCase(gender)) {
                            PrefsHelper.putInt(activity, "Gender", 2);
                        } else {
                            PrefsHelper.putInt(activity, "Gender", 0);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                return "success";
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };

        TokenRequester<String> fetchProfileTask = new TokenRequester<>(activity, responseListener);
        fetchProfileTask.setUseTokenParams(true);
        // An unset user_id is sent as an empty "&user_id=" value.
        fetchProfileTask.fetch(ServiceUrls.profileDataUrl + "&user_id="
                + PrefsHelper.getString(activity, "user_id", ""));
    }

    public static void trackRecommendation(final Activity activity, final int crossSellBaseId, final String type,
                                           final int sectionPos, final String tabName, final String screenName, final String screenGroup, final String onClickLink,
                                           final int recPos, final String recType) {
        try {
            // The analytics event is sent on success, on a null parse and on a network error, as
            // long as the activity is alive. Only a successful parse supplies the three breadcrumb
            // strings; every other case sends empty strings.
            TokenRequester.Listener<String[]> breadcrumbListener = new TokenRequester.Listener<String[]>() {

                @Override
                public void onSuccess(String[] elements) {
                    if (!activity.isFinishing()) {
                        if(elements!=null){
                            AnalyticsTracker.trackHotDealBanner(activity, crossSellBaseId, type, sectionPos, tabName,
                                    screenName, screenGroup, onClickLink, recPos, recType,
                                    elements[0], elements[1], elements[2], true);
                        }else{
                            AnalyticsTracker.trackHotDealBanner(activity, crossSellBaseId, type, sectionPos, tabName,
                                    screenName, screenGroup, onClickLink, recPos, recType,
                                    "", "", "", true);
                        }

                    }
                }

                @Override
                public String[] parseResponse(String result) {
                    try {
                        String[] elements = new String[3];
                        JSONObject mainnode = new JSONObject(result);
						// Returns null unless status is "success" and a "response" key exists.
						// "response" is read as a string and then parsed as an array. For example,
						// "[\"Men\",\"Shoes\",\"Sneakers\"]" yields those three values. An array
						// shorter than three throws, which the catch turns into null.
						if(mainnode.getString("status").equalsIgnoreCase("success")){
							if(mainnode.has("response")){
								JSONArray resArray = new JSONArray(mainnode.getString("response"));
								elements[0] = resArray.getString(0);
								elements[1] = resArray.getString(1);
								elements[2] = resArray.getString(2);
							}else{
								return null;
							}
						}else{
							return null;
						}
                        
                        return elements;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (!activity.isFinishing()) {
                        AnalyticsTracker.trackHotDealBanner(activity, crossSellBaseId, type, sectionPos, tabName,
                                screenName, screenGroup, onClickLink, recPos, recType,
                                "", "", "", true);
                    }
                }
            };

            TokenRequester<String[]> breadcrumbRequest = new TokenRequester<>(activity, breadcrumbListener);
            breadcrumbRequest.setMethod(Request.Method.GET);
            // The JSON content-type header is set explicitly even though this is a GET with no
            // body.
            Map<String, String> customHeaders = new HashMap<>();
            customHeaders.put("Content-Type", "application/json; charset=UTF-8");
            breadcrumbRequest.setCustomHeaders(customHeaders);
            breadcrumbRequest.fetch(ServiceUrls.breadcrumbUrl + "&id=" + crossSellBaseId + "&type=" + type);
        } catch (Exception e) {
            // A failure while building the request is logged, and no analytics event is sent.
            e.printStackTrace();
        }
    }

    public static void fetchExitImage(final Context context) {
        try {
            TokenRequester.Listener<Boolean> exitImageListener = new TokenRequester.Listener<Boolean>() {

                @Override
                public void onSuccess(Boolean result) {

                }

                // The only effect is writing the three exit-screen preferences, because both
                // callbacks are empty and the return value is always false. A code other than 200,
                // or a parse failure, leaves the earlier stored values untouched.
                @Override
                public Boolean parseResponse(String result) {
                    try {
                        JSONObject masterNode = new JSONObject(result);
                        int code = masterNode.getInt("code");
                        if (code == 200) {
                            String imageUrl = "";
                            String exitDataUrl = "";
                            String exitDataUrlType = "";
                            imageUrl = JsonUtils.optString("image", JsonUtils.getJsonObject("data", masterNode));
                            exitDataUrl = JsonUtils.optString("url", JsonUtils.getJsonObject("data", masterNode));
                            exitDataUrlType = JsonUtils.optString("object_type", JsonUtils.getJsonObject("data", masterNode));
                            PrefsHelper.putString(context, "exit_image_url", imageUrl);
                            PrefsHelper.putString(context, "exit_data_url", exitDataUrl);
                            PrefsHelper.putString(context, "exit_data_url_type", exitDataUrlType);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return false;
                }

                @Override
                public void onError(VolleyError error) {

                }
            };
            TokenRequester<Boolean> exitImageHandler = new TokenRequester<>(context, exitImageListener);
            exitImageHandler.setMethod(Request.Method.GET);
            exitImageHandler.fetch(ServiceUrls.androidExitUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void loadHomeItems(final Activity activity, String homeType, String categoryId, String pid, final Map<String, String> sectionLayoutMap,
                                     boolean cacheEnabled, final GenericItemListener<List<ProductDetail>> homeListener) {
        // homeType is appended straight after mobilePageUrl, with zone defaulting to "0000" and
        // city to "". For example, type "n", zone "1100", city "7", pid "42" and user "u9" give
        // mobilePageUrl + "n&sc_z=1100&sc_p=7&product_id=42&user_id=u9".
        String homeUrl = ServiceUrls.mobilePageUrl + homeType + "&sc_z=" + PrefsHelper.getString(activity, "currentZone", "0000") + "&sc_p="
                + PrefsHelper.getString(activity, "current_city_id", "");

        if (AppUtils2.isNotEmpty(categoryId)) {
            homeUrl += "&cat_id=" + categoryId;
        }

        if (AppUtils2.isNotEmpty(pid)) {
            homeUrl += "&product_id=" + pid;
        }

        // The user id is added only for the "n" home type, ignoring case, and only when one is
        // stored.
        if ("n".equalsIgnoreCase(homeType)) {
            final String userId = PrefsHelper.getString(activity, "user_id", "");
            if (AppUtils2.isNotEmpty(userId)) {
                homeUrl += "&user_id=" + userId;
            }
        }

        TokenRequester.Listener<List<ProductDetail>> homeResponseListener = new TokenRequester.Listener<List<ProductDetail>>() {

            @Override
            public List<ProductDetail> parseResponse(String result) {
                // The body must be a top-level JSON array. A null body or a parse failure returns
                // null, which onSuccess reports as code 1.
                if (result != null) {
                    try {
                        JSONArray itemsArray = new JSONArray(result);
                        return HomeParser.parseHomeSections(itemsArray, sectionLayoutMap);
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(List<ProductDetail> parsedComponents) {
                // An empty list, a null list and a network error all give code 1 with null, so the
                // caller cannot tell "no sections" apart from a failure.
                if (parsedComponents != null && parsedComponents.size() > 0) {
                    homeListener.onResult(parsedComponents, 0);
                }else{
                    homeListener.onResult(null, 1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                homeListener.onResult(null, 1);
            }
        };

        TokenRequester<List<ProductDetail>> homePageContentHandler = new TokenRequester<>(activity, homeResponseListener);
        homePageContentHandler.setMethod(Request.Method.GET);
        homePageContentHandler.setCacheAllowed(cacheEnabled);
        homePageContentHandler.setUseCache(true);
        homePageContentHandler.fetch(homeUrl);
    }

    public static void fetchSearchHashtags (final Activity activity, final GenericItemListener<ArrayList<HomeTagsBean>> tagListener) {
        TokenRequester.Listener<ArrayList<HomeTagsBean>> patternsListener = new TokenRequester.Listener<ArrayList<HomeTagsBean>>() {

            @Override
            public void onSuccess(ArrayList<HomeTagsBean> result) {
                // tagListener may be null. onError below does nothing, so the caller is never told
                // about a failed request.
                if (tagListener != null) {
                    tagListener.onResult(result, 0);
                }
            }

            @Override
            public ArrayList<HomeTagsBean> parseResponse(String result) throws JSONException {
                return HomeParser.parseTags(result);
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        TokenRequester<ArrayList<HomeTagsBean>> homeHashTagsRequestHandler = new TokenRequester<>(activity, patternsListener);
        homeHashTagsRequestHandler.setMethod(Request.Method.POST);
        // Sends the body {"hashTag_type":"search"} as a POST.
        JSONObject requestbody = new JSONObject();
        try {
            requestbody.put("hashTag_type", "search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        homeHashTagsRequestHandler.setRequestBody(requestbody.toString());
        homeHashTagsRequestHandler.fetch(ServiceUrls.trendingHashTagUrl);
    }

    public static void fetchNavigationGroups(final Activity activity, final GenericItemListener<List<NavigationGroup>> listener) {
        TokenRequester.Listener<List<NavigationGroup>> responseListener = new TokenRequester.Listener<List<NavigationGroup>>() {

            @Override
            public List<NavigationGroup> parseResponse(String result) {
                // The "response" array is required. Its text is appended to
                // left_navigation_cache_items.cache in the cache directory before parsing, so each
                // successful fetch adds another line. Any failure returns null, which is reported
                // as code 1.
                try {
                    org.json.JSONObject homeJson = new org.json.JSONObject(result);
                    JSONArray jsonArry = homeJson.getJSONArray("response");
                    FileUtils.appendLine(jsonArry.toString(), activity.getCacheDir().toString(), "left_navigation_cache_items.cache");
                    return new NavigationParser().parseGroups(jsonArry);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onSuccess(List<NavigationGroup> result) {
                try {
                    // When the activity is finishing, the success path calls nothing, while
                    // onError below calls the listener regardless.
                    if (!activity.isFinishing()) {
                        if (result != null) {
                            listener.onResult(result, 0);
                        }else{
                            listener.onResult(null, 1);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }                
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };

        TokenRequester<List<NavigationGroup>> navHandler = new TokenRequester<>(activity, responseListener);
        navHandler.fetch(ServiceUrls.mobileMenuUrl);
    }

    public static void fetchZoneForLocation(final Context context, final Location location) {
        TokenRequester.Listener<String> zoneInfoListener = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String zoneInfo) {
                // Only a non-empty zone overwrites "currentZone", which loadHomeItems sends as
                // sc_z. Errors are ignored.
                if (AppUtils2.isNotEmpty(zoneInfo)) {
                    PrefsHelper.putString(context, "currentZone", zoneInfo);
                }
            }

            @Override
            public String parseResponse(String result) {
                try {
                    JSONObject zoneJsonObject = new JSONObject(result);
                    JSONObject dataObject = JsonUtils.getJsonObject("data", zoneJsonObject);
                    return JsonUtils.optString("zone", dataObject);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        TokenRequester<String> zoneInfoResponseHandler = new TokenRequester<>(context, zoneInfoListener);
        zoneInfoResponseHandler.setTokenAuth(true);
        zoneInfoResponseHandler.setMethod(Request.Method.GET);
        // location must be non-null; nothing here catches a failure from reading its coordinates.
        zoneInfoResponseHandler.fetch(new ApiUrls().userZoneUrl(location.getLatitude(), location.getLongitude()));
    }

    public static void applyPincode(final Activity activity, String pincode, final boolean setCurrentZone, final GenericItemListener<String> listener) {
        TokenRequester.Listener<String> pincodeResponseListener = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String result) {
                // Read before the zone is saved. Its nullness gates both UI blocks below, even
                // after the fragment is looked up again.
                androidx.fragment.app.Fragment currentFragment = AppUtils2.getCurrentFragment(activity);
                int zoneResp = 0;
                // HomeParser.saveZoneFromResponse decides the outcome. The listener always
                // receives "success" as its value; only the code differs: 0 when the zone was
                // saved, 1 when it was not.
                if (HomeParser.saveZoneFromResponse(activity, result, setCurrentZone)) {
                    if (listener != null) {
                        listener.onResult("success", 0);
                    }
                } else {
                    zoneResp = 1;
                    Toast.makeText(activity, "Pincode Not Found.", Toast.LENGTH_SHORT).show();
                    if (listener != null) {
                        listener.onResult("success", zoneResp);
                    }
                }

                // set bar state again
                if (currentFragment != null && activity instanceof HomeActivity && !activity.isFinishing()) {
                    // On success the zone city is shown and the pincode bar hidden. The submit
                    // button is reset on either outcome.
                    if (zoneResp == 0) {
                        ((HomeActivity) activity).showZoneCity();
                        ((HomeActivity) activity).setLocationNameVisible(true);
                        ((HomeActivity) activity).setPincodeBarVisible(false);
                    }
                    ((HomeActivity) activity).resetSubmitButton();
                }

                // update currently active fragment
                try {
                    // The fragment is looked up again, and each of the four known types reloads
                    // through its own method. Any other fragment is left alone.
                    Fragment refreshedFragment = AppUtils2.getCurrentFragment(activity);
                    if (currentFragment != null && activity instanceof HomeActivity && !activity.isFinishing()) {
                        if (refreshedFragment instanceof HomeFragment) {
                            ((HomeFragment) refreshedFragment).loadHome(true);
                        } else if (refreshedFragment instanceof CategoryListFragment) {
                            ((CategoryListFragment) refreshedFragment).onRefresh();
                        } else if (refreshedFragment instanceof BrowserFragment) {
                            ((BrowserFragment) refreshedFragment).loadContent();
                        } else if (refreshedFragment instanceof MyAccountFragment) {
                            ((MyAccountFragment) refreshedFragment).updateLocation();
                        }

                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }

            @Override
            public String parseResponse(String result) {
                // The raw body is passed through unchanged; saveZoneFromResponse parses it in
                // onSuccess.
                return result;
            }

            // A network error neither calls the listener nor resets the submit button.
            @Override
            public void onError(VolleyError error) {

            }
        };
        TokenRequester<String> pincodeRequestHandler = new TokenRequester<>(activity, pincodeResponseListener);
        pincodeRequestHandler.setMethod(Request.Method.GET);
        pincodeRequestHandler.setSendJsonContentType(true);
        pincodeRequestHandler.setTokenAuth(true);
        pincodeRequestHandler.fetch(new ApiUrls().pincodeUrl(pincode));
    }

    public static void sendDeviceRegistration(final Context context) {
        try {
            String noopRegId = MoEngageTracker.getNoopString(context);
            // Registration is skipped entirely when the registration id is null or empty.
            if (noopRegId != null && !noopRegId.equals("")) {
                JSONObject requestBody = new JSONObject();
                requestBody.put("key", "YOUR_API_KEY");
                requestBody.put("google_reg_id", noopRegId);
                // Identifying values are base64-encoded through AppUtils.encodeBase64.
                // is_new_install defaults to true when the "is_frist_launch" key is unset.
                requestBody.put("android_id", AppUtils.encodeBase64(AppUtils2.getAndroidId(context)));
                requestBody.put("is_new_install", PrefsHelper.getBoolean(context, "is_frist_launch", true));
                requestBody.put("new_format", "1");
                final String moid = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(moid)) {
                    requestBody.put("mcid", AppUtils.encodeBase64(moid));
                }

                final String email = PrefsHelper.getString(context, "email", "");
                if (AppUtils2.isNotEmpty(email)) {
                    requestBody.put("app_user_email", AppUtils.encodeBase64(email));
                    try {
                        // Tags crash reports with the stored email. A failure here is logged and
                        // does not stop registration.
                        FirebaseCrashlytics.getInstance().setUserId(email);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final String userId = PrefsHelper.getString(context, "user_id", "");
                if (AppUtils2.isNotEmpty(userId)) {
                    requestBody.put("user_id", AppUtils.encodeBase64(userId));
                }

                final String phone = PrefsHelper.getString(context, "phone", "");
                if (AppUtils2.isNotEmpty(phone)) {
                    requestBody.put("mobile_no", AppUtils.encodeBase64(phone));
                }

                // With a null listener, the response is not handled here. Any earlier exception in
                // this method is logged and no request is sent.
                TokenRequester<Boolean> deviceRegRequestHandler = new TokenRequester<>(context, null);
                deviceRegRequestHandler.setMethod(Request.Method.POST);
                deviceRegRequestHandler.setRequestBody(requestBody.toString());
                deviceRegRequestHandler.fetch(ServiceUrls.appDataUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void fetchSalesBooster(final Activity activity) {
        try {
            JSONObject json = new JSONObject();
            JSONArray availablePrds = new JSONArray();
            final String userSegment = PrefsHelper.getString(activity, "user_segment", "");
            // adding visitor id
            final String visitor_id = PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");
            if (AppUtils2.isNotEmpty(visitor_id)) {
                json.put("visitor_id", visitor_id);
            }
            // adding session id
            final String session_id = AppUtils2.getSessionId(activity);
            if (AppUtils2.isNotEmpty(session_id)) {
                json.put("session_id", session_id);
            }
            // collect the queued product ids
            for (String product_id : AppConfig.neverSaveAccounts) {
                availablePrds.put(product_id);
            }
            AppConfig.neverSaveAccounts.clear();
            if (availablePrds.length() <= 0) {
                return;
            }
            json.put("product_id", availablePrds);
            json.put("platform", "A");
            // With no stored user id the value is null, and org.json then leaves the "user_id" key
            // out of the body.
            json.put("user_id", PrefsHelper.getString(activity, "user_id", null));
            json.put("return_response", 1);
            json.put("return_promotion", 1);
            // source_type comes from AppConfig.pendingReferrer when it is non-empty; this method
            // does not clear it.
            if (AppUtils2.isNotEmpty(AppConfig.pendingReferrer)) {
                json.put("source_type", AppConfig.pendingReferrer);
            }
            if (userSegment != null && !"".equalsIgnoreCase(userSegment)) {
                json.put("user_segment", userSegment);
            }

            TokenRequester.Listener<SalesBoosterBean> salesbroosterResponseListener = new TokenRequester.Listener<SalesBoosterBean>() {

                @Override
                public SalesBoosterBean parseResponse(String result) {
                    return new SaleBoosterParser().parseSalesBooster(result);
                }

                @Override
                public void onSuccess(SalesBoosterBean broosterData) {
                    // Bell notifications are filled only on a HomeActivity, but "bell_update" is
                    // posted for any live activity.
                    if (!activity.isFinishing()) {
                        if (activity instanceof HomeActivity) {
                            ((HomeActivity) activity).populateBellNotifications(broosterData);
                        }
                        EventBus.getInstance().post("bell_update", "");
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            };

            TokenRequester<SalesBoosterBean> salesbroosterHandler = new TokenRequester<>(activity, salesbroosterResponseListener);
            salesbroosterHandler.setMethod(Request.Method.POST);
            Map<String, String> customHeaders = new HashMap<>();
            customHeaders.put("Content-Type", "application/json; charset=UTF-8");
            salesbroosterHandler.setCustomHeaders(customHeaders);
            salesbroosterHandler.setRequestBody(json.toString());
            salesbroosterHandler.fetch(ServiceUrls.tagPromotionUrl);
        } catch (JSONException e) {
            // A JSONException while building the body is logged, and no request is sent.
            LogUtils.logException(e);
        }

    }

}
