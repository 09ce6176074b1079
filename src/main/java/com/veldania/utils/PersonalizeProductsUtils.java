/*
 * Fetches product recommendation blocks over HTTP GET, parses the JSON replies into beans, hands
 * them to screen listeners, and reports recommendation clicks to analytics. Each public request
 * method gets a URL from SOAUrlBuilder, from a constant plus parameters, or from the caller, and
 * then calls a private fetcher that wraps a NetworkRequest. The fetcher's parseData turns the body
 * into a bean, or into null when the status checks fail. Its onResponse passes that result to an
 * inner VolleyListener, which casts it and calls the PersonalizeListener only when there is data.
 * The onError handlers are empty, so a failed request produces no callback.
 */
package com.veldania.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.plp.PLPApiBean;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.PersonalizeUpSellParentBean;
import com.veldania.bean.TrendingProductsBean;
import com.veldania.bean.VolleyResponse;
import com.veldania.listener.FeaturedRecommendationListner;
import com.veldania.listener.PersonalizeListener;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.PlpResponseParser;
import com.veldania.parser.PersonalizeProductParser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class handles fetching, parsing and tracking of personalize products
 */
public class PersonalizeProductsUtils {

    private static PersonalizeProductsUtils personalizeProductsUtils;

    private PersonalizeProductsUtils() {

    }

    /**
     * Creates the single instance on the first call; the class holds no other state, so that one
     * instance serves every caller.
     */
    public static PersonalizeProductsUtils getInstance() {
        if (personalizeProductsUtils == null) {
            personalizeProductsUtils = new PersonalizeProductsUtils();
        }

        return personalizeProductsUtils;
    }

    /**
     * Fetches a personalize block and calls volleyListener.onResponse with the parsed bean, which
     * is null when the body is empty or the status checks fail, so callers must accept null. When
     * url is empty or context is null, no request is made and neither callback runs.
     */
    private void getPersonalizeProductsInfo(final Context context, final String url, final VolleyListener
            volleyListener) {
        NetworkRequest.ResponseListener<PersonalizeParentBean> response = new NetworkRequest.ResponseListener<PersonalizeParentBean>() {
            @Override
            public PersonalizeParentBean parseData(String response) throws JSONException {
                PersonalizeParentBean personalizeParentBean = null;
                if (AppUtils2.isNotEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    //checking success key value
                    if (jsonObject.has("status")) {
                        // A reply counts only when status is the integer 1 and message equals
                        // "success" ignoring case. A body that is not valid JSON makes the
                        // JSONObject constructor throw JSONException out of parseData.
                        int status = JsonUtils.optInt("status", jsonObject);
                        String message = JsonUtils.optString("message", jsonObject);
                        if (status == 1 && AppUtils2.isNotEmpty(message) &&
                                message.equalsIgnoreCase("success")) {
                            PersonalizeProductParser personalizeProductParser = new PersonalizeProductParser();
                            personalizeParentBean = personalizeProductParser.parsePersonalizeBean(jsonObject);
                        }
                    }
                }
                return personalizeParentBean;
            }

            @Override
            public void onResponse(PersonalizeParentBean object) {
                // Parsing has already finished when this runs, so the wrapper receives the
                // finished bean, or null, unchanged.
                volleyListener.onResponse(object);
            }

            @Override
            public void onError(VolleyError error) {
                volleyListener.onError(error);
            }
        };
        if (AppUtils2.isNotEmpty(url) && context != null) {
            NetworkRequest<String> mStringRequest = new NetworkRequest<>(context, String.class, response);
            // The up-sell fetcher sets these same two flags; the trending fetcher sets neither.
            mStringRequest.setSoaRequest(false);
            mStringRequest.setRetry(true);
            mStringRequest.setRequestMethod(Request.Method.GET);
            LogUtils.logErrorTag("Test123456","getPersonalizeProductsInfo url = "+url);
            mStringRequest.execute(url);
        }
    }

    /**
     * Same flow as getPersonalizeProductsInfo, but for trending products: here status is a string
     * that must equal "success" ignoring case, and no message is checked.
     */
    private void getTrendingProductsInfo(final Context context, final String url, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<TrendingProductsBean> response = new NetworkRequest.ResponseListener<TrendingProductsBean>() {
            @Override
            public TrendingProductsBean parseData(String response) throws JSONException {
                TrendingProductsBean trendingProductsBean = null;
                if (AppUtils2.isNotEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    //checking success key value
                    if (jsonObject.has("status")) {
                        String status = JsonUtils.optString("status", jsonObject);
                        if (AppUtils2.isNotEmpty(status) && status.equalsIgnoreCase("success")) {
                            PersonalizeProductParser personalizeProductParser = new PersonalizeProductParser();
                            trendingProductsBean = personalizeProductParser.parseTrendingProducts(jsonObject);
                        }
                    }
                }
                return trendingProductsBean;
            }

            @Override
            public void onResponse(TrendingProductsBean object) {
                volleyListener.onResponse(object);
            }

            @Override
            public void onError(VolleyError error) {
                volleyListener.onError(error);
            }
        };
        if (AppUtils2.isNotEmpty(url) && context != null) {
            NetworkRequest<String> mStringRequest = new NetworkRequest<>(context, String.class, response);
            mStringRequest.setRequestMethod(Request.Method.GET);
            LogUtils.logErrorTag("Test123456","personalizeUpSellingRequest url = "+url);
            mStringRequest.execute(url);
        }
    }

    /**
     * this method will fetch personalize recommendation from SOA and parse it
     *
     * @param context
     * @param pageId              : pageName
     * @param clickedProductOdpID : productID
     * @param personalizeListener
     */
    public void personalizeNetworkRequest(Context context, String pageId, String clickedProductOdpID,
                                          final PersonalizeListener personalizeListener) {
        // The URL comes from SOAUrlBuilder, built from the page id and the clicked product's id.
        String uri = new SOAUrlBuilder().getPersonalizeProductsUrl(pageId, clickedProductOdpID, context);
        LogUtils.logErrorTag("Test123456","personalizeNetworkRequest url = "+uri);
        getPersonalizeProductsInfo(context, uri, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                // The cast holds because getPersonalizeProductsInfo produces only a
                // PersonalizeParentBean or null; the listener is called only for a non-empty bean
                // and a non-empty listener.
                PersonalizeParentBean personalizeParentBean = (PersonalizeParentBean) response;
                if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeListener))
                    personalizeListener.loadPersonalizeBlock(personalizeParentBean);
            }

            // Errors are ignored, so on failure the listener receives nothing.
            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * this method will fetch personalize recommendation from the given url and parse it
     *
     * @param context
     * @param uri
     * @param personalizeListener
     */
    public void personalizeRecommendationNetworkRequest(Context context, String uri, final PersonalizeListener personalizeListener) {
        // Same handling as personalizeNetworkRequest, but with a URL the caller supplies; an empty
        // uri means no request and no callback.
        getPersonalizeProductsInfo(context, uri, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                PersonalizeParentBean personalizeParentBean = (PersonalizeParentBean) response;
                if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeListener))
                    personalizeListener.loadPersonalizeBlock(personalizeParentBean);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * this method will fetch and parse best selling recommendation
     *
     * @param context
     * @param pageId
     * @param personalizeListener
     */
    public void personalizeBestSellingRequest(Context context, String pageId, final PersonalizeListener personalizeListener) {
        // The best-seller URL is built from the page id alone; the reply is parsed and delivered
        // like any other personalize block.
        String uri = new SOAUrlBuilder().getBestSellingProductUrl(pageId, context);
        LogUtils.logErrorTag("Test123456","personalizeBestSellingRequest url = "+uri);
        getPersonalizeProductsInfo(context, uri, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                PersonalizeParentBean personalizeParentBean = (PersonalizeParentBean) response;
                if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeListener))
                    personalizeListener.loadPersonalizeBlock(personalizeParentBean);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * to fetch and parse trending products
     *
     * @param context
     * @param typeKey
     * @param date
     * @param hours
     * @param personalizeListener
     */
    public void personalizeTrendingNetworkRequest(final Context context, String typeKey, int date, int hours,
                                                  final PersonalizeListener personalizeListener) {
        // The parameters are joined with "&" and are not URL-encoded; for example, typeKey
        // "mobile", date 5 and hours 10 append "&type_key=mobile&date=5&hour=10".
        final String url = Constants.TRENDING_PRODUCTS_URL + "&type_key="
                + typeKey + "&date=" + date + "&hour=" + hours;
        LogUtils.logErrorTag("Test123456","personalizeTrendingNetworkRequest url = "+url);
        getTrendingProductsInfo(context, url, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                TrendingProductsBean trendingProductsBean = (TrendingProductsBean) response;
                // Only a bean whose product list is non-empty reaches the listener.
                if (AppUtils2.isNotEmpty(trendingProductsBean) && AppUtils2.isNotEmpty(trendingProductsBean.productsList) &&
                        trendingProductsBean.productsList.size() > 0) {
                    personalizeListener.loadPersonalizeBlock(trendingProductsBean);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * To load Up selling recommendation products on PDP
     *
     * @param context
     * @param productIds
     * @param personalizeListener
     */
    public void personalizeUpSellingRequest(final Context context, String[] productIds,
                                            final PersonalizeListener<PersonalizeUpSellParentBean> personalizeListener) {
        // The URL is built from the whole array of product ids; this listener is typed to the
        // up-sell bean.
        String uri = new SOAUrlBuilder().getUpSellingProductUrl(productIds, context);
        LogUtils.logErrorTag("Test123456","personalizeUpSellingRequest url = "+uri);
        getUpSellProductInfo(context, uri, new VolleyListener() {
            @Override
            public void onResponse(VolleyResponse response) {
                PersonalizeUpSellParentBean personalizeUpSellParentBean = (PersonalizeUpSellParentBean) response;
                if (AppUtils2.isNotEmpty(personalizeUpSellParentBean) && AppUtils2.isNotEmpty(personalizeListener))
                    personalizeListener.loadPersonalizeBlock(personalizeUpSellParentBean);
            }

            @Override
            public void onError(VolleyError error) {

            }
        });
    }

    /**
     * to fetch the response of up selling and
     * to parse the respomse
     *
     * @param context
     * @param url
     * @param volleyListener
     */
    private void getUpSellProductInfo(final Context context, final String url, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<PersonalizeUpSellParentBean> response = new NetworkRequest.ResponseListener<PersonalizeUpSellParentBean>() {
            @Override
            public PersonalizeUpSellParentBean parseData(String response) throws JSONException {
                PersonalizeUpSellParentBean personalizeUpSellParentBean = null;
                if (AppUtils2.isNotEmpty(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    //checking success key value
                    if (jsonObject.has("status")) {
                        String status = JsonUtils.optString("status", jsonObject);
                        int code = JsonUtils.optInt("code", jsonObject);
                        if (code == 200) {
                            if (status.equals("success")) {
                                if (jsonObject.has("data")) {
                                    JSONArray jsonArray = JsonUtils.getJsonArray("data", jsonObject);
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        PersonalizeProductParser productParser = new PersonalizeProductParser();
                                        personalizeUpSellParentBean = productParser.parseUpSellingBean(jsonArray,
                                                JsonUtils.optInt("abFlag", jsonObject));
                                    }
                                }
                            }
                        }
                    }
                }
                return personalizeUpSellParentBean;
            }

            @Override
            public void onResponse(PersonalizeUpSellParentBean object) {
                volleyListener.onResponse(object);
            }

            @Override
            public void onError(VolleyError error) {
                volleyListener.onError(error);
            }
        };
        if (AppUtils2.isNotEmpty(url) && context != null) {
            NetworkRequest<String> mStringRequest = new NetworkRequest<>(context, String.class, response);
            mStringRequest.setSoaRequest(false);
            mStringRequest.setRetry(true);
            mStringRequest.setRequestMethod(Request.Method.GET);
            mStringRequest.execute(url);
        }
    }

    /**
     * to track personalized products block click
     *
     * @param context
     * @param position
     * @param personalizeTrackerBean
     */
    public void trackPersonalizeBlockClick(Context context, int position, PersonalizeTrackerBean
            personalizeTrackerBean) {
        try {
            String mPageType = "";
            if ("ALSO_BOUGHT".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|Cross-sell" + "|" + personalizeTrackerBean.pageName + "|";
            } else if ("BEST_SELLER".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|Best-seller" + "|" + personalizeTrackerBean.pageName + "|";
            } else if ("TRENDING_PRODUCTS".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|Trending" + "|" + personalizeTrackerBean.pageName + "|";
            } else if ("ALSO_VIEWED".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|UpSelling" + "|" + personalizeTrackerBean.pageName + "|";
            } else if ("UPSELL_RECOMMEND".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|UpSelling-Recommendation" + "|" + personalizeTrackerBean.pageName + "|";
            } else if ("UPSELL_YOU_MAY_LIKE".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|UpSelling-YouMayLike" + "|" + personalizeTrackerBean.pageName + "|";
            } else if ("UPSELL_SUGGESTED".equals(personalizeTrackerBean.blockName)) {
                mPageType = "Recommendations|UpSelling-Suggested" + "|" + personalizeTrackerBean.pageName + "|";
            }
            String myAppReco = mPageType + position + "|" + personalizeTrackerBean.clickedProductId + ":" +
                    personalizeTrackerBean.blockProductId;
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            // The builder is an inner class, so it is created through an OmnitureTrackingHelper
            // instance. The campaign attribution is fixed, the link name is the page name, and
            // omniTrackAction sends the event with true.
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction()
                    .setAppAttribution(mPageType + position)
                    .setCampAttributr("RecommendationEngine")
                    .setLinkName(personalizeTrackerBean.pageName)
                    .setMyAppReco(myAppReco)
                    .omniTrackAction(context, true);
        } catch (Exception ignored) {
            LogUtils.logException(ignored);
        }
    }

    /**
     * Fetches a featured listing and parses the whole body with the product-listing category
     * parser. title and position are passed back unchanged with the result, so the caller can tell
     * which block the data belongs to.
     */
    public void personalizeFeatureRecommendationNetworkRequest(Context context, String uri, final String title,
                                                               final int position,
                                                               final FeaturedRecommendationListner personalizeListener){
        NetworkRequest.ResponseListener<PLPApiBean> listener = new NetworkRequest.ResponseListener<PLPApiBean>() {
            @Override
            public PLPApiBean parseData(String response) {
                PlpResponseParser parsers = new PlpResponseParser();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    // A malformed body leaves jsonObject null, and that null is still passed to
                    // parseCategoryResponse.
                    e.printStackTrace();
                }
                return parsers.parseCategoryResponse(jsonObject);
            }

            @Override
            public void onResponse(PLPApiBean object) {
                // The listener receives whatever parseCategoryResponse returns, without a check on
                // that result.
                if(personalizeListener!=null){
                    personalizeListener.loadPersonalizeBlock(object,title,position);
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        // Unlike the private fetchers, this one does not check uri or context before executing.
        NetworkRequest<String> networkRequest = new NetworkRequest<>(context,String.class,listener);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(uri);
    }
}
