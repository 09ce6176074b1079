/*
 * Talks to the recommendation endpoints and the product-list endpoint over GET, turns their JSON
 * into beans, and reports clicks on recommendations to analytics. The public request methods build
 * a URL with ApiUrls and hand it to a fetch method. Each fetch method sets up a TokenRequester
 * listener with three parts: parseResponse checks the reply's status wrapper and passes the
 * payload to a parser, onSuccess forwards the parsed bean, and onError reports failure. The
 * caller's listener gets code 0 with a bean, or code 1 with null when nothing could be produced.
 * The only shared state is the lazily created single instance.
 */
package com.veldania.utils.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.PersonalizeParser;
import com.veldania.parser.PlpResponseParser;
import com.veldania.utils.ApiUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalizeNetwork {

    /**
     * Created on the first getInstance call and reused for every later call.
     */
    private static PersonalizeNetwork instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private PersonalizeNetwork() {
    }

    public static PersonalizeNetwork getInstance() {
        if (instance == null) {
            instance = new PersonalizeNetwork();
        }

        return instance;
    }

    /**
     * Reached only through requestUpSelling. The listener gets code 0 with a bean, or code 1 with
     * null when the reply fails validation or the request fails. If the URL is empty or the
     * context is null, no request is made and the listener is never called.
     */
    private void fetchUpSellProducts(Context context, String urlString, final GenericItemListener<PersonalizeUpSellParentBean> listener) {
        TokenRequester.Listener<PersonalizeUpSellParentBean> requestListener = new TokenRequester.Listener<PersonalizeUpSellParentBean>() {

            @Override
            public void onSuccess(PersonalizeUpSellParentBean response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public PersonalizeUpSellParentBean parseResponse(String responseString) throws JSONException {
                PersonalizeUpSellParentBean result = null;
                // The reply counts as valid only when all of these hold: a "status" key whose
                // string is "success", a "code" of 200, and a "data" array that is not empty. For
                // example, {"status":"success","code":200,"data":[...],"abFlag":1} leads to
                // parseUpSell(data, 1). {"status":"success","code":500} leaves the result null, so
                // onSuccess reports code 1.
                if (AppUtils2.isNotEmpty(responseString)) {
                    JSONObject response = new JSONObject(responseString);
                    if (response.has("status")) {
                        String statusString = JsonUtils.optString("status", response);
                        int code = JsonUtils.optInt("code", response);
                        if (code == 200 && statusString != null && statusString.equals("success")) {
                            if (response.has("data")) {
                                JSONArray dataArray = JsonUtils.getJsonArray("data", response);
                                if (dataArray != null && dataArray.length() > 0) {
                                    // The reply's abFlag travels with the data array into the
                                    // parser, so the parser can shape the result by that flag.
                                    int abFlag = JsonUtils.optInt("abFlag", response);

                                    PersonalizeParser parser = new PersonalizeParser();
                                    result = parser.parseUpSell(dataArray, abFlag);
                                }
                            }
                        }
                    }
                }

                return result;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);

            }
        };

        // Without a URL or a context nothing is sent, and neither callback ever fires.
        if (AppUtils2.isNotEmpty(urlString) && context != null) {
            TokenRequester<PersonalizeUpSellParentBean> requester = new TokenRequester<>(context, requestListener);
            requester.setTokenAuth(false);
            requester.setNetworkRetryAllowed(true);
            requester.setMethod(Request.Method.GET);
            requester.fetch(urlString);
        }
    }

    // Forwards only non-empty results; the incoming status code is not used
    private static void deliverPersonalize(GenericItemListener<PersonalizeParentBean> listener, PersonalizeParentBean response, int code) {
        // The incoming code is never passed on: whatever is forwarded is always reported with code
        // 0. Failure callbacks from fetchPersonalizeProducts carry a null bean, and those are not
        // forwarded to the caller.
        if (AppUtils2.isNotEmpty(response) && AppUtils2.isNotEmpty(listener)) {
            listener.onResult(response, 0);
        }
    }

    /**
     * Works like the up-sell fetch, but the status wrapper has a different shape. Here "status" is
     * an integer that must be 1, and "message" must equal "success" in any letter case. The whole
     * reply object, not a single data array, goes to parseTitledBlock. For example,
     * {"status":1,"message":"Success",...} is parsed, while {"status":0,"message":"success"} gives
     * null and leads to code 1.
     */
    public void fetchPersonalizeProducts(Context context, String urlString, final GenericItemListener<PersonalizeParentBean> listener) {
        TokenRequester.Listener<PersonalizeParentBean> requestListener = new TokenRequester.Listener<PersonalizeParentBean>() {

            @Override
            public void onSuccess(PersonalizeParentBean response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public PersonalizeParentBean parseResponse(String responseString) throws JSONException {
                PersonalizeParentBean result = null;
                if (AppUtils2.isNotEmpty(responseString)) {
                    JSONObject response = new JSONObject(responseString);
                    if (response.has("status")) {
                        // This "status" is read as an int, unlike the up-sell reply, where
                        // "status" is a string and the numeric check is on "code".
                        int status = JsonUtils.optInt("status", response);
                        String message = JsonUtils.optString("message", response);

                        if (status == 1 && AppUtils2.isNotEmpty(message) && message.equalsIgnoreCase("success")) {
                            PersonalizeParser parser = new PersonalizeParser();
                            result = parser.parseTitledBlock(response);
                        }
                    }
                }

                return result;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);

            }
        };

        if (AppUtils2.isNotEmpty(urlString) && context != null) {
            TokenRequester<PersonalizeParentBean> requester = new TokenRequester<>(context, requestListener);
            requester.setTokenAuth(false);
            requester.setNetworkRetryAllowed(true);
            requester.setMethod(Request.Method.GET);
            LogUtils.logDebugTag("Test123456", "getPersonalizeProductsInfo url = " + urlString);
            requester.fetch(urlString);
        }
    }

    /**
     * Unlike the other two fetch methods, this one has no URL or context guard and keeps the
     * requester's default token and retry settings. A null parse result is still passed on with
     * code 0. Only a network error gives code 1.
     */
    public void fetchPlpProducts(Context context, String url, String productIds, int abFlag, final GenericItemListener<PLPApiBean> listener) {
        TokenRequester.Listener<PLPApiBean> requestListener = new TokenRequester.Listener<PLPApiBean>() {

            @Override
            public void onSuccess(PLPApiBean response) {
                if (listener != null) {
                    listener.onResult(response, 0);
                }
            }

            @Override
            public PLPApiBean parseResponse(String responseString) {
                // If the body is not valid JSON, the exception is printed, response stays null,
                // and parseCategoryResponse is called with null.
                JSONObject response = null;
                try {
                    response = new JSONObject(responseString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PlpResponseParser parser = new PlpResponseParser();
                return parser.parseCategoryResponse(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };

        TokenRequester<PLPApiBean> requester = new TokenRequester<>(context, requestListener);
        requester.setMethod(Request.Method.GET);
        requester.fetch(url);
    }

    /**
     * The also-bought URL is built from the product id and flag. Results are passed through
     * deliverPersonalize, so this caller's listener hears only about successes.
     */
    public void requestPersonalize(Context context, String productId, String flag, final GenericItemListener<PersonalizeParentBean> listener) {
        String url = new ApiUrls().alsoBoughtUrl(productId, flag, context);
        LogUtils.logDebugTag("Test123456", "personalizeNetworkRequest url = " + url);
        // This lambda sits between the fetch and the caller, so filtering and re-coding happen in
        // deliverPersonalize rather than in the fetch listener.
        fetchPersonalizeProducts(context, url, (response, code) -> deliverPersonalize(listener, response, code));
    }

    /**
     * The caller's listener is passed straight through, so unlike requestPersonalize it also
     * receives failure callbacks (null, code 1).
     */
    public void requestUpSelling(Context context, String[] productIds, final GenericItemListener<PersonalizeUpSellParentBean> listener) {
        String url = new ApiUrls().alsoViewedUrl(productIds, context);
        LogUtils.logDebugTag("Test123456", "personalizeUpSellingRequest url = " + url);
        fetchUpSellProducts(context, url, listener);
    }

    /**
     * The attribute prefix depends on blockName, and an unknown blockName leaves it empty. For
     * example, with blockName "ALSO_BOUGHT", pageName "PDP", position 3, clicked id "A1" and block
     * id "B2", the attribution is "Recommendations|Cross-sell|PDP|3". The recommendation string is
     * then "Recommendations|Cross-sell|PDP|3|A1:B2".
     */
    public void trackRecommendation(Context activity, int position, PersonalizeTrackerBean trackingInfo) {
        try {
            String attribute = "";
            if ("ALSO_BOUGHT".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|Cross-sell|" + trackingInfo.pageName + "|";
            } else if ("BEST_SELLER".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|Best-seller|" + trackingInfo.pageName + "|";
            } else if ("TRENDING_PRODUCTS".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|Trending|" + trackingInfo.pageName + "|";
            } else if ("ALSO_VIEWED".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|UpSelling|" + trackingInfo.pageName + "|";
            } else if ("UPSELL_RECOMMEND".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|UpSelling-Recommendation|" + trackingInfo.pageName + "|";
            } else if ("UPSELL_YOU_MAY_LIKE".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|UpSelling-YouMayLike|" + trackingInfo.pageName + "|";
            } else if ("UPSELL_SUGGESTED".equals(trackingInfo.blockName)) {
                attribute = "Recommendations|UpSelling-Suggested|" + trackingInfo.pageName + "|";
            }

            // The click position and the "clicked:block" product pair are appended after the block
            // prefix. The same prefix plus position is used as the app attribution.
            String recoString = attribute + position + "|" + trackingInfo.clickedProductId + ":" + trackingInfo.blockProductId;
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            linkEventBuilder.setAppAttribution(attribute + position)
                    .setInteCampAttribute("RecommendationEngine")
                    .setLinkName(trackingInfo.pageName)
                    .setRecommendation(recoString)
                    .trackLinkWithMode(activity, true);
        } catch (Exception e) {
            // Any exception is logged and swallowed, including the NullPointerException from a
            // null trackingInfo, so tracking never reaches the caller.
            LogUtils.logException(e);
        }
    }
}
