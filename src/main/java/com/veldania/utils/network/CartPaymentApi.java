/*
 * Builds and sends the app's cart and payment HTTP calls: changing applied gift certificates,
 * loading payment methods and options, requesting UPI and iframe payment parameters, posting
 * gateway results, switching an order to cash on delivery, and reading order, failure, banner and
 * notification data. Most public methods assemble a JSON body from their arguments and values
 * stored through PrefsHelper (user_id above all). They hand it to a TokenRequester with a Listener
 * and fetch a URL from ServiceUrls. Each listener built here parses the raw response into a bean
 * in parseResponse, then onSuccess and onError turn that into GenericItemListener.onResult calls,
 * where code 0 carries a result and 1 marks failure. The class holds no fields, so calls share no
 * state and need no order; methods that show a LoadingDialog dismiss it in their callbacks.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.bean.NotificationSettings;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.CodeDescriptor;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.GiftCertificates;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.request.CartRequest;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.CartResponseParser;
import com.veldania.parser.ChildOrderParser;
import com.veldania.parser.PaymentInfoParser;
import com.veldania.parser.PaymentParser;
import com.veldania.parser.UpiRequestParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stateless holder of request builders; a new instance can be created per call because nothing is
 * kept between requests.
 */
public class CartPaymentApi {
    /**
     * Posts the current cart state plus an optional gift certificate change; remove selects both
     * the body field and the URL, and a null code sends the cart alone. On success the listener
     * gets, with code 0, either the object CartResponseParser built or the server's message
     * String, so callers must check the runtime type.
     */
    public void updateCart(final Activity activity, final CartBean cartBean, final int serviceId, boolean remove, String code, String pin, final GenericItemListener<Object> listener) {
        // When offline, a toast is shown and the method returns before the dialog or request
        // exist, so the listener is never called.
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_LONG).show();
            return;
        }

        // The dialog is dismissed in both onSuccess and onError below, so every completed request
        // closes it.
        final LoadingDialog dialog = LoadingDialog.show(activity, "", "");

        TokenRequester.Listener<Object> responseListener = new TokenRequester.Listener<Object>() {
            @Override
            public Object parseResponse(String response) {
                try {
                    JSONObject jServer = new JSONObject(response);

                    // A cart is parsed only when status is 200 and a response object exists; for
                    // example status 400 with message "Invalid code" yields the String "Invalid
                    // code" for the listener instead of a cart.
                    if (jServer.getInt("status") == 200 && jServer.has("response")) {
                        JSONObject jResponse = jServer.getJSONObject("response");
                        return new CartResponseParser().parseCart(activity, jResponse);
                    }
                    else {
                        // getString throws when the message key is absent; the catch below then
                        // turns that into null.
                        return jServer.getString("message");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onSuccess(Object cb) {
                LoadingDialog.dismiss(dialog);
                // A null result, from any parse failure, is dropped here, so the listener only
                // ever sees a cart object or a message String.
                if(cb != null) {
                    listener.onResult(cb, 0);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(dialog);
            }
        };

        JSONObject jCart = new JSONObject();

        try {
            // Falls back to an empty string, so user_id is present in the body even for a user
            // with no stored id.
            jCart.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            // session_id is added only when AppUtils2 reports a non-empty session id.
            if(AppUtils2.isNotEmpty(AppUtils2.getSessionId(activity))) {
                jCart.put("session_id", AppUtils2.getSessionId(activity));
            }
            jCart.put("cart_service_id", serviceId);
            jCart.put("platform", "A");
            jCart.put("return_cart", 1);
            // payment_option_id is taken from cartBean.currency and left out when either is null.
            if (cartBean != null && cartBean.currency != null) {
                jCart.put("payment_option_id", cartBean.currency);
            }

            // Coupon codes are copied in list order; a missing chain or an empty list leaves
            // coupon_codes out entirely because of the length check below.
            JSONArray arrCodes = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                List<String> couponCodes = cartBean.appliedCoupon.codes;
                for (String couponCode : couponCodes) {
                    arrCodes.put(couponCode);
                }

            }
            if (arrCodes.length() > 0) {
                jCart.put("coupon_codes", arrCodes);
            }

            if (cartBean != null) {
                // A status of 0 omits clues_bucks_applied; any other value is sent unchanged.
                if (cartBean.status != 0) {
                    jCart.put("clues_bucks_applied", cartBean.status);
                }
            }

            // Each certificate becomes an object with code from certCode and id from certValue,
            // wrapped beside amount_used; two certificates give
            // {"gift_certificates":[{code,id},{code,id}],"amount_used":...}, and an empty list
            // still sends the wrapper with an empty array.
            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCertificates != null) {
                JSONObject jCertsWrapper = new JSONObject();

                JSONArray jCerts = new JSONArray();
                for (GiftCert oldCert : cartBean.giftCertificates.giftCertificates) {
                    JSONObject jCert = new JSONObject();
                    jCert.put("code", oldCert.certCode);
                    jCert.put("id", oldCert.certValue);
                    jCerts.put(jCert);
                }

                jCertsWrapper.put("gift_certificates", jCerts);
                jCertsWrapper.put("amount_used", cartBean.giftCertificates.amountUsed);
                jCart.put("gift_certificates", jCertsWrapper);
            }

            // user_segment is sent only when a value has been stored.
            String segment = PrefsHelper.getString(activity, "user_segment", null);
            if (segment != null) {
                jCart.put("user_segment", segment);
            }

            if (cartBean != null && cartBean.cartId != null) {
                jCart.put("user_profile_id", cartBean.cartId);
            }

            // pincode comes from cartBean.userId when present, otherwise from the stored
            // pinCodeForZone; with neither, the field is omitted.
            if (cartBean != null && cartBean.userId != null) {
                jCart.put("pincode", cartBean.userId);
            }
            else {
                String zone = PrefsHelper.getString(activity, "pinCodeForZone", null);
                if (zone != null) {
                    jCart.put("pincode", zone);
                }
            }

            // With no code, no certificate field is added; with remove false the code and pin go
            // under new_gift_certificate, and a null pin drops its key since JSONObject.put with
            // null removes the mapping.
            if (code != null) {
                if (!remove) {
                    JSONObject gcObject = new JSONObject();
                    gcObject.put("code", code);
                    gcObject.put("pin", pin);
                    jCart.put("new_gift_certificate", gcObject);
                }
                else {
                    // Removal sends only the code string; pin is ignored on this path.
                    jCart.put("delete_gift_certificate", code);
                }
            }
        }
        catch (Exception e) {
            // A failure while building is only logged, and the request below is still sent with
            // whatever fields were already added.
            e.printStackTrace();
        }

        TokenRequester<?> fetcher = new TokenRequester<>(activity, responseListener);
        fetcher.setMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        // This call sets an explicit JSON content type; the other methods here set no custom
        // headers.
        headers.put("Content-Type", "application/json; charset=UTF-8");
        fetcher.setCustomHeaders(headers);
        fetcher.setRequestBody(jCart.toString());
        // The URL depends only on remove, so a call with a null code and remove false still goes
        // to the apply URL.
        if (!remove) {
            fetcher.fetch(ServiceUrls.applyGiftCertificateUrl);
        }
        else {
            fetcher.fetch(ServiceUrls.removeGiftCertificateUrl);
        }
    }

    /**
     * Switches an order to cash on delivery with the given fee; the payment option id is fixed for
     * this call. The optional callback gets the response status string with code 0 when it is
     * non-empty, and null with code 1 on empty status, parse failure or network error.
     */
    public void submitCodFee(Context context, String orderId, String codFee, final GenericItemListener<String> callback) {
        TokenRequester.Listener<String> listener = new TokenRequester.Listener<String>() {

            @Override
            public void onSuccess(String cb) {
                if (callback != null) {
                    if (AppUtils2.isNotEmpty(cb)) {
                        callback.onResult(cb, 0);
                    }
                    else {
                        callback.onResult(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }

            @Override
            public String parseResponse(String response) {
                try {
                    JSONObject jServer = new JSONObject(response);
                    // Only the top-level status value is read; the rest of the response is
                    // ignored.
                    return JsonUtils.optString("status", jServer);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                // A parse failure returns null, which onSuccess reports as code 1.
                return null;
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("order_id", orderId);
            jRequest.put("platform", "A");
            jRequest.put("payment_option_id", "61");
            jRequest.put("cod_fee", codFee);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<String> fetcher = new TokenRequester<>(context, listener);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.convertPrepaidToCodUrl);
    }

    /**
     * Loads extended order data for one order id; ChildOrderParser works on the raw response
     * string, and any result that AppUtils2.isNotEmpty rejects is reported as null with code 1.
     */
    public void fetchChildOrder(Context context, String orderId, final GenericItemListener<ChildOrder> callback) {
        TokenRequester.Listener<ChildOrder> listener = new TokenRequester.Listener<ChildOrder>() {

            @Override
            public void onSuccess(ChildOrder cb) {
                if (callback != null) {
                    if (AppUtils2.isNotEmpty(cb)) {
                        callback.onResult(cb, 0);
                    }
                    else {
                        callback.onResult(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }

            @Override
            public ChildOrder parseResponse(String response) {
                return new ChildOrderParser().parseChildOrder(response);
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("order_id", orderId);
            jRequest.put("platform", "A");
            // Requests the extended form of the order along with get_cm_data set to 1.
            jRequest.put("type", "extended");
            jRequest.put("get_cm_data", 1);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<?> fetcher = new TokenRequester<>(context, listener);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.orderUrl);
    }

    /**
     * Loads failure details for an order; the id travels in the URL and no body or method is set
     * here, so TokenRequester's defaults apply.
     */
    public void fetchPaymentFailure(Context context, String orderId, final GenericItemListener<PaymentFailBean> callback) {
        TokenRequester.Listener<PaymentFailBean> listener = new TokenRequester.Listener<PaymentFailBean>() {

            @Override
            public void onSuccess(PaymentFailBean cb) {
                if (callback != null) {
                    if (AppUtils2.isNotEmpty(cb)) {
                        callback.onResult(cb, 0);
                    }
                    else {
                        callback.onResult(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }

            @Override
            public PaymentFailBean parseResponse(String response) {
                return new PaymentParser().parsePaymentFail(response);
            }
        };

        TokenRequester<?> fetcher = new TokenRequester<>(context, listener);
        fetcher.setAppendToBody(true);
        // orderId is concatenated as-is, so a null id is appended as the text null.
        fetcher.fetch(ServiceUrls.paymentFailedDataUrl + orderId);
    }

    /**
     * Requests the iframe payment parameters; most body fields come from CartRequest fields under
     * other keys: productId as order_id, limit as quick_payment_enable, page as cart_service_id,
     * category as payment_option_id, quantity as pay_again, sessionId as muid, sortOrder as
     * saved_card. Results use code 0 or 1 like the other fetchers.
     */
    public void fetchMomoeDetails(final Context activity, CartBean cartBean, CartRequest request, final GenericItemListener<Momoe> callback) {
        TokenRequester.Listener<Momoe> listener = new TokenRequester.Listener<Momoe>() {

            @Override
            public void onSuccess(Momoe cb) {
                if (callback != null) {
                    if (AppUtils2.isNotEmpty(cb)) {
                        callback.onResult(cb, 0);
                    }
                    else {
                        callback.onResult(null, 1);
                    }
                }
            }

            @Override
            public Momoe parseResponse(String response) {
                return new PaymentParser().parseMomoe(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            String userId =PrefsHelper.getString(activity, "user_id", "");
            boolean loginStatus = PrefsHelper.getBoolean(activity, "login_status_new", false);

            // If request is null this dereference throws inside the try, the outer catch logs it,
            // and an empty JSON object is posted.
            if (AppUtils2.isNotEmpty(request.productId)) {
                jRequest.put("order_id", request.productId);
            }
            // The type value is a fixed string sent unchanged.
            jRequest.put("type", "eWVz");
            jRequest.put("quick_payment_enable", request.limit);
            jRequest.put("user_id", userId);
            jRequest.put("cart_service_id", request.page);
            jRequest.put("platform", "A");
            jRequest.put("payment_option_id", request.category);

            if (cartBean != null && cartBean.status != 0) {
                jRequest.put("clues_bucks_applied", cartBean.status);
            }

            // one_step_checkout_enable is added only for mode 1; any other mode leaves it out.
            if (request.mode == 1) {
                jRequest.put("one_step_checkout_enable", 1);
            }

            // The UI version goes out as the number 1.2, not a string.
            jRequest.put("momoe_iframe_ui_version", 1.2);

            JSONArray arrCodes = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                List<String> couponCodes = cartBean.appliedCoupon.codes;
                for (String couponCode : couponCodes) {
                    arrCodes.put(couponCode);
                }

            }
            if (arrCodes.length() > 0) {
                jRequest.put("coupon_codes", arrCodes);
            }

            // Gift certificates are serialized exactly as in updateCart so both endpoints receive
            // the same shape.
            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCertificates != null) {
                JSONObject jCertsWrapper = new JSONObject();

                JSONArray jCerts = new JSONArray();
                for (GiftCert oldCert : cartBean.giftCertificates.giftCertificates) {
                    JSONObject jCert = new JSONObject();
                    jCert.put("code", oldCert.certCode);
                    jCert.put("id", oldCert.certValue);
                    jCerts.put(jCert);
                }

                jCertsWrapper.put("gift_certificates", jCerts);
                jCertsWrapper.put("amount_used", cartBean.giftCertificates.amountUsed);
                jRequest.put("gift_certificates", jCertsWrapper);
            }

            jRequest.put("pay_again", request.quantity);
            jRequest.put("muid", request.sessionId);

            // guestUser is sent as 1 only when logged out; logged-in users get no guestUser key at
            // all.
            if (!loginStatus) {
                jRequest.put("guestUser", 1);
            }

            jRequest.put("saved_card", request.sortOrder);

            // cartId is sent under both user_profile_id and profileId, and userId as pincode; a
            // null value removes that key rather than sending null.
            if (cartBean != null) {
                jRequest.put("user_profile_id", cartBean.cartId);
                jRequest.put("profileId", cartBean.cartId);
                jRequest.put("pincode", cartBean.userId);
            }

            // The marketing id is sent under two keys, and only when non-empty; its own try keeps
            // a failure here from reaching the outer catch.
            try {
                String momoeId = PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(momoeId)) {
                    jRequest.put("omniture_mcid", momoeId);
                    jRequest.put("visitor_id", momoeId);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<?> fetcher = new TokenRequester<>(activity, listener);
        fetcher.setUseTokenParams(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.momoeIframeUrl);
    }


    /**
     * Loads the payment methods for a cart or, when isChange is set, for changing an existing
     * order's payment. The listener is not null-checked and receives the parsed bean with code 0,
     * or null with code 1 on parse failure or network error.
     */
    public void fetchPaymentMethods(final Activity activity, CartBean cartBean, String orderId, int serviceId, boolean fromGuest, boolean isChange,boolean isos, final GenericItemListener<PaymentMethodBean> listener) {

        TokenRequester.Listener<PaymentMethodBean> payListener = new TokenRequester.Listener<PaymentMethodBean>() {
            @Override
            public PaymentMethodBean parseResponse(String response) {
                try {
                    // The bean is parsed only from the top-level response object; if it is
                    // missing, the exception is logged and null is returned.
                    JSONObject jResponse = new JSONObject(response).getJSONObject("response");
                    return new PaymentParser().parseMethodBean(jResponse);
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onSuccess(PaymentMethodBean paymentMethodBean) {
                if(paymentMethodBean != null) {
                    listener.onResult(paymentMethodBean, 0);
                }
                else {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            jReq.put("cart_service_id", serviceId);
            jReq.put("platform", "A");

            // With isos the body carries one_step_checkout 1 and no guestUser; otherwise guestUser
            // is 1 or 0 from fromGuest.
            if(!isos) {
                if (fromGuest) {
                    jReq.put("guestUser", 1);
                } else {
                    jReq.put("guestUser", 0);
                }
            } else {
                jReq.put("one_step_checkout", 1);
            }

            // Service id 4 also forces one_step_checkout 1, whatever isos is; when both apply, the
            // same value is simply written again.
            if (serviceId == 4) {
                jReq.put("one_step_checkout", 1);
            }

            // The SDK list depends on whether one package is installed: with it, three names are
            // sent with TEZ first; without it, only the two other names.
            if(AppUtils2.isPackageInstalled(activity,"com.google.android.apps.nbu.paisa.user")){
                JSONArray arrSdkPrioritized = new JSONArray();
                arrSdkPrioritized.put("TEZ");
                arrSdkPrioritized.put("MOBIKWIKSEAMLESS");
                arrSdkPrioritized.put("PAYTMSEAMLESS");
                jReq.put("enabled_platform_based_sdk", arrSdkPrioritized);
            } else {
                JSONArray arrSdkPrioritized = new JSONArray();
                arrSdkPrioritized.put("MOBIKWIKSEAMLESS");
                arrSdkPrioritized.put("PAYTMSEAMLESS");
                jReq.put("enabled_platform_based_sdk", arrSdkPrioritized);
            }


            if(cartBean != null) {
                jReq.put("profileId", cartBean.cartId);
                jReq.put("pincode", cartBean.userId);
            }
            // order_id is sent only with isChange, so orderId is ignored otherwise; change goes
            // out as the string "1".
            if(isChange) {
                jReq.put("change", "1");
                jReq.put("order_id", orderId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<?> fetcher = new TokenRequester<>(activity, payListener);
        fetcher.setUseTokenParams(true);
        fetcher.setMethod(Request.Method.POST);
        fetcher.setRequestBody(jReq.toString());
        // The query string is extended by text concatenation: cartId "P9" with isChange gives
        // paymentDataUrl + "&profileId=P9&change=1", and a null cartId appends "&profileId=null".
        String url = ServiceUrls.paymentDataUrl;
        if(cartBean != null) {
            url += "&profileId=" + cartBean.cartId;
        }
        fetcher.fetch(isChange ? url + "&change=1" : url);
    }


    /**
     * Loads payment info for several orders at once; the dialog appears before the request and is
     * dismissed in both callbacks before the optional callback is told the result.
     */
    public void fetchOrderPaymentInfo(Context context, JSONArray orderIds, final GenericItemListener<ArrayList<OrderPaymentInfo>> callback) {
        final LoadingDialog dialog = LoadingDialog.show(context, "", "");

        TokenRequester.Listener<ArrayList<OrderPaymentInfo>> listener = new TokenRequester.Listener<ArrayList<OrderPaymentInfo>>() {

            @Override
            public void onSuccess(ArrayList<OrderPaymentInfo> cb) {
                LoadingDialog.dismiss(dialog);
                if (callback != null) {
                    // Any list that AppUtils2.isNotEmpty rejects is reported as null with code 1.
                    if (AppUtils2.isNotEmpty(cb)) {
                        callback.onResult(cb, 0);
                    }
                    else {
                        callback.onResult(null, 1);
                    }
                }
            }

            @Override
            public ArrayList<OrderPaymentInfo> parseResponse(String response) {
                return new PaymentInfoParser().parsePaymentInfo(response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(dialog);
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            // user_id is added only when a non-empty id is stored.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jRequest.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            // The caller's array is put into the body unchanged.
            jRequest.put("order_ids", orderIds);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<?> fetcher = new TokenRequester<>(context, listener);
        fetcher.setAppendToBody(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.paymentDetailsUrl);
    }


    /**
     * Loads banners for an order's success screen; the callback must be non-null and is called
     * only with a non-empty list, so an empty result, a parse failure or a network error produce
     * no callback at all.
     */
    public void fetchBannerUrls(final Activity context, String orderId, final GenericItemListener<List<CodeDescriptor>> callback) {

        TokenRequester.Listener<List<CodeDescriptor>> bannersListener = new TokenRequester.Listener<List<CodeDescriptor>>() {
            @Override
            public List<CodeDescriptor> parseResponse(String response) {
                try {
                    List<CodeDescriptor> bannerUrlsList = new ArrayList<>();
                    JSONObject jResponse = new JSONObject(response);
                    JSONObject jMainResponse = jResponse.getJSONObject("response");

                    // A missing or empty bannerUrls array yields an empty list, which onSuccess
                    // then ignores.
                    JSONArray jBannerUrls = JsonUtils.getJsonArray("bannerUrls", jMainResponse);
                    if (jBannerUrls != null && jBannerUrls.length() > 0) {
                        for (int i = 0; i < jBannerUrls.length(); i++) {
                            JSONObject jBanner = JsonUtils.optJsonObjectAt(i, jBannerUrls);
                            CodeDescriptor banner = new CodeDescriptor();
                            // banner_url is stored in code and target_url in description; the same
                            // CodeDescriptor type is reused for this pair.
                            banner.code= JsonUtils.optString("banner_url", jBanner);
                            banner.description= JsonUtils.optString("target_url", jBanner);
                            bannerUrlsList.add(banner);
                        }
                    }

                    return bannerUrlsList;
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
                // A parse failure returns null, which onSuccess also skips.
                return null;
            }

            @Override
            public void onSuccess(List<CodeDescriptor> banners) {
                if (banners != null && banners.size() > 0) {
                    callback.onResult(banners, 0);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        };

        JSONObject jReq = new JSONObject();
        try {
            jReq.put("order_id", orderId);
            jReq.put("platform", "A");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<?> fetcher = new TokenRequester<>(context, bannersListener);
        fetcher.setMethod(Request.Method.POST);
        fetcher.setRequestBody(jReq.toString());
        fetcher.fetch(ServiceUrls.paymentSuccessDataUrl);
    }



    /**
     * Requests gateway parameters for a UPI payment. The callback runs first, and then for certain
     * payment options an order is placed or an existing order is passed on. The follow-up branches
     * read cartBean fields, so cartBean must be non-null whenever orderId is empty for those
     * options.
     */
    public void submitUpiPayment(final Activity activity, final CartBean cartBean, final String paymentOptionId, final String orderId, final String muid, final String productId, final String couponCode, final String vpa, final GenericItemListener<UpiRequestBean> callback,boolean payAgain, boolean isFreeSample, final int serviceId) {

        TokenRequester.Listener<UpiRequestBean> listener = new TokenRequester.Listener<UpiRequestBean>() {
            @Override
            public UpiRequestBean parseResponse(String response) {
                return new UpiRequestParser().parseUpiRequest(response);
            }

            @Override
            public void onSuccess(UpiRequestBean cb) {
                // The callback gets the parsed bean with code 0 before any order placement begins.
                if (AppUtils2.isNotEmpty(cb)) {
                    callback.onResult(cb, 0);
                    // For option 183 with no order id, a new order is placed through CartApi2;
                    // with an id nothing further happens.
                    if ("183".equalsIgnoreCase(paymentOptionId)){
                        if (!AppUtils2.isNotEmpty(orderId)) {
                            new CartApi2().placeOrderForPayment(activity, null, paymentOptionId, muid, cartBean.cartId, cartBean.userId, productId, cartBean, couponCode, vpa);
                        }
                    }
                    else if ("187".equalsIgnoreCase(paymentOptionId)) {
                        // Option 187 does nothing further inside HomeActivity; in other activities
                        // an empty order id places an order with the response's refId.
                        if (!(activity instanceof HomeActivity)) {
                            if (!AppUtils2.isNotEmpty(orderId)) {
                                // An existing order id is handed to
                                // PaymentModeActivity.startPaymentLaunch or
                                // PaymentResultActivity.onOrderPlaced depending on the activity
                                // type; any other activity gets no further action.
                                new CartApi2().placeOrderWithService(activity, null, paymentOptionId, muid, cartBean.cartId, cartBean.userId, productId, cartBean, couponCode, vpa, cb.refId, null, serviceId);
                            }
                            else if (activity instanceof PaymentModeActivity) {
                                ((PaymentModeActivity) activity).startPaymentLaunch(orderId);
                            }
                            else if (activity instanceof PaymentResultActivity) {
                                ((PaymentResultActivity) activity).onOrderPlaced(orderId);
                            }
                        }
                    }
                }
                else {
                    // An empty parse result is still passed along, with code 1, and the user sees
                    // a toast.
                    callback.onResult(cb, 1);
                    Toast.makeText(activity, "Error in UPI payment. Please try again later or select other payment option.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            String userId = PrefsHelper.getString(activity, "user_id", "");
            boolean loginStatus = PrefsHelper.getBoolean(activity, "login_status_new", false);
            // order_id is sent only when non-empty; an empty id is what triggers order placement
            // in onSuccess.
            if (AppUtils2.isNotEmpty(orderId)) {
                jRequest.put("order_id", orderId);
            }

            jRequest.put("user_id", userId);
            jRequest.put("cart_service_id", serviceId);
            jRequest.put("platform", "A");
            jRequest.put("payment_option_id", paymentOptionId);

            if (cartBean != null && cartBean.status != 0) {
                jRequest.put("clues_bucks_applied", cartBean.status);
            }

            JSONArray arrCodes = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                List<String> couponCodes = cartBean.appliedCoupon.codes;
                for (String appliedCode : couponCodes) {
                    arrCodes.put(appliedCode);
                }

            }
            if (arrCodes.length() > 0) {
                jRequest.put("coupon_codes", arrCodes);
            }

            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCertificates != null) {
                JSONObject jCertsWrapper = new JSONObject();

                JSONArray jCerts = new JSONArray();
                for (GiftCert oldCert : cartBean.giftCertificates.giftCertificates) {
                    JSONObject jCert = new JSONObject();
                    jCert.put("code", oldCert.certCode);
                    jCert.put("id", oldCert.certValue);
                    jCerts.put(jCert);
                }

                jCertsWrapper.put("gift_certificates", jCerts);
                jCertsWrapper.put("amount_used", cartBean.giftCertificates.amountUsed);
                jRequest.put("gift_certificates", jCertsWrapper);
            }
            // pay_again is always present, as 1 or 0.
            if (payAgain){
                jRequest.put("pay_again", 1);
            }
            else{
                jRequest.put("pay_again", 0);
            }
            // guestUser is added only for logged-out users, as in fetchMomoeDetails.
            if (!loginStatus) {
                jRequest.put("guestUser", 1);
            }

            if (cartBean != null) {
                jRequest.put("user_profile_id", cartBean.cartId);
                jRequest.put("profileId", cartBean.cartId);
                jRequest.put("pincode", cartBean.userId);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<?> fetcher = new TokenRequester<>(activity, listener);
        fetcher.setUseTokenParams(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.pgwRequestParamsUrl);
    }


    /**
     * Asks which verification channels are available for a phone number; PaymentParser parses the
     * raw response, and any result that AppUtils2.isNotEmpty rejects is reported as null with code
     * 1.
     */
    public void fetchVerificationTypes(final Context context, String mobileNo, final GenericItemListener<NotificationSettings> callback) {
        TokenRequester.Listener<NotificationSettings> listener = new TokenRequester.Listener<NotificationSettings>() {

            @Override
            public void onSuccess(NotificationSettings cb) {
                if (callback != null) {
                    if (AppUtils2.isNotEmpty(cb)) {
                        callback.onResult(cb, 0);
                    }
                    else {
                        callback.onResult(null, 1);
                    }
                }
            }

            @Override
            public NotificationSettings parseResponse(String response) {
                return new PaymentParser().parseNotificationSettings(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (callback != null) {
                    callback.onResult(null, 1);
                }
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jRequest.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            // Same fixed key value as updateNotificationStatus sends.
            jRequest.put("key", "YOUR_NOTIFICATION_API_KEY");
            jRequest.put("platform", "A");
            jRequest.put("phone", mobileNo);

            // Three channel codes are requested, in the order WA, FB, SMS.
            JSONArray jType = new JSONArray();
            jType.put("WA");
            jType.put("FB");
            jType.put("SMS");

            jRequest.put("type", jType);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<?> fetcher = new TokenRequester<>(context, listener);
        fetcher.setAppendToBody(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.userNotificationUrl);
    }

    /**
     * Loads payment options; the caller's listener is passed straight to TokenRequester, so
     * parsing and result handling belong entirely to the caller.
     */
    public void fetchPaymentOptions(Activity context, boolean isos,TokenRequester.Listener<PaymentOption> listener) {

        String userId = PrefsHelper.getString(context, "user_id", "");

        JSONObject jRequest = new JSONObject();
        try {
            jRequest.put("platform", "A");
            jRequest.put("environment", 0);
            jRequest.put("user_id", userId);

            // info_type selects the one-step-checkout or quick-payment variant of the data.
            if(isos){
                jRequest.put("info_type", "one_step_checkout_extended");
            }
            else {
                jRequest.put("info_type", "quick_payment_extended");
            }

            jRequest.put("momoe_enable", 1);
            jRequest.put("cod_applicable", 1);
            jRequest.put("debug", 2);


            // This list always holds the two names, with no installed-package check as in
            // fetchPaymentMethods.
            JSONArray arrSdkPrioritized = new JSONArray();
            arrSdkPrioritized.put("MOBIKWIKSEAMLESS");
            arrSdkPrioritized.put("PAYTMSEAMLESS");
            jRequest.put("enabled_platform_based_sdk", arrSdkPrioritized);

        }
        catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<?> fetcher = new TokenRequester<>(context, listener);
        fetcher.setMethod(Request.Method.POST);
        fetcher.setUseTokenParams(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.fetch(ServiceUrls.userSuccessPaymentInfoUrl);
    }

    /**
     * Forwards a gateway's response map for an order and then, on every path, dismisses the
     * dialog, opens the payment result screen with success or failed, and closes the current
     * screen.
     */
    public void submitPaymentResponse(final Activity activity, final HashMap<String, String> responseMap, final String orderId, final String muid, final String productId, final CartBean cartBean, final String couponCode, final String paymentOptionId, final boolean isOneStepCheckout) {
        final LoadingDialog dialog = LoadingDialog.show(activity, "", "");

        TokenRequester.Listener<String> listener = new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) {
                // The server reply is reduced to a redirect URL, and CartHelper.isSuccessUrl alone
                // decides success.
                return new PaymentParser().parseRedirectUrl(response);
            }

            @Override
            public void onSuccess(String redirectUrl) {
                LoadingDialog.dismiss(dialog);
                if (CartHelper.isSuccessUrl(redirectUrl)) {
                    CartHelper.getInstance().openPaymentResultWithoutMuid(activity, orderId, muid, "success", productId, cartBean, couponCode, paymentOptionId, isOneStepCheckout);
                    // Outside HomeActivity the activity is finished; inside it, the last fragment
                    // is popped through a BaseActivity cast instead.
                    if(!(activity instanceof HomeActivity)) {
                        activity.finish();
                    }
                    else {
                        ((BaseActivity)activity).popLastFragment();
                    }
                }
                else {
                    CartHelper.getInstance().openPaymentResultWithoutMuid(activity, orderId, muid, "failed", productId, cartBean,couponCode,paymentOptionId,isOneStepCheckout);
                    if(!(activity instanceof HomeActivity)) {
                        activity.finish();
                    }
                    else {
                        ((BaseActivity)activity).popLastFragment();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(dialog);
                // A network error is shown the same way as a failed payment.
                CartHelper.getInstance().openPaymentResultWithoutMuid(activity, orderId, muid, "failed", productId, cartBean, couponCode, paymentOptionId, isOneStepCheckout);
                if(!(activity instanceof HomeActivity)) {
                    activity.finish();
                }
                else {
                    ((BaseActivity)activity).popLastFragment();
                }
            }
        };

        JSONObject jRequest = new JSONObject();
        try {
            // Option 187 selects one gateway tag; every other option id sends the other.
            if("187".equalsIgnoreCase(paymentOptionId)){
                jRequest.put("sc_pgw", "tez");
            }
            else {
                jRequest.put("sc_pgw", "axisUpi");
            }

            jRequest.put("sc_return_response", 1);
            // The response map is nested as a JSON object under response.
            jRequest.put("response", new JSONObject(responseMap));
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester<String> fetcher = new TokenRequester<>(activity, listener);
        fetcher.setUseTokenParams(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        // The order id is appended directly to the response URL.
        fetcher.fetch(ServiceUrls.pgwResponseUrl + orderId);
    }

    /**
     * Sends a notification status change without a listener, so no result or error is reported to
     * the caller.
     */
    public void updateNotificationStatus(Context context, String mobileNo, String value, String notificationType) {

        JSONObject jRequest = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jRequest.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            jRequest.put("key", "YOUR_NOTIFICATION_API_KEY");
            jRequest.put("platform", "A");
            jRequest.put("phone", mobileNo);
            // type here is the single string passed in, unlike the three-entry array in
            // fetchVerificationTypes.
            jRequest.put("type", notificationType);
            jRequest.put("notification_status_value", value);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        TokenRequester<?> fetcher = new TokenRequester<>(context, null);
        fetcher.setAppendToBody(true);
        fetcher.setRequestBody(jRequest.toString());
        fetcher.setMethod(Request.Method.POST);
        fetcher.fetch(ServiceUrls.userNotificationUrl);
    }
}
