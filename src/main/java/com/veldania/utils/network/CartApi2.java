/*
 * Builds JSON request bodies from stored preferences and the caller's CartBean, sends them through
 * TokenRequester, and turns the replies into carts, counts, order ids or result codes. Each
 * request has a listener: parseResponse reduces the raw body to one value, onSuccess acts on that
 * value, and onError handles transport failures. Results go back in three ways: through
 * CartItemListener or GenericItemListener, through shared state (AppConfig.cartCount,
 * AppConfig.WishlistIds and several preferences), or by casting the context to a known screen and
 * calling it or starting the next activity. In the order flow, placeOrderForPaymentWithService can
 * hand the new order id to sendOtpForOrder, which saves a device id in preferences that verifyOtp
 * later sends back.
 */
package com.veldania.utils.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.activities.cart.GenerateOTPActivity;
import com.veldania.activities.cart.PaymentGatewayActivity;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.cart.CartFragment;
import com.veldania.fragments.pdp.ProductDetailFragment;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.TokenRequester;
import com.veldania.parser.CartResponseParser;
import com.veldania.parser.CrossSellingParser;
import com.veldania.parser.PaymentParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Groups the cart, checkout, OTP and order-placement requests. Cart and count calls are static and
 * take only a context; order, OTP, wishlist and offer calls are instance methods, and
 * placeOrderForPaymentWithService calls sendOtpForOrder on the same instance.
 */
public class CartApi2 {

    /**
     * Log tag used by the debug logs of the add-to-cart and cart-count requests.
     */
    public static final String TAG = "com.veldania.utils.network.CartApi2";

    /**
     * Adds a product through cart service 1; addToCartWithService builds the request and handles
     * the reply.
     */
    public static void addToCart(Context context, CartItemListener listener, CartProductBean productBean,
                                 CartBean cartBean, boolean isSuccessToastShow, int position, boolean isAddedFromWishList,
                                 int upsert, String screenName, String pageName) {
        addToCartWithService(context, listener, productBean, cartBean, isSuccessToastShow, position,
                isAddedFromWishList, upsert, screenName, pageName, 1);
    }

    /**
     * Posts one product, plus the whole existing cart when called from product detail, to
     * addProductToCartUrl without a token. It updates the cart timestamp preferences first. After
     * the reply it calls the listener, refreshes the badge for service 1 and tracks the add.
     */
    public static void addToCartWithService(Context context, CartItemListener listener, CartProductBean productBean,
                                            CartBean cartBean, boolean isSuccessToastShow, int position, boolean isAddedFromWishList,
                                            int upsert, String screenName, String pageName, int cartServiceId) {
        // A single-element array lets the anonymous listener change the flag, because a captured
        // local must be effectively final. parseResponse sets it true on a non-200 status, and
        // onSuccess passes its current value to onCartUpdated.
        boolean[] isError = new boolean[]{false};

        // With no network the method returns after the toast. The listener is not called and no
        // stored timestamp is touched.
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        // These preference writes and the alarm below run before the request is built, so they
        // take effect even if the request later fails.
        PrefsHelper.putLong(context, "cart_updation_time", System.currentTimeMillis());
        PrefsHelper.putBoolean(context, "is_payment_done", false);

        AppUtils2.scheduleOfflineAlarm(context);

        JSONObject requestBody = new JSONObject();
        try {
            // user_id and session_id are each sent only when non-empty. A user with no stored id
            // but a session id sends only session_id.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                requestBody.put("session_id", AppUtils2.getSessionId(context));
            }
            requestBody.put("get_cod_fee", 1);
            requestBody.put("cart_service_id", cartServiceId);
            requestBody.put("return_cart", 1);
            requestBody.put("platform", "A");
            requestBody.put("exclude_nss_products", 1);
            requestBody.put("get_cb_division", 1);
            // user_segment is left out only when the preference was never stored (null default);
            // an empty stored string is still sent.
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                requestBody.put("user_segment", userSegment);
            }

            JSONArray productDataArray = new JSONArray();
            // On the product detail screen with a non-empty cart, every product already in
            // cartBean is sent again first, with its own quantity, options and the same upsert
            // value, and productBean is appended after them. For example, if the cart holds A with
            // amount 2 and B with amount 1 and productBean is C with amount 1, product_data
            // becomes [A 2, B 1, C 1].
            if (ProductDetailFragment.sourceTag.equalsIgnoreCase(screenName) && AppUtils2.isNotEmpty(cartBean) && AppUtils2.isNotEmpty(cartBean.products)) {
                for (int i = 0; i < cartBean.products.size(); i++) {
                    CartProductBean childItem = cartBean.products.get(i);
                    JSONObject productData = new JSONObject();
                    productData.put("product_id", childItem.productId);
                    productData.put("amount", childItem.quantity);
                    if (AppUtils2.isNotEmpty(childItem.extras)) {
                        productData.put("product_options", childItem.extras);
                    }
                    productData.put("upsert", upsert);
                    productDataArray.put(productData);
                }
                // Clearing screenName here makes the tracker in onSuccess receive an empty screen
                // name in this case.
                screenName = "";
            }

            // The product being added always ends the product_data array, whichever branch ran
            // above.
            JSONObject productData = new JSONObject();
            productData.put("product_id", productBean.productId);
            // An add from the wishlist sends the shared AppConfig.selectedItem as
            // wishlist_cart_id. Any other add sends an empty string, so the key is always present.
            if (isAddedFromWishList) {
                productData.put("wishlist_cart_id", AppConfig.selectedItem);
            } else {
                productData.put("wishlist_cart_id", "");
            }
            productData.put("amount", productBean.quantity);
            if (AppUtils2.isNotEmpty(productBean.extras)) {
                productData.put("product_options", productBean.extras);
            }
            productData.put("upsert", upsert);
            productDataArray.put(productData);
            requestBody.put("product_data", productDataArray);

            // Applied coupon codes are copied in order. The key is left out when there are none,
            // rather than sent as an empty array.
            JSONArray couponCodeArray = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                for (String coupon : cartBean.appliedCoupon.codes) {
                    couponCodeArray.put(coupon);
                }
            }
            if (couponCodeArray.length() > 0) {
                requestBody.put("coupon_codes", couponCodeArray);
            }

            // Bean fields go out under different request keys: status as clues_bucks_applied
            // (skipped when 0), cartId as user_profile_id and userId as pincode.
            if (cartBean != null && cartBean.status != 0) {
                requestBody.put("clues_bucks_applied", cartBean.status);
            }
            if (cartBean != null && cartBean.cartId != null) {
                requestBody.put("user_profile_id", cartBean.cartId);
            }
            // The pincode comes from the cart's userId when set, otherwise from the stored
            // pinCodeForZone preference, and otherwise is not sent.
            if (cartBean != null && cartBean.userId != null) {
                requestBody.put("pincode", cartBean.userId);
            } else {
                String savedPincode = PrefsHelper.getString(context, "pinCodeForZone", null);
                if (AppUtils2.isNotEmpty(savedPincode)) {
                    requestBody.put("pincode", savedPincode);
                }
            }

            // This block has its own try, so a failure here is only logged and the fields already
            // added stay in the body. meta_data is always attached; cart_data is an empty object
            // when no visitor id is stored.
            try {
                JSONObject cartDataObject = new JSONObject();
                String visitorId = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(visitorId)) {
                    requestBody.put("omniture_mcid", visitorId);
                    cartDataObject.put("visitor_id", visitorId);
                }
                JSONObject metaDataObject = new JSONObject();
                metaDataObject.put("cart_data", cartDataObject);
                requestBody.put("meta_data", metaDataObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            // A JSON failure in the outer block still sends whatever was added before it; the
            // request goes out anyway.
            e.printStackTrace();
        }

        // Copied into a new local because screenName is reassigned above, which stops it from
        // being captured by the anonymous class.
        String finalScreenName = screenName;
        TokenRequester.Listener<CartBean> addToCartResponse = new TokenRequester.Listener<CartBean>() {
            @Override
            public void onSuccess(CartBean response) {
                try {
                    if (response != null && response.products != null) {
                        int cartItemCount = response.products.size();
                        LogUtils.logDebugTag(TAG, "AddToCart onResponse" + cartItemCount);
                    }
                    // The listener receives the value from parseResponse: the freshly parsed cart,
                    // or the caller's cartBean on the fallback path, along with the error flag set
                    // during parsing.
                    if (listener != null) {
                        try {
                            listener.onCartUpdated(response, position, isAddedFromWishList, isError[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only the default service id 1 refreshes the badge, because fetchCartCount
                    // always counts service 1.
                    if (cartServiceId == 1) {
                        CartApi2.fetchCartCount(context);
                    }
                    // Tracking is skipped when pageName equals Product view in any letter case.
                    // The tracker gets the screen name captured above, which is empty for the
                    // product-detail case.
                    if (!pageName.equalsIgnoreCase("Product view")) {
                        CartTracker.trackAddToCart(response, context, finalScreenName, pageName, productBean.productId, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Status 200 with a response object returns the freshly parsed cart, which is null if
            // parsing threw. Every other path, including a JSON error in the body, ends at the
            // final return of the caller's cartBean.
            @Override
            public CartBean parseResponse(String response) {
                try {
                    JSONObject rootObject = new JSONObject(response);
                    int status = rootObject.getInt("status");
                    if (status == 200) {
                        if (rootObject.has("message")) {
                            try {
                                // The success toast appears only when the context is HomeActivity
                                // and isSuccessToastShow is set. It is posted with runOnUiThread.
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(() -> showAddedMessage(isSuccessToastShow, context));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        CartBean cart = null;
                        if (rootObject.has("response")) {
                            try {
                                CartResponseParser parser2 = new CartResponseParser();
                                cart = parser2.parseCart(context, rootObject.getJSONObject("response"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // A product added from the wishlist is removed from the shared
                            // WishlistIds set only after the server returns a cart.
                            if (isAddedFromWishList) {
                                AppConfig.WishlistIds.remove(productBean.productId);
                            }
                            return cart;
                        } else {
                            // Status 200 with no response object is not treated as an error. The
                            // method falls through and returns the caller's cartBean.
                            isError[0] = false;
                        }
                    } else {
                        try {
                            // The flag is set before the message check, so onCartUpdated reports
                            // any non-200 status as an error, whether or not a message is present.
                            isError[0] = true;
                            if (rootObject.has("message")) {
                                ((Activity) context).runOnUiThread(() -> showErrorToast(context, rootObject));
                                // The message is lower-cased before the substring test, so both
                                // Out Of Stock and out of stock are tracked as a stock failure.
                                // Any other message is tracked as an API issue.
                                if (rootObject.getString("message").toLowerCase().contains("out of stock")) {
                                    CartTracker.trackProductOutOfStock(context, productBean);
                                } else {
                                    CartTracker.trackApiIssue(context, rootObject.getString("message"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cartBean;
            }

            // Shows the fixed added text only when the caller asked for a success toast. A toast
            // failure is printed and ignored.
            private static void showAddedMessage(boolean isSuccessToastShow, Context context) {
                if (isSuccessToastShow) {
                    try {
                        Toast.makeText(context, "Added to cart", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // Shows the server's message text exactly as received. A missing message throws inside
            // the try and shows nothing.
            private static void showErrorToast(Context context, JSONObject rootObject) {
                try {
                    Toast.makeText(context, rootObject.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // A transport error shows the generic server-error toast and reports the original
            // position to onCartError. onCartUpdated is not called in this case.
            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "updateCartProduct onError");
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                if (listener != null) {
                    listener.onCartError(position);
                }
            }
        };
        // The add call is sent without an auth token and with an explicit JSON content type
        // header.
        TokenRequester apiReq = new TokenRequester(context, addToCartResponse);
        apiReq.setTokenRequired(false);
        apiReq.setMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        apiReq.setHeaders(headers);
        LogUtils.logDebugTag(TAG, requestBody.toString());
        apiReq.setBody(requestBody.toString());
        apiReq.execute(ServiceUrls.addProductToCartUrl);
    }

    /**
     * Queries a wallet balance for the given payment option. The listener gets code 0 with
     * whatever parseBalance produced, or code 1 with null on a transport error. The listener is
     * called without a null check, so it must be non-null.
     */
    public static void fetchWalletBalance(final Context context, boolean isGuest, final String paymentOptionId, int orderTotal, final GenericItemListener<String> listener) {
        TokenRequester.Listener<String> fetchWalletBalanceResponse = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                listener.onResult(response, 0);
            }

            @Override
            public String parseResponse(String response) {
                PaymentParser parser = new PaymentParser();
                return parser.parseBalance(response);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
            }
        };
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            requestBody.put("event", "balance_query");
            requestBody.put("payment_option_id", paymentOptionId);
            requestBody.put("device_id", AppUtils2.getAndroidId(context));
            requestBody.put("platform", "A");
            // guestUser is always present, 1 for a guest and 0 otherwise. order_total is added
            // only when positive, so a zero or negative total is left out.
            if (isGuest) {
                requestBody.put("guestUser", 1);
            } else {
                requestBody.put("guestUser", 0);
            }
            if (orderTotal > 0) {
                requestBody.put("order_total", orderTotal);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // No token or header setting is made here, so TokenRequester's own defaults apply.
        TokenRequester apiReq = new TokenRequester(context, fetchWalletBalanceResponse);
        apiReq.setMethod(Request.Method.POST);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(ServiceUrls.walletBalanceUrl);
    }

    /**
     * Fetches the cart from the given url through cart service 1.
     */
    public static void fetchCart(Context context, String url, CartBean cartBean, CartItemListener listener, int position) {
        fetchCartWithService(context, url, cartBean, listener, position, 1);
    }

    /**
     * Posts the current cart state (payment option, coupons, points, gift certificates, pincode)
     * to url and gets the recalculated cart back. onSuccess sets AppConfig.cartCount from the
     * returned products and then calls the listener.
     */
    public static void fetchCartWithService(Context context, String url, CartBean cartBean, CartItemListener listener, int position, int cartServiceId) {
        JSONObject requestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                requestBody.put("session_id", AppUtils2.getSessionId(context));
            }
            requestBody.put("cart_service_id", cartServiceId);
            // Only service 4 asks for return_invalid_cod_coupons.
            if(cartServiceId == 4) {
                requestBody.put("return_invalid_cod_coupons", 1);
            }
            requestBody.put("platform", "A");
            requestBody.put("return_cart", 1);
            requestBody.put("get_cod_fee", 1);
            // Unlike the add and totals calls, get_cb_division is sent here only when the user is
            // logged in.
            if (PrefsHelper.getBoolean(context, "login_status_new", false)) {
                requestBody.put("get_cb_division", 1);
            }
            // Falls back to 1 when no count has been stored.
            requestBody.put("cart_summary_coupons_apply_count", PrefsHelper.getInt(context, "cart_summary_coupons_apply_count", 1));

            // code to send user segment
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                requestBody.put("user_segment", userSegment);
            }
            // cartBean.currency is sent as payment_option_id, but only for a non-empty cart or for
            // service 4. The value 61 is sent only when isGiftWrap is set; any other value is
            // always sent. The key is then removed when status is positive and status plus
            // giftCertificateAmount covers total. For example, status 300, giftCertificateAmount
            // 200 and total 450 give 450 <= 500, so no payment_option_id is sent. With status 0
            // the key is never removed.
            if (cartBean != null && cartBean.currency != null) {
                if ((cartBean.products != null && cartBean.products.size() > 0) || cartServiceId == 4) {
                    if ("61".equalsIgnoreCase(cartBean.currency)) {
                        if (cartBean.isGiftWrap) {
                            requestBody.put("payment_option_id", cartBean.currency);
                        }
                    } else {
                        requestBody.put("payment_option_id", cartBean.currency);
                    }
                    if (cartBean.status > 0 && cartBean.total <= (cartBean.status + cartBean.giftCertificateAmount)) {
                        requestBody.remove("payment_option_id");
                    }
                }
                // remove_nss_products is added for any cart that has a currency, even one with no
                // products.
                requestBody.put("remove_nss_products", 1);
            }
            JSONArray couponCodeArray = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                for (String coupon : cartBean.appliedCoupon.codes) {
                    couponCodeArray.put(coupon);
                }
            }
            if (couponCodeArray.length() > 0) {
                requestBody.put("coupon_codes", couponCodeArray);
            }

            if (cartBean != null && cartBean.status != 0) {
                requestBody.put("clues_bucks_applied", cartBean.status);
            }

            // Each gift certificate becomes an object with code and with id taken from certValue,
            // wrapped together with amount_used. The block is skipped when the list is null; an
            // empty list still sends an empty array.
            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCertificates != null) {
                JSONObject giftCertificates = new JSONObject();
                JSONArray certCodeArray = new JSONArray();
                for (GiftCert gifts : cartBean.giftCertificates.giftCertificates) {
                    JSONObject obj = new JSONObject();
                    obj.put("code", gifts.certCode);
                    obj.put("id", gifts.certValue);
                    certCodeArray.put(obj);
                }
                giftCertificates.put("gift_certificates", certCodeArray);
                giftCertificates.put("amount_used", cartBean.giftCertificates.amountUsed);
                requestBody.put("gift_certificates", giftCertificates);
            }

            if (cartBean != null && cartBean.cartId != null) {
                requestBody.put("user_profile_id", cartBean.cartId);
            }
            if (cartBean != null && cartBean.userId != null) {
                requestBody.put("pincode", cartBean.userId);
            } else {
                String savedPincode = PrefsHelper.getString(context, "pinCodeForZone", null);
                if (AppUtils2.isNotEmpty(savedPincode)) {
                    requestBody.put("pincode", savedPincode);
                }
            }
            // exclude_nss_products is sent on every fetch, whether or not remove_nss_products was
            // added above.
            requestBody.put("exclude_nss_products", 1);
            try {
                JSONObject cartDataObject = new JSONObject();
                String visitorId = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(visitorId)) {
                    requestBody.put("omniture_mcid", visitorId);
                    cartDataObject.put("visitor_id", visitorId);
                }
                JSONObject metaDataObject = new JSONObject();
                metaDataObject.put("cart_data", cartDataObject);
                requestBody.put("meta_data", metaDataObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onSuccess always receives either a parsed cart or null, because parseResponse never
        // falls back to the caller's cartBean.
        TokenRequester.Listener<CartBean> fetchCartResponse = new TokenRequester.Listener<CartBean>() {
            @Override
            public void onSuccess(CartBean response) {
                try {
                    // The badge count is the number of products in the parsed cart, or 0 when the
                    // response or its product list is null. HomeActivity is asked to redraw in
                    // both cases.
                    if (response != null && response.products != null) {
                        AppConfig.cartCount = response.products.size();
                        if (context instanceof HomeActivity) {
                            ((HomeActivity) context).updateCartCount();
                        }
                    } else {
                        AppConfig.cartCount = 0;
                        if (context instanceof HomeActivity) {
                            ((HomeActivity) context).updateCartCount();
                        }
                    }
                    // The listener is always called with isAddedFromWishList and isError false,
                    // even when response is null.
                    if (listener != null) {
                        listener.onCartUpdated(response, position, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Returns the parsed cart only for status 200 with a response object. Any other
            // status, a missing response or a JSON error returns null. A non-blank message is
            // toasted directly from here.
            @Override
            public CartBean parseResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    CartBean cartBean = null;
                    if (status == 200) {
                        if (obj.has("response")) {
                            // optString gives an empty string when the message is missing, and
                            // trim stops a message made only of spaces from being shown.
                            String message = obj.optString("message").trim();
                            if (AppUtils2.isNotEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                            try {
                                CartResponseParser parser = new CartResponseParser();
                                cartBean = parser.parseCart(context, JsonUtils.getJsonObject("response", obj));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return cartBean;
                        } else {
                            return null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // The listener is told about the error first, then the generic server-error toast is
            // shown.
            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onCartError(position);
                }
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };
        TokenRequester apiReq = new TokenRequester(context, fetchCartResponse);
        apiReq.setMethod(Request.Method.POST);
        // A token is requested only when the login_status_new preference is true, so guest fetches
        // go out without one.
        apiReq.setTokenRequired(PrefsHelper.getBoolean(context, "login_status_new", false));
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        apiReq.setHeaders(headers);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(url);
    }

    /**
     * Posts the given products to deleteProductFromCartUrl while a loading dialog is shown. The
     * recalculated cart goes only to HomeActivity or CheckoutActivity, and then the badge count is
     * refreshed.
     */
    public static void fetchCartTotals(final Context context, final List<CartProductBean> productBeenList, final CartBean cartBean, final boolean isAddressScreenCall) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is opened after the network check, so the early return never leaves it
        // showing. onSuccess closes it after the screen has been updated, and onError closes it if
        // it is still showing.
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", "");
        JSONObject requestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                requestBody.put("session_id", AppUtils2.getSessionId(context));
            }
            requestBody.put("cart_service_id", 1);
            requestBody.put("platform", "A");
            requestBody.put("return_cart", 1);
            requestBody.put("exclude_nss_products", 1);
            requestBody.put("get_cb_division", 1);
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                requestBody.put("user_segment", userSegment);
            }
            // Each product is sent with its productId as product_id and its imageUrl field as
            // item_id. With a null or empty list, product_data is left out.
            if (AppUtils2.isNotEmpty(productBeenList)) {
                JSONArray productDataArray = new JSONArray();
                for (CartProductBean item : productBeenList) {
                    JSONObject itemObject = new JSONObject();
                    itemObject.put("product_id", item.productId);
                    itemObject.put("item_id", item.imageUrl);
                    productDataArray.put(itemObject);
                }
                requestBody.put("product_data", productDataArray);
            }
            JSONArray couponCodeArray = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                for (String coupon : cartBean.appliedCoupon.codes) {
                    couponCodeArray.put(coupon);
                }
            }
            if (couponCodeArray.length() > 0) {
                requestBody.put("coupon_codes", couponCodeArray);
            }

            if (cartBean != null && cartBean.status != 0) {
                requestBody.put("clues_bucks_applied", cartBean.status);
            }
            if (cartBean != null && cartBean.cartId != null) {
                requestBody.put("user_profile_id", cartBean.cartId);
            }
            if (cartBean != null && cartBean.userId != null) {
                requestBody.put("pincode", cartBean.userId);
            } else {
                String savedPincode = PrefsHelper.getString(context, "pinCodeForZone", null);
                if (AppUtils2.isNotEmpty(savedPincode)) {
                    requestBody.put("pincode", savedPincode);
                }
            }
            try {
                JSONObject cartDataObject = new JSONObject();
                String visitorId = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(visitorId)) {
                    requestBody.put("omniture_mcid", visitorId);
                    cartDataObject.put("visitor_id", visitorId);
                }
                JSONObject metaDataObject = new JSONObject();
                metaDataObject.put("cart_data", cartDataObject);
                requestBody.put("meta_data", metaDataObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // onSuccess may receive the cart passed into fetchCartTotals rather than a new one,
        // because that is what parseResponse returns when the request fails.
        TokenRequester.Listener<CartBean> fetchCartResponse = new TokenRequester.Listener<CartBean>() {
            @Override
            public void onSuccess(CartBean response) {
                try {
                    int cartItemCount = 0;
                    if (response != null && response.products != null) {
                        cartItemCount = response.products.size();
                    }
                    // An emptied cart sets is_payment_done to true, except on the address-screen
                    // call. Address-screen calls instead pass the removed products to
                    // trackProductRemove.
                    if (cartItemCount == 0 && !isAddressScreenCall) {
                        PrefsHelper.putBoolean(context, "is_payment_done", true);
                    }
                    if (isAddressScreenCall) {
                        CartTracker.trackProductRemove(context, productBeenList);
                    }
                    // HomeActivity gets position -1 and both flags false, and CheckoutActivity
                    // gets only the cart. Any other context gets no result, although the dialog is
                    // still closed and the count refreshed.
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).onCartUpdated(response, -1, false, false);
                    } else if (context instanceof CheckoutActivity) {
                        ((CheckoutActivity) context).onCartUpdated(response);
                    }
                    LoadingDialog.dismiss(loadingDialog);
                    // A separate count request refreshes the badge after every successful totals
                    // call.
                    fetchCartCount(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Status 200 with a response returns the parsed cart. Any other outcome returns the
            // cartBean passed to fetchCartTotals, because the local cartBean declared inside the
            // if shadows it only within that block.
            @Override
            public CartBean parseResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 200) {
                        if (obj.has("response")) {
                            CartBean cartBean = null;
                            try {
                                CartResponseParser parser = new CartResponseParser();
                                cartBean = parser.parseCart(context, obj.getJSONObject("response"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return cartBean;
                        }
                    } else {
                        try {
                            if (obj.has("message")) {
                                // Error messages are toasted only on HomeActivity or
                                // CheckoutActivity, through that activity's UI thread. Other
                                // contexts get no message.
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(() -> showHomeToast(context, obj));
                                } else if (context instanceof CheckoutActivity) {
                                    ((CheckoutActivity) context).runOnUiThread(() -> showCheckoutToast(context, obj));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cartBean;
            }

            // Both toast helpers show the server message as received; they differ only in which
            // branch uses them.
            private static void showHomeToast(Context context, JSONObject obj) {
                try {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            private static void showCheckoutToast(Context context, JSONObject obj) {
                try {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Closes the dialog if it is still showing, reports position -1 to the matching
            // screen, then shows the server-error toast. No count refresh happens on this path.
            @Override
            public void onError(VolleyError error) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).onCartError(-1);
                } else if (context instanceof CheckoutActivity){
                    ((CheckoutActivity) context).onCartError(-1);
                }
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        TokenRequester apiReq = new TokenRequester(context, fetchCartResponse);
        apiReq.setMethod(Request.Method.POST);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=UTF-8");
        apiReq.setHeaders(headers);
        apiReq.setBody(requestBody.toString());
        // On an address-screen call, this same product list is the one passed to
        // trackProductRemove.
        apiReq.execute(ServiceUrls.deleteProductFromCartUrl);
    }

    /** Starts a new guest cart session (a guest cart is keyed by its id) with a zero badge, e.g. on logout. */
    public static void clearCartSession(Context context) {
        // The stored id is removed first, so initSessionId runs with no session id in preferences.
        PrefsHelper.remove(context, "session_id");
        AppUtils2.initSessionId(context);
        // Only the shared count is reset here; no screen is asked to redraw its badge.
        AppConfig.cartCount = 0;
    }

    /**
     * Asks the cart endpoint for the item count only and stores it in AppConfig.cartCount,
     * redrawing the badge on HomeActivity. addToCartWithService and fetchCartTotals call it after
     * they succeed.
     */
    public static void fetchCartCount(Context context) {
        JSONObject requestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                requestBody.put("session_id", AppUtils2.getSessionId(context));
            }
            // Always counts service 1, whichever service the caller used; return_cart 0 asks for
            // the count without the cart itself.
            requestBody.put("cart_service_id", 1);
            requestBody.put("return_cart", 0);
            requestBody.put("platform", "A");
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        // The listener carries an Integer, and parseResponse never returns null, so onSuccess can
        // unbox it directly.
        TokenRequester.Listener<Integer> fetchCartCountResponse = new TokenRequester.Listener<Integer>() {
            @Override
            public void onSuccess(Integer response) {
                try {
                    AppConfig.cartCount = response;
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).updateCartCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Every failure path returns 0 rather than null. A count read as the text null, in any
            // case, gives 0; anything else goes through parseIntOrZero. For example, a count of
            // "3" gives 3.
            @Override
            public Integer parseResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    int status = obj.getInt("status");
                    if (status == 200) {
                        if (obj.has("response")) {
                            JSONObject innerObject = obj.getJSONObject("response");
                            // A JSON null read with getString comes back as the text null, which
                            // this check turns into 0.
                            if (innerObject.getString("count").equalsIgnoreCase("null")) {
                                return 0;
                            }
                            return NumberUtils.parseIntOrZero(innerObject.getString("count"));
                        }
                    } else {
                        try {
                            if (obj.has("message")) {
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(() -> showToast(context, obj));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            private static void showToast(Context context, JSONObject obj) {
                try {
                    Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Transport errors are ignored, so the stored count and the badge keep their previous
            // values.
            @Override
            public void onError(VolleyError error) {
            }
        };

        TokenRequester apiReq = new TokenRequester(context, fetchCartCountResponse);
        apiReq.setMethod(Request.Method.POST);
        // An empty header map is set here, so unlike the cart calls above, this request adds no
        // content type header.
        Map<String, String> headers = new HashMap<>();
        apiReq.setHeaders(headers);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(ServiceUrls.cartUrl);
    }

    /**
     * Asks the server to send an OTP for a placed order. The result code from parseAutoConfirm
     * selects the next screen, either OTP entry or the payment gateway, unless the call came from
     * the payment gateway itself.
     */
    public void sendOtpForOrder(Activity activity, String orderId, String productId, boolean isComingFromPaymentGateway, String userProfileId, String contactPincode, CartBean cartBean, String contactPhone, String selectedPaymentOption, String selectedPaymentOptionName, String paymentOptionId) {
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
        String sendOrderArrivedSmsUrl = ServiceUrls.generateOtpUrl;

        TokenRequester.Listener<String> sendOtpForOrderResponse = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                // Result 0: unless called from the payment gateway, opens GenerateOTPActivity with
                // the order, address and payment extras and closes the current screen
                // (HomeActivity is kept open). The OTP-sent toast is shown in both cases.
                if (response.equalsIgnoreCase("0")) {
                    if (!isComingFromPaymentGateway) {
                        Intent intent = new Intent(activity, GenerateOTPActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("product_id", productId);
                        intent.putExtra("user_profile_id", userProfileId);
                        intent.putExtra("pincode", contactPincode);
                        intent.putExtra("extra_cart", cartBean);
                        intent.putExtra("extra_phone", contactPhone);
                        intent.putExtra("selected_payment_option", selectedPaymentOption);
                        intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        intent.putExtra("payment_option_id", paymentOptionId);
                        activity.startActivity(intent);
                        if (!(activity instanceof HomeActivity)) {
                            activity.finish();
                        }
                    }
                    Toast.makeText(activity, activity.getString(R.string.msg_otp_sent), Toast.LENGTH_SHORT).show();
                } else if (response.equalsIgnoreCase("2")) {
                    // Result 2: on GenerateOTPActivity this restarts its resend timer; on any
                    // other screen it shows the OTP limit message.
                    if (activity instanceof GenerateOTPActivity) {
                        ((GenerateOTPActivity) activity).startResendTimer();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.otp_limit_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Any other result skips OTP entry and goes straight to PaymentGatewayActivity
                    // with verify_otp_type 1, then broadcasts the placed order. When called from
                    // the payment gateway, nothing happens beyond closing the dialog.
                    if (!isComingFromPaymentGateway) {
                        Intent intent = new Intent(activity, PaymentGatewayActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("product_id", productId);
                        intent.putExtra("selected_payment_option", selectedPaymentOption);
                        intent.putExtra("extra_cart", cartBean);
                        intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        intent.putExtra("payment_option_id", paymentOptionId);
                        intent.putExtra("verify_otp_type", 1);
                        activity.startActivity(intent);
                        if (!(activity instanceof HomeActivity)) {
                            activity.finish();
                        }
                        CartHelper.getInstance().broadcastPlaceOrder(activity);
                    }
                }
            }

            // parseAutoConfirm reduces the body to the result code that onSuccess compares.
            @Override
            public String parseResponse(String response) {
                PaymentParser parser = new PaymentParser();
                return parser.parseAutoConfirm(response);
            }

            // Only the dialog is closed on a transport error; the user gets no message and no
            // navigation.
            @Override
            public void onError(VolleyError error) {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("platform", "A");
            requestBody.put("order_id", orderId);
            // A new device id is built for each OTP request by appending the current time in
            // milliseconds to the Android id; for example, id abc at time 42 gives abc42. It is
            // saved under device_id_for_last_otp so that verifyOtp can send the same value back.
            String deviceId = AppUtils2.getAndroidId(activity) + System.currentTimeMillis();
            PrefsHelper.putString(activity, "device_id_for_last_otp", deviceId);
            requestBody.put("device_id", deviceId);
            requestBody.put("key", "YOUR_ORDER_OTP_API_KEY");
            requestBody.put("user_profile_id", userProfileId);
            requestBody.put("pincode", contactPincode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester apiReq = new TokenRequester(activity, sendOtpForOrderResponse);
        // This request requires a token, unlike the add-to-cart call.
        apiReq.setTokenRequired(true);
        apiReq.setMethod(Request.Method.POST);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(sendOrderArrivedSmsUrl);
    }

    /**
     * Sends a generate_otp event with the user, payment option and phone number to the same OTP
     * endpoint that sendOtpForOrder uses. No listener is given, so the outcome is not reported to
     * the caller.
     */
    public void requestOtp(Context context, String phoneNo, String paymentOptionId) {
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            requestBody.put("event", "generate_otp");
            requestBody.put("payment_option_id", paymentOptionId);
            requestBody.put("phone_no", phoneNo);
            requestBody.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TokenRequester apiReq = new TokenRequester(context, null);
        apiReq.setTokenRequired(true);
        apiReq.setMethod(Request.Method.POST);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(ServiceUrls.generateOtpUrl);
    }

    /**
     * Asks the cross-selling endpoint for wishlist entries that match the given cart product ids.
     * The listener gets code 0 with a non-empty list, or code 1 with null for an empty or null
     * list or a transport error.
     */
    public void fetchWishlistForProducts(final Context context, final JSONArray cartArray, final GenericItemListener<List<WishlistBean>> listener) {
        TokenRequester.Listener<List<WishlistBean>> wishlistResponse = new TokenRequester.Listener<List<WishlistBean>>() {
            @Override
            public void onSuccess(List<WishlistBean> response) {
                if (listener != null) {
                    if (AppUtils2.isNotEmpty(response)) {
                        listener.onResult(response, 0);
                    } else {
                        listener.onResult(null, 1);
                    }
                }
            }

            @Override
            public List<WishlistBean> parseResponse(String response) {
                CrossSellingParser parser = new CrossSellingParser();
                return parser.parseCrossSellingProducts(response);
            }

            @Override
            public void onError(VolleyError error) {
                if (listener != null) {
                    listener.onResult(null, 1);
                }
            }
        };
        String userId = PrefsHelper.getString(context, "user_id", "");
        JSONObject requestObject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(userId)) {
                requestObject.put("user_id", userId);
            }
            requestObject.put("cart_product_ids", cartArray);
            requestObject.put("platform", "A");
            requestObject.put("feature_type", 2);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester apiReq = new TokenRequester(context, wishlistResponse);
        // Caching is enabled and a token is required for this request. The user id is added only
        // when one is stored.
        apiReq.setShouldCache(true);
        apiReq.setTokenRequired(true);
        apiReq.setBody(requestObject.toString());
        apiReq.setMethod(Request.Method.POST);
        apiReq.execute(ServiceUrls.crossSellingUrl);
    }

    /**
     * Loads a placed order as a CartBean while a loading dialog is shown. The listener gets code 0
     * with a non-empty cart, or code 1 with null otherwise.
     */
    public void fetchExtendedOrderCart(final Context context, String orderId, final GenericItemListener<CartBean> genericItemListener) {
        final LoadingDialog loadingDialog = LoadingDialog.show(context, "", "");

        TokenRequester.Listener<CartBean> extendedOrderResponse = new TokenRequester.Listener<CartBean>() {
            @Override
            public void onSuccess(CartBean response) {
                LoadingDialog.dismiss(loadingDialog);
                // isNotEmpty decides success: a non-empty cart gives code 0, and anything else
                // gives code 1 with null.
                if (genericItemListener != null) {
                    if (AppUtils2.isNotEmpty(response)) {
                        genericItemListener.onResult(response, 0);
                    } else {
                        genericItemListener.onResult(null, 1);
                    }
                }
            }

            // Builds a cart from the order's response object. It then overwrites total, subtotal
            // and codFee with that object's own values and copies payment_option_id into currency,
            // user.profile_id into cartId and user.b_zipcode into userId. These are the fields
            // that the fetch and order requests send as payment_option_id, user_profile_id and
            // pincode. A missing response object, a JSON error or a null parsed cart all end in
            // null.
            @Override
            public CartBean parseResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject object = JsonUtils.getJsonObject("response", jsonObject);
                    if(object != null) {
                        CartResponseParser cartParser = new CartResponseParser();
                        CartBean cartBean = cartParser.parseCart(context, object);
                        cartBean.total = JsonUtils.optInt("total", object);
                        cartBean.subtotal = JsonUtils.optInt("subtotal", object);
                        cartBean.codFee = JsonUtils.optInt("cod_fee", object);
                        cartBean.currency = JsonUtils.optString("payment_option_id", object);
                        JSONObject userObject = JsonUtils.getJsonObject("user", object);
                        cartBean.cartId = JsonUtils.optString("profile_id", userObject);
                        cartBean.userId = JsonUtils.optString("b_zipcode", userObject);
                        return cartBean;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
                if (genericItemListener != null) {
                    genericItemListener.onResult(null, 1);
                }
            }
        };

        JSONObject requestObject = new JSONObject();
        try {

            // Only the order id, platform and type are sent; no user id or session id is added.
            requestObject.put("order_id", orderId);
            requestObject.put("platform", "A");
            requestObject.put("type", "extended");
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        TokenRequester apiReq = new TokenRequester(context, extendedOrderResponse);
        apiReq.setBody(requestObject.toString());
        apiReq.setMethod(Request.Method.POST);
        apiReq.execute(ServiceUrls.orderUrl);
    }

    /**
     * Loads bank offers with a GET to the promotion message endpoint. The listener is called only
     * with a non-empty list; an empty list, a parse failure or a transport error produce no
     * callback at all.
     */
    public void fetchBankOffers(Activity activity, GenericItemListener<List<BankOffers>> listener) {
        TokenRequester.Listener<List<BankOffers>> bankOffersResponse = new TokenRequester.Listener<List<BankOffers>>() {
            @Override
            public void onSuccess(List<BankOffers> response) {
                if (response != null && response.size() > 0) {
                    listener.onResult(response, 0);
                }
            }

            @Override
            public List<BankOffers> parseResponse(String response) {
                // The offers are read from the body's response object. Any JSON error, or a null
                // body, returns null.
                if (response != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        jsonObject = JsonUtils.getJsonObject("response", jsonObject);
                        PaymentParser parser = new PaymentParser();
                        return parser.parseBankOffers(jsonObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        TokenRequester apiReq = new TokenRequester(activity, bankOffersResponse);
        apiReq.setMethod(Request.Method.GET);
        apiReq.execute(ServiceUrls.promotionMsgsUrl);

    }

    /**
     * Places an order through cart service 1.
     */
    public void placeOrder(final Activity activity, String emiId, final String paymentOptionId, String emailName, String userProfileId, String billingPincode, String phoneNumber, CartBean cartBean, String shippingJson, String billingJson, String refId, String mop) {
        placeOrderWithService(activity, emiId, paymentOptionId, emailName, userProfileId, billingPincode, phoneNumber, cartBean, shippingJson, billingJson, refId, mop, 1);
    }

    /**
     * Posts the order with its payment, coupon, points and gift-certificate data to
     * placeNewOrderUrl. The reply is routed by payment option and screen type. No loading dialog
     * is shown by this method.
     */
    public void placeOrderWithService(final Activity activity, final String emiId, final String paymentOptionId, final String emailName, final String userProfileId, final String billingPincode, final String phoneNumber, final CartBean cartBean, String shippingJson, String billingJson, String refId, String mop, int cartServiceId) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        TokenRequester.Listener<String> placeOrderResponse = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // Any value other than the three status codes is the order_details JSON produced
                // by parseResponse. order_id and momoe_user_id are read from it here; if a read
                // fails, the ids not yet read stay null and are passed on as null.
                if (response != null && !response.equalsIgnoreCase("5007") && !response.equalsIgnoreCase("4044") && !response.equalsIgnoreCase("4004")) {
                    String orderId = null;
                    String momoeUserId = null;
                    try {
                        JSONObject rootObject = new JSONObject(response);
                        orderId = rootObject.getString("order_id");
                        momoeUserId = rootObject.getString("momoe_user_id");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Option 183: on HomeActivity, the current fragment is cast to CartFragment
                    // and starts payment; on any other screen, the activity is cast to
                    // PaymentModeActivity, receives the order and sends the placed-order
                    // broadcast. Option 187 follows the same split, using onUpiTokenReceived and
                    // startPaymentLaunch.
                    if(paymentOptionId != null && paymentOptionId.equalsIgnoreCase("183")) {
                        if (activity instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(activity)).onPaymentStarted(orderId, momoeUserId);
                        } else {
                            ((PaymentModeActivity) activity).onOrderCreated(orderId, momoeUserId);
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        }
                    }else if(paymentOptionId != null && paymentOptionId.equalsIgnoreCase("187")) {
                        if (activity instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(activity)).onUpiTokenReceived(orderId);
                        } else {
                            ((PaymentModeActivity) activity).startPaymentLaunch(orderId);
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        }
                    } else {
                        // Other options are routed by screen type. CheckoutActivity and
                        // HomeActivity get no broadcast, and any other activity type gets nothing.
                        if (activity instanceof PaymentModeActivity) {
                            ((PaymentModeActivity) activity).onOrderCreated(orderId, momoeUserId);
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        } else if (activity instanceof PaymentResultActivity) {
                            ((PaymentResultActivity) activity).onPaymentFormReady(orderId, momoeUserId);
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        } else if (activity instanceof CheckoutActivity) {
                            ((CheckoutActivity) activity).onPaymentUrlResponse(orderId, momoeUserId);
                        } else if (activity instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(activity)).onPaymentStarted(orderId, momoeUserId);
                        }
                    }
                } else if (response != null && response.equalsIgnoreCase("5007")) {
                    // Status 5007 sets RESULT_OK with is_edit_address true for whatever started
                    // this screen and then finishes it, HomeActivity included.
                    Toast.makeText(activity, "Invalid Address. Please verify and update.", Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("is_edit_address", true);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    activity.finish();
                } else if (response != null && response.equalsIgnoreCase("4044")) {
                    Toast.makeText(activity, "COD is not allowed for this order. Please select other payment mode.", Toast.LENGTH_SHORT).show();
                } else if (response != null && response.equalsIgnoreCase("4004")) {
                    Toast.makeText(activity, "Some products are out of stock. Please remove them to proceed your next step.", Toast.LENGTH_SHORT).show();
                } else {
                    // A null result from a body that failed to parse ends in the generic failure
                    // toast.
                    Toast.makeText(activity, "Error in placing order. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            // Logs the raw body, then reduces it to one of the three status codes or to the
            // order_details object as JSON text. getString turns a numeric status into text, so
            // 5007 and "5007" match alike. Every other status, success included, takes the
            // order_details path, and a body without that path gives null.
            @Override
            public String parseResponse(String response) {
                LogUtils.logCrashlytics("Place Order API Response: " + response);
                try {
                    JSONObject rootObject = new JSONObject(response);
                    String status = null;
                    if (rootObject.has("status")){
                        status = rootObject.getString("status");
                    }
                    if(status != null && status.equalsIgnoreCase("5007")) {
                        return "5007";
                    }  else if(status != null && status.equalsIgnoreCase("4044")) {
                        return "4044";
                    }  else if(status != null && status.equalsIgnoreCase("4004")) {
                        return "4004";
                    }  else {
                        return rootObject.getJSONObject("response").getJSONObject("order_details").toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Transport errors only show a toast; no screen callback is made.
            @Override
            public void onError(VolleyError error) {
                Toast.makeText(activity, "Error in placing order. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        };

        TokenRequester apiReq = new TokenRequester(activity, placeOrderResponse);
        apiReq.setTokenRequired(true);
        apiReq.setMethod(Request.Method.POST);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            object.put("cart_service_id", cartServiceId);
            object.put("platform", "A");
            object.put("payment_option_id", paymentOptionId);
            object.put("user_profile_id", userProfileId);
            object.put("pincode", billingPincode);
            // remove_nss_products is always set for order placement, regardless of the cart.
            object.put("remove_nss_products", 1);

            String userSegment = PrefsHelper.getString(activity, "user_segment", null);
            if (userSegment != null) {
                object.put("user_segment", userSegment);
            }

            // ref_id and emi_id are sent only when given. mop, when given, goes out under the key
            // orderId.
            if (refId != null) {
                object.put("ref_id", refId);
            }
            if (emiId != null) {
                object.put("emi_id", emiId);
            }
            if (mop != null) {
                object.put("orderId", mop);
            }
            JSONArray couponCodeArray = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.codes != null) {
                for (String coupon : cartBean.appliedCoupon.codes) {
                    couponCodeArray.put(coupon);
                }
            }
            if (couponCodeArray.length() > 0) {
                object.put("coupon_codes", couponCodeArray);
            }
            if (cartBean != null && cartBean.status != 0) {
                object.put("clues_bucks_applied", cartBean.status);
            }
            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCertificates != null) {
                JSONObject giftCertificates = new JSONObject();
                JSONArray certCodeArray = new JSONArray();
                for (GiftCert gifts : cartBean.giftCertificates.giftCertificates) {
                    JSONObject obj = new JSONObject();
                    obj.put("code", gifts.certCode);
                    obj.put("id", gifts.certValue);
                    certCodeArray.put(obj);
                }
                giftCertificates.put("gift_certificates", certCodeArray);
                giftCertificates.put("amount_used", cartBean.giftCertificates.amountUsed);
                object.put("gift_certificates", giftCertificates);
            }
            // Here the visitor id is sent twice at the top level, as omniture_mcid and visitor_id,
            // rather than inside meta_data as in the cart calls.
            try {
                String visitorId = PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(visitorId)) {
                    object.put("omniture_mcid", visitorId);
                    object.put("visitor_id", visitorId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The attribution id goes inside order_flags under afd only when the SDK returns a
            // non-empty id. A failure here leaves the rest of the body intact.
            try {
                String afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
                if (AppUtils2.isNotEmpty(afUID)) {
                    JSONObject orderFlags = new JSONObject();
                    orderFlags.put("afd", afUID);
                    object.put("order_flags", orderFlags);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The body is attached after building, so a partly built body is still sent if an
        // exception was caught above.
        apiReq.setBody(object.toString());
        apiReq.execute(ServiceUrls.placeNewOrderUrl);
    }

    /**
     * Creates an order for payment through cart service 1.
     */
    public void placeOrderForPayment(final Activity activity, String emiId, final String paymentOptionId, final String productId, final String userProfileId, final String billingPincode, final String mop, final CartBean cartSummary, final String selectedPaymentOptionName, final String billingPhone) {
        placeOrderForPaymentWithService(activity, emiId, paymentOptionId, productId, userProfileId, billingPincode, mop, cartSummary, selectedPaymentOptionName, billingPhone, 1);
    }

    /**
     * Creates the order and uses its id to open the next payment step. Unlike
     * placeOrderWithService, parseResponse returns the bare order id and a loading dialog is
     * shown. ref_id is not sent, and mop is passed to the next screen as selected_payment_option
     * instead of being sent in the body.
     */
    public void placeOrderForPaymentWithService(final Activity activity, final String emiId, final String paymentOptionId, final String productId, final String userProfileId, final String billingPincode, final String mop, final CartBean cartSummary, final String selectedPaymentOptionName, final String billingPhone, int cartServiceId) {
        if (!AppUtils2.isNetworkAvailable(activity)) {
            Toast.makeText(activity, activity.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
        // For options 162 and 163 the dialog is closed right after it opens, so those requests run
        // with no visible loader.
        if ("162".equalsIgnoreCase(paymentOptionId) || "163".equalsIgnoreCase(paymentOptionId)) {
            LoadingDialog.dismiss(loadingDialog);
        }
        TokenRequester.Listener<String> placeOrderResponse = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                if (response != null && !response.equalsIgnoreCase("5007") && !response.equalsIgnoreCase("4044") && !response.equalsIgnoreCase("4004")) {
                    // Option 61 goes through OTP. sendOtpForOrder receives the new order id, the
                    // billing pincode as contact pincode, billingPhone as contact phone and mop as
                    // the selected option. The false argument marks this as not coming from the
                    // payment gateway, so result 0 opens the OTP screen.
                    if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("61")) {
                        CartApi2.this.sendOtpForOrder(activity, response, productId, false, userProfileId, billingPincode, cartSummary, billingPhone, mop, selectedPaymentOptionName, paymentOptionId);
                    } else if(paymentOptionId != null && paymentOptionId.equalsIgnoreCase("183")) {
                        // Option 183 does nothing further on HomeActivity. On other screens, only
                        // the order id is stored on PaymentModeActivity and the broadcast is sent.
                        if (!(activity instanceof HomeActivity)) {
                            ((PaymentModeActivity) activity).setOrderIdOnly(response);
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        }
                    } else if(paymentOptionId != null && paymentOptionId.equalsIgnoreCase("187")) {
                        if (activity instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(activity)).onUpiTokenReceived(response);
                        } else {
                            ((PaymentModeActivity) activity).startPaymentLaunch(response);
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        }
                    } else {
                        // Option 0 and every other option open PaymentGatewayActivity with the
                        // same extras, emi_id included. They finish the current screen unless it
                        // is HomeActivity, then broadcast the order.
                        if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("0")) {
                            Intent intent = new Intent(activity, PaymentGatewayActivity.class);
                            intent.putExtra("orderId", response);
                            intent.putExtra("product_id", productId);
                            intent.putExtra("selected_payment_option", mop);
                            intent.putExtra("extra_cart", cartSummary);
                            intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                            intent.putExtra("payment_option_id", paymentOptionId);
                            intent.putExtra("emi_id", emiId);
                            activity.startActivity(intent);
                            if (!(activity instanceof HomeActivity)) {
                                activity.finish();
                            }
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        } else {
                            Intent intent = new Intent(activity, PaymentGatewayActivity.class);
                            intent.putExtra("product_id", productId);
                            intent.putExtra("orderId", response);
                            intent.putExtra("selected_payment_option", mop);
                            intent.putExtra("extra_cart", cartSummary);
                            intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                            intent.putExtra("payment_option_id", paymentOptionId);
                            intent.putExtra("emi_id", emiId);
                            activity.startActivity(intent);
                            if (!(activity instanceof HomeActivity)) {
                                activity.finish();
                            }
                            CartHelper.getInstance().broadcastPlaceOrder(activity);
                        }
                    }
                } else if (response != null && response.equalsIgnoreCase("5007")) {
                    Toast.makeText(activity, "Invalid Address. Please verify and update.", Toast.LENGTH_SHORT).show();
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("is_edit_address", true);
                    activity.setResult(Activity.RESULT_OK, returnIntent);
                    // Unlike placeOrderWithService, HomeActivity stays open on status 5007; only
                    // the result is set.
                    if (!(activity instanceof HomeActivity)) {
                        activity.finish();
                    }
                } else if (response != null && response.equalsIgnoreCase("4044")) {
                    Toast.makeText(activity, "COD is not allowed for this order. Please select other payment mode.", Toast.LENGTH_SHORT).show();
                } else if (response != null && response.equalsIgnoreCase("4004")) {
                    Toast.makeText(activity, "Some products are out of stock. Please remove them to proceed your next step.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, "Error in placing order. Please try again later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public String parseResponse(String response) {
                LogUtils.logCrashlytics("Place Order API Response: " + response);
                try {
                    JSONObject rootObject = new JSONObject(response);
                    String status = null;
                    if (rootObject.has("status")){
                        status = rootObject.getString("status");
                    }

                    if(status != null && status.equalsIgnoreCase("5007")) {
                        return "5007";
                    } else if(status != null && status.equalsIgnoreCase("4044")) {
                        return "4044";
                    } else if(status != null && status.equalsIgnoreCase("4004")) {
                        return "4004";
                    } else {
                        // On success this yields just the order id string, which onSuccess passes
                        // on as the order id.
                        return rootObject.getJSONObject("response").getJSONObject("order_details").getString("order_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            // Only the dialog is closed on a transport error; no toast is shown here.
            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
            }
        };

        TokenRequester apiReq = new TokenRequester(activity, placeOrderResponse);
        apiReq.setTokenRequired(true);
        apiReq.setMethod(Request.Method.POST);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(activity, "user_id", ""));
            object.put("cart_service_id", cartServiceId);
            object.put("platform", "A");
            object.put("payment_option_id", paymentOptionId);
            object.put("user_profile_id", userProfileId);
            object.put("pincode", billingPincode);
            object.put("remove_nss_products", 1);

            String userSegment = PrefsHelper.getString(activity, "user_segment", null);
            if (userSegment != null) {
                object.put("user_segment", userSegment);
            }

            if (emiId != null) {
                object.put("emi_id", emiId);
            }
            JSONArray couponCodeArray = new JSONArray();
            if (cartSummary != null && cartSummary.appliedCoupon != null && cartSummary.appliedCoupon.codes != null) {
                for (String coupon : cartSummary.appliedCoupon.codes) {
                    couponCodeArray.put(coupon);
                }
            }
            if (couponCodeArray.length() > 0) {
                object.put("coupon_codes", couponCodeArray);
            }
            if (cartSummary != null && cartSummary.status != 0) {
                object.put("clues_bucks_applied", cartSummary.status);
            }
            if (cartSummary != null && cartSummary.giftCertificates != null && cartSummary.giftCertificates.giftCertificates != null) {
                JSONObject giftCertificates = new JSONObject();
                JSONArray certCodeArray = new JSONArray();
                for (GiftCert gifts : cartSummary.giftCertificates.giftCertificates) {
                    JSONObject obj = new JSONObject();
                    obj.put("code", gifts.certCode);
                    obj.put("id", gifts.certValue);
                    certCodeArray.put(obj);
                }
                giftCertificates.put("gift_certificates", certCodeArray);
                giftCertificates.put("amount_used", cartSummary.giftCertificates.amountUsed);
                object.put("gift_certificates", giftCertificates);
            }

            try {
                String visitorId = PrefsHelper.getString(activity, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(visitorId)) {
                    object.put("omniture_mcid", visitorId);
                    object.put("visitor_id", visitorId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                String afUID = AppsFlyerLib.getInstance().getAppsFlyerUID(activity);
                if (AppUtils2.isNotEmpty(afUID)) {
                    JSONObject orderFlags = new JSONObject();
                    orderFlags.put("afd", afUID);
                    object.put("order_flags", orderFlags);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        apiReq.setBody(object.toString());
        apiReq.execute(ServiceUrls.placeNewOrderUrl);
    }

    /**
     * Checks the OTP the user entered for an order. On success it opens PaymentGatewayActivity
     * with the order and payment extras; on failure it shows an error toast and tracks the wrong
     * entry.
     */
    public void verifyOtp(final Activity activity, final String orderId, String otp, final String productId, final CartBean cartBean, final String selectedPaymentOption, final String selectedPaymentOptionName, final String paymentOptionId) {
        final LoadingDialog loadingDialog = LoadingDialog.show(activity, "", "");
        TokenRequester.Listener<Boolean> verifyOtpResponse = new TokenRequester.Listener<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                LoadingDialog.dismiss(loadingDialog);
                try {
                    // A null result from parseOrderStatus counts as a failed verification.
                    if (response != null && response) {
                        Intent intent = new Intent(activity, PaymentGatewayActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("product_id", productId);
                        intent.putExtra("selected_payment_option", selectedPaymentOption);
                        intent.putExtra("extra_cart", cartBean);
                        intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        intent.putExtra("payment_option_id", paymentOptionId);
                        intent.putExtra("verify_otp_type", 1);
                        activity.startActivity(intent);
                        CartHelper.getInstance().broadcastPlaceOrder(activity);
                        // The current screen is always finished here, HomeActivity included.
                        activity.finish();
                    } else {
                        // After a wrong OTP the screen stays open, so the user can enter it again.
                        Toast.makeText(activity, activity.getString(R.string.error_verify_otp), Toast.LENGTH_SHORT).show();
                        CartTracker.trackWrongOtp(activity);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public Boolean parseResponse(String response) {
                PaymentParser parser = new PaymentParser();
                return parser.parseOrderStatus(response);
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(loadingDialog);
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("platform", "A");
            requestBody.put("order_id", orderId);
            // Sends the device id saved by sendOtpForOrder. If none was stored, it falls back to
            // the bare Android id without the time suffix.
            requestBody.put("device_id", PrefsHelper.getString(activity, "device_id_for_last_otp", AppUtils2.getAndroidId(activity)));
            requestBody.put("key", "YOUR_ORDER_OTP_API_KEY");
            requestBody.put("otp", otp);
        } catch (Exception e) {
            e.printStackTrace();
        }

        TokenRequester apiReq = new TokenRequester(activity, verifyOtpResponse);
        apiReq.setTokenRequired(true);
        apiReq.setMethod(Request.Method.POST);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(ServiceUrls.verifyOtpUrl);
    }

    /**
     * Sends a generate_token event with the OTP and phone number to verifyOtpFetchBalanceUrl while
     * a loading dialog is shown. The listener gets code 0 with the parsed string, or code 1 with
     * null on a transport error.
     */
    public void generateToken(final Context context, boolean isGuest, String otp, String phoneNo, String paymentOptionId, int orderTotal, final GenericItemListener<String> listener) {
        final LoadingDialog loadingDialog = LoadingDialog.show(context);
        TokenRequester.Listener<String> generateTokenResponse = new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                // In both outcomes the listener is called before the dialog is dismissed.
                listener.onResult(response, 0);
                loadingDialog.dismiss();
            }

            @Override
            public String parseResponse(String response) {
                // Parsed with parseBalance, as in fetchWalletBalance, so the listener gets the
                // same kind of result string.
                PaymentParser parser = new PaymentParser();
                return parser.parseBalance(response);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onResult(null, 1);
                loadingDialog.dismiss();
            }
        };
        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            requestBody.put("event", "generate_token");
            requestBody.put("payment_option_id", paymentOptionId);
            if (isGuest) {
                requestBody.put("guestUser", 1);
            } else {
                requestBody.put("guestUser", 0);
            }
            requestBody.put("otp", otp);
            requestBody.put("phone_no", phoneNo);
            requestBody.put("device_id", AppUtils2.getAndroidId(context));
            // Follows the same rule as fetchWalletBalance: order_total is sent only when positive.
            if (orderTotal > 0) {
                requestBody.put("order_total", orderTotal);
            }
            requestBody.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TokenRequester apiReq = new TokenRequester(context, generateTokenResponse);
        apiReq.setTokenRequired(true);
        apiReq.setMethod(Request.Method.POST);
        apiReq.setBody(requestBody.toString());
        apiReq.execute(ServiceUrls.verifyOtpFetchBalanceUrl);
    }
}
