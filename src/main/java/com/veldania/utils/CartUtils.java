/*
 * Builds JSON request bodies for the cart, wishlist, order, OTP, payment-gateway, wallet and
 * notification endpoints, sends them through NetworkRequest, and turns each reply into a bean,
 * string, number or flag for a listener, activity or fragment. Most requests share one shape: an
 * anonymous ResponseListener whose parseData unpacks the reply, whose onResponse updates screens
 * and shared state, and whose onError reports failure. Cart and wishlist calls keep the static
 * AppConfig.cartCount, AppConfig.WishlistIds and AppConfig.selectedItem in step with the server.
 * Checkout runs placeOrder or placeMomoeOrder, then, by payment option id, generateOtp and
 * sendOTP, the gateway screen or an SDK hand-off, and finishCartScreen then broadcasts
 * action_place_order.
 */
package com.veldania.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.CheckoutActivity;
import com.veldania.activities.GenerateOTPActivity;
import com.veldania.activities.PaymentGatewayActivity;
import com.veldania.activities.PaymentModeActivity;
import com.veldania.activities.PaymentResultActivity;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.ImageBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.fragments.CartFragment;
import com.veldania.fragments.MoveToWishlistDialog;
import com.veldania.fragments.PLPFragment;
import com.veldania.fragments.ProductDetailsFragment;
import com.veldania.listener.GetCartListener;
import com.veldania.listener.GetWishlistListener;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.parser.CartJsonParser;
import com.veldania.parser.WishlistJsonParser;
import com.veldania.view.LoadingDialog;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartUtils {
    /**
     * Log tag passed to the debug logging calls in this class; it holds the fully qualified class
     * name.
     */
    public static final String TAG = CartUtils.class.getName();
    private CartBean bean;
    /**
     * Phone number carried between the steps of linkWalletDialog. It is seeded from the caller,
     * replaced when Get OTP is tapped, and reused by resend and verify, so it lives as long as
     * this CartUtils instance.
     */
    String phoneForWalletLinking;

    /**
     * Fetches the cart with cart_service_id 1; the six-argument version builds the request and
     * routes the reply.
     */
    public static void getCart(final Context context, String url, CartBean cartBean, final GetCartListener getCartListener, final int position) {
        getCart(context, url, cartBean, getCartListener, position, 1);
    }

    /**
     * Posts the current cart state to url and hands the parsed CartBean to getCartListener. The
     * body is rebuilt from preferences and from cartBean, so a null cartBean sends only identity,
     * platform, pincode-from-prefs and meta fields. On reply, AppConfig.cartCount and the
     * HomeActivity badge are refreshed before the listener runs.
     */
    public static void getCart(final Context context, String url, CartBean cartBean, final GetCartListener getCartListener, final int position, int cartServiceId) {
        JSONObject jsonobject = new JSONObject();
        try {
            // Each identifier is sent only when non-empty, so a body may carry user_id,
            // session_id, both or neither.
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            // Service id 4 also asks the server to return coupons that are invalid for option 61,
            // through return_invalid_cod_coupons.
            jsonobject.put("cart_service_id", cartServiceId);
            if (cartServiceId == 4) {
                jsonobject.put("return_invalid_cod_coupons", 1);
            }
            jsonobject.put("platform", "A");
            jsonobject.put("return_cart", 1);
            jsonobject.put("get_cod_fee", 1);
            // get_cb_division is requested only when the login_status_new preference is true;
            // addToCart and removeFromCart send it unconditionally.
            if(PrefsHelper.getBoolean(context, "login_status_new",false)) {
                jsonobject.put("get_cb_division", 1);
            }
            // Sends the coupon limit stored in preferences, defaulting to 1; isMoreCouponAllow
            // reads the same key to decide whether another coupon may be applied.
            jsonobject.put("cart_summary_coupons_apply_count", PrefsHelper.getInt(context, "cart_summary_coupons_apply_count", 1));
            // The stored segment text is sent as a plain string value; isLcSegment and
            // isVipGoldSegment parse that same text as a JSON array.
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                jsonobject.put("user_segment", userSegment);
            }
            // payment_option_id is considered only when the cart has products or the service id is
            // 4. remove_nss_products is added whenever cartBean has a non-null paymentOptionId,
            // even if the product list is empty.
            if (cartBean != null && cartBean.paymentOptionId != null) {
                if ((cartBean.cartProductList != null && cartBean.cartProductList.size() > 0) || cartServiceId == 4) {
                    // Option 61 is forwarded only when isCODAvailable is set; any other option id
                    // is forwarded as is.
                    if ("61".equalsIgnoreCase(cartBean.paymentOptionId)) {
                        if (cartBean.isCODAvailable) {
                            jsonobject.put("payment_option_id", cartBean.paymentOptionId);
                        }
                    } else {
                        jsonobject.put("payment_option_id", cartBean.paymentOptionId);
                    }
                    // When CB is in use and applied CB plus CB-plus covers the total, the option
                    // is dropped again. Example: total 500, appliedCb 300, appliedCbPlus 200 gives
                    // 500 <= 500, so no payment_option_id is sent; with appliedCbPlus 150 the sum
                    // is 450 and the option stays.
                    if (cartBean.cbUsed > 0 && (cartBean.total <= cartBean.appliedCb + cartBean.appliedCbPlus)) {
                        jsonobject.remove("payment_option_id");
                    }
                }
                // Set only inside the paymentOptionId branch, whereas exclude_nss_products below
                // is sent on every getCart call.
                jsonobject.put("remove_nss_products", 1);
            }

            JSONArray jsonArray = new JSONArray();
            // Coupon codes are copied in list order; when none are applied the coupon_codes key is
            // left out entirely rather than sent as an empty array.
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                for (String couponcode : cartBean.appliedCoupon.cart) {
                    jsonArray.put(couponcode);
                }
            }
            if (jsonArray.length() > 0) {
                jsonobject.put("coupon_codes", jsonArray);
            }

            // A zero CB amount is never sent, so the server cannot tell "none applied" from "not
            // specified".
            if (cartBean != null && cartBean.cbUsed != 0) {
                jsonobject.put("clues_bucks_applied", cartBean.cbUsed);
            }
            // Each gift certificate becomes a code and id pair inside gift_certificates, alongside
            // the total amount_used from the cart bean.
            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
                JSONObject giftObject = new JSONObject();
                JSONArray giftArray = new JSONArray();
                for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", giftCert.code);
                    jsonObject.put("id", giftCert.id);
                    giftArray.put(jsonObject);
                }
                giftObject.put("gift_certificates", giftArray);
                giftObject.put("amount_used", cartBean.giftCertificates.amountUsed);
                jsonobject.put("gift_certificates", giftObject);
            }
            // Profile id is forwarded only when the cart bean already carries one.
            if (cartBean != null && cartBean.userProfileId != null) {
                jsonobject.put("user_profile_id", cartBean.userProfileId);
            }
            // Pincode precedence: the cart bean's pincode when non-null, otherwise the
            // pincodeForZone preference when non-empty, otherwise none. An empty but non-null
            // pincode on the bean is still sent as is.
            if (cartBean != null && cartBean.pincode != null) {
                jsonobject.put("pincode", cartBean.pincode);
            } else {
                String pincode = PrefsHelper.getString(context, Constants.pincodeForZone, null);
                if (AppUtils2.isNotEmpty(pincode)) {
                    jsonobject.put("pincode", pincode);
                }
            }
            jsonobject.put("exclude_nss_products", 1);
            // meta_data is always attached, with an empty cart_data object when no marketing id is
            // stored. Errors here are logged without aborting the rest of the body.
            try {
                JSONObject omnitureMetaData = new JSONObject();
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    jsonobject.put("omniture_mcid", omnitureMobileCodeNew);
                    omnitureMetaData.put("visitor_id", omnitureMobileCodeNew);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cart_data", omnitureMetaData);
                jsonobject.put("meta_data", jsonObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        Class classType = String.class;
        // parseData returns a CartBean only for status 200 with a response key; every other reply,
        // including parse failures, yields null, which onResponse treats as an empty cart.
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<CartBean>() {
            @Override
            public CartBean parseData(String responseString) {
                try {
                    JSONObject resultObj = new JSONObject(responseString);
                    if (resultObj.getInt("status") == 200) {
                        if (resultObj.has("response")) {
                            // A non-empty server message on a successful reply is shown to the
                            // user before the cart is parsed.
                            String message = resultObj.optString("message").trim();
                            if (AppUtils2.isNotEmpty(message)) {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                            CartBean bean = null;
                            try {
                                // Parser exceptions are swallowed, so a malformed response object
                                // also returns null here.
                                bean = new CartJsonParser().getCartBeanFromResponse(context, JsonUtils.getJsonObject("response", resultObj));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return bean;
                        }
                    } else {
                        // A non-200 reply is only logged; the user sees nothing and the listener
                        // later receives null.
                        try {
                            LogUtils.logDebugTag(TAG, "request Message = " + resultObj.getString("message").trim());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(CartBean result) {
                try {
                    if (result != null && result.cartProductList != null) {
                        LogUtils.logDebugTag(TAG, "getCart onResponse" + result.cartProductList.size());
                        AppConfig.cartCount = result.cartProductList.size();
                        if (context instanceof HomeActivity) {
                            ((HomeActivity) context).updateCount();
                        }
                    } else {
                        AppConfig.cartCount = 0;
                        if (context instanceof HomeActivity) {
                            ((HomeActivity) context).updateCount();
                        }
                    }
                    // getCart always passes false for both flags, so listeners cannot tell this
                    // call from a wishlist move or an out-of-stock reply.
                    if (getCartListener != null) {
                        getCartListener.onGetCartResponse(result, position, false, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "getCart onError");
                if (getCartListener != null) {
                    getCartListener.onGetCartError(position);
                }
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        // The request is a JSON POST; its secure flag follows the login_status_new preference, so
        // guests get a non-secure request.
        NetworkRequest networkRequest = new NetworkRequest(context, classType, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.setSecureRequest(PrefsHelper.getBoolean(context, "login_status_new", false));
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        LogUtils.logDebugTag(TAG, jsonobject.toString());
        networkRequest.setBody(jsonobject.toString());
        LogUtils.logDebugTag("Test12345", jsonobject.toString());
        networkRequest.execute(url);
    }

    /**
     * Adds to cart with cart_service_id 1; the eleven-argument version carries the logic.
     */
    public static void addToCart(Context context, GetCartListener getCartListener, CartProductBean cartProductBean, CartBean cartBean, boolean isShowMsg, int position, boolean isFromWishlist, int upsert, String analyticsPageName, String pageTypeLocal) {
        addToCart(context, getCartListener, cartProductBean, cartBean, isShowMsg, position, isFromWishlist, upsert, analyticsPageName, pageTypeLocal, 1);
    }

    /**
     * Adds or upserts one product, optionally together with the rest of cartBeanTemp, and reports
     * the resulting cart to getCartListener. On a failed reply the listener receives cartBeanTemp
     * unchanged with the out-of-stock flag set. With no network it toasts and returns before any
     * preference or request work.
     */
    public static void addToCart(final Context context, final GetCartListener getCartListener, final CartProductBean cartProductBeanAdd, final CartBean cartBeanTemp, final boolean isShowMsg, final int position, final boolean isFromWishlist, final int upsert, String pageName, final String pagetTypeLocal, int cartID) {
        // One-element array so the anonymous listener can set the flag in parseData and read it in
        // onResponse; a local boolean could not be changed from inside the inner class.
        final boolean[] isItemOutStock = {false};
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        // These preferences and the offline alarm are updated before the request, so they change
        // even when the add later fails.
        PrefsHelper.putLong(context, "cart_updation_time", System.currentTimeMillis());
        PrefsHelper.putBoolean(context, "is_payment_done", false);
        AppUtils2.scheduleOfflineAlarm(context);
        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            // Unlike getCart, get_cb_division is sent regardless of login state, and neither
            // payment_option_id nor gift certificates are ever included.
            jsonobject.put("get_cod_fee", 1);
            jsonobject.put("cart_service_id", cartID);
            jsonobject.put("return_cart", 1);
            jsonobject.put("platform", "A");
            jsonobject.put("exclude_nss_products", 1);
            jsonobject.put("get_cb_division", 1);
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                jsonobject.put("user_segment", userSegment);
            }
            JSONArray jsonArray = new JSONArray();
            // From the product details page, every product already in cartBeanTemp is resent with
            // the same upsert value ahead of the new one. Example: two items in the temp cart plus
            // the added product give three product_data entries.
            if (ProductDetailsFragment.PAGE_NAME.equalsIgnoreCase(pageName) && AppUtils2.isNotEmpty(cartBeanTemp) && AppUtils2.isNotEmpty(cartBeanTemp.cartProductList)) {
                for (int i = 0; i < cartBeanTemp.cartProductList.size(); i++) {
                    CartProductBean cartProductBeann = cartBeanTemp.cartProductList.get(i);
                    JSONObject plistObj = new JSONObject();
                    plistObj.put("product_id", cartProductBeann.product_id);
                    plistObj.put("amount", cartProductBeann.quantity);
                    if (AppUtils2.isNotEmpty(cartProductBeann.selectedOptionsId)) {
                        plistObj.put("product_options", cartProductBeann.selectedOptionsId);
                    }
                    plistObj.put("upsert", upsert);
                    jsonArray.put(plistObj);
                }
                // Clearing the page name here means trackAddToCartAction later receives an empty
                // page name for this path.
                pageName = "";
            }
            // The product being added is always the last entry in product_data, whichever path
            // built the earlier entries.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_id", cartProductBeanAdd.product_id);
            // AppConfig.selectedItem is filled by getWishlistProoductIds from wishlist_cart_id;
            // outside the wishlist flow an empty string is sent instead.
            if (isFromWishlist) {
                jsonObject.put("wishlist_cart_id", AppConfig.selectedItem);
            } else {
                jsonObject.put("wishlist_cart_id", "");
            }
            jsonObject.put("amount", cartProductBeanAdd.quantity);
            // Options are sent only when the product has a non-empty selected options id.
            if (AppUtils2.isNotEmpty(cartProductBeanAdd.selectedOptionsId)) {
                jsonObject.put("product_options", cartProductBeanAdd.selectedOptionsId);
            }
            jsonObject.put("upsert", upsert);

            // product_data is always present here because at least the added product is in the
            // array.
            jsonArray.put(jsonObject);
            jsonobject.put("product_data", jsonArray);
            // Coupon, CB, profile and pincode fields follow the same rules as in getCart.
            JSONArray jsonCouponArray = new JSONArray();
            if (cartBeanTemp != null && cartBeanTemp.appliedCoupon != null && cartBeanTemp.appliedCoupon.cart != null) {
                for (String couponCode : cartBeanTemp.appliedCoupon.cart) {
                    jsonCouponArray.put(couponCode);
                }
            }
            if (jsonCouponArray.length() > 0) {
                jsonobject.put("coupon_codes", jsonCouponArray);
            }
            if (cartBeanTemp != null && cartBeanTemp.cbUsed != 0) {
                jsonobject.put("clues_bucks_applied", cartBeanTemp.cbUsed);
            }
            if (cartBeanTemp != null && cartBeanTemp.userProfileId != null) {
                jsonobject.put("user_profile_id", cartBeanTemp.userProfileId);
            }
            if (cartBeanTemp != null && cartBeanTemp.pincode != null) {
                jsonobject.put("pincode", cartBeanTemp.pincode);
            } else {
                String pincode = PrefsHelper.getString(context, Constants.pincodeForZone, null);
                if (AppUtils2.isNotEmpty(pincode)) {
                    jsonobject.put("pincode", pincode);
                }
            }
            try {
                JSONObject omnitureMetaData = new JSONObject();
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    jsonobject.put("omniture_mcid", omnitureMobileCodeNew);
                    omnitureMetaData.put("visitor_id", omnitureMobileCodeNew);
                }
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("cart_data", omnitureMetaData);
                jsonobject.put("meta_data", jsonObject1);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        final String finalPageName = pageName;
        // parseData sets isItemOutStock and returns either the freshly parsed cart or
        // cartBeanTemp. Only a 200 reply with a response key yields a new bean; any other outcome
        // hands back the caller's cart so the screen keeps its previous state.
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<CartBean>() {
            @Override
            public CartBean parseData(String responseString) {
                LogUtils.logDebugTag(TAG, "updateCartProduct parseData" + responseString);
                try {
                    JSONObject result = new JSONObject(responseString);
                    if (result.getInt("status") == 200) {
                        try {
                            // On success the server's message text is not shown; a fixed "Added to
                            // cart" toast appears instead, and only when isShowMsg is true and the
                            // context is HomeActivity.
                            if (result.has("message")) {
                                try {
                                    if (context instanceof HomeActivity) {
                                        ((HomeActivity) context).runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (isShowMsg) {
                                                        Toast.makeText(context, "Added to cart", Toast.LENGTH_SHORT).show();
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // The bean may still be null if the response object fails to parse,
                            // and that null is returned as the new cart.
                            if (result.has("response")) {
                                JSONObject responseObj = null;
                                CartBean bean = null;
                                try {
                                    responseObj = result.getJSONObject("response");
                                    bean = new CartJsonParser().getCartBeanFromResponse(context, responseObj);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The product leaves the local wishlist id set whenever a wishlist
                                // move succeeds, even if the cart bean failed to parse.
                                if (isFromWishlist) {
                                    AppConfig.WishlistIds.remove(cartProductBeanAdd.product_id);
                                }
                                return bean;
                            } else {
                                // A 200 reply without a response key clears the flag and falls
                                // through to return cartBeanTemp.
                                isItemOutStock[0] = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Every non-200 status marks the item out of stock for the listener, not
                        // only replies whose message says so.
                        isItemOutStock[0] = true;
                        try {
                            if (result.has("message")) {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                // The message is matched case-insensitively for "out of stock" to
                                // choose between the out-of-stock analytics event and the generic
                                // API-issue event.
                                if (result.getString("message").toLowerCase().contains("out of stock")) {
                                    trackOutOfStockAction(context, cartProductBeanAdd);
                                } else {
                                    trackAPIissue(context, result.getString("message"));
                                }
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The caller's own cart is returned so the listener sees no change after a
                        // rejected add.
                        return cartBeanTemp;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A reply that is not valid JSON also returns cartBeanTemp, but with the flag left
                // false.
                return cartBeanTemp;
            }

            @Override
            public void onResponse(CartBean result) {

                int cartCount = 0;
                try {
                    if (result != null && result.cartProductList != null) {
                        cartCount = result.cartProductList.size();
                        LogUtils.logDebugTag(TAG, "AddToCart onResponse" + cartCount);
                    }
                    if (getCartListener != null) {
                        try {
                            getCartListener.onGetCartResponse(result, position, isFromWishlist, isItemOutStock[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Only cart service id 1 refreshes the global cart count; other service ids
                    // leave it as it was.
                    if (cartID == 1) {
                        setCartCount(context);
                    }
                    // Tracking is skipped when the page type equals "Product view" ignoring case;
                    // the page type must be non-null for this check to pass.
                    if (!pagetTypeLocal.equalsIgnoreCase("Product view")) {
                        trackAddToCartAction(result, context, finalPageName, pagetTypeLocal, cartProductBeanAdd.product_id, "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "updateCartProduct onError");
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                if (getCartListener != null)
                    getCartListener.onGetCartError(position);
            }
        };

        // Add-to-cart requests are always sent with the secure flag off, whatever the login state.
        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureRequest(false);
        networkRequest.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        LogUtils.logDebugTag(TAG, jsonobject.toString());
        networkRequest.setBody(jsonobject.toString());
        networkRequest.execute(ServiceUrls.addProductToCartUrl);
    }

    /**
     * Shows a table of quantity ranges, prices and shipping costs in an alert dialog. Nothing is
     * shown for a null or empty list, or when the context is not HomeActivity, because the layout
     * inflater is taken from that activity.
     */
    public static void showBulkDiscount(final Context context, final List<PriceInfoBean> listPriceList) {
        if (!AppUtils2.isNotEmpty(listPriceList))
            return;
        if (!AppUtils2.isNotEmpty(listPriceList))
            return;
        if (!(context instanceof HomeActivity))
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Bulk Discount");

        LayoutInflater inflater = ((HomeActivity) context).getLayoutInflater();
        // Each PriceInfoBean inflates one row into ll_bulk_discount_table, in list order.
        View bulkDiscountDialog = inflater.inflate(R.layout.dialog_bulkdiscount, null);
        LinearLayout llBulkDiscountTable = (LinearLayout) bulkDiscountDialog.findViewById(R.id.ll_bulk_discount_table);

        for (int i = 0; i < listPriceList.size(); i++) {
            View row = inflater.inflate(R.layout.row_bulkdiscount_row, null);
            try {
                TextView tvQty1 = (TextView) row.findViewById(R.id.tv_qty);
                TextView tvPrice = (TextView) row.findViewById(R.id.tv_price);
                TextView tvShippingCost1 = (TextView) row.findViewById(R.id.tv_shipping_cost);
                tvQty1.setTypeface(Typeface.DEFAULT);
                tvPrice.setTypeface(Typeface.DEFAULT);
                tvShippingCost1.setTypeface(Typeface.DEFAULT);
                tvQty1.setText(listPriceList.get(i).qtyRange);
                // Price cells read as the rupee_symbol string, a space, then the price; for price
                // "499" the cell shows the symbol followed by " 499".
                tvPrice.setText(context.getString(R.string.rupee_symbol) + " " + listPriceList.get(i).price);
                // A null shipping charge is shown as zero rather than left blank.
                if (listPriceList.get(i).shippingCharge != null)
                    tvShippingCost1.setText(context.getString(R.string.rupee_symbol) + " " + listPriceList.get(i).shippingCharge);
                else
                    tvShippingCost1.setText(context.getString(R.string.rupee_symbol) + " 0");
                // A row that throws while being filled is skipped; the remaining rows still
                // appear.
                llBulkDiscountTable.addView(row);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The OK button has no listener, so tapping it only closes the dialog.
        builder.setPositiveButton("OK", null);
        builder.setView(bulkDiscountDialog);
        builder.show();
    }

    /**
     * Opens MoveToWishlistDialog with the out-of-stock items, title, remove-message flag and the
     * cart as arguments. The context must be an AppCompatActivity; otherwise the cast throws and
     * the exception is only printed, so no dialog appears.
     */
    public static void showRemoveDialog(Context context, CartBean cartBean, ArrayList<CartProductBean> outOfStockList, String title, boolean isProductRemoveMsg) {
        try {
            FragmentManager fm = ((AppCompatActivity) context).getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putParcelableArrayList("outofstock_items", outOfStockList);
            args.putString("title", title);
            args.putBoolean("isproduct_remove_msg", isProductRemoveMsg);
            args.putParcelable("extra_cart", cartBean);
            MoveToWishlistDialog dialog = new MoveToWishlistDialog();
            dialog.setArguments(args);
            dialog.show(fm, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Deletes the given products from cart service 1 and pushes the new cart to HomeActivity or
     * CheckoutActivity; other contexts get no callback. A loading dialog covers the request and is
     * dismissed on both reply and error.
     */
    public static void removeFromCart(final Context context, final List<CartProductBean> cartProductBeanList, final CartBean cartBean, final boolean isFromWishList) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog is shown before the body is built, so it stays up until onResponse or onError
        // dismisses it.
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");

        JSONObject jsonobject = new JSONObject();

        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }

            // Removal always targets cart service id 1, unlike addToCart, which takes the id as a
            // parameter.
            jsonobject.put("cart_service_id", 1);
            jsonobject.put("platform", "A");
            jsonobject.put("return_cart", 1);
            jsonobject.put("exclude_nss_products", 1);
            jsonobject.put("get_cb_division", 1);
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                jsonobject.put("user_segment", userSegment);
            }
            // Each product is identified by both product_id and item_id; with an empty list
            // product_data is omitted.
            if (AppUtils2.isNotEmpty(cartProductBeanList)) {
                JSONArray plArray = new JSONArray();
                for (CartProductBean cartProductBean : cartProductBeanList) {
                    JSONObject plObj = new JSONObject();
                    plObj.put("product_id", cartProductBean.product_id);
                    plObj.put("item_id", cartProductBean.item_id);
                    plArray.put(plObj);
                }
                jsonobject.put("product_data", plArray);
            }
            // Coupon, CB, profile, pincode and meta fields follow the same rules as in getCart.
            JSONArray jsonArray = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                for (String couponCode : cartBean.appliedCoupon.cart) {
                    jsonArray.put(couponCode);
                }
            }
            if (jsonArray.length() > 0) {
                jsonobject.put("coupon_codes", jsonArray);
            }
            if (cartBean != null && cartBean.cbUsed != 0) {
                jsonobject.put("clues_bucks_applied", cartBean.cbUsed);
            }
            if (cartBean != null && cartBean.userProfileId != null) {
                jsonobject.put("user_profile_id", cartBean.userProfileId);
            }
            if (cartBean != null && cartBean.pincode != null) {
                jsonobject.put("pincode", cartBean.pincode);
            } else {
                String pincode = PrefsHelper.getString(context, Constants.pincodeForZone, null);
                if (AppUtils2.isNotEmpty(pincode)) {
                    jsonobject.put("pincode", pincode);
                }
            }
            try {
                JSONObject omnitureMetaData = new JSONObject();
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    jsonobject.put("omniture_mcid", omnitureMobileCodeNew);
                    omnitureMetaData.put("visitor_id", omnitureMobileCodeNew);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cart_data", omnitureMetaData);
                jsonobject.put("meta_data", jsonObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<CartBean>() {
            @Override
            public CartBean parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "removeFromCart parseData " + responseStr);
                try {
                    JSONObject result = new JSONObject(responseStr);
                    if (result.getInt("status") == 200) {
                        if (result.has("response")) {
                            JSONObject responseObj = null;
                            CartBean bean = null;
                            try {
                                responseObj = result.getJSONObject("response");
                                bean = new CartJsonParser().getCartBeanFromResponse(context, responseObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return bean;
                        }
                    } else {
                        // The server message is toasted only for HomeActivity or CheckoutActivity
                        // contexts; other contexts only log it.
                        try {
                            if (result.has("message")) {
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } else if (context instanceof CheckoutActivity) {
                                    ((CheckoutActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return cartBean;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return cartBean;
            }

            @Override
            public void onResponse(CartBean result) {

                try {
                    int cartCount = 0;
                    if (result != null && result.cartProductList != null) {
                        cartCount = result.cartProductList.size();
                        LogUtils.logDebugTag(TAG, "removeFromCart onResponse" + cartCount);
                    }
                    // An empty or null resulting cart sets is_payment_done, except when the
                    // removal came from the wishlist flow. Example: deleting the last item from
                    // the cart screen yields cartCount 0 and sets the flag.
                    if (cartCount == 0 && !isFromWishList) {
                        PrefsHelper.putBoolean(context, "is_payment_done", true);
                    }
                    // Removal analytics are sent only for the wishlist flow.
                    if (isFromWishList) {
                        trackRemoveProductAction(context, cartProductBeanList);
                    }
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).onGetCartResponse(result, -1, false, false);
                    } else if (context instanceof CheckoutActivity) {
                        ((CheckoutActivity) context).doAfterUpdateProduct(result);
                    }
                    LoadingDialog.dismiss(progressDialog);
                    setCartCount(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "removeFromCart onError");
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (context instanceof HomeActivity) {
                    ((HomeActivity) context).onGetCartError(-1);
                } else if (context instanceof CheckoutActivity) {
                    ((CheckoutActivity) context).onGetCartError(-1);
                }
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        // No secure flag is set on this request, so it uses NetworkRequest's default.
        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        networkRequest.setBody(jsonobject.toString());
        Log.d("Test123456", "request = " + networkRequest);
        networkRequest.execute(ServiceUrls.deleteProductFromCartUrl);
    }

    /**
     * Verifies the OTP for an order and, when the server confirms it, opens PaymentGatewayActivity
     * with verify_otp_type 1, broadcasts the cart-finish event and closes the current activity.
     * Must follow generateOtp, which stores the device id sent here.
     */
    public void sendOTP(final Activity context, final String orderId, String otp, final String productId, final CartBean cartBeanCheckout, final String selectedPaymentOption, final String selectedPaymentOptionName, final String paymentOptionId) {
        // The loading dialog is dismissed in both onResponse and onError.
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        NetworkRequest.ResponseListener listener = new NetworkRequest.ResponseListener<Boolean>() {
            @Override
            public Boolean parseData(String responseStr) {
                try {
                    JSONObject object = new JSONObject(responseStr);
                    object = object.getJSONObject("response");
                    object = object.getJSONObject("order_status_response");
                    boolean isVerifed = JsonUtils.optYesNo("status", object);
                    return isVerifed;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onResponse(Boolean isVerified) {
                LoadingDialog.dismiss(progressDialog);
                try {
                    if (isVerified != null && isVerified) {
                        Intent i = new Intent(context, PaymentGatewayActivity.class);
                        i.putExtra("orderId", orderId);
                        i.putExtra("product_id", productId);
                        i.putExtra("selected_payment_option", selectedPaymentOption);
                        i.putExtra("extra_cart", cartBeanCheckout);
                        i.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        i.putExtra("payment_option_id", paymentOptionId);
                        i.putExtra("verify_otp_type", 1);
                        context.startActivity(i);
                        finishCartScreen(context);
                        context.finish();
                    } else {
                        // A wrong OTP shows an error toast and sends the "Checkout:Wrong OTP"
                        // analytics action with event37.
                        Toast.makeText(context, context.getString(R.string.error_verify_otp), Toast.LENGTH_SHORT).show();
                        try {
                            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction().setLinkName("Checkout:Wrong OTP")
                                    .setLinkPageName("Checkout:Wrong OTP").setEvent("event37").omniTrackAction(context);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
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
            // Uses the device id saved by generateOtp so both calls send the same value; the
            // Android id is the fallback when nothing was saved.
            requestBody.put("device_id", PrefsHelper.getString(context, "device_id_for_last_otp", AppUtils2.getAndroidId(context)));
            requestBody.put("key", "YOUR_API_KEY");
            requestBody.put("otp", otp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest networkRequest = new NetworkRequest(context, String.class, listener);
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.setBody(requestBody.toString());
        networkRequest.execute(ServiceUrls.verifyOtpUrl);
    }

    /**
     * Places the order with cart_service_id 1; the thirteen-argument version carries the logic.
     */
    public void placeMomoeOrder(Activity context, String emiId, String paymentOptionId, String selectedProductId, String userProfileId, String pincode, String selectedPaymentOption, CartBean cartBean, String paymentOptionName, String phoneForPlaceOrder, String refId, String axisIframeResponse) {
        placeMomoeOrder(context, emiId, paymentOptionId, selectedProductId, userProfileId, pincode, selectedPaymentOption, cartBean, paymentOptionName, phoneForPlaceOrder, refId, axisIframeResponse, 1);
    }

    /**
     * Places an order, then hands the order id and momoe_user_id to the screen that continues
     * payment, chosen by payment option id and context type. Status codes 5007, 4044 and 4004 are
     * turned into user messages instead. With no network it toasts and returns before building the
     * request.
     */
    public void placeMomoeOrder(final Activity context, final String emiId, final String paymentOptionId, final String selectedProductId, final String userProfileId, final String pincode, final String selectedPaymentOption, final CartBean cartBeanN, final String paymentOptionName, final String phoneForPlaceOrder, String refId, String axisIframeResponse, int cartID) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        NetworkRequest.ResponseListener detailsResponseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                LogUtils.logDebug("Place Order API Response: " + responseStr);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String status = null;
                    if (responseObj.has("status")) {
                        status = responseObj.getString("status");
                    }
                    // getString also reads a numeric status as its decimal text, so both "5007"
                    // and 5007 in the reply match.
                    if (status != null && status.equalsIgnoreCase("5007")) {
                        return "5007";
                    }
                    if (status != null && status.equalsIgnoreCase("4044")) {
                        return "4044";
                    }
                    if (status != null && status.equalsIgnoreCase("4004")) {
                        return "4004";
                    }
                    return responseObj.getJSONObject("response").getJSONObject("order_details").toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                if (result != null
                        && !result.equalsIgnoreCase("5007")
                        && !result.equalsIgnoreCase("4044")
                        && !result.equalsIgnoreCase("4004")) {
                    String orderId = null;
                    String momoeUserId = null;
                    // If order_details lacks either field, the ids stay null and are still passed
                    // on to submitForm or openTezSdk.
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        orderId = jsonObject.getString("order_id");
                        momoeUserId = jsonObject.getString("momoe_user_id");
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }
                    // Option 183 inside HomeActivity calls submitForm on the current fragment,
                    // which must be a CartFragment; any other context is cast to
                    // PaymentModeActivity and the cart screen is finished.
                    if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("183")) {
                        if (context instanceof HomeActivity) {
                            CartFragment cartFragment = ((CartFragment) AppUtils2.getCurrentFragment(context));
                            cartFragment.submitForm(orderId, momoeUserId);
                        } else {
                            ((PaymentModeActivity) context).submitForm(orderId, momoeUserId);
                            finishCartScreen(context);
                        }
                    } else if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("187")) {
                        // Option 187 follows the same context split but opens openTezSdk with the
                        // order id only.
                        if (context instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(context)).openTezSdk(orderId);
                        } else {
                            ((PaymentModeActivity) context).openTezSdk(orderId);
                            finishCartScreen(context);
                        }
                    } else {
                        // Any other option dispatches by context type; only the
                        // PaymentModeActivity and PaymentResultActivity branches also broadcast
                        // the cart-finish event.
                        if (context instanceof PaymentModeActivity) {
                            ((PaymentModeActivity) context).submitForm(orderId, momoeUserId);
                            finishCartScreen(context);
                        } else if (context instanceof PaymentResultActivity) {
                            ((PaymentResultActivity) context).submitForm(orderId, momoeUserId);
                            finishCartScreen(context);
                        } else if (context instanceof CheckoutActivity) {
                            ((CheckoutActivity) context).submitForm(orderId, momoeUserId);
                        } else if (context instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(context)).submitForm(orderId, momoeUserId);
                        }
                    }
                } else {
                    // 5007 returns RESULT_OK with is_edit_address true and closes the activity so
                    // the caller can reopen address editing; 4044 and 4004 only show a toast.
                    if (result != null && result.equalsIgnoreCase("5007")) {
                        Toast.makeText(context, "Invalid Address. Please verify and update.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("is_edit_address", true);
                        context.setResult(Activity.RESULT_OK, intent);
                        context.finish();
                    } else if (result != null && result.equalsIgnoreCase("4044")) {
                        Toast.makeText(context, "COD is not allowed for this order. Please select other payment mode.", Toast.LENGTH_SHORT).show();
                    } else if (result != null && result.equalsIgnoreCase("4004")) {
                        Toast.makeText(context, "Some products are out of stock. Please remove them to proceed your next step.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Error in placing order. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                Toast.makeText(context, "Error in placing order. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        };
        // The body repeats placeOrder's fields and adds ref_id, emi_id and orderId only when those
        // arguments are non-null.
        NetworkRequest networkRequest = new NetworkRequest(context, String.class, detailsResponseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(Method.POST);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            object.put("cart_service_id", cartID);
            object.put("platform", "A");
            object.put("payment_option_id", paymentOptionId);
            object.put("user_profile_id", userProfileId);
            object.put("pincode", pincode);
            object.put("remove_nss_products", 1);
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                object.put("user_segment", userSegment);
            }
            if (refId != null) {
                object.put("ref_id", refId);
            }
            if(emiId != null) {
                object.put("emi_id", emiId);
            }
            if (axisIframeResponse != null) {
                object.put("orderId", axisIframeResponse);
            }
            JSONArray couponArray = new JSONArray();
            if (cartBeanN != null && cartBeanN.appliedCoupon != null && cartBeanN.appliedCoupon.cart != null) {
                for (String couponcode : cartBeanN.appliedCoupon.cart) {
                    couponArray.put(couponcode);
                }
            }
            if (couponArray.length() > 0) {
                object.put("coupon_codes", couponArray);
            }
            if (cartBeanN != null && cartBeanN.cbUsed != 0) {
                object.put("clues_bucks_applied", cartBeanN.cbUsed);
            }
            if (cartBeanN != null && cartBeanN.giftCertificates != null && cartBeanN.giftCertificates.giftCerts != null) {
                JSONObject giftObject = new JSONObject();
                JSONArray giftArray = new JSONArray();
                for (GiftCert giftCert : cartBeanN.giftCertificates.giftCerts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", giftCert.code);
                    jsonObject.put("id", giftCert.id);
                    giftArray.put(jsonObject);
                }
                giftObject.put("gift_certificates", giftArray);
                giftObject.put("amount_used", cartBeanN.giftCertificates.amountUsed);
                object.put("gift_certificates", giftObject);
            }
            try {
                // Here the marketing id goes in top-level omniture_mcid and visitor_id keys, not
                // inside meta_data as in the cart calls.
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    object.put("omniture_mcid", omnitureMobileCodeNew);
                    object.put("visitor_id", omnitureMobileCodeNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // If building the body throws, the request is still sent with the keys added so far,
            // and the order_flags step below is skipped.
            e.printStackTrace();
            networkRequest.setBody(object.toString());
            networkRequest.execute(ServiceUrls.placeNewOrderUrl);
            return;
        }

        try {
            // The AppsFlyer id is attached under order_flags when available; any failure here is
            // ignored and the order is sent without it.
            String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            if (AppUtils2.isNotEmpty(appsflyerId)) {
                JSONObject orderFlag = new JSONObject();
                orderFlag.put("afd", appsflyerId);
                object.put("order_flags", orderFlag);
            }
        } catch (Exception e) {
        }
        networkRequest.setBody(object.toString());
        networkRequest.execute(ServiceUrls.placeNewOrderUrl);
    }

    /**
     * Places the order with cart_service_id 1; the eleven-argument version carries the logic.
     */
    public void placeOrder(final Activity context, final String emiId, final String paymentOptionId, final String selectedProductId, final String userProfileId, final String pincode, final String selectedPaymentOption, final CartBean cartBeanN, final String paymentOptionName, final String phoneForPlaceOrder) {
        placeOrder(context, emiId, paymentOptionId, selectedProductId, userProfileId, pincode, selectedPaymentOption, cartBeanN, paymentOptionName, phoneForPlaceOrder, 1);
    }

    /**
     * Places an order and moves checkout forward by payment option id: OTP generation for 61, UPI
     * or openTezSdk hand-offs for 183 and 187, and PaymentGatewayActivity for every other option.
     * Error statuses become toasts, as in placeMomoeOrder.
     */
    public void placeOrder(final Activity context, String emiId, final String paymentOptionId, final String selectedProductId, final String userProfileId, final String pincode, final String selectedPaymentOption, final CartBean cartBeanN, final String paymentOptionName, final String phoneForPlaceOrder, int cartID) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        // For options 162 and 163 the loading dialog is closed at once, so no spinner covers the
        // request.
        if ("162".equalsIgnoreCase(paymentOptionId) || "163".equalsIgnoreCase(paymentOptionId)) {
            LoadingDialog.dismiss(progressDialog);
        }
        NetworkRequest.ResponseListener detailsResponseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                LogUtils.logDebug("Place Order API Response: " + responseStr);
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    String status = null;
                    if (responseObj.has("status")) {
                        status = responseObj.getString("status");
                    }
                    if (status != null && status.equalsIgnoreCase("5007")) {
                        return "5007";
                    }
                    if (status != null && status.equalsIgnoreCase("4044")) {
                        return "4044";
                    }
                    if (status != null && status.equalsIgnoreCase("4004")) {
                        return "4004";
                    }
                    // On success only the order id string is extracted, not the whole
                    // order_details object.
                    return responseObj.getJSONObject("response").getJSONObject("order_details").getString("order_id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismiss(progressDialog);
                if (result != null
                        && !result.equalsIgnoreCase("5007")
                        && !result.equalsIgnoreCase("4044")
                        && !result.equalsIgnoreCase("4004")) {
                    // Option 61 starts OTP generation with isResendOtp false, carrying the
                    // profile, pincode, cart and phone on to GenerateOTPActivity.
                    if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("61")) {
                        generateOtp(context, result, selectedProductId, false, userProfileId, pincode, cartBeanN, phoneForPlaceOrder, selectedPaymentOption, paymentOptionName, paymentOptionId);
                    } else if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("183")) {
                        // Option 183 opens the UPI SDK only outside HomeActivity; inside
                        // HomeActivity nothing further happens after the order is placed.
                        if (!(context instanceof HomeActivity)) {
                            ((PaymentModeActivity) context).openUpiSdk(result);
                            finishCartScreen(context);
                        }
                    } else if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("187")) {
                        // Option 187 in HomeActivity goes through the current CartFragment;
                        // elsewhere the context must be a PaymentModeActivity.
                        if (context instanceof HomeActivity) {
                            ((CartFragment) AppUtils2.getCurrentFragment(context)).openTezSdk(result);
                        } else {
                            ((PaymentModeActivity) context).openTezSdk(result);
                            finishCartScreen(context);
                        }
                    } else if (paymentOptionId != null && paymentOptionId.equalsIgnoreCase("0")) {
                        // Option 0 and the fallback branch start PaymentGatewayActivity with the
                        // same extras, including emi_id, then close the current screen unless it
                        // is HomeActivity.
                        Intent i = new Intent(context, PaymentGatewayActivity.class);
                        i.putExtra("orderId", result);
                        i.putExtra("product_id", selectedProductId);
                        i.putExtra("selected_payment_option", selectedPaymentOption);
                        i.putExtra("extra_cart", cartBeanN);
                        i.putExtra("selected_payment_option_name", paymentOptionName);
                        i.putExtra("payment_option_id", paymentOptionId);
                        i.putExtra("emi_id", emiId);
                        context.startActivity(i);
                        if (!(context instanceof HomeActivity)) {
                            context.finish();
                        }
                        finishCartScreen(context);
                    } else {
                        Intent i = new Intent(context, PaymentGatewayActivity.class);
                        i.putExtra("product_id", selectedProductId);
                        i.putExtra("orderId", result);
                        i.putExtra("selected_payment_option", selectedPaymentOption);
                        i.putExtra("extra_cart", cartBeanN);
                        i.putExtra("selected_payment_option_name", paymentOptionName);
                        i.putExtra("payment_option_id", paymentOptionId);
                        i.putExtra("emi_id", emiId);
                        context.startActivity(i);
                        if (!(context instanceof HomeActivity)) {
                            context.finish();
                        }
                        finishCartScreen(context);
                    }
                } else {
                    // 5007 sets the edit-address result on any context, but only a
                    // non-HomeActivity context is finished.
                    if (result != null && result.equalsIgnoreCase("5007")) {
                        Toast.makeText(context, "Invalid Address. Please verify and update.", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
                        intent.putExtra("is_edit_address", true);
                        context.setResult(Activity.RESULT_OK, intent);
                        if (!(context instanceof HomeActivity)) {
                            context.finish();
                        }
                    } else if (result != null && result.equalsIgnoreCase("4044")) {
                        Toast.makeText(context, "COD is not allowed for this order. Please select other payment mode.", Toast.LENGTH_SHORT).show();
                    } else if (result != null && result.equalsIgnoreCase("4004")) {
                        Toast.makeText(context, "Some products are out of stock. Please remove them to proceed your next step.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Error in placing order. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
            }
        };
        NetworkRequest networkRequest = new NetworkRequest(context, String.class, detailsResponseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(Method.POST);
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            object.put("cart_service_id", cartID);
            object.put("platform", "A");
            object.put("payment_option_id", paymentOptionId);
            object.put("user_profile_id", userProfileId);
            object.put("pincode", pincode);
            object.put("remove_nss_products", 1);
            String userSegment = PrefsHelper.getString(context, "user_segment", null);
            if (userSegment != null) {
                object.put("user_segment", userSegment);
            }
            // emi_id is added only when non-null; the other checkout fields are always written,
            // even if null.
            if (emiId != null) {
                object.put("emi_id", emiId);
            }
            JSONArray couponArray = new JSONArray();
            if (cartBeanN != null && cartBeanN.appliedCoupon != null && cartBeanN.appliedCoupon.cart != null) {
                for (String couponcode : cartBeanN.appliedCoupon.cart) {
                    couponArray.put(couponcode);
                }
            }
            if (couponArray.length() > 0) {
                object.put("coupon_codes", couponArray);
            }
            if (cartBeanN != null && cartBeanN.cbUsed != 0) {
                object.put("clues_bucks_applied", cartBeanN.cbUsed);
            }
            if (cartBeanN != null && cartBeanN.giftCertificates != null && cartBeanN.giftCertificates.giftCerts != null) {
                JSONObject giftObject = new JSONObject();
                JSONArray giftArray = new JSONArray();
                for (GiftCert giftCert : cartBeanN.giftCertificates.giftCerts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", giftCert.code);
                    jsonObject.put("id", giftCert.id);
                    giftArray.put(jsonObject);
                }
                giftObject.put("gift_certificates", giftArray);
                giftObject.put("amount_used", cartBeanN.giftCertificates.amountUsed);
                object.put("gift_certificates", giftObject);
            }
            try {
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    object.put("omniture_mcid", omnitureMobileCodeNew);
                    object.put("visitor_id", omnitureMobileCodeNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            // If building the body throws, the partial body is sent and the AppsFlyer order flag
            // is skipped.
            e.printStackTrace();
            networkRequest.setBody(object.toString());
            networkRequest.execute(ServiceUrls.placeNewOrderUrl);
            return;
        }

        try {
            String appsflyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
            if (AppUtils2.isNotEmpty(appsflyerId)) {
                JSONObject orderFlag = new JSONObject();
                orderFlag.put("afd", appsflyerId);
                object.put("order_flags", orderFlag);
            }
        } catch (Exception e) {
        }
        networkRequest.setBody(object.toString());
        networkRequest.execute(ServiceUrls.placeNewOrderUrl);
    }

    /**
     * Requests an OTP for an order and reacts to the auto_confirm value in the reply. With
     * isResendOtp false it also opens the next screen; with true it only shows the outcome, for
     * use from GenerateOTPActivity.
     */
    public void generateOtp(final Activity context, final String orderId, final String selectedProductId, final boolean isResendOtp, final String userProfileId, final String pincode, final CartBean cartBeanN, final String phone, final String selectedPaymentOption, final String selectedPaymentOptionName, final String paymentOptionId) {
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        String url = ServiceUrls.generateOtpUrl;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    return responseObj.getJSONObject("response").getString("auto_confirm");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "0";
            }

            @Override
            public void onResponse(String autoConfirm) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On the first request GenerateOTPActivity is opened with everything needed to
                // verify and pay; the current screen closes unless it is HomeActivity.
                if ("0".equalsIgnoreCase(autoConfirm)) {
                    if (!isResendOtp) {
                        Intent i = new Intent(context, GenerateOTPActivity.class);
                        i.putExtra("orderId", orderId);
                        i.putExtra("product_id", selectedProductId);
                        i.putExtra("user_profile_id", userProfileId);
                        i.putExtra("pincode", pincode);
                        i.putExtra("extra_cart", cartBeanN);
                        i.putExtra("extra_phone", phone);
                        i.putExtra("selected_payment_option", selectedPaymentOption);
                        i.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        i.putExtra("payment_option_id", paymentOptionId);
                        context.startActivity(i);
                        if (!(context instanceof HomeActivity)) {
                            context.finish();
                        }
                    }
                    // The OTP-sent toast shows for both first sends and resends.
                    Toast.makeText(context, context.getString(R.string.msg_otp_sent), Toast.LENGTH_SHORT).show();
                } else if ("2".equalsIgnoreCase(autoConfirm)) {
                    // Inside GenerateOTPActivity the limit is handled by doAfterOtpLimitReached;
                    // elsewhere only a toast is shown.
                    if (context instanceof GenerateOTPActivity) {
                        ((GenerateOTPActivity) context).doAfterOtpLimitReached();
                    } else {
                        Toast.makeText(context, context.getString(R.string.otp_limit_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Mirrors the success path of sendOTP, including verify_otp_type 1, but
                    // without an OTP check.
                    if (!isResendOtp) {
                        Intent i = new Intent(context, PaymentGatewayActivity.class);
                        i.putExtra("orderId", orderId);
                        i.putExtra("product_id", selectedProductId);
                        i.putExtra("selected_payment_option", selectedPaymentOption);
                        i.putExtra("extra_cart", cartBeanN);
                        i.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        i.putExtra("payment_option_id", paymentOptionId);
                        i.putExtra("verify_otp_type", 1);
                        context.startActivity(i);
                        if (!(context instanceof HomeActivity)) {
                            context.finish();
                        }
                        finishCartScreen(context);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                try {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        JSONObject obj = new JSONObject();
        try {
            obj.put("platform", "A");
            obj.put("order_id", orderId);
            // The device id is the Android id with the current millisecond time appended, e.g.
            // "abc" and 12345 give "abc12345". It is saved before sending so sendOTP can send the
            // same value.
            String deviceId = AppUtils2.getAndroidId(context) + System.currentTimeMillis();
            PrefsHelper.putString(context, "device_id_for_last_otp", deviceId);
            obj.put("device_id", deviceId);
            obj.put("key", "YOUR_API_KEY");
            obj.put("user_profile_id", userProfileId);
            obj.put("pincode", pincode);

        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest request = new NetworkRequest(context, String.class, responseListener);
        request.setSecureRequest(true);
        request.setRequestMethod(Method.POST);
        request.setBody(obj.toString());
        request.execute(url);
    }

    /**
     * Refreshes the global cart count from the server and sends a local action_place_order
     * broadcast for any registered receivers; callers use it once checkout has moved past the
     * cart.
     */
    public void finishCartScreen(Context context) {
        setCartCount(context);
        Intent intent = new Intent("action_place_order");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Loads one page of the wishlist from service id 2, showing a loading dialog, and passes the
     * parsed Wishlist, or null, to the listener with the caller's position. With no network it
     * toasts and returns.
     */
    public static void getWishlist(final Context context, final GetWishlistListener getWishlistListener, final int position, int startLimit, int offset) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Wishlist>() {
            @Override
            public Wishlist parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "AddtoWishlist parseData");
                try {
                    JSONObject result = new JSONObject(responseStr);
                    if (result.getInt("status") == 200) {
                        try {
                            // A response that is not a JSON object, such as an array, yields null
                            // without touching the id set.
                            if (result.has("response") && (result.get("response") instanceof JSONObject)) {
                                return WishlistJsonParser.getWishlistFromResponse(result.getJSONObject("response"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse failure clears the local wishlist id set along with
                            // returning null.
                            AppConfig.WishlistIds.clear();
                            return null;
                        }
                    } else {
                        try {
                            // The failure toast casts the context to HomeActivity; any other
                            // context throws inside this try and the message is not shown.
                            if (result.has("message")) {
                                ((HomeActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return null;
            }

            @Override
            public void onResponse(Wishlist result) {
                LoadingDialog.dismiss(progressDialog);
                if (getWishlistListener != null) {
                    getWishlistListener.onGetWishlistResponse(result, position);
                }
                int wishlistItemCount = -1;
                if (AppUtils2.isNotEmpty(result) && AppUtils2.isNotEmpty(result.wishlistList)) {
                    wishlistItemCount = result.wishlistList.size();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                if (getWishlistListener != null) {
                    getWishlistListener.onWishlistError(position);
                }
            }
        };

        JSONObject obj = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                obj.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                obj.put("session_id", AppUtils2.getSessionId(context));
            }
            obj.put("cart_service_id", 2);
            obj.put("platform", "A");

            // start_limit and offset are passed through unchanged for server-side paging.
            obj.put("start_limit", startLimit);
            obj.put("offset", offset);

            try {
                JSONObject omnitureMetaData = new JSONObject();
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    obj.put("omniture_mcid", omnitureMobileCodeNew);
                    omnitureMetaData.put("visitor_id", omnitureMobileCodeNew);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cart_data", omnitureMetaData);
                obj.put("meta_data", jsonObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest request = new NetworkRequest(context, String.class, responseListener);
        request.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        request.setHeader(header);

        request.setBody(obj.toString());
        request.execute(ServiceUrls.wishlistUrl);
    }

    /**
     * Fetches the wishlist from service id 2 with API caching allowed. Its only effect on shared
     * state is clearing AppConfig.WishlistIds when the reply yields no Wishlist. addToWishList and
     * removeToWishList evict this cached URL so the next fetch is fresh.
     */
    public static void getWishlistIds(final Context context) {
        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            jsonobject.put("cart_service_id", 2);
            jsonobject.put("platform", "A");
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        Class classType = String.class;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Wishlist>() {
            // Never assigned, so the outer catch path returns null here as well.
            Wishlist wishlist;

            @Override
            public Wishlist parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "AddtoWishlist parseData");
                try {
                    JSONObject result = new JSONObject(responseStr);
                    if (result.getInt("status") == 200) {
                        LogUtils.logDebugTag("Test123456", responseStr);
                        Wishlist parsedWishlist = null;
                        try {
                            if (result.has("response")) {
                                parsedWishlist = new Wishlist();
                                parsedWishlist = WishlistJsonParser.getWishlistFromResponse(result.getJSONObject("response"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return parsedWishlist;
                    } else {
                        try {
                            if (result.has("message")) {
                                ((HomeActivity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return wishlist;
            }

            @Override
            public void onResponse(Wishlist result) {
                LogUtils.logDebugTag(TAG, "AddtoWishlist onResponse");
                if (result == null) {
                    AppConfig.WishlistIds.clear();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "Getcart onError");
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(context, classType, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        networkRequest.setBody(jsonobject.toString());
        // Caching is allowed for this call only; the paged getWishlist call does not set it.
        networkRequest.setApiCacheAllowed(true);
        networkRequest.execute(ServiceUrls.wishlistUrl);
    }

    /**
     * Adds the given products to wishlist service id 2, each with amount 1, and on success adds
     * their ids to AppConfig.WishlistIds. It then notifies the listener, shows a toast and posts
     * the new item count on WISH_LIST_UPDATE. With no network it toasts and returns.
     */
    public static void addToWishList(final Context context, final List<WishlistBean> wishlistBeanList, final GetWishlistListener getWishlistListener, final int position, final String analyticsPageName) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            jsonobject.put("cart_service_id", 2);
            jsonobject.put("platform", "A");
            // With a null or empty list product_data is omitted, and the server decides the
            // outcome.
            if (AppUtils2.isNotEmpty(wishlistBeanList)) {
                JSONArray arr = new JSONArray();
                for (WishlistBean wishlistBean : wishlistBeanList) {
                    JSONObject plObj = new JSONObject();
                    plObj.put("product_id", wishlistBean.product_id);
                    plObj.put("amount", 1);
                    arr.put(plObj);
                }
                jsonobject.put("product_data", arr);
            }
            try {
                JSONObject omnitureMetaData = new JSONObject();
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    jsonobject.put("omniture_mcid", omnitureMobileCodeNew);
                    omnitureMetaData.put("visitor_id", omnitureMobileCodeNew);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cart_data", omnitureMetaData);
                jsonobject.put("meta_data", jsonObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }
        // One-element array so parseData can pass the count to onResponse.
        final int count[] = new int[1];
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Boolean>() {
            @Override
            public Boolean parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "AddtoWishlist parseData");
                try {
                    JSONObject result = new JSONObject(responseStr);
                    JSONObject responseObj = new JSONObject();
                    try {
                        if (result.has("response")) {
                            responseObj = result.getJSONObject("response");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int itemCount = 0;
                    try {
                        if (responseObj != null && responseObj.has("itemCount")) {
                            itemCount = JsonUtils.optInt("itemCount", responseObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // totalCount wins unless it is zero or less. Example: totalCount 0 and
                    // itemCount 7 give 7; totalCount 5 and itemCount 7 give 5.
                    count[0] = JsonUtils.optInt("totalCount", responseObj);
                    if (count[0] <= 0 && itemCount > 0) {
                        count[0] = itemCount;
                    }
                    // Ids are added only when absent, so the shared list never gains duplicates
                    // from this call.
                    if (result.getInt("status") == 200) {
                        for (WishlistBean wishlistBean : wishlistBeanList) {
                            if (!AppConfig.WishlistIds.contains(wishlistBean.product_id)) {
                                AppConfig.WishlistIds.add(wishlistBean.product_id);
                            }
                        }
                        return true;
                    } else {
                        // A failed status toasts the server message in HomeActivity and returns
                        // false; parse errors also return false.
                        try {
                            if (result.has("message")) {
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onResponse(Boolean result) {

                LogUtils.logDebugTag(TAG, "AddtoWishlist onResponse");

                try {
                    if (result) {
                        trackMoveToWishlistProductAction(wishlistBeanList, context, analyticsPageName);
                    }

                    if (getWishlistListener != null) {
                        // The cached wishlist reply is evicted only when a listener is supplied;
                        // the context must then be an Activity.
                        VolleySingleton.removeCacheData(ServiceUrls.wishlistUrl, (Activity) context);
                        getWishlistListener.onAddToWishlistResponse(result, position);
                    }
                    if (result) {
                        Toast.makeText(context, "Added to wishlist", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    }

                    // WISH_LIST_UPDATE is posted after both success and failure, carrying whatever
                    // count parseData stored.
                    if (AppUtils2.isNotEmpty(count)) {
                        EventBus.getInstance().post("WISH_LIST_UPDATE", count[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "Getcart onError");
                if (AppUtils2.isNotEmpty(getWishlistListener)) {
                    getWishlistListener.onAddToWishlistResponse(false, position);
                }
                Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        networkRequest.setBody(jsonobject.toString());
        LogUtils.logDebugTag("Test123456", jsonobject.toString());
        networkRequest.execute(ServiceUrls.addWishlistProductUrl);

    }

    /**
     * Removes one product, identified by product_id and item_id, from wishlist service id 2. On
     * success it drops the id from AppConfig.WishlistIds, evicts the cached wishlist reply,
     * notifies the listener and posts WISH_LIST_UPDATE with the new count.
     */
    public static void removeToWishList(final Context context, final WishlistBean wishlistBean, final GetWishlistListener getWishlistListener, final int position) {
        if (!AppUtils2.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getString(R.string.error_network_issue), Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            jsonobject.put("cart_service_id", 2);
            jsonobject.put("platform", "A");
            jsonobject.put("product_id", wishlistBean.product_id);
            jsonobject.put("item_id", wishlistBean.item_id);
            try {
                JSONObject omnitureMetaData = new JSONObject();
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    jsonobject.put("omniture_mcid", omnitureMobileCodeNew);
                    omnitureMetaData.put("visitor_id", omnitureMobileCodeNew);
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("cart_data", omnitureMetaData);
                jsonobject.put("meta_data", jsonObject);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }
        final int count[] = new int[1];
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Boolean>() {
            @Override
            public Boolean parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "RemoveToWishlist parseData");
                try {
                    JSONObject result = new JSONObject(responseStr);
                    JSONObject responseObj = new JSONObject();
                    try {
                        if (result.has("response")) {
                            responseObj = result.getJSONObject("response");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    int itemCount = 0;
                    try {
                        if (responseObj != null && responseObj.has("itemCount")) {
                            itemCount = JsonUtils.optInt("itemCount", responseObj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    count[0] = JsonUtils.optInt("totalCount", responseObj);
                    if (count[0] <= 0 && itemCount > 0) {
                        count[0] = itemCount;
                    }
                    if (result.getInt("status") == 200) {
                        // Only the single removed product's id leaves the shared set.
                        AppConfig.WishlistIds.remove(wishlistBean.product_id);
                        return true;
                    } else {
                        try {
                            if (result.has("message")) {
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }

            @Override
            public void onResponse(Boolean result) {
                LogUtils.logDebugTag(TAG, "RemovetoWishlist onResponse");

                // parseData never returns null, so this guard only matters if the request layer
                // passes null.
                if (result == null) {
                    return;
                }

                try {
                    VolleySingleton.removeCacheData(ServiceUrls.wishlistUrl, (Activity) context);
                    getWishlistListener.onRemoveToWishlistResponse(result, position);
                    if (result) {
                        Toast.makeText(context, "Removed from wishlist", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Something went wrong from server", Toast.LENGTH_SHORT).show();
                    }

                    if (AppUtils2.isNotEmpty(count)) {
                        EventBus.getInstance().post("WISH_LIST_UPDATE", count[0]);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {

                LogUtils.logDebugTag(TAG, "Getcart onError");
                try {
                    Toast.makeText(context, context.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    getWishlistListener.onWishlistError(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        networkRequest.setBody(jsonobject.toString());
        networkRequest.execute(ServiceUrls.removeWishlistProductUrl);

    }

    /**
     * Asks cart service id 1 for the item count only, with return_cart 0, and stores it in
     * AppConfig.cartCount before refreshing the HomeActivity badge. Any failure to read the count
     * becomes 0.
     */
    public static void setCartCount(final Context context) {

        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            jsonobject.put("cart_service_id", 1);
            jsonobject.put("return_cart", 0);
            jsonobject.put("platform", "A");
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        Class classType = String.class;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Integer>() {
            @Override
            public Integer parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "Getcart parseData " + responseStr);
                try {
                    JSONObject result = new JSONObject(responseStr);
                    if (result.getInt("status") == 200) {
                        if (result.has("response")) {
                            JSONObject responseObj = result.getJSONObject("response");
                            if (responseObj.getString("count").equalsIgnoreCase("null"))
                                return 0;
                            return NumberUtils.parseIntOrZero(responseObj.getString("count"));
                        }
                    } else {
                        try {
                            if (result.has("message")) {
                                if (context instanceof HomeActivity) {
                                    ((HomeActivity) context).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                LogUtils.logDebugTag(TAG, "request Message = " + result.getString("message").trim());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }

            @Override
            public void onResponse(Integer result) {
                LogUtils.logDebugTag(TAG, "Getcart onResponse count = " + result);
                try {
                    AppConfig.cartCount = result;
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).updateCount();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "Getcart onError");
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(context, classType, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        // An empty header map is passed, so no Content-Type is set for this request.
        HashMap<String, String> header = new HashMap<String, String>();
        networkRequest.setHeader(header);
        networkRequest.setBody(jsonobject.toString());
        networkRequest.execute(ServiceUrls.cartUrl);
    }

    /**
     * Opens the payment result screen without a muid or emi id.
     */
    public void openPaymentResult(Activity context, String result, String selectedProductId, String paymentStatus, String selectedPaymentOption, CartBean cartBean, String paymentOptionName, String paymentOptionId, boolean isGuest) {
        openPaymentResult(context, result, selectedProductId, paymentStatus, selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, null, null, isGuest);
    }

    /**
     * Opens the payment result screen without an emi id.
     */
    public void openPaymentResult(Activity context, String result, String selectedProductId, String paymentStatus, String selectedPaymentOption, CartBean cartBean, String paymentOptionName, String paymentOptionId, String muid, boolean isGuest) {
        openPaymentResult(context, result, selectedProductId, paymentStatus, selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, muid, null, isGuest);
    }

    /**
     * Starts PaymentResultActivity with the payment fields packed in one Bundle under
     * extra_payment and the cart as a separate extra_cart. A null context does nothing.
     */
    public void openPaymentResult(Activity context, String result, String selectedProductId, String paymentStatus, String selectedPaymentOption, CartBean cartBean, String paymentOptionName, String paymentOptionId, String muid, String emiId, boolean isGuest) {
        if (context != null) {
            Intent i = new Intent(context, PaymentResultActivity.class);
            Bundle extra = new Bundle();
            extra.putString("extra_payment_status", paymentStatus);
            extra.putString("orderId", result);
            extra.putString("emi_id", emiId);
            extra.putString("extra_muid", muid);
            extra.putString("product_id", selectedProductId);
            extra.putString("payment_option_id", paymentOptionId);
            extra.putString("selected_payment_option", selectedPaymentOption);
            extra.putString("selected_payment_option_name", paymentOptionName);
            extra.putBoolean("extra_is_guest_login", isGuest);
            i.putExtra("extra_payment", extra);
            i.putExtra("extra_cart", cartBean);
            context.startActivity(i);
            // Passing 0 for both animations switches off the transition.
            context.overridePendingTransition(0, 0);
        }
    }

    /**
     * Loads every wishlist product id with return_all 1, replaces AppConfig.WishlistIds with them
     * and stores wishlist_cart_id in AppConfig.selectedItem, which addToCart sends when moving an
     * item from the wishlist. The item count is then posted on WISH_LIST_UPDATE.
     */
    public static void getWishlistProoductIds(final Context context) {
        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            if (AppUtils2.isNotEmpty(AppUtils2.getSessionId(context))) {
                jsonobject.put("session_id", AppUtils2.getSessionId(context));
            }
            jsonobject.put("cart_service_id", 2);
            jsonobject.put("platform", "A");
            jsonobject.put("return_all", 1);
        } catch (Exception e) {
            LogUtils.logDebugTag(TAG, "Error in requestBody creation");
            e.printStackTrace();
        }

        Class classType = String.class;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Integer>() {
            @Override
            public Integer parseData(String responseStr) {
                LogUtils.logDebugTag(TAG, "getWishlistProoductIds parseData");
                try {
                    JSONObject result = new JSONObject(responseStr);
                    if (result.getInt("status") == 200) {
                        if (result.has("response")) {
                            JSONObject responseObj = JsonUtils.getJsonObject("response", result);
                            AppConfig.selectedItem = JsonUtils.optString("wishlist_cart_id", responseObj);
                            int itemCount = 0;
                            try {
                                itemCount = JsonUtils.optInt("itemCount", responseObj);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // As in addToWishList, a non-positive totalCount falls back to
                            // itemCount.
                            int totalCount = JsonUtils.optInt("totalCount", responseObj);
                            if (totalCount <= 0 && itemCount > 0) {
                                totalCount = itemCount;
                            }
                            // The shared set is cleared and refilled in reply order without
                            // duplicates; a missing products array leaves it empty.
                            JSONArray jsonArray = JsonUtils.getJsonArray("products", responseObj);
                            if (jsonArray != null) {
                                AppConfig.WishlistIds.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    if (!AppConfig.WishlistIds.contains(jsonArray.getString(i))) {
                                        AppConfig.WishlistIds.add(jsonArray.getString(i));
                                    }
                                }
                            } else {
                                AppConfig.WishlistIds.clear();
                            }
                            return totalCount;
                        }
                    } else {
                        return null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onResponse(Integer result) {
                if (AppUtils2.isNotEmpty(result)) {
                    EventBus.getInstance().post("WISH_LIST_UPDATE", result);
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logDebugTag(TAG, "getWishlistProoductIds onError");
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(context, classType, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        HashMap<String, String> header = new HashMap<String, String>();
        header.put("Content-Type", "application/json; charset=UTF-8");
        networkRequest.setHeader(header);
        networkRequest.setBody(jsonobject.toString());
        networkRequest.execute(ServiceUrls.wishlistProductIdsUrl);
    }

    /**
     * Decides whether the user may apply another coupon by comparing the stored coupon limit with
     * the number of applied coupons that are neither promotions nor, when both auto and manual
     * coupons are allowed, pre-applicable codes. Returns false once that count reaches the limit.
     */
    public static boolean isMoreCouponAllow(Context context, CartBean cartBean) {
        boolean isMoreCouponAllow = true;
        int couponApplyCnt = PrefsHelper.getInt(context, "cart_summary_coupons_apply_count", 1);
        boolean couponAutoAndManual = PrefsHelper.getBoolean(context, "allow_both_auto_and_manual_coupon", false);
        List<String> couponList = new ArrayList<>();
        // pre_applicable_coupons is read only when allow_both_auto_and_manual_coupon is true; an
        // unparsable value is logged and treated as an empty list.
        if (couponAutoAndManual) {
            try {
                String couponCodes = PrefsHelper.getString(context, "pre_applicable_coupons", null);
                if (couponCodes != null) {
                    JSONArray jsonArray = new JSONArray(couponCodes);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        couponList.add(jsonArray.getString(i).toLowerCase());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Each match against a promotion list or the pre-applicable list subtracts one, so a code
        // found in two lists is subtracted twice.
        int appliedCouponCount = 0;
        if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
            appliedCouponCount = cartBean.appliedCoupon.cart.size();
            for (String appliedCouponCode : cartBean.appliedCoupon.cart) {
                if (cartBean.categoryPromotion != null) {
                    for (Promotion promotion : cartBean.categoryPromotion) {
                        if (appliedCouponCode.equalsIgnoreCase(promotion.couponCode)) {
                            appliedCouponCount--;
                        }
                    }
                }

                if (cartBean.marketPlacePromotion != null) {
                    for (Promotion promotion : cartBean.marketPlacePromotion) {
                        if (appliedCouponCode.equalsIgnoreCase(promotion.couponCode)) {
                            appliedCouponCount--;
                        }
                    }
                }

                for (String code : couponList) {
                    if (appliedCouponCode.equalsIgnoreCase(code)) {
                        appliedCouponCount--;
                    }
                }
            }
        }
        // Example: limit 1, applied ["SAVE10", "AUTO5"] with AUTO5 a category promotion gives 2 -
        // 1 = 1, and 1 <= 1 returns false. With only AUTO5 applied the count is 0 and more coupons
        // are allowed.
        if (couponApplyCnt <= appliedCouponCount) {
            isMoreCouponAllow = false;
        }
        return isMoreCouponAllow;
    }

    /**
     * Returns the first applied coupon that is not a promotion or pre-applicable code, skipping
     * only the leading run of such codes. Returns null when the list is empty or every code is in
     * that run.
     */
    public static String getAppliedCouponCode(Context context, CartBean cartBean) {
        boolean couponAutoAndManual = PrefsHelper.getBoolean(context, "allow_both_auto_and_manual_coupon", false);
        List<String> couponList = new ArrayList<>();
        if (couponAutoAndManual) {
            try {
                String couponCodes = PrefsHelper.getString(context, "pre_applicable_coupons", null);
                if (couponCodes != null) {
                    JSONArray jsonArray = new JSONArray(couponCodes);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        couponList.add(jsonArray.getString(i).toLowerCase());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null && cartBean.appliedCoupon.cart.size() > 0) {
            int appliedCouponCount = 0;
            for (int i = 0; i < cartBean.appliedCoupon.cart.size(); i++) {
                // Promotion lists are searched with contains on a Promotion built from the
                // lowercased code, so matching depends on Promotion's equals; pre-applicable codes
                // were lowercased when loaded.
                if ((cartBean.categoryPromotion != null && cartBean.categoryPromotion.contains(new Promotion(cartBean.appliedCoupon.cart.get(i).toLowerCase())))
                        || (cartBean.marketPlacePromotion != null && cartBean.marketPlacePromotion.contains(new Promotion(cartBean.appliedCoupon.cart.get(i).toLowerCase())))
                        || couponList.contains(cartBean.appliedCoupon.cart.get(i).toLowerCase())) {
                    appliedCouponCount++;
                } else {
                    break;
                }
            }
            // Example: ["AUTO5", "SAVE10", "AUTO7"] with both AUTO codes as promotions stops at
            // index 1 and returns "SAVE10"; ["AUTO5"] alone returns null.
            if (appliedCouponCount < cartBean.appliedCoupon.cart.size()) {
                return cartBean.appliedCoupon.cart.get(appliedCouponCount);
            }
        }
        return null;
    }

    /**
     * Checkout variant of isMoreCouponAllow that ignores pre-applicable codes and allows more
     * coupons whenever the cart has any promotion. cartBean must be non-null, because its
     * promotion lists are read before the null check below.
     */
    public static boolean isMoreCouponAllowCheckout(Context context, CartBean cartBean) {
        boolean isMoreCouponAllow = true;
        int couponApplyCnt = PrefsHelper.getInt(context, "cart_summary_coupons_apply_count", 1);

        // Sums category and marketplace promotions to see whether the cart has any.
        int promotionCount = 0;
        if (cartBean.categoryPromotion != null) {
            promotionCount = cartBean.categoryPromotion.size();
        }
        if (cartBean.marketPlacePromotion != null) {
            promotionCount += cartBean.marketPlacePromotion.size();
        }

        int appliedCouponCount = 0;
        if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
            appliedCouponCount = cartBean.appliedCoupon.cart.size();
            for (String appliedCouponCode : cartBean.appliedCoupon.cart) {
                if (cartBean.categoryPromotion != null) {
                    for (Promotion promotion : cartBean.categoryPromotion) {
                        if (appliedCouponCode.equalsIgnoreCase(promotion.couponCode)) {
                            appliedCouponCount--;
                        }
                    }
                }

                if (cartBean.marketPlacePromotion != null) {
                    for (Promotion promotion : cartBean.marketPlacePromotion) {
                        if (appliedCouponCode.equalsIgnoreCase(promotion.couponCode)) {
                            appliedCouponCount--;
                        }
                    }
                }
            }
        }
        // Blocks only when the manual coupon count has reached the limit and no promotion exists.
        // Example: limit 1, one manual coupon, no promotions returns false; the same cart with one
        // promotion returns true.
        if (couponApplyCnt <= appliedCouponCount && promotionCount <= 0) {
            isMoreCouponAllow = false;
        }
        return isMoreCouponAllow;
    }

    /**
     * Sends the scRemove action with the removed products to Omniture and a "Product Remove" event
     * with an empty payload to MoEngage. The context must be an Activity for the MoEngage call;
     * failures are logged.
     */
    private static void trackRemoveProductAction(Context context, List<CartProductBean> cartProductBeanList) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction().setLinkName("Product Remove")
                    .setLinkPageName("Product Remove")
                    .setProducts(cartProductBeanList)
                    .setEvent("scRemove")
                    .omniTrackAction(context);
            JSONObject jsonObject = new JSONObject();
            MoEngageTrack.trackEvent("Product Remove", jsonObject, (Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in trackRemoveProductAction Tracking");
        }
    }

    /**
     * Reports a wishlist add to Omniture with event45 and a page-name click label, to AppsFlyer as
     * af_add_to_wishlist and to Firebase.
     */
    private static void trackMoveToWishlistProductAction(List<WishlistBean> wishlistBeanList, Context context, String analyticsPageName) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction().setLinkName("Product move to wishlist")
                    .setLinkPageName("Product move to wishlist")
                    .setWishListProducts(wishlistBeanList)
                    .setEvent("event45")
                    .setAppClick(analyticsPageName + "|Clicked|Add to Wishlist")
                    .omniTrackAction(context);
            // Only the first bean is reported to AppsFlyer and Firebase even when several were
            // added; an empty list throws and is logged by the outer catch.
            WishlistBean wishlistBean = wishlistBeanList.get(0);
            try {
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_price", wishlistBean.productPrePriceTotal);
                eventValue.put("af_content_id", wishlistBean.item_id);
                eventValue.put("af_content", wishlistBean.name);
                eventValue.put("af_currency", "INR");
                eventValue.put("af_content_type", "Product Favorited");
                eventValue.put("af_quantity", 1);
                AppsFlyerTracker.trackEvent(context, "af_add_to_wishlist", eventValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logEventToFirebase(context, wishlistBean.name, wishlistBean.item_id, wishlistBean.productPrePriceTotal, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in trackMoveToWishlistProductAction Tracking");
        }
    }

    /**
     * Sends event44 with the rejected product when an add-to-cart reply mentions being out of
     * stock.
     */
    private static void trackOutOfStockAction(Context context, CartProductBean cartProductBean) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction().setLinkName("Product out of stock")
                    .setProducts(cartProductBean)
                    .setEvent("event44")
                    .omniTrackAction(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in trackOutOfStockAction Tracking");
        }
    }

    /**
     * Sends an "API issue" action whose page info is "AC-" followed by the server's message.
     */
    private static void trackAPIissue(Context context, String msg) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            omnitureTrackingHelper.new OmnituereDataBuilderTrackAction().setLinkName("API issue")
                    .setPageInfo("AC-" + msg)
                    .omniTrackAction(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in trackOutOfStockAction Tracking");
        }
    }

    /**
     * Tracks an add-to-cart by finding the added product in the returned cart by product_id,
     * ignoring case, and copying it. If it is absent an empty CartProductBean is used, and
     * MoEngage and Firebase are still called with its values.
     */
    public static void trackAddToCartAction(CartBean cartBean, Context context, String pageName, String pageType, String productId, String size) {
        try {
            CartProductBean cartProductBean = new CartProductBean();
            try {
                // A null cart skips the search; a null product list throws and is logged, leaving
                // the empty bean in place.
                if (AppUtils2.isNotEmpty(cartBean)) {
                    for (int i = 0; i < cartBean.cartProductList.size(); i++) {
                        if (cartBean.cartProductList.get(i).product_id.equalsIgnoreCase(productId)) {
                            cartProductBean = new CartProductBean(cartBean.cartProductList.get(i));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilderTrackAction omnitureDataTrackActionBuilder = omnitureTrackingHelper.new OmnituereDataBuilderTrackAction();
            if (AppUtils2.isNotEmpty(cartProductBean)) {
                try {
                    // On HomeActivity showing a PLPFragment, the action bar title replaces the
                    // page type passed in.
                    if ((context instanceof HomeActivity) && AppUtils2.getCurrentFragment((Activity) context) instanceof PLPFragment) {
                        pageType = ((HomeActivity) context).getSupportActionBar().getTitle().toString();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    omnitureDataTrackActionBuilder.setLinkName("Cart Additions")
                            .setProducts(cartProductBean)
                            .setEvent("scAdd")
                            .setPageType(pageType)
                            .omniTrackAction(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The AppsFlyer payload carries the product id, pre-discount total price, quantity
                // and a fixed content type.
                HashMap<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_content_id", cartProductBean.product_id);
                eventValue.put("price", cartProductBean.productPrePriceTotal);
                eventValue.put("Qty", cartProductBean.quantity);
                eventValue.put("af_content_type","Product");
                AppsFlyerTracker.trackEvent(context, "Product Added to Cart", eventValue);

                // A second "- UTM" event is sent when the pending referrer matches one of three
                // CRM referrers; a null pendingReferrer throws here, and the outer catch then
                // skips MoEngage and Firebase too.
                if (AppConfig.pendingReferrer.equalsIgnoreCase("AND_CRM_PdpAbandon") || AppConfig.pendingReferrer.equalsIgnoreCase("AND_CRM_CartAbandon")
                        || AppConfig.pendingReferrer.equalsIgnoreCase("AND_CRM_OrderAbandon")) {
                    AppsFlyerTracker.trackEvent(context, "Product Added to Cart - UTM", eventValue);
                }
            }
            // These run whenever the earlier steps did not throw, even when no product was found
            // in the cart.
            CartUtils.trackMoengageData(cartProductBean, context);
            logEventToFirebase(context, cartProductBean.name, cartProductBean.item_id, "" + cartProductBean.productPrePriceTotal, true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in Addtocart Tracking");
        }
    }

    /**
     * Logs a Firebase add-to-cart or add-to-wishlist event with quantity "1", currency "INR", and
     * the product name, id and price as strings. Errors are logged and otherwise ignored.
     */
    private static void logEventToFirebase(Context context, String prodName, String prodId, String prodPrice, boolean isAddToCart) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("quantity", "1");
            bundle.putString("currency", "INR");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, prodName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, prodId);
            bundle.putString(FirebaseAnalytics.Param.PRICE, prodPrice);
            // The value parameter is a fixed string per event type, "1000" for cart and "500" for
            // wishlist, not derived from the product.
            if(isAddToCart){
                bundle.putString(FirebaseAnalytics.Param.VALUE, "1000");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            } else {
                bundle.putString(FirebaseAnalytics.Param.VALUE, "500");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
            }
        } catch (Exception e){
            LogUtils.logException(e);
        }
    }

    /**
     * Loads the extended order with cm data and builds a ChildOrder listing each child order,
     * every cm and revenue entry, their float sums and a parent meta category id. Result code 0
     * means a usable ChildOrder and 1 means failure.
     */
    public void getChildOrder(Context context, String orderId, final NetworkRequestListener<ChildOrder> networkRequestListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<ChildOrder>() {
            @Override
            public ChildOrder parseData(String responseStr) {
                try {
                    JSONObject responseObj = JsonUtils.getJsonObject("response", new JSONObject(responseStr));
                    JSONObject childsObj = JsonUtils.getJsonObject("childs", responseObj);
                    ChildOrder childOrderD = new ChildOrder();
                    float totalCmValue = 0f;
                    float totalTranRevenue = 0f;
                    if (childsObj != null) {
                        Iterator<String> keys = childsObj.keys();
                        while (keys.hasNext()) {
                            JSONObject childData = JsonUtils.getJsonObject(keys.next(), childsObj);
                            // The detail is an inner-class instance, so it needs an outer
                            // ChildOrder; a separate one is created rather than childOrderD.
                            ChildOrder.ChildOderDetail childOderDetail = new ChildOrder().new ChildOderDetail();
                            childOderDetail.orderId = JsonUtils.optString("order_id", childData);
                            childOderDetail.total = JsonUtils.optString("total", childData);
                            childOderDetail.metaId = JsonUtils.optString("meta_category_id", childData);
                            // cm and revenue strings from every child go into flat lists on the
                            // ChildOrder, not on the child detail, and are summed with unparsable
                            // values as zero. Example: "12.5" and "7" give totalCm 19.5.
                            JSONArray cmDataArray = JsonUtils.getJsonArray("cm_data", childData);
                            if (cmDataArray != null) {
                                for (int i = 0; i < cmDataArray.length(); i++) {
                                    JSONObject cmData = JsonUtils.optJsonObjectAt(i, cmDataArray);
                                    String cmValue = JsonUtils.optString("cm", cmData);
                                    String tranRevenue = JsonUtils.optString("transactional_revenue", cmData);
                                    childOrderD.cm.add(cmValue);
                                    childOrderD.transactionalRevenue.add(tranRevenue);
                                    totalCmValue += NumberUtils.parseFloatOrZero(cmValue);
                                    totalTranRevenue += NumberUtils.parseFloatOrZero(tranRevenue);
                                }
                            }
                            childOrderD.childOderDetails.add(childOderDetail);
                        }
                    }
                    // After the loop parentMetaId holds the last product's meta category, and the
                    // totals and direct_cm are stored only when a products object exists.
                    JSONObject productObj = JsonUtils.getJsonObject("products", responseObj);
                    if (productObj != null) {
                        Iterator<String> keysProduct = productObj.keys();
                        String parentMetaId = "";
                        while (keysProduct.hasNext()) {
                            JSONObject product = JsonUtils.getJsonObject(keysProduct.next(), productObj);
                            parentMetaId = JsonUtils.optString("meta_category_id", product);
                        }
                        childOrderD.totalCm = totalCmValue;
                        childOrderD.totalRevenue = totalTranRevenue;
                        childOrderD.parentmetaId = parentMetaId;
                        childOrderD.directCm = JsonUtils.optInt("direct_cm", responseObj);
                    }
                    return childOrderD;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(ChildOrder result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("order_id", orderId);
            requestBody.put("platform", "A");
            requestBody.put("type", "extended");
            requestBody.put("get_cm_data", 1);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.orderUrl);
    }

    /**
     * Loads an order and builds a minimal CartBean with total, subtotal, cod fee, payment option,
     * profile id and billing zipcode, so the order can be handled like a cart. A loading dialog
     * covers the request.
     */
    public void getOrderDetails(Context context, String orderId, final NetworkRequestListener<CartBean> networkRequestListener) {
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<CartBean>() {
            @Override
            public CartBean parseData(String responseStr) {
                try {
                    JSONObject responseObj = JsonUtils.getJsonObject("response", new JSONObject(responseStr));
                    if (responseObj != null) {
                        CartBean cartBean = new CartBean();
                        cartBean.total = JsonUtils.optInt("total", responseObj);
                        cartBean.subTotal = JsonUtils.optInt("subtotal", responseObj);
                        cartBean.codApplicableFee = JsonUtils.optInt("cod_fee", responseObj);
                        cartBean.paymentOptionId = JsonUtils.optString("payment_option_id", responseObj);
                        JSONObject userObj = JsonUtils.getJsonObject("user", responseObj);
                        cartBean.userProfileId = JsonUtils.optString("profile_id", userObj);
                        // The pincode comes from the user's b_zipcode field.
                        cartBean.pincode = JsonUtils.optString("b_zipcode", userObj);
                        return cartBean;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(CartBean result) {
                LoadingDialog.dismiss(progressDialog);
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("order_id", orderId);
            requestBody.put("platform", "A");
            requestBody.put("type", "extended");
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.orderUrl);
    }

    /**
     * Asks the server to switch an order to payment option 61 with the given fee. The reply's
     * top-level status string is passed to the listener with code 0 when non-empty; the caller
     * interprets its value.
     */
    public void convertPrepaidToCod(Context context, String orderId, String codFees, final NetworkRequestListener<String> networkRequestListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    return JsonUtils.optString("status", responseObj);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            requestBody.put("order_id", orderId);
            requestBody.put("platform", "A");
            // The option id is fixed at "61"; only the order id and fee vary.
            requestBody.put("payment_option_id", "61");
            requestBody.put("cod_fee", codFees);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.convertPrepaidToCodUrl);
    }

    /**
     * Fetches payment-failure options for an order by appending the order id to the URL, with no
     * request body. The reply is mapped to a PaymentFailBean, code 0, or null, code 1.
     */
    public void getDataForPaymentFailed(Context context, String orderId, final NetworkRequestListener<PaymentFailBean> networkRequestListener) {
        Class classType = String.class;
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<PaymentFailBean>() {
            @Override
            public PaymentFailBean parseData(String responseStr) {
                try {
                    JSONObject responseObj = JsonUtils.getJsonObject("response", new JSONObject(responseStr));
                    PaymentFailBean paymentFailBean = new PaymentFailBean();
                    // Field sources: showSupport from change_payment_enabled, showRetry from
                    // convert_to_cod_enabled, showCancel from pay_again_enabled, description from
                    // display_message, title from cod_fees and errorCode from pgw_error_message.
                    paymentFailBean.showSupport = JsonUtils.optYesNo("change_payment_enabled", responseObj);
                    paymentFailBean.showRetry = JsonUtils.optYesNo("convert_to_cod_enabled", responseObj);
                    paymentFailBean.showCancel = JsonUtils.optYesNo("pay_again_enabled", responseObj);
                    paymentFailBean.description = JsonUtils.optString("display_message", responseObj);
                    paymentFailBean.title = JsonUtils.optString("cod_fees", responseObj);
                    paymentFailBean.errorCode = JsonUtils.optString("pgw_error_message", responseObj);
                    return paymentFailBean;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(PaymentFailBean result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        NetworkRequest networkRequest = new NetworkRequest(context, classType, responseListener);
        networkRequest.setSecureBody(true);
        networkRequest.execute(ServiceUrls.paymentFailedDataUrl + orderId);
    }

    /**
     * Requests payment iframe data for the cart and returns a Momoe whose first holds the iframe
     * and second holds ref_id. The body merges request flags from momoeIframeRequest with the
     * cart's coupons, CB, gift certificates, profile and pincode.
     */
    public void getMomoeIframe(Context context, CartBean cartBeanMomoe, MomoeIframeRequest momoeIframeRequest, final NetworkRequestListener<Momoe> networkRequestListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<Momoe>() {
            @Override
            public Momoe parseData(String responseStr) {
                try {
                    JSONObject object = new JSONObject(responseStr);
                    Momoe momoe = new Momoe();
                    JSONObject responseObj = JsonUtils.getJsonObject("response", object);
                    momoe.second = JsonUtils.optString("ref_id", responseObj);
                    momoe.first = JsonUtils.optString("iframe", responseObj);
                    return momoe;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(Momoe result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            String userId = PrefsHelper.getString(context, "user_id", "");
            boolean isLogin = PrefsHelper.getBoolean(context, "login_status_new", false);
            if (AppUtils2.isNotEmpty(momoeIframeRequest.orderId)) {
                requestBody.put("order_id", momoeIframeRequest.orderId);
            }
            // type is a fixed literal sent on every call.
            requestBody.put("type", "eWVz");
            requestBody.put("quick_payment_enable", momoeIframeRequest.quickPay);
            requestBody.put("user_id", userId);
            requestBody.put("cart_service_id", momoeIframeRequest.cartServiceId);
            requestBody.put("platform", "A");
            requestBody.put("payment_option_id", momoeIframeRequest.paymentOptionId);
            if (cartBeanMomoe != null && cartBeanMomoe.cbUsed != 0) {
                requestBody.put("clues_bucks_applied", cartBeanMomoe.cbUsed);
            }

            // The one-step flag is sent only when the request field is exactly 1; otherwise the
            // key is absent.
            if (momoeIframeRequest.oneStepCheckout == 1) {
                requestBody.put("one_step_checkout_enable", 1);
            }
            requestBody.put("momoe_iframe_ui_version", 1.2);
            JSONArray couponArray = new JSONArray();
            if (cartBeanMomoe != null && cartBeanMomoe.appliedCoupon != null && cartBeanMomoe.appliedCoupon.cart != null) {
                for (String couponcode : cartBeanMomoe.appliedCoupon.cart) {
                    couponArray.put(couponcode);
                }
            }
            if (couponArray.length() > 0) {
                requestBody.put("coupon_codes", couponArray);
            }
            if (cartBeanMomoe != null && cartBeanMomoe.giftCertificates != null && cartBeanMomoe.giftCertificates.giftCerts != null) {
                JSONObject giftObject = new JSONObject();
                JSONArray giftArray = new JSONArray();
                for (GiftCert giftCert : cartBeanMomoe.giftCertificates.giftCerts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", giftCert.code);
                    jsonObject.put("id", giftCert.id);
                    giftArray.put(jsonObject);
                }
                giftObject.put("gift_certificates", giftArray);
                giftObject.put("amount_used", cartBeanMomoe.giftCertificates.amountUsed);
                requestBody.put("gift_certificates", giftObject);
            }
            requestBody.put("pay_again", momoeIframeRequest.payAgain);
            requestBody.put("muid", momoeIframeRequest.muid);
            // guestUser 1 is added only when the login_status_new preference is false; logged-in
            // users send no guest key.
            if(!isLogin) {
                requestBody.put("guestUser",1);
            }
            requestBody.put("saved_card",momoeIframeRequest.savedCard);
            // The profile id goes out under both user_profile_id and profileId; with a null cart
            // neither key nor pincode is sent.
            if (cartBeanMomoe != null) {
                requestBody.put("user_profile_id", cartBeanMomoe.userProfileId);
                requestBody.put("profileId", cartBeanMomoe.userProfileId);
                requestBody.put("pincode", cartBeanMomoe.pincode);
            }
            try {
                String omnitureMobileCodeNew = PrefsHelper.getString(context, "omniture_visiter_marketing_id", "");
                if (AppUtils2.isNotEmpty(omnitureMobileCodeNew)) {
                    requestBody.put("omniture_mcid", omnitureMobileCodeNew);
                    requestBody.put("visitor_id", omnitureMobileCodeNew);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.momoeIframeUrl);
    }

    /**
     * Fetches gateway parameters for options 183 and 187 and, when no order exists yet, places
     * one: option 183 through placeOrder, option 187 through placeMomoeOrder with the returned ref
     * id. With an existing order, option 187 opens openTezSdk directly. The listener is told first
     * in every case.
     */
    public void getUpiRequestData(final Activity context, final CartBean cartBean, final String paymentOptionId, String orderId, final String productId, final String selectedPaymanetOption, final String paymentOptionName, final String phoneNumber, final NetworkRequestListener<UpiRequestBean> networkRequestListener, final boolean isPayagain, final boolean isPaymentByPoints, int cartServiceId) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<UpiRequestBean>() {
            @Override
            public UpiRequestBean parseData(String responseStr) {
                try {
                    JSONObject object = new JSONObject(responseStr);
                    UpiRequestBean upiRequestBean = new UpiRequestBean();
                    JSONObject responseObj = JsonUtils.getJsonObject("response", object);
                    JSONObject pgwRequestParamsObj = JsonUtils.getJsonObject("pgwRequestParams", responseObj);
                    if (pgwRequestParamsObj != null) {
                        // Merchant fields are read only when iframe is a JSON object; a failure
                        // inside is logged and the remaining fields still load.
                        if ((pgwRequestParamsObj.has("iframe") && pgwRequestParamsObj.get("iframe") instanceof JSONObject)) {
                            try {
                                JSONObject iframObj = JsonUtils.getJsonObject("iframe", pgwRequestParamsObj);
                                upiRequestBean.merchantId = JsonUtils.optString("merchantId", iframObj);
                                upiRequestBean.merchantChannelId = JsonUtils.optString("merchantChannelId", iframObj);
                                upiRequestBean.merchantRequestId = JsonUtils.optString("merchantRequestId", iframObj);
                                upiRequestBean.merchantCustomerId = JsonUtils.optString("merchantCustomerId", iframObj);
                                upiRequestBean.mcc = JsonUtils.optString("mcc", iframObj);
                                upiRequestBean.amount = JsonUtils.optString("amount", iframObj);
                                upiRequestBean.currency = JsonUtils.optString("currency", iframObj);
                                upiRequestBean.transactionDescription = JsonUtils.optString("transactionDescription", iframObj);
                                upiRequestBean.orderId = JsonUtils.optString("orderId", iframObj);
                                upiRequestBean.udfParameters = JsonUtils.optString("udfParameters", iframObj);
                                upiRequestBean.isStrictPaymentFlow = JsonUtils.optString("isStrictPaymentFlow", iframObj);
                                upiRequestBean.showOtherPaymentOptions = JsonUtils.optString("showOtherPaymentOptions", iframObj);
                                upiRequestBean.otherPaymentOptionType = JsonUtils.optString("otherPaymentOptionType", iframObj);
                                upiRequestBean.merchantChecksum = JsonUtils.optString("merchantChecksum", iframObj);
                                upiRequestBean.refId = JsonUtils.optString("ref_id", iframObj);
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    }
                    // ref_id is assigned again from the outer object, replacing the value read
                    // from the iframe.
                    if (pgwRequestParamsObj != null) {
                        upiRequestBean.url = JsonUtils.optString("url", pgwRequestParamsObj);
                        upiRequestBean.pa = JsonUtils.optString("pa", pgwRequestParamsObj);
                        upiRequestBean.pn = JsonUtils.optString("pn", pgwRequestParamsObj);
                        upiRequestBean.mc = JsonUtils.optString("mc", pgwRequestParamsObj);
                        upiRequestBean.tn = JsonUtils.optString("tn", pgwRequestParamsObj);
                        upiRequestBean.am = JsonUtils.optString("am", pgwRequestParamsObj);
                        upiRequestBean.custId = JsonUtils.optString("cus_id", pgwRequestParamsObj);
                        upiRequestBean.cu = JsonUtils.optString("cu", pgwRequestParamsObj);
                        upiRequestBean.tr = JsonUtils.optString("tr", pgwRequestParamsObj);
                        upiRequestBean.supportedMethods = JsonUtils.optString("supported_methods", pgwRequestParamsObj);
                        upiRequestBean.refId = JsonUtils.optString("ref_id", pgwRequestParamsObj);
                    }
                    return upiRequestBean;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(UpiRequestBean result) {
                if (AppUtils2.isNotEmpty(result)) {
                    networkRequestListener.onResponse(result, 0);
                    // For 183 a new CartUtils places the order with cart service id 1, regardless
                    // of cartServiceId.
                    if ("183".equalsIgnoreCase(paymentOptionId)) {
                        if (!AppUtils2.isNotEmpty(orderId))
                            new CartUtils().placeOrder(context, null, paymentOptionId, productId, cartBean.userProfileId, cartBean.pincode, selectedPaymanetOption, cartBean, paymentOptionName, phoneNumber);
                    } else if ("187".equalsIgnoreCase(paymentOptionId)) {
                        // Option 187 does nothing more inside HomeActivity; elsewhere it places an
                        // order with cartServiceId or, if one exists, opens openTezSdk on
                        // PaymentModeActivity or PaymentResultActivity.
                        if (!(context instanceof HomeActivity)) {
                            if (!AppUtils2.isNotEmpty(orderId))
                                new CartUtils().placeMomoeOrder(context, null, paymentOptionId, productId, cartBean.userProfileId, cartBean.pincode, selectedPaymanetOption, cartBean, paymentOptionName, phoneNumber, result.refId, null, cartServiceId);
                            else {
                                if (context instanceof PaymentModeActivity) {
                                    ((PaymentModeActivity) context).openTezSdk(orderId);
                                } else if (context instanceof PaymentResultActivity) {
                                    ((PaymentResultActivity) context).openTezSdk(orderId);
                                }
                            }
                        }
                    }
                } else {
                    // A failed parse reports code 1 and shows the UPI error toast.
                    networkRequestListener.onResponse(result, 1);
                    Toast.makeText(context, "Error in UPI payment. Please try again later or select other payment option.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            String userId = PrefsHelper.getString(context, "user_id", "");
            boolean isLogin = PrefsHelper.getBoolean(context, "login_status_new", false);
            if (AppUtils2.isNotEmpty(orderId)) {
                requestBody.put("order_id", orderId);
            }
            requestBody.put("user_id", userId);
            requestBody.put("cart_service_id", cartServiceId);
            requestBody.put("platform", "A");
            requestBody.put("payment_option_id", paymentOptionId);
            if (cartBean != null && cartBean.cbUsed != 0) {
                requestBody.put("clues_bucks_applied", cartBean.cbUsed);
            }
            JSONArray couponArray = new JSONArray();
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                for (String couponcode : cartBean.appliedCoupon.cart) {
                    couponArray.put(couponcode);
                }
            }
            if (couponArray.length() > 0) {
                requestBody.put("coupon_codes", couponArray);
            }
            if (cartBean != null && cartBean.giftCertificates != null && cartBean.giftCertificates.giftCerts != null) {
                JSONObject giftObject = new JSONObject();
                JSONArray giftArray = new JSONArray();
                for (GiftCert giftCert : cartBean.giftCertificates.giftCerts) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("code", giftCert.code);
                    jsonObject.put("id", giftCert.id);
                    giftArray.put(jsonObject);
                }
                giftObject.put("gift_certificates", giftArray);
                giftObject.put("amount_used", cartBean.giftCertificates.amountUsed);
                requestBody.put("gift_certificates", giftObject);
            }
            // pay_again is always present, as 1 or 0.
            if (isPayagain) {
                requestBody.put("pay_again", 1);
            } else {
                requestBody.put("pay_again", 0);
            }
            if(!isLogin) {
                requestBody.put("guestUser",1);
            }
            if (cartBean != null) {
                requestBody.put("user_profile_id", cartBean.userProfileId);
                requestBody.put("profileId", cartBean.userProfileId);
                requestBody.put("pincode", cartBean.pincode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.pgwRequestParamsUrl);
    }

    /**
     * Sends the UPI SDK's response map to the gateway endpoint for orderId and opens
     * PaymentResultActivity as success or failed depending on the redirect URL returned. The
     * current screen then closes, or its fragment is popped on HomeActivity.
     */
    public void sendUpiResponse(final Activity context, HashMap<String, String> upiResponseMap, final String orderId, final String productId, final String selectedPaymanetOption, final CartBean cartBean, final String paymentOptionName, final String paymentOptionId, final boolean isGuestLogin) {
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                try {
                    JSONObject responseObj = JsonUtils.getJsonObject("response", new JSONObject(responseStr));
                    return JsonUtils.optString("redirect_url", responseObj);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dismiss(progressDialog);
                if (isPaymentSuccess(result)) {
                    openPaymentResult(context, orderId, productId, "success", selectedPaymanetOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
                    if (!(context instanceof HomeActivity)) {
                        context.finish();
                    } else {
                        ((VeldaniaBaseActivity) context).popFragment();
                    }
                } else {
                    openPaymentResult(context, orderId, productId, "failed", selectedPaymanetOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
                    if (!(context instanceof HomeActivity)) {
                        context.finish();
                    } else {
                        ((VeldaniaBaseActivity) context).popFragment();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
                openPaymentResult(context, orderId, productId, "failed", selectedPaymanetOption, cartBean, paymentOptionName, paymentOptionId, isGuestLogin);
                if (!(context instanceof HomeActivity)) {
                    context.finish();
                } else {
                    ((VeldaniaBaseActivity) context).popFragment();
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            // Option 187 and every other option send different sc_pgw names; the map is sent as a
            // JSON object under response.
            if ("187".equalsIgnoreCase(paymentOptionId)) {
                requestBody.put("sc_pgw", "tez");
            } else {
                requestBody.put("sc_pgw", "axisUpi");
            }
            requestBody.put("sc_return_response", 1);
            requestBody.put("response", new JSONObject(upiResponseMap));
        } catch (Exception e) {
            e.printStackTrace();
        }


        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.pgwResponseUrl + orderId);
    }

    /**
     * Sends a MoEngage "Product Purchased" event with the product name, amount, selling price and
     * id; the payload matches trackMoengageData.
     */
    public static void trackAddToWishListAppsFlyer(CartProductBean cartProductBean, Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product", "" + cartProductBean.name);
            jsonObject.put("quantity", cartProductBean.amount);
            jsonObject.put("price", cartProductBean.sellingPrice);
            jsonObject.put("product_id", cartProductBean.product_id);
            MoEngageTrack.trackEvent("Product Purchased", jsonObject, (Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in Addtocart Tracking");
        }
    }

    /**
     * Sends the MoEngage "Product Purchased" event for a product; trackAddToCartAction calls it
     * after each add. The context must be an Activity.
     */
    public static void trackMoengageData(CartProductBean cartProductBean,Context context){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product", "" + cartProductBean.name);
            jsonObject.put("quantity", cartProductBean.amount);
            jsonObject.put("price", cartProductBean.sellingPrice);
            jsonObject.put("product_id", cartProductBean.product_id);
            MoEngageTrack.trackEvent("Product Purchased", jsonObject, (Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logException("Exception in Addtocart Tracking");
        }
    }

    /**
     * Detects a failed-payment redirect by URL. url must be non-null, because it is lowercased
     * without a check.
     */
    public static boolean isPaymentFail(String url) {
        if (url.toLowerCase().contains("acart/paymentfailed")) {
            return true;
        } else if (url.toLowerCase().contains("payment?order_id=")) {
            // For payment?order_id= URLs the status query parameter decides; "f" in either case
            // means failure. Example: ".../payment?order_id=9&status=F" returns true.
            Uri uri = Uri.parse(url);
            String statusParam = uri.getQueryParameter("status");
            return "f".equalsIgnoreCase(statusParam);
        }
        return false;
    }

    /**
     * Detects a successful-payment redirect: null returns false, an orderconfirmation path returns
     * true, and a payment?order_id= URL with status "p" in either case returns true.
     */
    public static boolean isPaymentSuccess(String url) {
        if (url != null) {
            if (url.toLowerCase().contains("acart/orderconfirmation")) {
                return true;
            } else if (url.toLowerCase().contains("payment?order_id=")) {
                Uri uri = Uri.parse(url);
                String statusParam = uri.getQueryParameter("status");
                return "p".equalsIgnoreCase(statusParam);
            }
        }
        return false;
    }

    /**
     * Whole minutes between two millisecond times, truncated toward zero; 150000 ms gives 2.
     */
    private static long getMinutesDifference(long firstTime, long lastTime) {
        return (lastTime - firstTime) / (1000 * 60);
    }

    /**
     * Sends the WA notification setting for a phone and returns the server's show_wa_notification
     * value. Any empty reply or error gives the listener "0" with code 1.
     */
    public void updateUserNotification(Context context, String phone, String notificationStatusValue, final NetworkRequestListener<String> networkRequestListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    return JsonUtils.optString("show_wa_notification", JsonUtils.getJsonObject("response", jsonObject));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse("0", 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse("0", 1);
                }
            }
        };
        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            jsonobject.put("key", "YOUR_API_KEY");
            jsonobject.put("platform", "A");
            jsonobject.put("phone", phone);
            // type is a single string here, whereas getUserNotification sends it as an array.
            jsonobject.put("type", "WA");
            jsonobject.put("notification_status_value", notificationStatusValue);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureBody(true);
        networkRequest.setBody(jsonobject.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.userNotificationUrl);
    }

    /**
     * Reads the WA notification setting for a phone; results follow the same rules as
     * updateUserNotification, with "0" and code 1 on failure.
     */
    public void getUserNotification(Context context, String phone, final NetworkRequestListener<String> networkRequestListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    return JsonUtils.optString("show_wa_notification", JsonUtils.getJsonObject("response", jsonObject));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse("0", 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse("0", 1);
                }
            }
        };
        JSONObject jsonobject = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                jsonobject.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            jsonobject.put("key", "YOUR_API_KEY");
            jsonobject.put("platform", "A");
            jsonobject.put("phone", phone);
            // type is sent as a one-element array holding "WA".
            JSONArray jsonArray = new JSONArray();
            jsonArray.put("WA");
            jsonobject.put("type", jsonArray);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureBody(true);
        networkRequest.setBody(jsonobject.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.userNotificationUrl);
    }

    /**
     * Requests a wallet OTP for the phone and payment option. Both callbacks are empty, so the
     * reply is ignored; linkWalletDialog shows its own sent message.
     */
    private void generateOtp(final Context context, String phone, String paymentOptionId) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    return JsonUtils.optString("status", responseObj.getJSONObject("response"));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {

            }

            @Override
            public void onError(VolleyError error) {

            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            object.put("event", "generate_otp");
            object.put("payment_option_id", paymentOptionId);
            object.put("phone_no", phone);
            object.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.setBody(object.toString());
        networkRequest.execute(ServiceUrls.paymentGenerateOtpUrl);
    }

    /**
     * Verifies a wallet OTP and returns response.balance to the listener, code 0 on reply and 1 on
     * network error. A null balance still arrives with code 0, and linkWalletDialog treats it as
     * an invalid OTP.
     */
    private void verifyOtp(final Context context, boolean isGuest, String otp, String phone, String paymentOptionId, int cartValue, final NetworkRequestListener<String> networkRequestListener) {
        final LoadingDialog progressDialog = LoadingDialog.show(context);
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                try {
                    JSONObject responseObj = new JSONObject(responseStr);
                    return JsonUtils.optString("balance", responseObj.getJSONObject("response"));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                networkRequestListener.onResponse(result, 0);
                progressDialog.dismiss();
            }

            @Override
            public void onError(VolleyError error) {
                networkRequestListener.onResponse(null, 1);
                progressDialog.dismiss();
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            object.put("event", "generate_token");
            object.put("payment_option_id", paymentOptionId);
            if (isGuest) {
                object.put("guestUser", 1);
            } else {
                object.put("guestUser", 0);
            }
            object.put("otp", otp);
            object.put("phone_no", phone);
            object.put("device_id", AppUtils2.getAndroidId(context));
            if (cartValue > 0) {
                object.put("order_total", cartValue);
            }
            object.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureRequest(true);
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.setBody(object.toString());
        networkRequest.execute(ServiceUrls.verifyOtpFetchBalanceUrl);
    }

    /**
     * Queries the wallet balance for a payment option without an OTP and passes the balance
     * string, or null, to the listener. No secure flag is set, and order_total is sent only when
     * cartValue is positive.
     */
    public static void fetchWalletBalance(final Context context, boolean isGuest, String paymentOptionId, int cartValue, final NetworkRequestListener<String> networkRequestListener) {
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String responseStr) {
                try {
                    LogUtils.logDebug("JSON: " + responseStr);
                    JSONObject responseObj = new JSONObject(responseStr);
                    return JsonUtils.optString("balance", responseObj.getJSONObject("response"));
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(String result) {
                networkRequestListener.onResponse(result, 0);
            }

            @Override
            public void onError(VolleyError error) {
                networkRequestListener.onResponse(null, 1);
            }
        };
        JSONObject object = new JSONObject();
        try {
            object.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            object.put("event", "balance_query");
            object.put("payment_option_id", paymentOptionId);
            if (isGuest) {
                object.put("guestUser", 1);
            } else {
                object.put("guestUser", 0);
            }
            object.put("device_id", AppUtils2.getAndroidId(context));
            if (cartValue > 0) {
                object.put("order_total", cartValue);
            }
            object.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }


        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.setBody(object.toString());
        networkRequest.execute(ServiceUrls.walletBalanceUrl);
    }

    /**
     * Shows a wallet-linking dialog whose button label drives a three-step flow: Get OTP, verify,
     * then place order. Each step calls generateOtp or verifyOtp and reports to
     * networkRequestListener; a "place" result with code 0 means the user chose to place the
     * order. Option 316 gets its own theme, wallet images and bottom placement.
     */
    public void linkWalletDialog(final Context context, final boolean isGuest, String phoneForPlaceOrder, final PaymentOption paymentOption, final int amount, final NetworkRequestListener<String> networkRequestListener) {
        AlertDialog.Builder builder;
        this.phoneForWalletLinking = phoneForPlaceOrder;
        // Option 316 uses DialogTheme1; every other option uses the default dialog theme.
        if (paymentOption.paymentOptionId.equalsIgnoreCase("316")) {
            builder = new AlertDialog.Builder(context, R.style.DialogTheme1);
        } else {
            builder = new AlertDialog.Builder(context);
        }
        View view = View.inflate(context, R.layout.dialog_link_wallet, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvSubHeading = (TextView) view.findViewById(R.id.tv_msg);
        ImageView ivWalletImage = (ImageView) view.findViewById(R.id.iv_wallet);
        ImageView ivWalletImageLinking = (ImageView) view.findViewById(R.id.iv_wallet_linked);
        View llResendOtp = view.findViewById(R.id.ll_resend_otp);
        final View llLinkingDone = view.findViewById(R.id.ll_linking_done);
        final View llDialog = view.findViewById(R.id.ll_dialog);
        View tvResendOtp = view.findViewById(R.id.tv_resend_otp);
        final EditText etPhone = (EditText) view.findViewById(R.id.et_mobile);
        final TextView tvOtpSentMsg = (TextView) view.findViewById(R.id.tv_otp_sent);
        final TextView tvInfo = (TextView) view.findViewById(R.id.tv_sub_heading);
        // Prefills the phone and places the cursor at its end.
        if (phoneForWalletLinking != null) {
            etPhone.setText(phoneForWalletLinking);
            etPhone.setSelection(phoneForWalletLinking.length());
        }
        tvSubHeading.setText(String.format(context.getString(R.string.wallet_lonk_msg), paymentOption.name));
        tvTitle.setText(String.format(context.getString(R.string.link_your_wallet), paymentOption.name));
        final View tvSufix = view.findViewById(R.id.tv_sufix);
        final TextView tvNext = (TextView) view.findViewById(R.id.tv_get_otp);
        // Options other than 316 hide both wallet images and give the button 20 dp margins on
        // every side.
        if (!paymentOption.paymentOptionId.equalsIgnoreCase("316")) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = AppUtils2.dpToPx((Activity) context, 20);
            params.setMargins(margin, margin, margin, margin);
            tvNext.setLayoutParams(params);
            ivWalletImage.setVisibility(View.GONE);
            ivWalletImageLinking.setVisibility(View.GONE);
        } else {
            // For option 316 the same image URL is loaded into the image for the initial view and
            // the linked view.
            ImageLoader imageLoader = VolleySingleton.getInstance(context).getImageLoader();
            if (paymentOption.imageUrl != null) {
                imageLoader.get(paymentOption.imageUrl, ImageLoader.getImageListener(ivWalletImage, R.drawable.default_image, R.drawable.default_image));
                imageLoader.get(paymentOption.imageUrl, ImageLoader.getImageListener(ivWalletImageLinking, R.drawable.default_image, R.drawable.default_image));
            }
        }
        View ivCross = view.findViewById(R.id.iv_cross);
        builder.setView(view);
        final AlertDialog alertDialog = builder.create();

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the field holds a phone (hint not "enter otp"), fewer than 10 characters
                // keeps the button disabled at 0.4 alpha; in OTP mode any non-empty text enables
                // it. Example: "12345" as a phone stays disabled.
                if (s.length() == 0) {
                    tvNext.setEnabled(false);
                    tvNext.setAlpha(0.4f);
                } else if (!etPhone.getHint().toString().equalsIgnoreCase("enter otp") && s.length() < 10) {
                    tvNext.setEnabled(false);
                    tvNext.setAlpha(.4f);
                } else {
                    tvNext.setEnabled(true);
                    tvNext.setAlpha(1);
                }
                tvOtpSentMsg.setVisibility(View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // Resend reuses the stored phone, hides the resend row and shows a confirmation for 15
        // seconds.
        tvResendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateOtp(context, phoneForWalletLinking, paymentOption.paymentOptionId);
                llResendOtp.setVisibility(View.GONE);
                tvOtpSentMsg.setVisibility(View.VISIBLE);
                tvOtpSentMsg.setText("OTP has been sent again successfully");
                tvOtpSentMsg.setTextColor(context.getResources().getColor(R.color.green));
                // Only onFinish matters; after 15000 ms the message hides and the resend row
                // returns.
                new CountDownTimer(15000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        tvOtpSentMsg.setVisibility(View.GONE);
                        llResendOtp.setVisibility(View.VISIBLE);
                    }
                }.start();
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first branch runs while the button reads "Get OTP": it saves the phone,
                // requests the OTP and switches the field to OTP entry with an empty value.
                if (tvNext.getText().toString().equalsIgnoreCase("Get OTP")) {
                    phoneForWalletLinking = etPhone.getText().toString();
                    generateOtp(context, phoneForWalletLinking, paymentOption.paymentOptionId);
                    if (!paymentOption.paymentOptionId.equalsIgnoreCase("316"))
                        tvNext.setText("Verify OTP");
                    else
                        tvNext.setText("Verify and Place Order");
                    etPhone.setHint("Enter OTP");
                    etPhone.setText("");
                    tvSufix.setVisibility(View.GONE);
                    tvSubHeading.setText(Html.fromHtml("OTP has been sent to your mobile: <b>" + phoneForWalletLinking + "</b>"));
                    etPhone.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    // Resend becomes available 15 seconds after the first OTP request.
                    new CountDownTimer(15000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                            llResendOtp.setVisibility(View.VISIBLE);
                            tvOtpSentMsg.setVisibility(View.GONE);
                        }
                    }.start();
                } else if (tvNext.getText().toString().equalsIgnoreCase("VERIFY OTP") || tvNext.getText().toString().equalsIgnoreCase("verify and place order")) {
                    // The verify branch accepts either verify label, ignoring case, and hides the
                    // keyboard right after starting the request.
                    verifyOtp(context, isGuest, etPhone.getText().toString(), phoneForWalletLinking, paymentOption.paymentOptionId, amount, new NetworkRequestListener<String>() {
                        @Override
                        public void onResponse(String result, int resultCode) {
                            if (AppUtils2.isNotEmpty(result)) {
                                // For option 316 a non-empty balance shows the linked view; other
                                // options close the dialog and pass the balance on.
                                if (paymentOption.paymentOptionId.equalsIgnoreCase("316")) {
                                    llLinkingDone.setVisibility(View.VISIBLE);
                                    llDialog.setVisibility(View.GONE);
                                    tvNext.setText("Place Order");
                                    // A balance below the amount asks the user to add the
                                    // shortfall. Example: amount 500 and balance "320" give 180,
                                    // so the button reads Add, the rupee symbol and 180, then "and
                                    // Place Order". The listener gets the balance either way.
                                    if (NumberUtils.parseIntOrZero(result) < amount) {
                                        tvInfo.setText(Html.fromHtml("Add <font color='#000000'>" + context.getString(R.string.rupee_symbol) + (amount - NumberUtils.parseIntOrZero(result)) + "</font> in your Paytm Wallet to place the Order."));
                                        tvNext.setText("Add " + context.getString(R.string.rupee_symbol) + (amount - NumberUtils.parseIntOrZero(result)) + " and Place Order");
                                        networkRequestListener.onResponse(result, resultCode);
                                    } else {
                                        tvNext.setText(String.format(context.getString(R.string.place_order_for_ruppee), context.getString(R.string.rupee_symbol) + amount));
                                        networkRequestListener.onResponse(result, resultCode);
                                        // With enough balance the button is relabelled and clicked
                                        // programmatically; if that label matches neither earlier
                                        // branch, the click reports "place" and closes the dialog.
                                        tvNext.performClick();
                                    }
                                } else {
                                    alertDialog.dismiss();
                                    networkRequestListener.onResponse(result, resultCode);
                                }
                            } else {
                                // An empty balance counts as an invalid OTP: the field is cleared
                                // and the error shows for 15 seconds before resend returns.
                                etPhone.setText("");
                                tvOtpSentMsg.setVisibility(View.VISIBLE);
                                tvOtpSentMsg.setText("Invalid OTP");
                                llResendOtp.setVisibility(View.GONE);
                                tvOtpSentMsg.setTextColor(context.getResources().getColor(R.color.error_color));
                                new CountDownTimer(15000, 1000) {
                                    @Override
                                    public void onTick(long millisUntilFinished) {
                                    }

                                    @Override
                                    public void onFinish() {
                                        tvOtpSentMsg.setVisibility(View.GONE);
                                        llResendOtp.setVisibility(View.VISIBLE);
                                    }
                                }.start();
                            }
                        }
                    });
                    AppUtils2.hideKeyboard((Activity) context);
                } else {
                    // Any other label, such as the place-order or add-and-place texts, reports
                    // "place" with code 0 and closes the dialog.
                    networkRequestListener.onResponse("place", 0);
                    alertDialog.dismiss();
                }
            }
        });
        // Outside taps do not close the dialog; only the cross icon or a completed flow does.
        alertDialog.setCanceledOnTouchOutside(false);
        // Option 316 sits at the bottom of the screen, and clearing the dim flag leaves the
        // content behind undimmed.
        if (paymentOption.paymentOptionId.equalsIgnoreCase("316")) {
            Window window = alertDialog.getWindow();
            WindowManager.LayoutParams wmlp = window.getAttributes();
            wmlp.gravity = Gravity.BOTTOM;
            wmlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wmlp);
        }
        alertDialog.show();
    }

    /**
     * True when the stored user_segment, parsed as a JSON array, has an element equal to "lc"
     * ignoring case. Empty or unparsable text gives false.
     */
    public static boolean isLcSegment(Context context) {
        try {
            String sePrefs = PrefsHelper.getString(context, "user_segment", "");
            if (AppUtils2.isNotEmpty(sePrefs)) {
                JSONArray jsonArray = new JSONArray(sePrefs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if ("lc".equalsIgnoreCase(jsonArray.getString(i))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same check as isLcSegment, matching "lcg" instead.
     */
    public static boolean isVipGoldSegment(Context context) {
        try {
            String sePrefs = PrefsHelper.getString(context, "user_segment", "");
            if (AppUtils2.isNotEmpty(sePrefs)) {
                JSONArray jsonArray = new JSONArray(sePrefs);
                for (int i = 0; i < jsonArray.length(); i++) {
                    if ("lcg".equalsIgnoreCase(jsonArray.getString(i))) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Checks the cart's own segment list rather than preferences; "lcg" and "lcgt" both count.
     */
    public static boolean isVipGoldInCart(CartBean cartBean) {
        try {
            if (cartBean != null && AppUtils2.isNotEmpty(cartBean.segment)) {
                for (String segment : cartBean.segment) {
                    if ("lcg".equalsIgnoreCase(segment) || "lcgt".equalsIgnoreCase(segment)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True when the cart's segment list contains "lc" ignoring case.
     */
    public static boolean isVipClubInCart(CartBean cartBean) {
        try {
            if (cartBean != null && AppUtils2.isNotEmpty(cartBean.segment)) {
                for (String segment : cartBean.segment) {
                    if ("lc".equalsIgnoreCase(segment)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the auto_apply_cb preference, false when unset.
     */
    public static boolean isCbAutoApply(Context context) {
        return PrefsHelper.getBoolean(context, "auto_apply_cb", false);
    }

    /**
     * Loads payment records for the given order ids and builds display rows with a combined name,
     * masked card suffix, amount, image and formatted date. The sum of all amounts is stored on
     * the first row only.
     */
    public void getPaymentData(Context context, JSONArray orderIdsArray, final NetworkRequestListener<ArrayList<OrderPaymentInfo>> networkRequestListener) {
        final LoadingDialog progressDialog = LoadingDialog.show(context, "", "");
        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<ArrayList<OrderPaymentInfo>>() {
            @Override
            public ArrayList<OrderPaymentInfo> parseData(String responseStr) {
                try {
                    // A literal "[]" reply gives null; a reply without an object response or with
                    // no payment_details gives an empty list instead.
                    if ("[]".equalsIgnoreCase(responseStr)) {
                        return null;
                    }
                    JSONObject object = new JSONObject(responseStr);
                    if ((object.get("response") instanceof JSONObject)) {
                        JSONArray paymentDetailsArray = JsonUtils.getJsonArray("payment_details", object.getJSONObject("response"));
                        if (paymentDetailsArray != null && paymentDetailsArray.length() > 0) {
                            ArrayList<OrderPaymentInfo> paymentInfos = new ArrayList<>();
                            int totalAmount = 0;
                            for (int i = 0; i < paymentDetailsArray.length(); i++) {
                                JSONObject paymentDetailObj = JsonUtils.optJsonObjectAt(i, paymentDetailsArray);
                                OrderPaymentInfo paymentInfo = new OrderPaymentInfo();
                                paymentInfo.id = JsonUtils.optString("payment_type_id", paymentDetailObj);
                                paymentInfo.cardNumber = JsonUtils.optString("card_number", paymentDetailObj);
                                paymentInfo.paymentType = JsonUtils.optString("pgw_type", paymentDetailObj);
                                paymentInfo.paymentName = JsonUtils.optString("pgw_option_name", paymentDetailObj);
                                paymentInfo.udfPaymentType = JsonUtils.optString("udf_payment_type", paymentDetailObj);
                                // When type and option name differ, the name becomes "type
                                // (name)"; when they match, the option name stays as is.
                                if (!paymentInfo.paymentName.equalsIgnoreCase(paymentInfo.paymentType)) {
                                    paymentInfo.paymentName = paymentInfo.paymentType + " (" + paymentInfo.paymentName + ")";
                                }
                                // A card number of four or more characters appends " xxxx " and
                                // its last four characters. Example: "Card (Visa)" with a number
                                // ending 4321 becomes "Card (Visa) xxxx 4321".
                                if (AppUtils2.isNotEmpty(paymentInfo.cardNumber) && paymentInfo.cardNumber.length() > 3) {
                                    String lastFourDigit = paymentInfo.cardNumber.substring(paymentInfo.cardNumber.length() - 4);
                                    paymentInfo.paymentName = paymentInfo.paymentName + " xxxx " + lastFourDigit;
                                }
                                // Unparsable amounts count as 0. Example: "300" and "200" give a
                                // totalAmount of 500 on the first row.
                                paymentInfo.paymentAmount = NumberUtils.parseIntOrZero(JsonUtils.optString("payment_received_amt", paymentDetailObj));
                                totalAmount = totalAmount + paymentInfo.paymentAmount;
                                paymentInfo.imageUrl = JsonUtils.optString("pay_option_m_image", paymentDetailObj);
                                // The timestamp is in seconds and is multiplied by 1000; it is
                                // formatted in the device time zone with US month names, and a
                                // missing value defaults to 0.
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
                                long timeStamp = JsonUtils.getLong("created_timestamp", paymentDetailObj, 0);
                                try {
                                    paymentInfo.paymentDate = simpleDateFormat.format(new Date(timeStamp * 1000));
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }
                                paymentInfos.add(paymentInfo);
                            }
                            paymentInfos.get(0).totalAmount = totalAmount;
                            return paymentInfos;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return new ArrayList<>();
            }

            @Override
            public void onResponse(ArrayList<OrderPaymentInfo> result) {
                LoadingDialog.dismiss(progressDialog);
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LoadingDialog.dismiss(progressDialog);
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };

        JSONObject requestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(PrefsHelper.getString(context, "user_id", ""))) {
                requestBody.put("user_id", PrefsHelper.getString(context, "user_id", ""));
            }
            requestBody.put("order_ids", orderIdsArray);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureBody(true);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.paymentDetailsUrl);
    }

    /**
     * Loads cross-selling products for the cart's product ids and flattens every group's data
     * entries into one list of WishlistBean. The listener gets code 0 with the list or code 1 with
     * null.
     */
    public void getCartRecommendedData(Context context, JSONArray cartProductArray, final NetworkRequestListener<List<WishlistBean>> networkRequestListener) {

        NetworkRequest.ResponseListener responseListener = new NetworkRequest.ResponseListener<List<WishlistBean>>() {
            @Override
            public List<WishlistBean> parseData(String responseStr) {
                List<WishlistBean> wishlistBeans = new ArrayList<>();
                try {
                    JSONObject response = JsonUtils.getJsonObject("response", new JSONObject(responseStr));
                    JSONArray jsonArray = JsonUtils.getJsonArray("cross_selling_group_data", response);
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
                            JSONArray dataArray = JsonUtils.getJsonArray("data", jsonObject);
                            if (dataArray != null) {
                                for (int j = 0; j < dataArray.length(); j++) {
                                    JSONObject dataObj = JsonUtils.optJsonObjectAt(j, dataArray);
                                    WishlistBean wishlistBean = new WishlistBean();
                                    wishlistBean.item_id = JsonUtils.optString("item_id", dataObj);
                                    wishlistBean.offerPercent = JsonUtils.optString("discount_percent", dataObj);
                                    wishlistBean.product_id = JsonUtils.optString("product_id", dataObj);
                                    wishlistBean.name = JsonUtils.optString("name", dataObj);
                                    wishlistBean.price = JsonUtils.optString("price", dataObj); //selling price
                                    wishlistBean.list_price = JsonUtils.optString("base_price", dataObj); //list price
                                    wishlistBean.third_price = JsonUtils.optString("final_price", dataObj);
                                    ImageBean imageBean = new ImageBean();
                                    JSONObject imageObject = JsonUtils.getJsonObject("image", dataObj);
                                    imageBean.iconImagePath = JsonUtils.optString("icon_image_path", imageObject);
                                    wishlistBean.imageBean = imageBean;
                                    wishlistBeans.add(wishlistBean);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return wishlistBeans;
            }

            @Override
            public void onResponse(List<WishlistBean> result) {
                if (networkRequestListener != null) {
                    if (AppUtils2.isNotEmpty(result)) {
                        networkRequestListener.onResponse(result, 0);
                    } else {
                        networkRequestListener.onResponse(null, 1);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (networkRequestListener != null) {
                    networkRequestListener.onResponse(null, 1);
                }
            }
        };
        String userId = PrefsHelper.getString(context, "user_id", "");
        JSONObject requestBody = new JSONObject();
        try {
            if (AppUtils2.isNotEmpty(userId)) {
                requestBody.put("user_id", userId);
            }
            requestBody.put("cart_product_ids", cartProductArray);
            requestBody.put("platform", "A");
            // feature_type 2 is sent on every call, and the request sets both the secure-body and
            // secure-request flags.
            requestBody.put("feature_type", 2);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        NetworkRequest networkRequest = new NetworkRequest(context, String.class, responseListener);
        networkRequest.setSecureBody(true);
        networkRequest.setSecureRequest(true);
        networkRequest.setBody(requestBody.toString());
        networkRequest.setRequestMethod(Method.POST);
        networkRequest.execute(ServiceUrls.crossSellingUrl);
    }

    /**
     * Sends a new shipping address for an order. On status 200 it shows a confirmation dialog
     * whose OK button returns RESULT_OK with the address and closes the activity; other replies
     * show the server message or a fallback toast.
     */
    public void updateOrderAddress(Activity context, final Address selectedAddress, String orderId) {
        JSONObject requestBody = new JSONObject();
        String userId = PrefsHelper.getString(context, "user_id", "");
        try {
            requestBody.put("platform", "A");
            requestBody.put("order_id", orderId);
            requestBody.put("user_id", userId);

            // profile_id is sent only for a saved address with an id; the s_ fields are always
            // sent.
            if (selectedAddress.id != null) {
                requestBody.put("profile_id", selectedAddress.id);
            }
            requestBody.put("address_type", selectedAddress.addressType);
            final JSONObject userInfoObj = new JSONObject();
            userInfoObj.put("s_phone", selectedAddress.phone);
            userInfoObj.put("s_firstname", selectedAddress.firstName);
            userInfoObj.put("s_lastname", selectedAddress.lastName);
            userInfoObj.put("s_address", selectedAddress.address1);
            userInfoObj.put("s_address_2", selectedAddress.address2);
            userInfoObj.put("s_zipcode", selectedAddress.zipcode);
            userInfoObj.put("s_city", selectedAddress.city);
            userInfoObj.put("s_state", selectedAddress.state);
            requestBody.put("user_info", userInfoObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The loading dialog is shown only after the body is built and is dismissed in both
        // callbacks.
        final LoadingDialog customProgressDialog = LoadingDialog.show(context, "", "");

        NetworkRequest request = new NetworkRequest(context, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String responseStr) throws JSONException {
                return new JSONObject(responseStr);
            }

            @Override
            public void onResponse(final JSONObject responseObj) {
                LoadingDialog.dismiss(customProgressDialog);
                // A missing status reads as 0 and takes the failure branch.
                if (JsonUtils.optInt("status", responseObj, 0) == 200) {
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                    View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_after_address_or_phonenumber_update, null, false);
                    builder.setView(dialogView);
                    final android.app.AlertDialog dialog = builder.show();
                    TextView tvInfo = (TextView) dialogView.findViewById(R.id.tv_info);
                    // The summary reads first name, last name and first address line, then the
                    // second line only when non-empty, then city and zipcode, all comma-separated.
                    String title = selectedAddress.firstName + " " + selectedAddress.lastName + ", " + selectedAddress.address1;
                    if (AppUtils2.isNotEmpty(selectedAddress.address2)) {
                        title += ", " + selectedAddress.address2 + ", " + selectedAddress.city + ", " + selectedAddress.zipcode;
                    } else {
                        title += ", " + selectedAddress.city + ", " + selectedAddress.zipcode;
                    }
                    tvInfo.setText(Html.fromHtml("Your address has been updated to <b>" + title + "</b>"));
                    // The address goes back to the caller before the activity finishes.
                    dialogView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("extra_address", selectedAddress);
                            context.setResult(Activity.RESULT_OK, intent);
                            context.finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();


                    // Each event is posted only when something has registered for it; return_filed
                    // also triggers refresh_this_page.
                    if (EventBus.getInstance().hasEvent("return_filed")) {
                        EventBus.getInstance().post("return_filed", "");
                        EventBus.getInstance().post("refresh_this_page", null);
                    }
                    if (EventBus.getInstance().hasEvent("finish_this_page")) {
                        EventBus.getInstance().post("finish_this_page", null);
                    }
                } else {
                    // An empty message falls back to a fixed text.
                    String message = JsonUtils.optString("message", responseObj);
                    if (AppUtils2.isNotEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "Unable to update your address.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                LoadingDialog.dismiss(customProgressDialog);
                Toast.makeText(context, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }
        });

        request.setRequestMethod(Method.POST);
        request.setBody(requestBody.toString());
        request.execute(ServiceUrls.editOrderUrl);
    }
}
