/*
 * Sends cart and trade-in requests through TokenRequester and turns their replies into listener
 * callbacks, toasts or screen changes. updateCartProduct posts a single product change.
 * fetchProductHashToken stores the server's product hash token in preferences, and
 * updateCartProduct later reads that token and adds it to the product entry, so running the hash
 * fetch first lets the next cart update carry the hash. fetchC2BInfo loads the first trade-in
 * record into a C2BInfoDatabean, and placeC2BOrder posts an order and then opens either the
 * success screen or the trade-in screen. Listener results use code 0 for success and 1 for
 * failure. One shared instance is served through a lazily loaded holder class.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.c2b.C2BActivity;
import com.veldania.activities.c2b.C2BOrderPlacedActivity;
import com.veldania.bean.c2b.C2BInfoDatabean;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartApi {

    /**
     * The JVM initializes InstanceHolder once, on this first call, so concurrent first callers all
     * receive the same instance without any locking.
     */
    public static CartApi getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Posts one product change to the cart service and reports code 0 on success or 1 on a Volley
     * error, and the result string is null in both cases. Without a connection the method only
     * shows a toast and returns, so the listener is not called at all.
     */
    public void updateCartProduct(final Context context, final CartProductBean item, final CartBean cartBean, final int upsert, final GenericItemListener<String> listener) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonRequestBody = new JSONObject();
        try {
            // user_id and session_id are added only when non-empty, so a guest who has only a
            // session sends session_id alone.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonRequestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonRequestBody.put("session_id", AppUtils2.getSessionId(context));
            }
            // cart_service_id 5 and return_cart 1 are fixed for this call, while the wishlist
            // requests in WishlistApi send service id 2.
            jsonRequestBody.put("cart_service_id", 5);
            jsonRequestBody.put("return_cart", 1);
            jsonRequestBody.put("platform", "A");

            // user_segment is left out only when the preference is absent, so unlike user_id an
            // empty stored string is still sent.
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                jsonRequestBody.put("user_segment", userSegment);
            }

            // product_data holds exactly one entry. For example, productId 42 with quantity 3 and
            // upsert 1 gives [{product_id: 42, amount: 3, upsert: 1}], plus product_hash when a
            // token is stored.
            JSONArray product_data = new JSONArray();
            JSONObject product_json = new JSONObject();
            product_json.put("product_id", item.productId);
            // This reads the token written by fetchProductHashToken, and an empty stored value
            // leaves product_hash out.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "product_hash_token", ""))) {
                product_json.put("product_hash", PrefsHelper.getString(context, "product_hash_token", ""));
            }
            product_json.put("amount", item.quantity);
            product_json.put("upsert", upsert);
            product_data.put(product_json);
            jsonRequestBody.put("product_data", product_data);

            // Applied coupon codes are collected but not sent with the request
            JSONArray coupons_json = new JSONArray();
            if (cartBean != null) {
                AppliedCoupon couponInfo = cartBean.appliedCoupon;
                if (couponInfo != null) {
                    List<String> couponCodesList = couponInfo.codes;
                    if (couponCodesList != null) {
                        for (String couponCode : couponCodesList) {
                            coupons_json.put(couponCode);
                        }
                    }
                }
            }

            // user_profile_id needs a non-null cartBean, and a null cartBean also skips the coupon
            // loop above.
            if (cartBean != null && cartBean.userProfileId != null) {
                jsonRequestBody.put("user_profile_id", cartBean.userProfileId);
            }

        } catch (Exception e) {
            // A JSON failure is only logged, and the request below still goes out with whatever
            // fields were put before the failure.
            LogUtils.logDebugTag("", "Error in requestBody creation");
            e.printStackTrace();
        }

        // Neither the parse step nor the success path reads the server body, so success here means
        // only that the POST finished without a Volley error.
        TokenRequester<CartBean> cLoadMyCart = new TokenRequester<CartBean>(context, new TokenRequester.Listener<CartBean>() {
            @Override
            public CartBean parseResponse(String response) {
                LogUtils.logDebugTag("", "updateCartProduct parseData" + response);
                // The response is not parsed; the given cart is passed on
                return cartBean;
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag("", "updateCartProduct onError");
                // This toast appears whether or not a listener is set, and a listener, when
                // present, then receives code 1.
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public void onSuccess(CartBean cart) {
                // An exception thrown inside the listener is caught and printed here, so it does
                // not travel back into the requester.
                try {
                    LogUtils.logDebugTag("", "AddToCart onResponse");
                    if (listener != null) {
                        listener.onResult(null, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        cLoadMyCart.setShouldRetry(false);
        cLoadMyCart.setMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        // The body is a JSON string, so its content type is set explicitly; the other three
        // requests in this class set no headers.
        headers.put("Content-Type", "application/json; charset=UTF-8");
        cLoadMyCart.setHeaders(headers);
        LogUtils.logDebugTag("", jsonRequestBody.toString());
        cLoadMyCart.setBody(jsonRequestBody.toString());
        cLoadMyCart.execute(ServiceUrls.addProductToCartUrl);
    }

    /**
     * Posts hashBody unchanged and saves the product_hash_token from the reply in preferences,
     * where updateCartProduct later reads it. A reply that lacks the token stores an empty string,
     * and the success path reports success with code 0 whether or not a token was found.
     */
    public void fetchProductHashToken(final Activity activity, String hashBody, final GenericItemListener<String> listener) {
        TokenRequester<String> productHashTokenRequester = new TokenRequester<String>(activity, new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) {
                return response;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                    PrefsHelper.putString(activity, "product_hash_token", "");
                }
            }

            @Override
            public void onSuccess(String response) {
                try {
                    // The token is read from the nested response object: a reply of {response:
                    // {product_hash_token: T}} stores T, while a missing or empty response object
                    // stores an empty string.
                    JSONObject optJsonObject = JsonUtils.getJsonObject("response", new JSONObject(response));
                    if (AppUtils2.isNotEmpty(optJsonObject) && optJsonObject.has("product_hash_token")) {
                        PrefsHelper.putString(activity, "product_hash_token", JsonUtils.optString("product_hash_token", optJsonObject));
                    } else PrefsHelper.putString(activity, "product_hash_token", "");
                } catch (Exception e) {
                    // ignored; the listener is still notified
                } finally {
                    if (listener != null) {
                        listener.onResult("success", 0);
                    }
                }
            }
        });

        productHashTokenRequester.setMethod(Request.Method.POST);
        productHashTokenRequester.setBody(hashBody);
        // The platform flag is joined with &, so productHashUrl is expected to carry a query
        // string already.
        productHashTokenRequester.execute(ServiceUrls.productHashUrl + "&platform=A");
    }

    /**
     * Loads trade-in details with a GET and gives the listener a filled C2BInfoDatabean with code
     * 0. A network error, or a null result after a parse failure, gives null with code 1.
     */
    public void fetchC2BInfo(final Activity activity, final GenericItemListener<C2BInfoDatabean> listener) {
        TokenRequester<C2BInfoDatabean> productHashTokenRequester = new TokenRequester<C2BInfoDatabean>(activity, new TokenRequester.Listener<C2BInfoDatabean>() {
            @Override
            public C2BInfoDatabean parseResponse(String response) {
                try {
                    C2BInfoDatabean c2BInfoDatabean = new C2BInfoDatabean();
                    // Only the first element of the response array is read. An empty or absent
                    // array still yields a bean with unset fields, and the listener receives that
                    // bean as a success.
                    JSONArray jsonArray = JsonUtils.getJsonArray("response", new JSONObject(response));
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            c2BInfoDatabean.modelId = JsonUtils.optString("model_id", jsonObject);
                            c2BInfoDatabean.modelName = JsonUtils.optString("model", jsonObject);
                            c2BInfoDatabean.brandName = JsonUtils.optString("brand_name", jsonObject);
                            c2BInfoDatabean.purchasePrice = JsonUtils.optString("price", jsonObject);
                            c2BInfoDatabean.productId = JsonUtils.optString("pid", jsonObject);
                            c2BInfoDatabean.mobileScreen = JsonUtils.optString("mobile_screen", jsonObject);
                            c2BInfoDatabean.mobileSwitch = JsonUtils.optString("mobile_switch", jsonObject);
                            // screenText maps mobile_screen the opposite way to switchText: N
                            // becomes Yes and Y becomes No, compared ignoring case. Any other
                            // value, such as an empty string, is copied as is.
                            if ("N".equalsIgnoreCase(JsonUtils.optString("mobile_screen", jsonObject))) {
                                c2BInfoDatabean.screenText = "Yes";
                            } else if ("Y".equalsIgnoreCase(JsonUtils.optString("mobile_screen", jsonObject))) {
                                c2BInfoDatabean.screenText = "No";
                            } else {
                                c2BInfoDatabean.screenText = JsonUtils.optString("mobile_screen", jsonObject);
                            }

                            // switchText maps directly, so y or Y becomes Yes, n or N becomes No,
                            // and anything else is copied unchanged.
                            if ("Y".equalsIgnoreCase(JsonUtils.optString("mobile_switch", jsonObject))) {
                                c2BInfoDatabean.switchText = "Yes";
                            } else if ("N".equalsIgnoreCase(JsonUtils.optString("mobile_switch", jsonObject))) {
                                c2BInfoDatabean.switchText = "No";
                            } else {
                                c2BInfoDatabean.switchText = JsonUtils.optString("mobile_switch", jsonObject);
                            }
                        }
                    }
                    return c2BInfoDatabean;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This is reached only after an exception, and onSuccess reports the null as code
                // 1.
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }

            @Override
            public void onSuccess(C2BInfoDatabean databean) {
                if (listener != null) {
                    if (databean != null) {
                        listener.onResult(databean, 0);
                    } else {
                        listener.onResult(null, 1);
                    }
                }
            }
        });
        // Both query values come from preferences. For example, a resale_info_id of 77 and a pin
        // code of 123456 give resaleUserInfoUrl followed by 77&pin_number=123456, and with nothing
        // stored both values are empty.
        String pinCode = PrefsHelper.getString(activity, "pinCodeForZone", "");
        productHashTokenRequester.setMethod(Request.Method.GET);
        productHashTokenRequester.execute(ServiceUrls.resaleUserInfoUrl + PrefsHelper.getString(activity, "resale_info_id", "") + "&pin_number=" + pinCode);
    }

    /**
     * Shows a loading dialog and posts the url argument as the request body. On a reply it opens
     * C2BOrderPlacedActivity with the order id, or toasts the server message and returns to
     * C2BActivity.
     */
    public void placeC2BOrder(final Activity activity, String url) {
        // The dialog is dismissed first in both onSuccess and onError, so it closes before any
        // parsing or navigation whatever the outcome.
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
        TokenRequester<String> placeNewOrderRequester = new TokenRequester<String>(activity, new TokenRequester.Listener<String>() {
            @Override
            public String parseResponse(String response) {
                LogUtils.logCrashlytics("Place Order API Response: " + response);
                return response;
            }

            @Override
            public void onSuccess(String responseString) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                try {

                    JSONObject jsonObject = new JSONObject(responseString);

                    if (jsonObject.has("status")) {
                        final String status = jsonObject.getString("status");
                        // status is compared as text, and Android's getString turns a numeric 200
                        // into the string 200, so the JSON number and the JSON string both match.
                        if (status.equalsIgnoreCase("200")) {
                            // The order id is nested twice: {status: 200, response: {order_id:
                            // {order_id: ABC}}} passes ABC as the orderId extra. If any level is
                            // missing, getJSONObject throws, the catch runs and the user stays on
                            // the current screen.
                            JSONObject responseObject = jsonObject.getJSONObject("response");
                            final JSONObject order_id = responseObject.getJSONObject("order_id");
                            final String finalOrderId = order_id.getString("order_id");
                            Intent successIntent = new Intent(activity, C2BOrderPlacedActivity.class);
                            successIntent.putExtra("orderId", finalOrderId);
                            activity.startActivity(successIntent);
                        } else {
                            // Any other status needs a message field; without it getString throws
                            // and no screen change happens.
                            String message = jsonObject.getString("message");
                            Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
                            Intent i = new Intent(activity, C2BActivity.class);
                            // CLEAR_TOP closes the screens above an existing C2BActivity in the
                            // task instead of stacking a further copy on top.
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(i);
                        }
                    }
                } catch (Exception jsonException) {
                    try {
                        jsonException.printStackTrace();
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure only closes the dialog, and no toast or navigation follows.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

        placeNewOrderRequester.setMethod(Request.Method.POST);
        placeNewOrderRequester.setBody(url);
        placeNewOrderRequester.execute(ServiceUrls.placeNewOrderUrl);
    }


    /* Singleton holder: the instance is created when first accessed. */
    private static class InstanceHolder {
        private static final CartApi INSTANCE = new CartApi();
    }
}
