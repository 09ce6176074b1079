/*
 * Sends the product-page web-service requests through TokenRequester and turns their JSON replies
 * into beans, which go back to the caller through GenericItemListener with a result code. Most
 * public methods work the same way. They wrap a TokenRequester.Listener whose parseResponse
 * decodes the reply text, whose onSuccess forwards the result and whose onError reports or ignores
 * the failure. They then build query parameters or a JSON body, set method, headers and body on a
 * TokenRequester, and call fetch. Values such as user_id, visitor id, zone, city id and segment
 * are read from PrefsHelper at call time, so the stored preferences are the state these calls
 * share. Two static nested listeners handle the size-chart and product-text replies.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.BeanConverter;
import com.veldania.bean.home.DealsBean;
import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.bean.PDP.AppliedCBbean;
import com.veldania.bean.pdp.CodInfoBean;
import com.veldania.bean.pdp.DeliveryInfoBean;
import com.veldania.bean.pdp.EMIBean;
import com.veldania.bean.FeatureRecommendationBean;
import com.veldania.bean.PDP.FriendsLikesInviteCartInfo;
import com.veldania.bean.pdp.MerchantInfoBean;
import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.bean.pdp.PDPFriendsLikerListBean;
import com.veldania.bean.PDP.ProductFeaturesBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.bean.PDP.Promotions;
import com.veldania.bean.PDP.ShippingChargeBean;
import com.veldania.bean.pdp.SizeChartBeanNew;
import com.veldania.bean.pdp.SponseredProductsBean;
import com.veldania.fragments.pdp.MerchantDetailFragment;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.network.TokenRequester.Listener;
import com.veldania.parser.DeliveryInfoParser;
import com.veldania.parser.EmiParser;
import com.veldania.parser.HomeParser;
import com.veldania.parser.MerchantInfoParser;
import com.veldania.parser.MoreSellersParser;
import com.veldania.parser.PdpJsonParser;
import com.veldania.parser.SaleBoosterParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around the product, promotion, seller and review web-service calls.
 * Each call reports its result to a {@link GenericItemListener} with code 0 on success and 1 on failure.
 */
public class VeldaniaApiClient {

    /**
     * The single lazily created instance. The class has no other fields, so every request keeps
     * its data in method locals and in its own anonymous callback.
     */
    private static VeldaniaApiClient instance;
    private VeldaniaApiClient() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VeldaniaApiClient getInstance() {
        if (instance == null)
            instance = new VeldaniaApiClient();

        return instance;
    }


    /**
     * Posts {"info_type":"basic"} to the product-info URL, with product_id and platform=A in the
     * query, and hands the ProductInfoBean to the listener. It is static, so it can be called
     * without getInstance. It parses with parseProductInfo(…, true), the same flag
     * fetchCustomProductInfo uses; fetchFullProductInfo passes false.
     */
    public static void fetchBasicProductInfo(final Context context, String prodId, final GenericItemListener<ProductInfoBean> listener) {
        Listener<ProductInfoBean> callback = new Listener<ProductInfoBean>() {
            @Override
            public void onSuccess(ProductInfoBean response) {
                // There is no null check here, so code 0 goes out with whatever bean arrives,
                // including null, and callers must test the bean itself.
                listener.onResult(response, 0);
            }

            @Override
            public ProductInfoBean parseResponse(String response) {
                try {
                    // Any exception from JsonUtils or PdpJsonParser is caught below, printed, and
                    // turned into a null return.
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseProductInfo(jsonObject, true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return null;
            }
            @Override
            public void onError(VolleyError error) {
                // A network or server error always gives (null, 1). The listener is not
                // null-checked here, so a null listener would throw.
                listener.onResult(null, 1);
            }
        };
        // prodId goes into the query as is, with no URL encoding, so it must already be safe to
        // place in a URL.
        String url=ServiceUrls.productInfoUrl + "&product_id=" + prodId + "&platform=A";
        TokenRequester<ProductInfoBean> request = new TokenRequester<ProductInfoBean>(context, callback);
        JSONObject jObj = new JSONObject();
        // Putting a constant string cannot fail in practice. The catch exists only because put
        // declares JSONException.
        try {
            jObj.put("info_type", "basic");
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setRequestBody(jObj.toString());
        request.setMethod(Request.Method.POST);
        // fetch comes after the body and method are set, so the POST carries the info_type body.
        request.fetch(url);
    }

    /**
     * Posts the liker relationship stored in preferences to the like-discount URL and reports the
     * server's status and message as a one-entry map. All three ids default to empty strings when
     * unset. Both callbacks check for a null listener, so passing null just drops the result.
     */
    public void fetchLikerInfo(final Context context,final GenericItemListener<Map<String, String>> listener) {
        Listener<Map<String, String>> callback = new Listener<Map<String, String>>() {
            @Override
            public void onSuccess(Map<String, String> response) {
                // A null map, whether from a null reply, unparseable text or an exception during
                // parsing, is reported as code 1; any map is code 0.
                if (listener != null) {
                    if (response != null) {
                        listener.onResult(response, 0);
                    } else {
                        listener.onResult(null, 1);
                    }
                }
            }

            @Override
            public Map<String, String> parseResponse(String response) {
                // A null reply skips parsing entirely and returns null.
                if (response != null) {
                    try {
                        LogUtils.logDebug(response);
                        JSONObject outerObject = JsonUtils.parseJsonObject(response);
                        // parseJsonObject may yield null for text it cannot read; that also falls
                        // through to the null return.
                        if (outerObject != null) {
                            // status value is the key, message the value
                            Map<String, String> newMap = new HashMap<>();
                            newMap.put(JsonUtils.optString("status", outerObject),
                                    JsonUtils.optString("msg", outerObject));
                            return newMap;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        TokenRequester<Map<String, String>> request = new TokenRequester<Map<String, String>>(context, callback);
        JSONObject requestParam = new JSONObject();
        try {
            // user_id carries the stored liker_user_id and liker_id carries the signed-in user_id.
            // This is the same pairing that fetchFriendsLikesInviteCart sends in its liker branch,
            // so both requests describe the same relationship.
            requestParam.put("user_id", PrefsHelper.getString(context, "liker_user_id", ""));
            requestParam.put("product_id",PrefsHelper.getString(context, "liker_pid", ""));
            requestParam.put("liker_id",PrefsHelper.getString(context, "user_id", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both the body and the URL are written to the debug log before sending.
        LogUtils.logDebug(requestParam.toString());
        String likerUrl = ServiceUrls.likeDiscountUrl;
        LogUtils.logDebug(likerUrl);
        request.setRequestBody(requestParam.toString());
        request.setMethod(Request.Method.POST);
        request.fetch(likerUrl);
    }

    /**
     * Posts visitor, session, product, user and referral data to the tag-promotion URL and hands
     * the SalesBoosterBean from SaleBoosterParser to the listener with code 0. On an error the
     * listener is not called at all; the only effect is that the set_alram_for_profiling
     * preference is set to false.
     */
    public void fetchSalesBooster(final Activity activity,
                                  String prodId,
                                  final GenericItemListener<SalesBoosterBean> listener){
        try {
            JSONObject object = new JSONObject();
            // userSegment defaults to "" and storeUserId to "". Each optional field below is added
            // only when its value is non-empty, so unset preferences add no keys.
            String userSegment = PrefsHelper.getString(activity, "user_segment", "");
            String storeUserId=PrefsHelper.getString(activity,"omniture_visiter_marketing_id","");
            if(AppUtils2.isNotEmpty(storeUserId)){object.put("visitor_id", storeUserId);}
            String sessionId = AppUtils2.getSessionId(activity);
            if(AppUtils2.isNotEmpty(sessionId)) {object.put("session_id", sessionId);}
            if(AppUtils2.isNotEmpty(prodId)) {object.put("product_id", prodId);}
            object.put("platform","A");
            // The default here is null rather than "". org.json's put removes the key for a null
            // value, so a missing user id leaves user_id out of the body instead of sending an
            // empty string.
            object.put("user_id", PrefsHelper.getString(activity,"user_id",null));
            // return_response and return_promotion are always sent as the integer 1, together with
            // platform "A".
            object.put("return_response", 1);
            object.put("return_promotion", 1);
            // AppConfig.pendingReferrer is static state read at call time; whatever it holds then
            // is sent as source_type.
            if(AppUtils2.isNotEmpty(AppConfig.pendingReferrer)){object.put("source_type", AppConfig.pendingReferrer);}
            if (userSegment != null && !"".equalsIgnoreCase(userSegment)) {object.put("user_segment", userSegment);}
            Listener<SalesBoosterBean> responseListener = new Listener<SalesBoosterBean>() {

                @Override
                public SalesBoosterBean parseResponse(String response) {
                    // Parsing is left wholly to SaleBoosterParser. Nothing is caught here, so its
                    // behaviour on bad input decides what onSuccess receives.
                    SaleBoosterParser parser = new SaleBoosterParser();
                    return parser.parseSalesBooster(response);

                }
                @Override
                public void onSuccess(SalesBoosterBean response) {
                    // Code 0 is sent without a null check on the bean or on the listener.
                    listener.onResult(response, 0);

                }
                @Override
                public void onError(VolleyError error) {
                    PrefsHelper.putBoolean(activity, "set_alram_for_profiling", false);
                }

            };
            String tagPromoUrl = ServiceUrls.tagPromotionUrl;
            TokenRequester<SalesBoosterBean> requester = new TokenRequester<SalesBoosterBean>(activity,responseListener);
            requester.setMethod(Request.Method.POST);
            // This method sets the JSON Content-Type header explicitly; fetchLikerInfo and the
            // other POSTs that skip setCustomHeaders rely on whatever TokenRequester sends by
            // default.
            Map<String, String> customHeadersMap = new HashMap<String, String>();
            customHeadersMap.put("Content-Type", "application/json; charset=UTF-8");
            requester.setCustomHeaders(customHeadersMap);
            requester.setRequestBody(object.toString());
            requester.fetch(tagPromoUrl);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Shows a loading dialog and posts the buyer's product, user, name, phone, birth date and
     * gender initial to the insurance-data URL, then reports the outcome. The dialog is dismissed
     * in both onSuccess and onError. The listener is called only from onSuccess, so a network
     * error produces no callback.
     */
    public void submitBuyerDetails(final Activity activity, String productId, String name, String phoneNumber,
                             String dob, String gender,final GenericItemListener<String> listener) {

        // The dialog is shown before the request is built, so every path that reaches a callback
        // must dismiss it; both callbacks do.
        final LoadingDialog dialog = LoadingDialog.show(activity);
        String buyerUrl = ServiceUrls.saveInsuranceDataUrl;
        TokenRequester<String> tokenRequestor = new TokenRequester<String>(activity, new Listener<String>() {
            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // A status of "1", in any letter case, becomes the literal string "success".
                    // Any other status shows the server's "response" text in a long toast and
                    // returns null.
                    if ("1".equalsIgnoreCase(JsonUtils.optString("status", object))) {
                        return "success";
                    } else {
                        Toast.makeText(activity, JsonUtils.optString("response", object),Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    // A reply that is not valid JSON is logged and yields null, with no toast.
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(dialog);
                // Code 0 is sent even when parseResponse returned null after a failed status, so
                // callers should compare the value with "success" rather than rely on the code.
                listener.onResult(response, 0);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(dialog);
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("product_id", productId);
            // user_id falls back to an empty string when no user is stored, so the key is always
            // present.
            jsonObject.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            jsonObject.put("name", name);
            jsonObject.put("phone_number", phoneNumber);
            jsonObject.put("dob", dob);
            // Only the first character of gender is sent; for example "Male" becomes "M". An empty
            // or null gender throws inside this try, and the catch then leaves both gender and
            // platform out of the body, though the request is still sent.
            String genderText = gender.substring(0, 1);
            jsonObject.put("gender", genderText);
            jsonObject.put("platform", "A");
        } catch (Exception exx) {
            exx.printStackTrace();
        }

        tokenRequestor.setMethod(Request.Method.POST);
        Map<String, String> customHeadersMap = new HashMap<String, String>();
        customHeadersMap.put("Content-Type", "application/json; charset=UTF-8");
        tokenRequestor.setCustomHeaders(customHeadersMap);
        tokenRequestor.setRequestBody(jsonObject.toString());
        tokenRequestor.fetch(buyerUrl);

    }


    /**
     * Asks the user-cashback segregation service how much cashback applies to this product at the
     * given price for the user's segment. It returns balances, applicable amounts, messages,
     * percent and cap in an AppliedCBbean. The segment is "LCGT" when CartHelper.isLcUser is true
     * and "LC" otherwise.
     */
    public void fetchAppliedCashback(final Context context, String prodId, int price, final GenericItemListener<AppliedCBbean> listener) {
        Listener<AppliedCBbean> callback = new Listener<AppliedCBbean>() {
            @Override
            public void onSuccess(AppliedCBbean response) {
                if (listener != null) {

                        // Code 0 is sent for every successful reply, including one whose status
                        // was not 200 and left the bean empty.
                        listener.onResult(response, 0);
                }
            }

            @Override
            public AppliedCBbean parseResponse(String response) {
                JSONObject cb_detail_obj;
                AppliedCBbean appliedCbbean = null;
                try {
                    // The bean is created before the reply is read. A non-200 status, or a
                    // JSONException from new JSONObject, still returns this empty bean rather than
                    // null.
                    appliedCbbean = new AppliedCBbean();
                    JSONObject json_object = new JSONObject(response);
                    // status is read as an integer, and only the value 200 fills the bean.
                    int status = JsonUtils.optInt("status", json_object);
                    if (status == 200) {
                        JSONObject json_response_object = JsonUtils.getJsonObject("response", json_object);
                        // cb_balance_details holds the totals, split into plain cashback
                        // (non_cb_plus_total) and plus cashback (cb_plus_total). Its
                        // user_cb_applicable_data child holds the amounts applicable to this
                        // product.
                        cb_detail_obj = JsonUtils.getJsonObject("cb_balance_details", json_response_object);
                        appliedCbbean.cbBalance = JsonUtils.optInt("non_cb_plus_total", cb_detail_obj);
                        appliedCbbean.cbPlusBalance = JsonUtils.optInt("cb_plus_total", cb_detail_obj);
                        JSONObject userCbobj = JsonUtils.getJsonObject("user_cb_applicable_data", cb_detail_obj);
                        appliedCbbean.totalApplicable = JsonUtils.optInt("user_total_cb_applicable", userCbobj);
                        appliedCbbean.applicableCb = JsonUtils.optInt("non_cb_plus_total_applicable", userCbobj);
                        appliedCbbean.applicableCbPlus = JsonUtils.optInt("cb_plus_total_applicable", userCbobj);
                        appliedCbbean.defaultMsg = JsonUtils.optString("default_msg", userCbobj);
                        appliedCbbean.segmentMsg = JsonUtils.optString("segment_msg", userCbobj);

                        // user_applicable_configurations supplies percent and max_cap, and it also
                        // contains the possible_user_applicable_configurations block read next.
                        JSONObject clickableObj = JsonUtils.getJsonObject("user_applicable_configurations", cb_detail_obj);
                        appliedCbbean.percent = JsonUtils.optInt("percent", clickableObj);
                        appliedCbbean.maxCap = JsonUtils.optInt("max_cap", clickableObj);


                        // The LCGT entry fills the Gold messages and amounts, whatever segment the
                        // request named, so both variants are always available together.
                        JSONObject posibleUserConfigObj = JsonUtils.getJsonObject("possible_user_applicable_configurations", clickableObj);
                        JSONObject LCobj = JsonUtils.getJsonObject("LCGT", posibleUserConfigObj);
                        JSONObject lclcgtuserCbObj = JsonUtils.getJsonObject("user_cb_applicable_data", LCobj);
                        appliedCbbean.defaultMsgGold = JsonUtils.optString("default_msg", lclcgtuserCbObj);
                        appliedCbbean.segmentMsgGold = JsonUtils.optString("segment_msg", lclcgtuserCbObj);
                        appliedCbbean.applicableCbForGOld = JsonUtils.optInt("non_cb_plus_total_applicable", lclcgtuserCbObj);
                        appliedCbbean.applicableCbPlusForGold = JsonUtils.optInt("cb_plus_total_applicable", lclcgtuserCbObj);

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return appliedCbbean;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        TokenRequester<AppliedCBbean> request = new TokenRequester<AppliedCBbean>(context, callback);
        JSONObject reqparam = new JSONObject();
        try {
            // user_id is sent as an empty string when no user is stored.
            reqparam.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            if (CartHelper.isLcUser(context)) {
                reqparam.put("user_segment", "LCGT");
            } else {
                reqparam.put("user_segment", "LC");
            }
            // price is sent as a JSON number, not as a string.
            reqparam.put("price", price);
            reqparam.put("product_id", prodId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setRequestBody(reqparam.toString());
        request.setMethod(Request.Method.POST);
        // The URL is used as is, with no query parameters; everything the server needs is in the
        // body.
        request.fetch(ServiceUrls.userCbSegregationUrl);
    }
    /**
     * Posts the product id, visitor id, platform, user id and segment to the product-promotions
     * URL. It gathers the first returned product's cashback, loyalty, seller-booster,
     * like-discount and happy-hours offers into a Promotions bean. onError is empty, so the
     * listener only hears about successes.
     */
    public void fetchPromotions(final Activity activity, String productId, final GenericItemListener<Promotions> listener){

        try {
            JSONObject object = new JSONObject();
            String userSegment = PrefsHelper.getString(activity, "user_segment", "");
            String storeUserId=PrefsHelper.getString(activity,"omniture_visiter_marketing_id","");
            if(AppUtils2.isNotEmpty(storeUserId)){object.put("visitor_id", storeUserId);}
            if(AppUtils2.isNotEmpty(productId)) {
                // The service takes product_id as an array, so the single id is wrapped: "123" is
                // sent as ["123"]. With an empty id the key is left out.
                JSONArray array = new JSONArray();
                array.put(productId);
                object.put("product_id", array);
            }
            object.put("platform","A");
            // As in fetchSalesBooster, the null default means org.json drops user_id from the body
            // when no user is stored.
            object.put("user_id", PrefsHelper.getString(activity,"user_id",null));
            if (userSegment != null && !"".equalsIgnoreCase(userSegment)) {object.put("user_segment", userSegment);}
            Listener<Promotions> responseListener = new Listener<Promotions>() {


                @Override
                public Promotions parseResponse(String response) {
                    // Promotions is created before parsing, so a reply with no products, or one
                    // that throws while parsing, still reaches onSuccess as an empty bean rather
                    // than null.
                    Promotions promotions=new Promotions();
                    try {
                        JSONObject object = new JSONObject(response);
                        JSONObject responseObj = JsonUtils.getJsonObject("response", object);
                        JSONArray productArray = JsonUtils.getJsonArray("products",responseObj);
                        if(productArray!=null && productArray.length()>0) {
                            // Only the first product is read, which matches the single id that was
                            // sent.
                            JSONObject productObj = JsonUtils.optJsonObjectAt(0,productArray);
                            JSONObject promotionsObj = JsonUtils.getJsonObject("promotions",productObj);
                            JSONObject cbObj=JsonUtils.getJsonObject("CB_OFFER", promotionsObj);
                            // CB_OFFER, LOYALITY_LITE and SB share one layout and all go through
                            // parseBooster. Each key is optional, and an absent key leaves its
                            // field unset.
                            if(cbObj!=null){ promotions.cbOffer=parseBooster(cbObj);}
                            JSONObject loyalityObj=JsonUtils.getJsonObject("LOYALITY_LITE", promotionsObj);
                            if(loyalityObj!=null){ promotions.cbLiteOffer=parseBooster(loyalityObj);}
                            JSONObject sbObj=JsonUtils.getJsonObject("SB", promotionsObj);
                            if(sbObj!=null){ promotions.sbOffer=parseBooster(sbObj);}
                            JSONObject likesObj=JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", promotionsObj);
                            if(likesObj!=null){
                                // For the like-discount offer only the "discount" string is kept.
                                promotions.getLikeDiscount = getDiscount(likesObj);
                            }
                            JSONObject INObj=JsonUtils.getJsonObject("IN", promotionsObj);
                            // HAPPY_HOURS sits inside the IN block. Its start and end times, type,
                            // value and timer flag are copied as plain strings, with no
                            // conversion.
                            JSONObject happyObj=JsonUtils.getJsonObject("HAPPY_HOURS", INObj);
                            if(happyObj!=null){
                                promotions.startTime = JsonUtils.optString("start_time", happyObj);
                                promotions.endTime = JsonUtils.optString("end_time", happyObj);
                                promotions.cbTypeName = JsonUtils.optString("cb_type_name", happyObj);
                                promotions.cbValue = JsonUtils.optString("cb_value", happyObj);
                                promotions.showTimer = JsonUtils.optString("show_timer", happyObj);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure part-way leaves the fields already set and returns the
                        // partly filled bean.
                        LogUtils.logException(e);
                    }
                    return promotions;

                }
                @Override
                public void onSuccess(Promotions response) {
                    // Code 0 is sent without a null check on the listener.
                    listener.onResult(response, 0);

                }
                @Override
                public void onError(VolleyError error) {
                }

                private String getDiscount(JSONObject json) {
                    return JsonUtils.optString("discount", json);
                }

                // Copies one booster block into a new SaleBoosterData. The "discount" key fills
                // discountByMerchant, and cod_discount_value is the only field read as an int.
                private SaleBoosterData parseBooster(JSONObject json) {
                    SaleBoosterData booster = new SaleBoosterData();
                    booster.productId = JsonUtils.optString("product_id", json);
                    booster.validTill = JsonUtils.optString("valid_till", json);
                    booster.discountByMerchant = JsonUtils.optString("discount", json);
                    booster.codDiscountValue = JsonUtils.optInt("cod_discount_value", json);
                    booster.extraCBCashbackMessage = JsonUtils.optString("extraCBCashbackMessage", json);
                    return booster;
                }

            };
            String tagPromoUrl = ServiceUrls.productPromotionsUrl;
            TokenRequester<Promotions> requester = new TokenRequester<Promotions>(activity,responseListener);
            requester.setMethod(Request.Method.POST);
            Map<String, String> customHeadersMap = new HashMap<String, String>();
            customHeadersMap.put("Content-Type", "application/json; charset=UTF-8");
            requester.setCustomHeaders(customHeadersMap);
            requester.setRequestBody(object.toString());
            requester.fetch(tagPromoUrl);
        } catch (JSONException e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Posts the product id and user pincode, as the only entry of a products array, to the
     * products COD-info URL. It passes the first products_cod_info entry, parsed by
     * PdpJsonParser.parseCodInfo, to the listener. A null result or an error gives code 1.
     */
    public void fetchCodInfo(final Context context, final String userPincode, final String productId, final GenericItemListener<CodInfoBean> listener) {

       // Read once when the method is called, not when the reply arrives.
       String userId = PrefsHelper.getString(context, "user_id", null);
        Listener<CodInfoBean> codListener = new Listener<CodInfoBean>() {
            @Override
            public void onSuccess(CodInfoBean response) {
                if (listener != null) {
                    if (response != null) {
                        listener.onResult(response, 0);
                    } else {
                        listener.onResult(null, 1);
                    }
                }
            }

            @Override
            public CodInfoBean parseResponse(String response) {

                try {

                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // status is compared as text. Android's getString turns a numeric value into
                    // its string form, so both 200 and "200" pass.
                    if (jsonObject != null && jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("200")) {
                        JSONObject response_obj = JsonUtils.getJsonObject("response", jsonObject);
                        JSONArray products_shipping_info = JsonUtils.getJsonArray("products_cod_info", response_obj);

                        if (products_shipping_info != null) {
                            // Only the first entry is read. An empty array makes getJSONObject(0)
                            // throw JSONException, which is caught below, so null is returned and
                            // onSuccess reports code 1.
                            JSONObject jsonObject1 = products_shipping_info.getJSONObject(0);
                            PdpJsonParser parser = new PdpJsonParser();
                            return parser.parseCodInfo(jsonObject1);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };

        JSONArray jsonArray = null;
        JSONObject jsonObject = new JSONObject();
        try {
            // The body has the shape {"products":[{"product_id":…,"user_pincode":…}],"user_id":…},
            // and user_id is present only when a user id is stored.
            jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("product_id", productId);
            jsonObject1.put("user_pincode", userPincode);
            jsonArray.put(jsonObject1);
            jsonObject.put("products", jsonArray);
            if (AppUtils2.isNotEmpty(userId))
                jsonObject.put("user_id", userId);
        } catch (Exception exx) {
            exx.printStackTrace();
        }

        TokenRequester<CodInfoBean> request = new TokenRequester<CodInfoBean>(context, codListener);
        // This is the only request built here that calls setTokenAuth(false).
        request.setTokenAuth(false);
        request.setMethod(Request.Method.POST);
        Map<String, String> customHeadersMap = new HashMap<String, String>();
        customHeadersMap.put("Content-Type", "application/json; charset=UTF-8");
        request.setCustomHeaders(customHeadersMap);
        request.setRequestBody(jsonObject.toString());
        request.fetch(ServiceUrls.productsCodInfoUrl);

    }
    /**
     * GETs the colour-variant service for one product, option and variant, and returns the URL of
     * its first image, preferring main_image_640 over main_image. A null result or an error gives
     * code 1, and the listener is not null-checked.
     */
    public void fetchProductImage(final Activity activity, String variant_id, String optionId,String prodId, final GenericItemListener<String> listener) {
        Listener<String> callback = new Listener<String>() {

            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // status must be the integer 1. Any other status, or an exception while
                    // reading, gives null.
                    if(JsonUtils.optInt("status",object)==1){
                        JSONObject responseObj= JsonUtils.getJsonObject("data",object);
                        JSONArray array= JsonUtils.getJsonArray("images",responseObj);
                        JSONObject imageObj= JsonUtils.optJsonObjectAt(0,array);
                        // The larger 640 image is taken only when that key is present. Otherwise
                        // main_image is used, which may itself be absent.
                        if(imageObj!=null && imageObj.has("main_image_640")){
                            return JsonUtils.optString("main_image_640",imageObj);
                        }else{
                            return JsonUtils.optString("main_image",imageObj);
                        }

                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };
        TokenRequester<String> tokenRequestor = new TokenRequester<String>(activity, callback);
        tokenRequestor.setMethod(Request.Method.GET);
        // The three ids are joined into the query unencoded. Note that the parameter order here is
        // product, option, variant, unlike the method's argument order.
        tokenRequestor.fetch(ServiceUrls.colorVariantUrl + "&product_id=" + prodId + "&option_id=" + optionId + "&variant_id=" + variant_id);

    }


    /**
     * GETs delivery-location data for a pincode and a product, adding the visitor id when one is
     * stored. It returns the response object parsed by DeliveryInfoParser, and a null result or an
     * error gives code 1. No method is set here, so the request uses TokenRequester's default.
     */
    public void fetchDeliveryInfo(final Context context, final String userPincode, final String productId, final GenericItemListener<DeliveryInfoBean> listener) {
        Listener<DeliveryInfoBean> callback = new Listener<DeliveryInfoBean>() {

            @Override
            public void onSuccess(DeliveryInfoBean deliveryInfoBean) {
                if (deliveryInfoBean != null) {
                    listener.onResult(deliveryInfoBean, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public DeliveryInfoBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // Only the text "success", in any letter case, in status is accepted. A
                    // missing status key or a null parse result gives null.
                    if(jsonObject!=null && jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")){
                        JSONObject responseObj = JsonUtils.getJsonObject("response", jsonObject);
                        // An empty or absent response object is not parsed, and it also gives
                        // null.
                        if (AppUtils2.isNotEmpty(responseObj)) {
                            DeliveryInfoParser parser = new DeliveryInfoParser();
                            return parser.parseDeliveryInfo(responseObj);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };

        TokenRequester<DeliveryInfoBean> tokenRequestor = new TokenRequester<DeliveryInfoBean>(context, callback);
        // userPincode is appended straight after the base URL with no parameter name of its own,
        // so the base URL must supply that name; product_ids then follows.
        String dlUrl = ServiceUrls.deliveryLocationUrl + userPincode + "&product_ids=" + productId;
        String restUrl=dlUrl;
        String storeUserId=PrefsHelper.getString(context,"omniture_visiter_marketing_id","");
        // The visitor id is added only when stored; an empty preference leaves the URL without it.
        if(AppUtils2.isNotEmpty(storeUserId)){   restUrl = restUrl + "&visitor_id=" + storeUserId;}
        tokenRequestor.fetch(restUrl);
    }


    /**
     * GETs the EMI options for a product and a cart total, and returns the first entry of the
     * response array parsed by EmiParser.
     */
    public void fetchEmiOptions(final Context context, String productId,String cartTotal, final GenericItemListener<EMIBean> listener) {
        Listener<EMIBean> callback = new Listener<EMIBean>() {

            @Override
            public void onSuccess(EMIBean response) {

                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 0);
                }
            }

            @Override
            public EMIBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // Parsing needs a status of "success" and a non-empty response array; anything
                    // else returns null.
                    if(jsonObject!=null && jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray responseArray = JsonUtils.getJsonArray("response", jsonObject);
                        if(AppUtils2.isNotEmpty(responseArray)) {
                            JSONObject emiJsonObject = responseArray.getJSONObject(0);
                            EmiParser parser = new EmiParser();
                            return parser.parseEmiOptions(emiJsonObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 0);
            }
        };

        // Commas are removed from the cart total before it goes into the query, so "1,299" is sent
        // as "1299". cartTotal must not be null, or replaceAll throws before any request is made.
        String emiUrl = ServiceUrls.emiOptionsUrl + "&product_id_string=" + productId + "&carttotal=" + cartTotal.replaceAll(",", "");
        TokenRequester<EMIBean> request = new TokenRequester<EMIBean>(context, callback);
        request.setMethod(Request.Method.GET);
        request.fetch(emiUrl);
    }


    /**
     * Posts the product id, visitor id, platform and any chosen product options to the
     * encrypt-order-params URL. It returns the token from the response when status is 200, and a
     * null token or an error gives code 1. One try covers the whole method, so any failure while
     * building the request skips fetch and the listener is never called.
     */
    public void fetchAddToCartToken(final Activity activity, String prod_id, JSONObject jsonObject, final GenericItemListener<String> listener) {

        try {

            Listener<String> callback = new Listener<String>() {

                @Override
                public void onSuccess(String token) {
                    if (token != null) {
                        listener.onResult(token, 0);
                    } else {
                        listener.onResult(null, 1);
                    }

                }

                @Override
                public String parseResponse(String response) throws JSONException {
                    // An empty or null reply returns null without parsing.
                    if (AppUtils2.isNotEmpty(response)) {
                        JSONObject masterObj = new JSONObject(response);
                        int statusCode = JsonUtils.optInt("status",masterObj);
                        // status must be the integer 200, and only then is the token read from the
                        // response object.
                        if (statusCode == 200) {
                            JSONObject jsonObject = JsonUtils.getJsonObject("response",masterObj);
                            return JsonUtils.optString("token",jsonObject);
                        }
                    }
                    return null;
                }

                @Override
                public void onError(VolleyError error) {

                    listener.onResult(null, 1);
                }
            };
            TokenRequester<String> requester = new TokenRequester<String>(activity, callback);
            requester.setMethod(Request.Method.POST);
            Map<String, String> customHeadersMap = new HashMap<String, String>();
            customHeadersMap.put("Content-Type", "application/json; charset=UTF-8");
            requester.setCustomHeaders(customHeadersMap);
            String storeUserId = PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");
            JSONObject object = new JSONObject();
            if(AppUtils2.isNotEmpty(storeUserId)) object.put("visitor_id", storeUserId);
            if(AppUtils2.isNotEmpty(prod_id)) object.put("product_id", prod_id);
            object.put("platform", "A");
            // product_options is sent only when the caller's object is not empty, and an empty
            // JSONObject prints as "{}". A null jsonObject throws here, and the outer catch then
            // drops the request.
            if(!jsonObject.toString().equalsIgnoreCase("{}")) object.put("product_options", jsonObject);
            try {
                // the tracking code is sent once and then cleared
                if(!(PrefsHelper.getString(activity, "tracking_code", "").equalsIgnoreCase(""))){
                    object.put("tracking_code", PrefsHelper.getString(activity, "tracking_code", ""));
                    // The stored code is cleared while the body is built, before the request goes
                    // out, so it is not sent again even if this request fails.
                    PrefsHelper.putString(activity, "tracking_code", "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requester.setRequestBody(object.toString());
            requester.fetch(ServiceUrls.encryptOrderParamsUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Returns at once, without calling the listener, when proId or activity is null. Otherwise it
     * GETs recommendations for the product and the stored user and passes the PdpJsonParser list
     * to the listener with code 0. onError is empty, so failures are silent.
     */
    public void fetchFeatureRecommendations(final Activity activity, String proId, final GenericItemListener<List<FeatureRecommendationBean>> listener) {

        if (proId == null || activity == null) {
            return;
        }

        Listener<List<FeatureRecommendationBean>> callback = new Listener<List<FeatureRecommendationBean>>() {

            @Override
            public void onSuccess(List<FeatureRecommendationBean> response) {
                listener.onResult(response, 0);
            }

            @Override
            public List<FeatureRecommendationBean> parseResponse(String response) {
                try {
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseFeatureRecommendations(response);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
            }
        };
        // proId is appended straight after the base URL, so the base must end with that
        // parameter's name. user_id is sent as an empty string when none is stored.
        String url = ServiceUrls.featureRecommendationUrl + proId + "&user_id=" + PrefsHelper.getString(activity, "user_id", "");
        TokenRequester<List<FeatureRecommendationBean>> requester = new TokenRequester<List<FeatureRecommendationBean>>(activity, callback);
        requester.setMethod(Request.Method.GET);
        requester.fetch(url);

    }


    /**
     * Posts the user and product ids to the invite-friends URL and returns the string that
     * PdpJsonParser.parseResponseString extracts from the reply. Both callbacks check for a null
     * listener.
     */
    public void fetchProductSummary(final Context context, String proId, final GenericItemListener<String> listener) {

        Listener<String> callback = new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (listener != null) {
                        // Code 0 is sent whatever the string is, including null after a parse
                        // failure; only a network error gives code 1.
                        listener.onResult(response, 0);
                }
            }

            @Override
            public String parseResponse(String response) {
                try {
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseResponseString(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        TokenRequester<String> request = new TokenRequester<String>(context, callback);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            jObj.put("product_id", proId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setRequestBody(jObj.toString());
        request.setMethod(Request.Method.POST);
        request.fetch(ServiceUrls.inviteFriendsUrl);

    }

    /**
     * Posts the user and product ids to the liked-users URL and returns the list from
     * PdpJsonParser.parseFriendsLikers. A null list or an error gives code 1, and a null listener
     * is ignored.
     */
    public void fetchFriendsLikers(final Context context, String proId, final GenericItemListener<ArrayList<PDPFriendsLikerListBean>> listener) {


        Listener<ArrayList<PDPFriendsLikerListBean>> callback = new Listener<ArrayList<PDPFriendsLikerListBean>>() {
            @Override
            public void onSuccess(ArrayList<PDPFriendsLikerListBean> response) {
                if (listener != null) {
                    if (response != null) {
                        listener.onResult(response, 0);
                    } else {
                        listener.onResult(null, 1);
                    }
                }
            }

            @Override
            public ArrayList<PDPFriendsLikerListBean> parseResponse(String response) {
                try {
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseFriendsLikers(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        // The body is built after the callback and before the requester, which is the reverse of
        // fetchProductSummary. Only what it contains matters: user_id, empty when unset, and
        // product_id.
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            jObj.put("product_id", proId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<ArrayList<PDPFriendsLikerListBean>> requester = new TokenRequester<ArrayList<PDPFriendsLikerListBean>>(context, callback);
        requester.setRequestBody(jObj.toString());
        requester.setMethod(Request.Method.POST);

        requester.fetch(ServiceUrls.likedUsersUrl);
    }


    /**
     * Posts the product id and the user roles to the invite-cart-info URL and returns the parsed
     * FriendsLikesInviteCartInfo. A null result or an error gives code 1, and a null listener is
     * ignored.
     */
    public void fetchFriendsLikesInviteCart(final Context context, String pid, final GenericItemListener<FriendsLikesInviteCartInfo> listener) {
        Listener<FriendsLikesInviteCartInfo> callback = new Listener<FriendsLikesInviteCartInfo>() {
            @Override
            public void onSuccess(FriendsLikesInviteCartInfo response) {
                if (listener != null) {
                    if (response != null) {
                        listener.onResult(response, 0);
                    } else {
                        listener.onResult(null, 1);
                    }
                }
            }

            @Override
            public FriendsLikesInviteCartInfo parseResponse(String response) {
                try {
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseFriendsLikesInviteCart(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        JSONObject requestParam = new JSONObject();
        try {
            requestParam.put("product_id", pid);
            String userId= PrefsHelper.getString(context, "user_id", "");
            String likerId=PrefsHelper.getString(context, "liker_user_id", "");
            // when opened from another user's like, ask on behalf of that user
            if(!likerId.isEmpty() && !userId.equalsIgnoreCase(likerId)){
                requestParam.put("user_id", likerId);
                requestParam.put("liker_id",userId);
                // A viewer who is not signed in (empty user_id) and opens a shared like also sends
                // is_liker "1". For example, userId "" and likerId "42" send user_id "42",
                // liker_id "" and is_liker "1".
                if(userId.isEmpty()){
                    requestParam.put("is_liker", "1");
                }
            }else{
                // Taken when no liker id is stored or when it equals the current user, so the
                // viewer asks for their own data and no liker_id is sent.
                requestParam.put("user_id", userId);
            }
            LogUtils.logDebug(requestParam.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TokenRequester<FriendsLikesInviteCartInfo> request = new TokenRequester<FriendsLikesInviteCartInfo>(context, callback);
        request.setRequestBody(requestParam.toString());
        request.setMethod(Request.Method.POST);
        request.fetch(ServiceUrls.inviteCartInfoUrl);
    }

    /**
     * GETs seller information for a product and returns the response object parsed by
     * MerchantInfoParser when status is "success". onSuccess sends whatever bean arrives,
     * including null, with code 0, and an error gives code 1.
     */
    public void fetchMerchantInfo(final Context context, final String productId, final GenericItemListener<MerchantInfoBean> listener) {
        final Listener<MerchantInfoBean> callback = new Listener<MerchantInfoBean>() {

            @Override
            public void onSuccess(MerchantInfoBean merchantInfoBean) {
                listener.onResult(merchantInfoBean, 0);
            }

            @Override
            public MerchantInfoBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    if(jsonObject!=null && jsonObject.has("status") && jsonObject.getString("status").equalsIgnoreCase("success")){
                        JSONObject responseObj = JsonUtils.getJsonObject("response", jsonObject);
                        if (AppUtils2.isNotEmpty(responseObj)) {
                            MerchantInfoParser parser = new MerchantInfoParser();
                            return parser.parseMerchantInfo(responseObj);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };

        // currentZone defaults to "0000", and that value, like an empty one, means no zone is
        // added. For example, a stored zone "12" gives the base, the product id, then
        // "&zone=12&sc_p=…".
        String res = PrefsHelper.getString(context, "currentZone", "0000");
        String url = ServiceUrls.merchantInfoUrl + productId;
        if (AppUtils2.isNotEmpty(res)&&!res.equalsIgnoreCase("0000")) {
            url = ServiceUrls.merchantInfoUrl + productId + "&zone=" + res;
        }
        // sc_p is always appended, as an empty value when no city id is stored.
        url = url + "&sc_p=" + PrefsHelper.getString(context, "current_city_id", "");

        TokenRequester<MerchantInfoBean> tokenRequestor = new TokenRequester<MerchantInfoBean>(context, callback);
        tokenRequestor.setMethod(Request.Method.GET);
        tokenRequestor.fetch(url);

    }

    /**
     * Shows a loading dialog and GETs the merchant details for the bean's company id. When status
     * is "success" and a response object exists, it opens MerchantDetailFragment with figures from
     * the bean and the raw response JSON as arguments. No listener is involved.
     */
    public void showMerchantRatings(final Context context,final MerchantInfoBean merchantInfoBean){
        final LoadingDialog dialog = LoadingDialog.show(context, "", "");
        TokenRequester<String> requester = new TokenRequester<String>(context, new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed before any parsing, so a parsing failure cannot leave it
                // on screen.
                LoadingDialog.dismiss(dialog);
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Any exception in this block is logged and no fragment is shown. That
                        // includes a context that is not a BaseActivity, or a bean whose
                        // ratingInfo or vendorInfo is null.
                        if ("success".equalsIgnoreCase(JsonUtils.optString("status", jsonObject))) {
                            JSONObject data = JsonUtils.getJsonObject("response", jsonObject);
                            if (data != null) {
                                Fragment fragmentById = new MerchantDetailFragment();
                                Bundle bundle = new Bundle();
                                bundle.putFloat("merchant_rating_value", NumberUtils.parseFloatOrZero(merchantInfoBean.merchantPhone));
                                bundle.putInt("positive_rating_value", merchantInfoBean.ratingInfo.positiveRating);
                                bundle.putInt("total_rating_value", merchantInfoBean.ratingInfo.merchantTotalRating);
                                bundle.putString("company_id", merchantInfoBean.vendorInfo.companyId);
                                // The fragment receives the whole response object as a JSON string
                                // rather than a parsed bean.
                                bundle.putString("data", data.toString());
                                fragmentById.setArguments(bundle);
                                ((BaseActivity) context).addFragmentUnique(fragmentById, "default");
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            }
            @Override
            public String parseResponse(String response) {
                // The raw text is passed through unchanged, so all JSON work for this request
                // happens in onSuccess.
                return response;
            }
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(dialog);
            }
        });
        requester.setMethod(Request.Method.GET);
        // The company id is appended straight after the base URL. A bean whose vendorInfo is null
        // throws here after the dialog is already showing.
        requester.fetch(ServiceUrls.merchantDetailsUrl + merchantInfoBean.vendorInfo.companyId);
    }

    /**
     * GETs the other sellers of a product, adding the zone when it is set and not "0000", the
     * pincode when non-empty, and always the city id as sc_p. It returns MoreSellersParser's
     * result, and a null result or an error gives code 1.
     */
    public void fetchMoreSellers(final Context context, String pid, String pincode, final GenericItemListener<MoreSellersInfoBean> listener) {


        Listener<MoreSellersInfoBean> callback = new Listener<MoreSellersInfoBean>() {
            @Override
            public void onSuccess(MoreSellersInfoBean moreSellersInfoBean) {
                if (moreSellersInfoBean != null) {
                    listener.onResult(moreSellersInfoBean, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public MoreSellersInfoBean parseResponse(String response) {
                try {
                    // Reply text that is not valid JSON throws here, is caught, and gives null.
                    JSONObject jsonObject = new JSONObject(response);
                    MoreSellersParser parser = new MoreSellersParser();
                    return parser.parse(jsonObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };
        String res = PrefsHelper.getString(context, "currentZone", "0000");
        String url = ServiceUrls.productMoreSellersUrl + pid;
        if (AppUtils2.isNotEmpty(res)&& !res.equalsIgnoreCase("0000")) {
            url = ServiceUrls.productMoreSellersUrl + pid + "&zone=" + res;
        }
        if(AppUtils2.isNotEmpty(pincode)) {
            url = url + "&pincode=" + pincode;
        }
        url= url + "&sc_p=" + PrefsHelper.getString(context, "current_city_id", "");

        TokenRequester<MoreSellersInfoBean> request = new TokenRequester<MoreSellersInfoBean>(context, callback);
        request.fetch(url);
        request.setMethod(Request.Method.GET);
    }

    /**
     * GETs the deals list for the stored zone, city and user, and parses the reply, a top-level
     * JSON array, with HomeParser.parseDeals(…, false). onError is empty, and onSuccess sends even
     * a null list with code 0.
     */
    public void fetchDeals(final Activity activity, final GenericItemListener<List<DealsBean>> listener) {

        Listener<List<DealsBean>> responseListener = new Listener<List<DealsBean>>() {

            @Override
            public void onSuccess(List<DealsBean> dealsList) {
                listener.onResult(dealsList, 0);

            }

            @Override
            public List<DealsBean> parseResponse(String response) {
                try {
                    // An empty reply skips parsing and returns null.
                    if (AppUtils2.isNotEmpty(response)) {
                        JSONArray jsonArray = new JSONArray(response);
                        return HomeParser.parseDeals(jsonArray, false);
                    }
                } catch (Exception ex) {
                    LogUtils.logException(ex);

                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        String res = PrefsHelper.getString(activity, "currentZone", "0000");
        // Unlike the other zone-aware requests here, this URL always carries zone, including the
        // "0000" default, along with sc_p and user_id, each empty when unset.
        String dealUrl = ServiceUrls.newDealsUrl + "6841&zone="
                + res + "&sc_p=" + PrefsHelper.getString(activity, "current_city_id", "") + "&user_id=" + PrefsHelper.getString(activity, "user_id", "");
        TokenRequester<List<DealsBean>> request = new TokenRequester<List<DealsBean>>(activity, responseListener);
        request.setMethod(Request.Method.GET);
        request.fetch(dealUrl);
    }


    /**
     * GETs a product's specifications and turns the data array into a ProductFeaturesBean whose
     * three strings come from PdpJsonParser.parseSpecifications. A null result or an error gives
     * code 1.
     */
    public void fetchProductFeatures(final Context context, String proId, final GenericItemListener<ProductFeaturesBean> listener) {

        Listener<ProductFeaturesBean> callback = new Listener<ProductFeaturesBean>() {
            @Override
            public void onSuccess(ProductFeaturesBean response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public ProductFeaturesBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // status must be "1" as text (a numeric 1 also passes, through getString). A
                    // null parse result or a missing key returns null at once.
                    if(jsonObject==null || !jsonObject.has("status") || !jsonObject.getString("status").equalsIgnoreCase("1")){
                        return null;
                    }
                    JSONArray dataArray = JsonUtils.getJsonArray("data", jsonObject);
                    if (dataArray != null) {
                        String strings[];
                        ProductFeaturesBean featureBeans = new ProductFeaturesBean();
                        PdpJsonParser parser = new PdpJsonParser();
                        strings = parser.parseSpecifications(dataArray);
                        // The fields are taken by position: index 0 is the feature text, 1 the
                        // key-feature text and 2 the key-feature tracking data. A shorter array
                        // throws an index error, caught here, so a two-element result fills only
                        // the first two fields.
                        if (AppUtils2.isNotEmpty(strings)) {
                            try {
                                featureBeans.productFeatureStr = strings[0];
                                featureBeans.productKeyFeatureStr = strings[1];
                                featureBeans.productKeyFeatureTrackingData = strings[2];

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A bean is returned whenever the data array exists, even if
                        // parseSpecifications returned nothing, so that case reaches the listener
                        // with code 0 and empty fields.
                        return featureBeans;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;

            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };


        String productUrl = ServiceUrls.productFeaturesUrl + "&product_id=" + proId;
        TokenRequester<ProductFeaturesBean> request = new TokenRequester<ProductFeaturesBean>(context, callback);
        request.setMethod(Request.Method.GET);
        request.fetch(productUrl);

    }

    /**
     * GETs the full product information with app_version=1 and passes the result of
     * parseProductInfo(…, false) to the listener. A null result or an error gives code 1.
     */
    public void fetchFullProductInfo(final Context context, String pid, final GenericItemListener<ProductInfoBean> listener) {
        Listener<ProductInfoBean> callback = new Listener<ProductInfoBean>() {
            @Override
            public void onSuccess(ProductInfoBean response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public ProductInfoBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseProductInfo(jsonObject, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };
        String res = PrefsHelper.getString(context, "currentZone", "0000");
        String prodInfoUrl = ServiceUrls.productsInfoUrl + "&product_id=" + pid + "&app_version=1";

        // The zone is added only when it is set and not the "0000" default. The URL is then
        // rebuilt from the base rather than extended.
        if (AppUtils2.isNotEmpty(res)&& !res.equalsIgnoreCase("0000")) {
            prodInfoUrl = ServiceUrls.productsInfoUrl + "&product_id=" + pid + "&app_version=1&zone=" + res;
        }
        prodInfoUrl=prodInfoUrl + "&sc_p=" + PrefsHelper.getString(context, "current_city_id", "");
        // user_id is added only when login_status_new is true, so a signed-out user's request
        // never carries a stored id.
        if(PrefsHelper.getBoolean(context,"login_status_new",false)){prodInfoUrl=prodInfoUrl+"&user_id="+PrefsHelper.getString(context,"user_id","");}
        TokenRequester<ProductInfoBean> request = new TokenRequester<ProductInfoBean>(context, callback);
        request.setMethod(Request.Method.GET);
        request.fetch(prodInfoUrl);

    }

    /**
     * Posts info_type "custom" with extra_fields ["variant_hex_code"] to the same product-info URL
     * that fetchBasicProductInfo uses, and parses with the same true flag. A null result or an
     * error gives code 1.
     */
    public void fetchCustomProductInfo(final Context context, String pid, final GenericItemListener<ProductInfoBean> listener) {
        Listener<ProductInfoBean> callback = new Listener<ProductInfoBean>() {
            @Override
            public void onSuccess(ProductInfoBean response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public ProductInfoBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    PdpJsonParser parser = new PdpJsonParser();
                    return parser.parseProductInfo(jsonObject, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };

        String prodInfoUrl = ServiceUrls.productInfoUrl + "&product_id=" + pid + "&platform=A";

        TokenRequester<ProductInfoBean> request = new TokenRequester<ProductInfoBean>(context, callback);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("info_type", "custom");
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("variant_hex_code");
            jObj.put("extra_fields", jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setRequestBody(jObj.toString());
        request.setMethod(Request.Method.POST);
        request.fetch(prodInfoUrl);

    }


    /**
     * Shows or hides the given view according to the widget service's show_widget flag for the
     * stored pincode and the product. The view is changed directly in the callbacks; no listener
     * is involved.
     */
    public void toggleWidgetVisibility(final Context context, final String pid, final View view) {
        Listener<String> callback = new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = JsonUtils.parseJsonObject(response);
                    // Both msg "success" and status "1" are needed. If either fails, or
                    // show_widget is absent, the view is left as it was.
                    if(jsonObject!=null && jsonObject.has("msg") && jsonObject.has("status") && jsonObject.getString("msg").equalsIgnoreCase("success") && jsonObject.getString("status").equalsIgnoreCase("1")){
                        JSONObject responseObj = JsonUtils.getJsonObject("response", jsonObject);
                        if(responseObj!=null && responseObj.has("show_widget")) {
                            // Only "Y", in any letter case, shows the view; any other value hides
                            // it.
                            if (responseObj.getString("show_widget").equalsIgnoreCase("Y")) {
                                view.setVisibility(View.VISIBLE);
                            } else {
                                view.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                    // A parsing exception makes the view visible, while a network error hides it.
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                view.setVisibility(View.GONE);
            }
        };

        // pin_number is sent empty when no pinCodeForZone is stored.
        String strPin = PrefsHelper.getString(context, "pinCodeForZone", "");
        String jsonurl = ServiceUrls.ctobWidgetUrl + "&pin_number=" + strPin + "&pid=" + pid;
        TokenRequester<String> request = new TokenRequester<String>(context, callback);
        request.setMethod(Request.Method.GET);
        request.fetch(jsonurl);

    }


    /**
     * GETs one page of reviews for a product, with useful, rated and detail_rating all set to 1.
     * It returns PdpJsonParser.parseReviews on the data object, and a null result or an error
     * gives code 1.
     */
    public void fetchProductReviews(final Context context, final String productId, final String pageNumber, int inviCart, final GenericItemListener<BeanConverter> listener) {

        Listener<BeanConverter> callback = new Listener<BeanConverter>() {
            @Override
            public void onSuccess(BeanConverter response) {
                if (response != null) {
                    listener.onResult(response, 0);
                } else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public BeanConverter parseResponse(String response) {
                try {
                    JSONObject outerObject = JsonUtils.parseJsonObject(response);
                    // Success is read from the "message" key here, not from "status" as in the
                    // other requests.
                    if ("success".equalsIgnoreCase(JsonUtils.optString("message", outerObject))) {
                        JSONObject dataObject = JsonUtils.getJsonObject("data", outerObject);
                        if (dataObject != null) {
                            PdpJsonParser parser = new PdpJsonParser();
                            return parser.parseReviews(dataObject);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };

        String productUrl = ServiceUrls.reviewDetailsUrl + "&pid=" + productId + "&object_type=P&useful=1&rated=1&detail_rating=1&page=" + pageNumber;
        // For example, inviCart 3 appends "&filter=3", and 0 sends no filter at all.
        if (inviCart != 0) {
            productUrl = productUrl + "&filter=" + inviCart;
        }

        TokenRequester<BeanConverter> request = new TokenRequester<BeanConverter>(context, callback);
        request.setMethod(Request.Method.GET);
        request.fetch(productUrl);
    }


    /**
     * Returns at once, with no request and no callback, when isFullfiled is true. Otherwise it
     * posts a one-product shipping request to the products shipping-info URL and passes the first
     * products_shipping_info entry, wrapped in a ShippingChargeBean, to the listener. Errors are
     * only logged, and the listener does not hear about them.
     */
    public void getShippingCharge(final Activity activity, final String pinCode, final String productId, boolean isFullfiled, final GenericItemListener<ShippingChargeBean> listener) {

        if(isFullfiled){
            return;
        }
        String userId = PrefsHelper.getString(activity, "user_id", "");
        // Unlike the other methods, zone is read here with an empty default, so it is sent empty
        // rather than as "0000" when unset.
        String userZone = PrefsHelper.getString(activity, "currentZone", "");
        String emailId = PrefsHelper.getString(activity, "email", "");
        String userSegment = PrefsHelper.getString(activity, "user_segment", "");
        JSONObject shipObj = new JSONObject();
        JSONArray prodArray =new JSONArray();
        JSONObject proObj = new JSONObject();
        JsonUtils.putData("product_id",productId,proObj);
        // qty is fixed at one and sent as the string "1".
        JsonUtils.putData("qty","1",proObj);
        JsonUtils.putData("user_pincode",pinCode ,proObj);
        JsonUtils.putData("user_zone",userZone,proObj);
        JsonUtils.putData("user_id",userId,proObj);
        JsonUtils.putData("user_email_id", emailId,proObj);
        // The segment is added only when it is non-empty.
        if(userSegment!=null && !"".equalsIgnoreCase(userSegment)) {JsonUtils.putData("user_segment", userSegment,proObj);}
        prodArray.put(proObj);
        JsonUtils.putData("products",prodArray,shipObj);
        Listener<ShippingChargeBean> responseListener = new Listener<ShippingChargeBean>() {
            @Override
            public void onSuccess(ShippingChargeBean shippingChargeBean) {
                listener.onResult(shippingChargeBean, 0);

            }
            @Override
            public ShippingChargeBean parseResponse(String response) throws JSONException {
                JSONObject json_object = new JSONObject(response);
                JSONObject response_obj = json_object.getJSONObject("response");
                JSONArray products_shipping_info = response_obj.getJSONArray("products_shipping_info");
                JSONObject jsonObject = products_shipping_info.getJSONObject(0);
                return  new ShippingChargeBean(jsonObject);

            }
            @Override
            public void onError(VolleyError error) {
               LogUtils.logException(error);
            }
        };

        TokenRequester<ShippingChargeBean> requester = new TokenRequester<ShippingChargeBean>(activity,responseListener);
        requester.setMethod(Request.Method.POST);
        requester.setRequestBody(shipObj.toString());
        requester.fetch(ServiceUrls.productsShippingInfoUrl);
    }

    /**
     * GETs the size chart for a product with network retry and response caching turned on.
     * SizeChartCallback parses the reply and reports it.
     */
    public void fetchSizeChart(final Context context, String productId, final GenericItemListener<ArrayList<SizeChartBeanNew>> listener) {
        TokenRequester<String> requester = new TokenRequester<String>(context, new SizeChartCallback(listener));
        requester.setMethod(Request.Method.GET);
        requester.setNetworkRetryAllowed(true);
        requester.setShouldCache(true);
        String url = ServiceUrls.sizeChartUrl + "&product_id=" + productId;
        requester.fetch(url);
    }


    /**
     * Does nothing unless categoryId is non-empty and, once trimmed, is neither "0" nor "-1". When
     * isFlurry is true it posts platform, category and tile 10 to the ad-zone wrapper URL and
     * parses with parseSponsoredProducts. Otherwise it GETs a URL built from the stored
     * sponsored_product_base_url and parses with parseNativeAds.
     */
    public void getSponsoredProducts(Context mContext, final boolean isFlurry, Activity activity, String categoryId, String productId, final GenericItemListener<ArrayList<SponseredProductsBean>> listener) {

        if (AppUtils2.isNotEmpty(categoryId) && !categoryId.trim().equals("0") && !categoryId.trim().equals("-1")) {

            Listener<ArrayList<SponseredProductsBean>> responseListener = new Listener<ArrayList<SponseredProductsBean>>() {
                @Override
                public ArrayList<SponseredProductsBean> parseResponse(String response) {
                    ArrayList<SponseredProductsBean> sponseredProductsBeans = null;
                    // An empty reply returns null without parsing, and onSuccess then reports code
                    // 1.
                    if (AppUtils2.isNotEmpty(response)) {
                        if (isFlurry) {
                            sponseredProductsBeans = new PdpJsonParser().parseSponsoredProducts(response);
                        } else {
                            PdpJsonParser parser = new PdpJsonParser();
                            sponseredProductsBeans = parser.parseNativeAds(response);

                        }
                    }
                    return sponseredProductsBeans;
                }

                @Override
                public void onSuccess(ArrayList<SponseredProductsBean> response) {
                    if (listener != null) {
                        // An empty list is treated like null and reported as code 1, so code 0
                        // always carries at least one product.
                        if (AppUtils2.isNotEmpty(response)) {
                            listener.onResult(response, 0);
                        } else {
                            listener.onResult(null, 1);
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {
                    if (listener != null) {
                        listener.onResult(null, 1);
                    }
                }
            };

            if (isFlurry) {
                TokenRequester<ArrayList<SponseredProductsBean>> requester = new TokenRequester<ArrayList<SponseredProductsBean>>(activity, responseListener);
                requester.setMethod(Request.Method.POST);

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("platform", "A");
                    jsonObject.put("category_id", categoryId);
                    jsonObject.put("tile", 10);
                    requester.setRequestBody(jsonObject.toString());
                } catch (JSONException ex) {
                    LogUtils.logException(ex);
                }

                // The user id is read through mContext, while the device id and the requester use
                // activity.
                String sponsoredProdUrl = ServiceUrls.adzoneWrapperUrl + "&user_id=" + PrefsHelper.getString(mContext, "user_id", "");
                sponsoredProdUrl = sponsoredProdUrl + "&uid=" + AppUtils2.getAndroidId(activity);
                LogUtils.logDebugTag("Test12", "Sponsered Url = " + sponsoredProdUrl);
                requester.fetch(sponsoredProdUrl);

            } else {


                // With no stored base URL nothing is requested, and the listener is never called.
                String baseUrl = PrefsHelper.getString(activity, "sponsored_product_base_url", null);
                if (AppUtils2.isNotEmpty(baseUrl)) {
                    TokenRequester<ArrayList<SponseredProductsBean>> requester = new TokenRequester<ArrayList<SponseredProductsBean>>(activity, responseListener);
                    requester.setMethod(Request.Method.GET);
                    // baseUrl becomes part of the format pattern, so it must contain no % sign.
                    // The three %s take the category id, the product id and the device id, in that
                    // order.
                    String url = String.format(baseUrl + "CID=%s&productId=%s&pageType=PDP&TC=10&CHANNEL=A&uid=%s", categoryId, productId, AppUtils2.getAndroidId(activity));
                    LogUtils.logDebugTag("Test12", "Sponsered Url = " + url);
                    requester.fetch(url);
                }

            }
        }
    }


    /**
     * GETs the product-videos URL for a product and hands a non-empty reply string to the listener
     * through NonEmptyStringCallback.
     */
    public void getProductText(Context context, String productId, final GenericItemListener<String> listener) {

        TokenRequester<String> requester = new TokenRequester<String>(context, new NonEmptyStringCallback(listener));
        requester.setMethod(Request.Method.GET);
        requester.fetch(ServiceUrls.productVideosUrl + "&pid=" + productId);
    }


    /**
     * Passes the raw reply through parseResponse and does all the JSON work in onSuccess. Only a
     * reply with status 1 and a data object reaches the listener, with the parseSizeCharts list
     * and code 0. Every other case, including errors, is at most logged, and the listener is never
     * called.
     */
    static class SizeChartCallback implements TokenRequester.Listener<String> {
        private GenericItemListener<ArrayList<SizeChartBeanNew>> listener;

        SizeChartCallback(GenericItemListener<ArrayList<SizeChartBeanNew>> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String response) {
            if (response != null) {
                try {
                    JSONObject sizeChartObj = new JSONObject(response);
                    int status = JsonUtils.optInt("status", sizeChartObj);
                    if (status == 1) {
                        JSONObject dataObj = JsonUtils.getJsonObject("data", sizeChartObj);
                        if (dataObj != null) {
                            PdpJsonParser parser = new PdpJsonParser();
                            ArrayList<SizeChartBeanNew> sizelist = parser.parseSizeCharts(dataObj);
                            // Code 0 is sent with whatever list parseSizeCharts returns, without a
                            // null or empty check.
                            listener.onResult(sizelist, 0);
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }

        @Override
        public String parseResponse(String response) {
            return response;
        }

        @Override
        public void onError(VolleyError error) {
            LogUtils.logDebug(error.getMessage());
        }

    }


    /**
     * Forwards the raw reply text with code 0 only when it is non-empty. Empty replies and errors
     * leave the listener uncalled, and errors are logged at debug level.
     */
    static class NonEmptyStringCallback implements TokenRequester.Listener<String> {
        private GenericItemListener<String> listener;

        NonEmptyStringCallback(GenericItemListener<String> listener) {
            this.listener = listener;
        }

        @Override
        public void onSuccess(String response) {
            if (AppUtils2.isNotEmpty(response)) {
                listener.onResult(response, 0);
            }
        }

        @Override
        public String parseResponse(String response) {
            return response;
        }

        @Override
        public void onError(VolleyError error) {
            LogUtils.logDebug(error.getMessage());
        }

    }


    }
