/*
 * Fetches product-page data from the backend and hands it to caller-supplied listeners: product
 * info, features, reviews, EMI options, merchant and seller info, delivery and COD status, size
 * chart, videos, cashback, sponsored products and the friends-like invite flows. Each method
 * follows the same path: build an anonymous or inner NetworkRequest.ResponseListener, build a URL
 * or JSON body from the arguments and from values stored through PrefsHelper, then create a
 * NetworkRequest and call execute. The request calls parseData with the raw string, passes its
 * result to onResponse, and calls onError on a network failure. Most parse steps catch their own
 * exceptions and return null or a partly filled bean. The instance methods read preferences and
 * build requests through the Context held in the shared mContext field.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.pdp.SizeChartBean;
import com.veldania.bean.PDP.SponseredProductsBean;
import com.veldania.bean.RatingAndReviewBean;
import com.veldania.fragments.MerchantDetailsFragment;
import com.veldania.listener.AppliedCBInf;
import com.veldania.listener.GetFriendsLikesListner;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PDPGetLikDiscountListner;
import com.veldania.listener.PDPInviteNowListner;
import com.veldania.listener.PDPLikerListListner;
import com.veldania.listener.VolleyListener;
import com.veldania.network.NetworkRequest;
import com.veldania.parser.DeliveryInfoParser;
import com.veldania.parser.EmiParser;
import com.veldania.parser.MerchantInfoParser;
import com.veldania.parser.MoreSellerInfoParser;
import com.veldania.parser.PDPParsers;
import com.veldania.view.LoadingDialog;
import com.veldania.properties.ServiceUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public method starts one independent request, so no ordering between calls is needed; the
 * listener passed in is the only way results come back.
 */
public class ProductDetailUtils {
    /**
     * Logging tag built from the class name.
     */
    private static final String TAG = ProductDetailUtils.class.getName();
    /**
     * Static slot that getInstance checks before building an instance.
     */
    private static ProductDetailUtils productDetailUtils;
    /**
     * Context used by the instance methods for PrefsHelper lookups and as the NetworkRequest
     * context, including in several methods that also take their own Context argument.
     */
    private Context mContext;
    private LoadingDialog progressDialog;

    private ProductDetailUtils(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the value in the static field when it is non-null; otherwise it builds a new
     * instance bound to the given context.
     */
    public static ProductDetailUtils getInstance(Context mContext) {
        return productDetailUtils == null ? new ProductDetailUtils(mContext) : productDetailUtils;
    }

    /**
     * Sends a GET for full product info, non-return mode, and forwards the parsed ProductInfoBean
     * or the VolleyError to volleyListener.
     */
    public void getProductInfo(String productId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<ProductInfoBean> networkRequest = new NetworkRequest.ResponseListener<ProductInfoBean>() {
            @Override
            public ProductInfoBean parseData(String s) throws JSONException {
                // Any parse failure, including malformed JSON, is caught here and turned into a
                // null result rather than being thrown back to the request.
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    // The false flag selects the parser's non-return mode, which is the difference
                    // from getProductInfoForReturn and getProductInfoForVipGold, which both pass
                    // true.
                    return new PDPParsers().getProductInfo(jsonObject, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductInfoBean productInfoBean) {
                volleyListener.onResponse(productInfoBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        // "0000" is the default when no zone is stored; the check below treats it as "no zone", so
        // the zone parameter is omitted in that case.
        String zoneCode = PrefsHelper.getString(mContext, Constants.currentZoneCode, "0000");
        String PRODUCT_INFO_URL = ServiceUrls.productsInfoUrl + "&product_id=" + productId + "&app_version=1";

        // A zone is appended only when it is non-empty and not "0000"; for example, a stored zone
        // "1200" adds "&zone=1200".
        if (AppUtils2.isNotEmpty(zoneCode)) {
            if (!zoneCode.equalsIgnoreCase("0000")) {
                PRODUCT_INFO_URL += "&zone=" + zoneCode;
            }

        }
        // sc_p is always appended, even when no city id is stored, in which case the URL simply
        // ends with "&sc_p=".
        PRODUCT_INFO_URL = PRODUCT_INFO_URL + "&sc_p=" + PrefsHelper.getString(mContext, Constants.currentCityId, "");

        NetworkRequest<String> networkRequest1 = new NetworkRequest<>(mContext, String.class, networkRequest);
        networkRequest1.setRequestMethod(Request.Method.GET);
        networkRequest1.execute(PRODUCT_INFO_URL);
    }

    /**
     * Fetches product info in return mode through a POST to the product info endpoint and relays
     * the result or error to volleyListener.
     */
    public void getProductInfoForReturn(String productId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<ProductInfoBean> networkRequest = new NetworkRequest.ResponseListener<ProductInfoBean>() {
            @Override
            public ProductInfoBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    return new PDPParsers().getProductInfo(jsonObject, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductInfoBean productInfoBean) {
                volleyListener.onResponse(productInfoBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        // This endpoint takes the product id in the query string and the request options in the
        // POST body built below.
        String PRODUCT_INFO_URL = ServiceUrls.productInfoUrl + "&product_id=" + productId + "&platform=A";

        NetworkRequest<String> networkRequest1 = new NetworkRequest<>(mContext, String.class, networkRequest);
        // The body asks for the custom info type and lists "variant_hex_code" as an extra field;
        // for example, it serialises as
        // {"info_type":"custom","extra_fields":["variant_hex_code"]}.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info_type", "custom");
            JSONArray subAttributeArray = new JSONArray();
            subAttributeArray.put("variant_hex_code");
            jsonObject.put("extra_fields", subAttributeArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkRequest1.setBody(jsonObject.toString());
        networkRequest1.setRequestMethod(Request.Method.POST);
        networkRequest1.execute(PRODUCT_INFO_URL);
    }

    /**
     * Static variant that needs no instance: it takes its own Context, asks for the "basic" info
     * type and reports through NetworkRequestListener with a status code instead of separate
     * success and error callbacks.
     */
    public static void getProductInfoForVipGold(Context mContext, String productId, final NetworkRequestListener<ProductInfoBean> networkRequestListener) {
        NetworkRequest.ResponseListener<ProductInfoBean> networkRequest = new NetworkRequest.ResponseListener<ProductInfoBean>() {
            @Override
            public ProductInfoBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    return new PDPParsers().getProductInfo(jsonObject, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductInfoBean productInfoBean) {
                // Status 0 marks a completed request; the bean may still be null when parsing
                // failed.
                networkRequestListener.onResponse(productInfoBean, 0);
            }

            @Override
            public void onError(VolleyError volleyError) {
                // Network errors are reported as a null bean with status 1, so callers tell
                // failure apart only by the code.
                networkRequestListener.onResponse(null, 1);
            }
        };

        String PRODUCT_INFO_URL = ServiceUrls.productInfoUrl + "&product_id=" + productId + "&platform=A";

        NetworkRequest<String> networkRequest1 = new NetworkRequest<>(mContext, String.class, networkRequest);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("info_type", "basic");
        } catch (Exception e) {
            e.printStackTrace();
        }
        networkRequest1.setBody(jsonObject.toString());
        networkRequest1.setRequestMethod(Request.Method.POST);
        networkRequest1.execute(PRODUCT_INFO_URL);
    }

    /**
     * Loads the product feature texts with a GET and relays a ProductFeaturesBean or the
     * VolleyError.
     */
    public void getProductFeature(String productId, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<ProductFeaturesBean> iResponseParser = new NetworkRequest.ResponseListener<ProductFeaturesBean>() {
            @Override
            public ProductFeaturesBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    // Only a response whose "status" equals "1" (case-insensitive) and that has a
                    // "data" array yields a bean; anything else ends in null.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("1")) {
                        JSONArray jsonArray = JsonUtils.getJsonArray("data", jsonObject);
                        if (jsonArray != null) {
                            ProductFeaturesBean bean = new ProductFeaturesBean();
                            // The parser returns positional strings: index 0 is the feature text,
                            // 1 the key-feature text and 2 the key-feature tracking data.
                            String[] productFeaturesArray = new PDPParsers().getNewProductFeature(jsonArray);
                            if (AppUtils2.isNotEmpty(productFeaturesArray)) {
                                // The inner catch keeps a short array from failing the whole
                                // parse; for example, a two-element array fills the first two
                                // fields, leaves productKeyFeatureTrackingData unset and still
                                // returns the bean.
                                try {
                                    bean.productFeatureStr = productFeaturesArray[0];
                                    bean.productKeyFeatureStr = productFeaturesArray[1];
                                    bean.productKeyFeatureTrackingData = productFeaturesArray[2];
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Reached whenever the data array exists, so an empty feature array
                            // still produces a non-null bean with no fields set.
                            return bean;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ProductFeaturesBean productFeaturesBean) {
                volleyListener.onResponse(productFeaturesBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        String PRODUCTS_FEATURES_URL = ServiceUrls.productFeaturesUrl + "&product_id=" + productId;
        NetworkRequest<String> productFeatures = new NetworkRequest<>(mContext, String.class, iResponseParser);
        productFeatures.setRequestMethod(Request.Method.GET);
        productFeatures.execute(PRODUCTS_FEATURES_URL);
    }

    /**
     * Requests one page of product reviews, optionally filtered, and relays a RatingAndReviewBean
     * or the VolleyError.
     */
    public void getReviews(String productId, String pageNumber, int filters, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<RatingAndReviewBean> requestManagerListener = new NetworkRequest.ResponseListener<RatingAndReviewBean>() {
            @Override
            public RatingAndReviewBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    String message = JsonUtils.optString("message", jsonObject);
                    // Success is judged by the "message" field equal to "success", not by a status
                    // code, unlike the other parsers in this class.
                    if (message.equalsIgnoreCase("success")) {
                        JSONObject dataObject = JsonUtils.getJsonObject("data", jsonObject);
                        if (dataObject != null) {
                            return new PDPParsers().getReviews(dataObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(RatingAndReviewBean ratingAndReviewBean) {
                volleyListener.onResponse(ratingAndReviewBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        // Fixed flags ask for useful, rated and detailed ratings; for example, productId "123",
        // page "2" and filters 0 give the base URL plus
        // "&pid=123&object_type=P&useful=1&rated=1&detail_rating=1&page=2".
        String REVIEWS_URL = ServiceUrls.reviewDetailsUrl + "&pid=" + productId + "&object_type=P" + "&useful=1" + "&rated=1" + "&detail_rating=1" + "&page=" + pageNumber;
        // A filters value of 0 means unfiltered, so the filter parameter is sent only for non-zero
        // values.
        if (filters != 0) {
            REVIEWS_URL += "&filter=" + filters;
        }
        NetworkRequest<String> productReviews = new NetworkRequest<>(mContext, String.class, requestManagerListener);
        productReviews.setRequestMethod(Request.Method.GET);
        productReviews.execute(REVIEWS_URL);
    }

    /**
     * Fetches EMI options for the given product ids and cart total and passes the parsed EMIBean
     * to volleyListener.onResponse.
     */
    public void getEmiDetails(String productsIds, String cartTotal, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<EMIBean> requestManagerListener = new NetworkRequest.ResponseListener<EMIBean>() {
            @Override
            public EMIBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    // Requires "status" equal to "success" and a non-empty "response" array; only
                    // the first array element is parsed, and any further options in the array are
                    // ignored.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = JsonUtils.getJsonArray("response", jsonObject);
                        if (AppUtils2.isNotEmpty(jsonArray)) {
                            return new EmiParser().parseEmiOptions(jsonArray.getJSONObject(0));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(EMIBean emiBean) {
                volleyListener.onResponse(emiBean);
            }

            @Override
            public void onError(VolleyError volleyError) {

            }
        };

        // Both arguments go into the query string as given, so productsIds must already be in the
        // format the endpoint expects for product_id_string.
        String EMI_URL = ServiceUrls.emiOptionsUrl + "&product_id_string=" + productsIds + "&carttotal=" + cartTotal;
        NetworkRequest<String> emiDetails = new NetworkRequest<>(mContext, String.class, requestManagerListener);
        emiDetails.setRequestMethod(Request.Method.GET);
        emiDetails.execute(EMI_URL);
    }

    /**
     * Loads merchant info for a seller, scoped by the stored zone and city, and relays a
     * MerchantInfoBean or the VolleyError.
     */
    public void getMerchantInfo(String sellerId, final VolleyListener volleyListener) {

        NetworkRequest.ResponseListener<MerchantInfoBean> requestManagerListener = new NetworkRequest.ResponseListener<MerchantInfoBean>() {
            @Override
            public MerchantInfoBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    // A bean is returned only when "status" is "success" and "response" is a
                    // non-empty object; failures are logged through LogUtils rather than printed.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
                        if (AppUtils2.isNotEmpty(jsonObject1)) {
                            return new MerchantInfoParser().parseMerchantInfo(jsonObject1);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(MerchantInfoBean merchantInfoBean) {
                volleyListener.onResponse(merchantInfoBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };
        String zoneCode = PrefsHelper.getString(mContext, Constants.currentZoneCode, "0000");
        // The seller id is appended directly to the base URL, so merchantInfoUrl is expected to
        // end where the seller id belongs.
        String MERCHANT_URL = ServiceUrls.merchantInfoUrl + sellerId;
        // Same zone rule as getProductInfo: the zone is added unless it is empty or the "0000"
        // default.
        if (AppUtils2.isNotEmpty(zoneCode)) {
            if (!zoneCode.equalsIgnoreCase("0000")) {
                MERCHANT_URL += "&zone=" + zoneCode;
            }

        }
        MERCHANT_URL = MERCHANT_URL + "&sc_p=" + PrefsHelper.getString(mContext, Constants.currentCityId, "");

        NetworkRequest<String> merchantInfo = new NetworkRequest<>(mContext, String.class, requestManagerListener);
        merchantInfo.setRequestMethod(Request.Method.GET);
        merchantInfo.execute(MERCHANT_URL);
    }

    /**
     * Fetches the other sellers offering a company's product, with optional zone and pincode
     * filters, and relays a MoreSellersInfoBean or the VolleyError.
     */
    public void getMoreSellersInfo(String companyId, String userPincode, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<MoreSellersInfoBean> networkListener = new NetworkRequest.ResponseListener<MoreSellersInfoBean>() {

            @Override
            public MoreSellersInfoBean parseData(String s) throws JSONException {
                try {
                    // This parser builds the JSONObject directly and hands the whole object to
                    // MoreSellerInfoParser without checking a status field first.
                    JSONObject jsonObject = new JSONObject(s);
                    return new MoreSellerInfoParser().parseMoreSellersInfoData(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(MoreSellersInfoBean moreSellersInfoBean) {
                volleyListener.onResponse(moreSellersInfoBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };

        String zoneCode = PrefsHelper.getString(mContext, Constants.currentZoneCode, "0000");

        String MORE_SELLERS_INFO = ServiceUrls.productMoreSellersUrl + companyId;
        if (AppUtils2.isNotEmpty(zoneCode)) {
            if (!zoneCode.equalsIgnoreCase("0000")) {
                MORE_SELLERS_INFO += "&zone=" + zoneCode;
            }
        }
        // The pincode parameter is added only when the user has one, so an empty pincode leaves
        // the sellers list unfiltered by location.
        if (AppUtils2.isNotEmpty(userPincode)) {
            MORE_SELLERS_INFO += "&pincode=" + userPincode;
        }
        // sc_p is appended last in every case, with an empty value when no city id is stored.
        MORE_SELLERS_INFO = MORE_SELLERS_INFO + "&sc_p=" + PrefsHelper.getString(mContext, Constants.currentCityId, "");
        NetworkRequest<String> serverRequest = new NetworkRequest<>(mContext, String.class, networkListener);
        serverRequest.execute(MORE_SELLERS_INFO);
        serverRequest.setRequestMethod(Request.Method.GET);

    }

    /**
     * Checks delivery availability for a pincode and product ids and relays a DeliveryInfoBean or
     * the VolleyError.
     */
    public void getDeliveryInfo(String userPincode, String productsIds, final VolleyListener volleyListener) {
        NetworkRequest.ResponseListener<DeliveryInfoBean> networkListener = new NetworkRequest.ResponseListener<DeliveryInfoBean>() {
            @Override
            public DeliveryInfoBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    // Same envelope as the merchant call: "status" must be "success" and
                    // "response" a non-empty object before DeliveryInfoParser runs.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
                        if (AppUtils2.isNotEmpty(jsonObject1)) {
                            return new DeliveryInfoParser().parseDeliveryInfo(jsonObject1);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(DeliveryInfoBean deliveryInfoBean) {
                volleyListener.onResponse(deliveryInfoBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                volleyListener.onError(volleyError);
            }
        };
        NetworkRequest<String> serverRequest = new NetworkRequest<>(mContext, String.class, networkListener);
        // The pincode is appended directly to deliveryLocationUrl, so the base URL is expected to
        // end with the pincode parameter name.
        String DELIVERY_URL = ServiceUrls.deliveryLocationUrl + userPincode + "&product_ids=" + productsIds;
        // A stored visitor id, when present, is forwarded as visitor_id; without one the URL
        // carries only pincode and product ids.
        String visiterId = PrefsHelper.getString(mContext, "omniture_visiter_marketing_id", "");
        if (AppUtils2.isNotEmpty(visiterId)) {
            DELIVERY_URL += "&visitor_id=" + visiterId;
        }
        serverRequest.execute(DELIVERY_URL);
    }

    /**
     * Starts a GET for the product's size chart with retry and the SOA flag enabled; the result
     * arrives through the SizeChart listener below.
     */
    public void getSizeChart(Context context, String productId, NetworkRequestListener networkRequestListener) {
        SizeChart sizeChart = new SizeChart(networkRequestListener);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(context, String.class, sizeChart);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.setRetry(true);
        networkRequest.setSoaRequest(true);
        networkRequest.execute(ServiceUrls.sizeChartUrl + "&product_id=" + productId);
    }

    /**
     * Response handler that keeps the raw string from parseData and does all JSON work in
     * onResponse, calling the listener only on success.
     */
    class SizeChart implements NetworkRequest.ResponseListener<String> {

        /**
         * Receives the parsed chart with status 0; no other status is ever sent to it.
         */
        private NetworkRequestListener<SizeChartBean> sizeChartListener;

        public SizeChart(NetworkRequestListener<SizeChartBean> networkRequestListener) {
            this.sizeChartListener = networkRequestListener;
        }

        @Override
        public void onResponse(String response) {
            // A null response, a status other than 1, a missing "data" object or a parse exception
            // all end without any callback, so callers must not wait on a failure signal.
            if (response != null) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int status = JsonUtils.optInt("status", jsonObject);
                    if (status == 1) {
                        JSONObject dataObject = JsonUtils.getJsonObject("data", jsonObject);
                        if (dataObject != null) {
                            SizeChartBean sizeChartBean = new PDPParsers().getSizeChart(dataObject);
                            sizeChartListener.onResponse(sizeChartBean, 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            // Network errors are only logged and never reach sizeChartListener.
            LogUtils.logError(volleyError.getMessage());
        }

        /**
         * Returns the body unchanged so onResponse can decide how to parse it.
         */
        @Override
        public String parseData(String response) {
            return response;
        }
    }

    /**
     * Requests the product's video data with a GET; the Videos listener passes the raw response
     * string on.
     */
    public void getVideos(Context context, String productId, NetworkRequestListener networkRequestListener) {
        Videos sizeChart = new Videos(networkRequestListener);
        NetworkRequest<String> networkRequest = new NetworkRequest<>(context, String.class, sizeChart);
        networkRequest.setRequestMethod(Request.Method.GET);
        networkRequest.execute(ServiceUrls.productVideosUrl + "&pid=" + productId);
    }

    /**
     * Forwards a non-empty raw response to the listener with status 0 and does no JSON parsing
     * itself.
     */
    class Videos implements NetworkRequest.ResponseListener<String> {
        private NetworkRequestListener<String> videoUrl;

        public Videos(NetworkRequestListener<String> networkRequestListener) {
            videoUrl = networkRequestListener;
        }

        @Override
        public void onResponse(String response) {
            // An empty or null body produces no callback, and errors below are only logged, so the
            // listener hears only about successful, non-empty responses.
            if (AppUtils2.isNotEmpty(response)) {
                videoUrl.onResponse(response, 0);
            }
        }

        @Override
        public void onError(VolleyError volleyError) {
            LogUtils.logError(volleyError.getMessage());
        }

        @Override
        public String parseData(String response) {
            return response;
        }
    }

    /**
     * Asks the cashback service how much cashback the user can apply to a product at price MVP and
     * returns the split between regular and CB-plus balances, plus the values for the LCGT
     * segment.
     */
    public void getAppliedCB(String productId, int MVP, final AppliedCBInf volleyListener) {
        NetworkRequest.ResponseListener<AppliedCBbean> requestManagerListener = new NetworkRequest.ResponseListener<AppliedCBbean>() {
            @Override
            public AppliedCBbean parseData(String s) {
                // The bean is created before parsing starts, so this method returns a non-null
                // bean even when the status is not 200, and a partly filled one if a JSONException
                // interrupts the reads below.
                AppliedCBbean bbean = null;
                try {
                    bbean = new AppliedCBbean();
                    JSONObject jObj = new JSONObject(s);
                    // Only a numeric status of 200 fills the bean; any other status leaves every
                    // field at its default.
                    if (JsonUtils.optInt("status", jObj) == 200) {
                        JSONObject obj = JsonUtils.getJsonObject("response", jObj);
                        // Balances come from "cb_balance_details"; the applicable amounts and
                        // messages come from its nested "user_cb_applicable_data".
                        JSONObject obj1 = JsonUtils.getJsonObject("cb_balance_details", obj);
                        bbean.cbBalance = JsonUtils.optInt("non_cb_plus_total", obj1);
                        bbean.cbPlusBalance = JsonUtils.optInt("cb_plus_total", obj1);
                        JSONObject obj2 = JsonUtils.getJsonObject("user_cb_applicable_data", obj1);
                        bbean.totalApplicable = JsonUtils.optInt("user_total_cb_applicable", obj2);
                        bbean.applicableCb = JsonUtils.optInt("non_cb_plus_total_applicable", obj2);
                        bbean.applicableCbPlus = JsonUtils.optInt("cb_plus_total_applicable", obj2);
                        bbean.defaultMsg = JsonUtils.optString("default_msg", obj2);
                        bbean.segmentMsg = JsonUtils.optString("segment_msg", obj2);
                        // obj2 is reused: it now holds the user's configuration, and the LCGT
                        // lookups below start from this object, not from obj1.
                        obj2 = JsonUtils.getJsonObject("user_applicable_configurations", obj1);
                        bbean.percent = JsonUtils.optInt("percent", obj2);
                        bbean.maxCap = JsonUtils.optInt("max_cap", obj2);

                        // The chain walks possible_user_applicable_configurations, then LCGT, then
                        // user_cb_applicable_data; the values read here fill the *Gold fields.
                        obj2 = JsonUtils.getJsonObject("possible_user_applicable_configurations", obj2);
                        obj2 = JsonUtils.getJsonObject("LCGT", obj2);
                        obj2 = JsonUtils.getJsonObject("user_cb_applicable_data", obj2);
                        bbean.defaultMsgGold = JsonUtils.optString("default_msg", obj2);
                        bbean.segmentMsgGold = JsonUtils.optString("segment_msg", obj2);
                        bbean.applicableCbForGOld = JsonUtils.optInt("non_cb_plus_total_applicable", obj2);
                        bbean.applicableCbPlusForGold = JsonUtils.optInt("cb_plus_total_applicable", obj2);

                    }
                } catch (JSONException e) {

                }
                return bbean;
            }

            @Override
            public void onResponse(AppliedCBbean bizHoursBean) {
                // Both callbacks check for a null listener, so passing null runs the request
                // without reporting anything.
                if (volleyListener != null)
                    volleyListener.getAppliedCBData(bizHoursBean);

            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null)
                    volleyListener.onError();
            }
        };
        NetworkRequest<String> request = new NetworkRequest<>(mContext, String.class, requestManagerListener);
        JSONObject requestData = new JSONObject();
        try {
            requestData.put("user_id", PrefsHelper.getString(mContext, "user_id", ""));
            // The segment sent to the server is "LCGT" when CartUtils reports an LC segment for
            // this user and "LC" otherwise.
            if (CartUtils.isLcSegment(mContext)) {
                requestData.put("user_segment", "LCGT");
            } else {
                requestData.put("user_segment", "LC");
            }
            // MVP is sent as the numeric "price" field, so the applicable amounts depend on the
            // price the caller passes.
            requestData.put("price", MVP);
            requestData.put("product_id", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setBody(requestData.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(ServiceUrls.userCbSegregationUrl);

    }

    /**
     * Loads sponsored products for the PDP from the in-house ad zone (POST) or from a configured
     * external sponsored-products URL (GET), and reports a list with status 0 or null with status
     * 1.
     */
    public void getSponsoredProductData(final boolean isInHouseAdzone, final Activity activity, String categoryId, String productId, final NetworkRequestListener<ArrayList<SponseredProductsBean>> networkRequestListener) {

        // A missing category id, or one equal to "0" or "-1" after trimming, returns at once
        // without any request or callback.
        if (!AppUtils2.isNotEmpty(categoryId) || categoryId.trim().equals("0") || categoryId.trim().equals("-1"))
            return;
        NetworkRequest.ResponseListener<ArrayList<SponseredProductsBean>> responseListener = new NetworkRequest.ResponseListener<ArrayList<SponseredProductsBean>>() {

            @Override
            public ArrayList<SponseredProductsBean> parseData(String s) {
                // The same flag that chooses the endpoint also chooses the parser, since the two
                // sources return different formats; an empty body yields null.
                if (AppUtils2.isNotEmpty(s)) {
                    if (isInHouseAdzone)
                        return new PDPParsers().parseInHouseSponsoredProductData(activity, s);
                    else
                        return new PDPParsers().parseSponsoredProductData(activity, s);
                }
                return null;
            }

            @Override
            public void onResponse(ArrayList<SponseredProductsBean> sponseredProductsBeans) {
                if (networkRequestListener != null) {
                    // An empty or null parsed list is reported exactly like a failure, as null
                    // with status 1.
                    if (AppUtils2.isNotEmpty(sponseredProductsBeans)) {
                        networkRequestListener.onResponse(sponseredProductsBeans, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        if (isInHouseAdzone) {

            NetworkRequest<String> networkRequest = new NetworkRequest<>(activity, String.class, responseListener);
            networkRequest.setRequestMethod(Request.Method.POST);
            JSONObject developerData = new JSONObject();
            try {
                developerData.put("platform", "A");
                developerData.put("category_id", categoryId);
                // The body asks for 10 tiles for the category, matching the TC=10 count sent to
                // the external source.
                developerData.put("tile", 10);
                networkRequest.setBody(developerData.toString());
            } catch (JSONException e) {
                LogUtils.logException(e);
            }
            // user_id and the device's Android id go in the query string, while the category
            // travels in the JSON body.
            String sponseredPorductUrl = ServiceUrls.adzoneWrapperUrl + "&user_id=" + PrefsHelper.getString(mContext, "user_id", "");
            sponseredPorductUrl += "&uid=" + AppUtils2.getAndroidId(activity);

            LogUtils.logDebugTag("Test12", "Sponsered Url = " + sponseredPorductUrl);

            networkRequest.execute(sponseredPorductUrl);

        } else {
            // The external base URL comes from preferences; when none is stored, nothing is
            // requested and the listener is never called.
            String sponseredPorductUrl = PrefsHelper.getString(activity, "sponsored_product_base_url", null);
            if (AppUtils2.isNotEmpty(sponseredPorductUrl)) {
                NetworkRequest<String> networkRequest = new NetworkRequest<>(activity, String.class, responseListener);
                networkRequest.setRequestMethod(Request.Method.GET);

                // The three %s slots are filled in order with category id, product id and Android
                // id; for example, category "55" and product "900" give
                // "...CID=55&productId=900&pageType=PDP&TC=10&CHANNEL=A&uid=<android id>".
                sponseredPorductUrl = sponseredPorductUrl + "CID=%s&productId=%s&pageType=PDP&TC=10&CHANNEL=A&uid=%s";
                sponseredPorductUrl = String.format(sponseredPorductUrl, categoryId, productId, AppUtils2.getAndroidId(activity));

                LogUtils.logDebugTag("Test12", "Sponsered Url = " + sponseredPorductUrl);

                networkRequest.execute(sponseredPorductUrl);
            }
        }
    }

    /**
     * Checks cash-on-delivery availability for one product at a pincode with a JSON POST and
     * relays a CodInfoBean or the VolleyError.
     */
    public void getCodStatus(Context mContext, String pincode, String productId, final VolleyListener volleyListener) {
        String user_id = PrefsHelper.getString(mContext, "user_id", null);
        JSONObject jsonObject = new JSONObject();
        try {
            // The body always wraps the single product in a "products" array of objects holding
            // product_id and user_pincode.
            JSONArray subPro = new JSONArray();
            JSONObject implicitObject = new JSONObject();
            implicitObject.put("product_id", productId);
            implicitObject.put("user_pincode", pincode);
            subPro.put(implicitObject);
            jsonObject.put("products", subPro);
            // user_id is added only for a logged-in user; otherwise the body has just the products
            // array.
            if (AppUtils2.isNotEmpty(user_id))
                jsonObject.put("user_id", user_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest.ResponseListener<CodInfoBean> networkRequest = new NetworkRequest.ResponseListener<CodInfoBean>() {
            @Override
            public CodInfoBean parseData(String s) throws JSONException {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                    // The status is compared as the string "200"; only the first entry of
                    // "products_cod_info" is parsed, matching the single product sent.
                    if (jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("200")) {
                        JSONObject jsonObject1 = JsonUtils.getJsonObject("response", jsonObject);
                        JSONArray jsonArray = JsonUtils.getJsonArray("products_cod_info", jsonObject1);
                        jsonObject = jsonArray.getJSONObject(0);
                        return new PDPParsers().getCodInfo(jsonObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(CodInfoBean codInfoBean) {
                if (volleyListener != null)
                    volleyListener.onResponse(codInfoBean);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null)
                    volleyListener.onError(volleyError);

            }
        };

        NetworkRequest<String> networkRequest1 = new NetworkRequest<>(mContext, String.class, networkRequest);
        // The request is marked non-secure and given an explicit JSON content type before the body
        // is attached.
        networkRequest1.setSecureRequest(false);
        networkRequest1.setRequestMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest1.setHeader(headers);
        networkRequest1.setBody(jsonObject.toString());
        networkRequest1.execute(ServiceUrls.productsCodInfoUrl);
    }

    /**
     * Shows or hides the resale widget view llResale based on the server's answer for this product
     * and the stored pincode.
     */
    public void getResaleStatus(final Context context, String productId, final View llResale) {
        NetworkRequest.ResponseListener<String> networkRequest = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }

            @Override
            public void onResponse(String s) {
                try {
                    JSONObject object = JsonUtils.parseJsonObject(s);
                    // The widget is changed only when both "msg" is "success" and "status" is "1";
                    // otherwise the view's visibility stays as it was.
                    if (object.has("msg") && object.has("status") && object.getString("msg").equalsIgnoreCase("success") && object.getString("status").equalsIgnoreCase("1")) {
                        object = JsonUtils.getJsonObject("response", object);
                        // The else belongs to the inner if: "show_widget" of "Y" shows the view,
                        // any other value hides it, and a missing key leaves it unchanged.
                        if (object.has("show_widget"))
                            if (object.getString("show_widget").equalsIgnoreCase("Y"))
                                llResale.setVisibility(View.VISIBLE);
                            else
                                llResale.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                    // A parse failure shows the widget, whereas a network error below hides it.
                    llResale.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                llResale.setVisibility(View.GONE);
            }
        };
        // The pincode comes from the stored zone pincode, sent as pin_number, with an empty value
        // when none is stored.
        String postcode = PrefsHelper.getString(mContext, Constants.pincodeForZone, "");
        NetworkRequest<String> networkReques = new NetworkRequest<>(mContext, String.class, networkRequest);
        networkReques.setRequestMethod(Request.Method.GET);
        networkReques.execute(ServiceUrls.ctobWidgetUrl + "&pin_number=" + postcode + "&pid=" + productId);
    }

    /**
     * Fetches friends-like invite and cart info for a product and passes the parsed result or the
     * error to GetFriendsLikesListner.
     */
    public void getInviteCartInfoData(Context context, String productId, final GetFriendsLikesListner volleyListener) {
        NetworkRequest.ResponseListener<FriendsLikesInviteCartInfo> networkRequest = new NetworkRequest.ResponseListener<FriendsLikesInviteCartInfo>() {
            @Override
            public FriendsLikesInviteCartInfo parseData(String s) throws JSONException {
                try {
                    // PDPParsers receives the raw string and does its own JSON parsing; any
                    // failure becomes null.
                    return new PDPParsers().getInviteCartInfo(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(FriendsLikesInviteCartInfo info) {
                if (volleyListener != null)
                    volleyListener.response(info);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null)
                    volleyListener.onGetError(volleyError);
            }
        };
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", productId);
            String user_id = PrefsHelper.getString(mContext, "user_id", "");
            String liker_user_id = PrefsHelper.getString(mContext, "liker_user_id", "");
            // A stored liker user that differs from the current user becomes the request's user_id
            if (liker_user_id.isEmpty() || user_id.equalsIgnoreCase(liker_user_id)) {
                jsonObject.put("user_id", user_id);
            } else {
                // In the liker case the stored liker becomes user_id and the current user is sent
                // as liker_id; with no logged-in user, is_liker "1" is added as well.
                jsonObject.put("user_id", liker_user_id);
                jsonObject.put("liker_id", user_id);
                if (user_id.isEmpty())
                    jsonObject.put("is_liker", "1");

            }
            LogUtils.logError(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The request is built with the context argument, while the preference values above come
        // from mContext.
        NetworkRequest<String> request = new NetworkRequest<>(context, String.class, networkRequest);
        request.setBody(jsonObject.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(ServiceUrls.inviteCartInfoUrl);

    }

    /**
     * Fetches the invite-now message for a product and passes the resulting string or the error to
     * the PDPInviteNowListner.
     */
    public void getFriendsLikeInviteNowText(Context context, String productId, final PDPInviteNowListner volleyListener) {
        NetworkRequest.ResponseListener<String> networkRequest = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String s) throws JSONException {
                try {
                    return new PDPParsers().getInviteNowMessage(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(String msg) {
                if (volleyListener != null)
                    volleyListener.response(msg);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null)
                    volleyListener.onGetError(volleyError);
            }
        };
        // Both the request and the user_id lookup use mContext; the context parameter is not read
        // here.
        NetworkRequest<String> request = new NetworkRequest<>(mContext, String.class, networkRequest);
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", PrefsHelper.getString(mContext, "user_id", ""));
            jsonBody.put("product_id", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setBody(jsonBody.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(ServiceUrls.inviteFriendsUrl);

    }

    /**
     * Fetches the list of friends who liked a product and passes the parsed list or the error to
     * PDPLikerListListner.
     */
    public void getFriendsLikerList(Context context, String productId, final PDPLikerListListner volleyListener) {
        NetworkRequest.ResponseListener<ArrayList<PDPFriendsLikerListBean>> networkRequest = new NetworkRequest.ResponseListener<ArrayList<PDPFriendsLikerListBean>>() {
            @Override
            public ArrayList<PDPFriendsLikerListBean> parseData(String s) throws JSONException {
                try {
                    // Parsing is done entirely by PDPParsers from the raw string; an exception
                    // there yields null.
                    return new PDPParsers().getFriendLikerList(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(ArrayList<PDPFriendsLikerListBean> list) {
                if (volleyListener != null)
                    volleyListener.response(list);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null)
                    volleyListener.onGetError(volleyError);
            }
        };
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("user_id", PrefsHelper.getString(mContext, "user_id", ""));
            jsonBody.put("product_id", productId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest<String> request = new NetworkRequest<>(mContext, String.class, networkRequest);
        request.setBody(jsonBody.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(ServiceUrls.likedUsersUrl);

    }

    /**
     * Requests the like discount for the stored liker product and returns the server's status and
     * message as a one-entry map.
     */
    public void getlikeDiscount(final PDPGetLikDiscountListner volleyListener) {
        NetworkRequest.ResponseListener<Map<String, String>> networkRequest = new NetworkRequest.ResponseListener<Map<String, String>>() {
            @Override
            public Map<String, String> parseData(String s) throws JSONException {
                if (s != null) {
                    try {
                        LogUtils.logError(s);
                        JSONObject jsonObject = JsonUtils.parseJsonObject(s);
                        if (jsonObject != null) {
                            // The map has a single entry keyed by the "status" value with "msg" as
                            // its value; for example, {"status":"1","msg":"ok"} becomes
                            // {"1"="ok"}.
                            Map<String, String> msgMap = new HashMap<>();
                            msgMap.put(JsonUtils.optString("status", jsonObject), JsonUtils.optString("msg", jsonObject));
                            return msgMap;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onResponse(Map<String, String> msg) {
                if (volleyListener != null)
                    volleyListener.onResponse(msg);
            }

            @Override
            public void onError(VolleyError volleyError) {
                if (volleyListener != null)
                    volleyListener.onError(volleyError);

            }
        };

        NetworkRequest<String> request = new NetworkRequest<>(mContext, String.class, networkRequest);
        JSONObject jsonBody = new JSONObject();
        try {
            // Roles mirror the liker branch of getInviteCartInfoData: the stored liker is user_id,
            // the stored liker product is product_id and the current user is liker_id.
            jsonBody.put("user_id", PrefsHelper.getString(mContext, "liker_user_id", ""));
            jsonBody.put("product_id", PrefsHelper.getString(mContext, "liker_pid", ""));
            jsonBody.put("liker_id", PrefsHelper.getString(mContext, "user_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.logError(jsonBody.toString());
        LogUtils.logError(ServiceUrls.likeDiscountUrl);

        request.setBody(jsonBody.toString());
        request.setRequestMethod(Request.Method.POST);
        request.execute(ServiceUrls.likeDiscountUrl);
    }

    /**
     * Shows a loading dialog, fetches full merchant details, and on success opens a
     * MerchantDetailsFragment with the rating summary from infoBean and the raw response JSON as
     * arguments.
     */
    public void getMerchatDetail(final Context mContext, final MerchantInfoBean infoBean) {
        // The dialog is dismissed on both the response and error paths, so every request ends with
        // it closed.
        final LoadingDialog progressDialog = LoadingDialog.show(mContext, "", "");
        NetworkRequest.ResponseListener<String> networkRequest = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String s) throws JSONException {
                return s;
            }

            @Override
            public void onResponse(String s) {
                LoadingDialog.dismiss(progressDialog);
                if (s != null) {
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        String status = JsonUtils.optString("status", jsonObject1);
                        // The fragment opens only when "status" is "success" and "response" is an
                        // object; other outcomes just close the dialog.
                        if (status != null && status.equalsIgnoreCase("success")) {
                            JSONObject jsonObject = JsonUtils.getJsonObject("response", jsonObject1);
                            if (jsonObject != null) {
                                MerchantDetailsFragment fragment = new MerchantDetailsFragment();
                                Bundle bundle = new Bundle();
                                // The rating string is parsed with NumberUtils.parseFloatOrZero
                                // before being stored as the merchant_rating_value float.
                                bundle.putFloat("merchant_rating_value", NumberUtils.parseFloatOrZero(infoBean.merchantRating));
                                bundle.putInt("positive_rating_value", infoBean.detailRating.positiveRating);
                                bundle.putInt("total_rating_value", infoBean.detailRating.merchantTotalRating);
                                bundle.putString("company_id", infoBean.vendorInfo.companyId);
                                bundle.putString("data", jsonObject.toString());
                                fragment.setArguments(bundle);
                                ((VeldaniaBaseActivity) mContext).addFragment(fragment, "default");
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }

            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss(progressDialog);
            }
        };
        NetworkRequest<String> request = new NetworkRequest<>(mContext, String.class, networkRequest);
        request.setRequestMethod(Request.Method.GET);
        // infoBean, its vendorInfo and companyId must be set before this call, because the company
        // id forms the URL path and is read again in onResponse.
        request.execute(ServiceUrls.merchantDetailsUrl + infoBean.vendorInfo.companyId);

    }


}
