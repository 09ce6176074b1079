/*
 * Gathers cart and checkout helpers: read-only checks over a CartBean (stock, promotions, coupon
 * limits, payment-condition price changes, payment-mode tags), address validation, payment URL
 * classification, and the screens and dialogs opened from the cart. Coupon checks compare applied
 * coupon codes with the cart's promotions and appliedPromotions lists. When the
 * allow_both_auto_and_manual_coupon preference is set, they also compare against a JSON array of
 * pre-applicable codes kept in preferences. Coupon limits and user segments also come from
 * preferences, so results depend on what other code has saved there. Instance methods are reached
 * through the lazily created singleton, while the static helpers need no instance.
 */
package com.veldania.utils.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.veldania.activities.cart.OrderPlacedAnimationActivity;
import com.veldania.activities.cart.PaymentResultActivity;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.PaymentConditionPriceChange;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.myaccount.Address;
import com.veldania.dialog.MoveToWishlistDialog;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartApi2;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class CartHelper {

    /**
     * The single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static CartHelper instance;

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private CartHelper() {
    }

    public static CartHelper getInstance() {
        if (instance == null) {
            instance = new CartHelper();
        }
        return instance;
    }

    // Fetch cart count.
    // Broadcast the place order action.
    public void broadcastPlaceOrder(Context context) {
        CartApi2.fetchCartCount(context);
        Intent intent = new Intent("action_place_order");
        // Only receivers registered in this process with LocalBroadcastManager for
        // action_place_order get this intent, and it carries no extras.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // Returns false if any product has a non-zero stock status.
    public boolean areAllProductsInStock(List<CartProductBean> products) {
        // A null list counts as all in stock, as does an empty one, because only a non-zero
        // stockStatus returns false.
        if (products != null) {
            for (CartProductBean product : products) {
                if (product.stockStatus != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Counts promotions whose isApplicable is non-zero across both the promotions and
     * appliedPromotions lists; a null cart or null list adds nothing. Example: promotions with
     * isApplicable 1 and 0 plus appliedPromotions with 2 gives a count of 2.
     */
    public int getNonZeroTypePromotionCount(CartBean cart) {
        int count = 0;
        if (cart != null) {
            List<Promotion> promotionList = cart.promotions;
            if (promotionList != null) {
                for (Promotion promotion : promotionList) {
                    if (promotion.isApplicable != 0) {
                        count++;
                    }
                }
            }

            List<Promotion> autoAppliedPromotionList = cart.appliedPromotions;
            if (autoAppliedPromotionList != null) {
                for (Promotion promotion : autoAppliedPromotionList) {
                    if (promotion.isApplicable != 0) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    // Let's check for payment change occurred with applied coupons.
    public boolean hasNoPaymentConditionCoupon(CartBean cart) {
        // Returns false as soon as any price-change condition code equals an applied coupon code,
        // ignoring case. A missing cart, a missing or empty code list, or a missing or empty
        // condition list all yield true. Example: conditions ["SAVE10"] and codes ["save10"] give
        // false.
        if (cart != null) {
            if (cart.appliedCoupon != null) {
                if (cart.appliedCoupon.codes != null) {
                    if (cart.appliedCoupon.codes.size() > 0) {
                        if (cart.priceChange != null) {
                            if (cart.priceChange.conditions != null) {
                                if (cart.priceChange.conditions.size() > 0) {
                                    for (String conditionCoupon : cart.priceChange.conditions) {
                                        for (String appliedCoupon : cart.appliedCoupon.codes) {
                                            // Null condition entries are skipped rather than
                                            // compared.
                                            if (conditionCoupon != null &&
                                                    conditionCoupon.equalsIgnoreCase(appliedCoupon)) {
                                                return false;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }
        }
        return true;
    }

    // Return first unapplied coupon.
    public static
    String findUnappliedCoupon(Context context, CartBean cart) {
        // Pre-applicable codes are consulted only when this preference is on; otherwise the list
        // below stays empty.
        boolean allowBoth =
                com.veldania.utils.PrefsHelper.
                        getBoolean(context,
                                "allow_both_auto_and_manual_coupon", false);
        // Entries are lower-cased so the lookup below, which also lower-cases each applied code,
        // ignores case.
        List<String> preApplicablePromotionCodeList = new ArrayList<>();
        if (allowBoth) {
            // Malformed JSON is logged and leaves the list partly or fully empty, so the search
            // then relies on the two promotion lists alone.
            try {
                String preapplicablePromotions = com.veldania.utils.PrefsHelper.
                        getString(context,
                                "pre_applicable_coupons", null);
                if (preapplicablePromotions != null) {
                    JSONArray jsonArray = new JSONArray(preapplicablePromotions);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        preApplicablePromotionCodeList.add(jsonArray.getString(i).toLowerCase());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (cart != null) {
            if (cart.appliedCoupon != null) {
                if (cart.appliedCoupon.codes != null) {
                    if (cart.appliedCoupon.codes.size() > 0) {
                        // index marks the first code not yet accounted for and only advances
                        // across an unbroken run of matched codes from the start.
                        int index = 0;
                        int len = cart.appliedCoupon.codes.size();
                        for (int i = 0; i < cart.appliedCoupon.codes.size(); i++) {
                            // A code counts as applied when either promotion list contains a
                            // Promotion built from its lower-cased code, which relies on
                            // Promotion's equality, or when it is among the pre-applicable codes.
                            // Example: with codes [A, B, C], A matched and B not, the loop breaks
                            // at B, index is 1 and "B" is returned; C is never examined.
                            if ((cart.appliedPromotions != null &&
                                    cart.appliedPromotions.contains(new Promotion(cart.appliedCoupon.codes.get(i).toLowerCase())))
                                    || (cart.promotions != null &&
                                    cart.promotions.contains(new Promotion(cart.appliedCoupon.codes.get(i).toLowerCase())))
                                    || (preApplicablePromotionCodeList.contains(
                                    cart.appliedCoupon.codes.get(i).toLowerCase()))) {
                                index = i + 1;
                            } else {
                                break;
                            }
                        }
                        // When every code matched, index equals len and the method returns null.
                        if (index < len) {
                            return cart.appliedCoupon.codes.get(index);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * True when any payment mode equals "lc", ignoring case; a null cart or an empty mode list
     * gives false.
     */
    public static boolean hasLcTag(CartBean cart) {
        try {
            if (cart != null) {
                if (AppUtils2.isNotEmpty(cart.paymentModes)) {
                    for (String paymode : cart.paymentModes) {
                        if ("lc".equalsIgnoreCase(paymode)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same scan as hasLcTag, but accepting either "lcg" or "lcgt".
     */
    public static boolean hasLcgTag(CartBean cart) {
        try {
            if (cart != null) {
                if (AppUtils2.isNotEmpty(cart.paymentModes)) {
                    for (String paymode : cart.paymentModes) {
                        if ("lcg".equalsIgnoreCase(paymode) ||
                                "lcgt".equalsIgnoreCase(paymode)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Reads the user_segment preference as a JSON array of strings and returns true if any entry
     * equals "lc", ignoring case. An empty value gives false, and unparsable JSON is logged and
     * also gives false.
     */
    public static boolean isLcUser(Context context) {
        try {
            String userSegments = com.veldania.utils.PrefsHelper.
                    getString(context, "user_segment", "");
            if (AppUtils2.isNotEmpty(userSegments)) {
                JSONArray jsonArray = new JSONArray(userSegments);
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
     * Same parsing as isLcUser, matching only the entry "lcg".
     */
    public static boolean isLcgUser(Context context) {
        try {
            String userSegments = com.veldania.utils.PrefsHelper.
                    getString(context, "user_segment", "");
            if (AppUtils2.isNotEmpty(userSegments)) {
                JSONArray jsonArray = new JSONArray(userSegments);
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

    // Checks whether the cart has coupons with a payment condition price change.
    public boolean hasPriceChange(CartBean cartBean) {
        // Only a non-empty conditions list counts; unlike hasNoPaymentConditionCoupon, applied
        // coupons are not consulted.
        if (cartBean != null) {
            if (cartBean.priceChange != null) {
                if (cartBean.priceChange.conditions != null) {
                    return cartBean.priceChange.conditions.size() > 0;
                }
            }
        }
        return false;
    }

    /**
     * Defaults to false until the auto_apply_cb preference has been written.
     */
    public static boolean isAutoApplyEnabled(Context context) {
        return PrefsHelper.getBoolean(context,
                "auto_apply_cb", false);
    }

    public boolean isAddressValid(Address address) {
        // Every required field must be non-empty before any pattern is tested, and the pattern
        // checks are joined with & so all of them run. Pattern.matches needs the whole string to
        // match. firstName allows only letters and spaces, while address1, city and a non-empty
        // address2 allow letters, digits, spaces and , . : / # -. Example: firstName "Ann-Marie"
        // fails on the hyphen, and an empty address2 passes.
        return AppUtils2.isNotEmpty(address) &&
                AppUtils2.isNotEmpty(address.id) &&
                AppUtils2.isNotEmpty(address.phone) &&
                AppUtils2.isNotEmpty(address.zipcode) &&
                AppUtils2.isNotEmpty(address.address1) &&
                AppUtils2.isNotEmpty(address.state) &&
                AppUtils2.isNotEmpty(address.city) &&
                AppUtils2.isNotEmpty(address.firstName) &&
                (
                        Pattern.matches("[a-zA-Z ]+",
                                address.firstName) &
                                (Pattern.matches("[a-zA-Z0-9, .:/#-]+", address.address1)) &
                                (!AppUtils2.isNotEmpty(address.address2) ||
                                        Pattern.matches("[a-zA-Z0-9, .:/#-]+", address.address2)) &
                                Pattern.matches("[a-zA-Z0-9, .:/#-]+", address.city)
                );
    }

    // Smoothly scrolls the scroll view to its bottom.
    private static void scrollToBottom(View view) {
        // The view must be a NestedScrollView; fullScroll with FOCUS_DOWN moves to the bottom of
        // its content with smooth scrolling enabled.
        NestedScrollView  mScrollView = (NestedScrollView) view;
        mScrollView.setSmoothScrollingEnabled(true);
        mScrollView.fullScroll(view.FOCUS_DOWN);
    }

    private static void postScrollToBottom(View view) {
        // Queues the scroll on the view's own message queue, so it runs on the UI thread that owns
        // the view.
        view.post(() -> scrollToBottom(view));
    }

    // Scroll to bottom of Scroller.
    public void scheduleScrollToBottom(View view) {
        try {
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one, normally the main thread. Otherwise the constructor throws and
            // the exception is only logged. When it succeeds, the scroll is posted about 2000 ms
            // later.
            new Handler().postDelayed(() -> postScrollToBottom(view),
                    2000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open dialog to move products to wishlist.
    public void showOutOfStockDialog(Context context,
                                  CartBean cartBean,
                                  ArrayList<CartProductBean> productBeans,
                                  String msg,
                                  boolean isNotRemoveProductMsgShowing) {
        try {
            // context must be an AppCompatActivity; any other Context fails the cast, which is
            // logged, and no dialog appears.
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            Bundle bundle = new Bundle();
            // The dialog receives the products, title, message flag and cart only through these
            // argument keys.
            bundle.putParcelableArrayList("outofstock_items", productBeans);
            bundle.putString("title", msg);
            bundle.putBoolean("isproduct_remove_msg",
                    isNotRemoveProductMsgShowing);
            bundle.putParcelable("extra_cart",
                    cartBean);
            MoveToWishlistDialog dialog = new MoveToWishlistDialog();
            dialog.setArguments(bundle);
            // Shown under an empty tag.
            dialog.show(fragmentManager, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Open payment result screen on failure, order placed animation otherwise.
    public void openPaymentResult(Activity activity,
                                        String orderId,
                                        String productId,
                                        String paymentStatus,
                                        String selectedPaymentOption,
                                        CartBean cartBean,
                                        String selectedPaymentOptionName,
                                        String paymentOptionId,
                                        String extra_muid,
                                        String emiId,
                                        boolean isGuestLogin) {
        // A null activity makes the call do nothing; paymentStatus must be non-null because
        // equalsIgnoreCase is called on it directly.
        if (null != activity) {
            Intent intent;
            Bundle bundle;
            // Only "failed", in any case, leads to PaymentResultActivity; every other status,
            // including unknown ones, goes to OrderPlacedAnimationActivity. Both branches send the
            // same extras: payment details in an extra_payment bundle and the cart as extra_cart.
            if (paymentStatus.equalsIgnoreCase("failed")) {
                intent = new Intent(activity,
                        PaymentResultActivity.class);
                bundle = new Bundle();
                bundle.putString("extra_payment_status", paymentStatus);
                bundle.putString("orderId", orderId);
                bundle.putString("emi_id", emiId);
                bundle.putString("extra_muid", extra_muid);
                bundle.putString("product_id", productId);
                bundle.putString("payment_option_id", paymentOptionId);
                bundle.putString("selected_payment_option", selectedPaymentOption);
                bundle.putString("selected_payment_option_name", selectedPaymentOptionName);
                bundle.putBoolean("extra_is_guest_login", isGuestLogin);
                intent.putExtra("extra_payment", bundle);
                intent.putExtra("extra_cart", cartBean);
                activity.startActivity(intent);
                // Passing 0 for both animations switches off the window transition.
                activity.overridePendingTransition(0, 0);
            } else {
                intent = new Intent(activity,
                        OrderPlacedAnimationActivity.class);
                bundle = new Bundle();
                bundle.putString("extra_payment_status", paymentStatus);
                bundle.putString("orderId", orderId);
                bundle.putString("emi_id", emiId);
                bundle.putString("extra_muid", extra_muid);
                bundle.putString("product_id", productId);
                bundle.putString("payment_option_id", paymentOptionId);
                bundle.putString("selected_payment_option", selectedPaymentOption);
                bundle.putString("selected_payment_option_name", selectedPaymentOptionName);
                bundle.putBoolean("extra_is_guest_login", isGuestLogin);
                intent.putExtra("extra_payment", bundle);
                intent.putExtra("extra_cart", cartBean);
                activity.startActivity(intent);
                activity.overridePendingTransition(0, 0);
            }
        }
    }

    public void openPaymentResultWithoutEmi(Activity activity,
                                        String orderId,
                                        String productId,
                                        String paymentStatus,
                                        String selectedPaymentOption,
                                        CartBean cartBean,
                                        String selectedPaymentOptionName,
                                        String paymentOptionId,
                                        String muid,
                                        boolean isGuestLogin) {
        // Passes null for emiId, so the extra_payment bundle holds a null emi_id.
        openPaymentResult(activity, orderId,
                productId, paymentStatus,
                selectedPaymentOption, cartBean,
                selectedPaymentOptionName, paymentOptionId,
                muid, null, isGuestLogin);
    }

    public void openPaymentResultWithoutMuid(Activity activity,
                                        String orderId,
                                        String productId,
                                        String paymentStatus,
                                        String selectedPaymentOption,
                                        CartBean cartBean,
                                        String selectedPaymentOptionName,
                                        String paymentOptionId, boolean isGuestLogin) {
        // Passes null for both the muid and the emiId entries.
        openPaymentResult(activity, orderId,
                productId, paymentStatus,
                selectedPaymentOption, cartBean,
                selectedPaymentOptionName, paymentOptionId,
                null, null, isGuestLogin);
    }

    // Checks whether any promotion has a non-zero type.
    public boolean hasPromotions(CartBean cartBean) {
        // Counts the same way as getNonZeroTypePromotionCount, reduced to whether the total is
        // above zero; a null cart gives false.
        if (cartBean != null) {
            int sum = 0;
            if (cartBean.promotions != null) {
                for (Promotion promotion : cartBean.promotions) {
                    if (promotion.isApplicable != 0) {
                        sum++;
                    }
                }
            }

            if (cartBean.appliedPromotions != null) {
                for (Promotion promotion : cartBean.appliedPromotions) {
                    if (promotion.isApplicable != 0) {
                        sum++;
                    }
                }

            }

            if (sum > 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Check if current url is payment confirmation url
     */
    public static boolean isSuccessUrl(String url) {
        // A confirmation path wins regardless of query parameters. Example:
        // ".../payment?order_id=12&status=P" returns true, while the same URL with status=F or
        // with no status returns false.
        if (null != url) {
            if (url.toLowerCase().contains("acart/orderconfirmation")) {
                return true;
            } else if (url.toLowerCase().
                    contains("payment?order_id=")) {
                Uri uri = Uri.parse(url);
                String status = uri.getQueryParameter("status");
                return "p".equalsIgnoreCase(status);
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Check if current url is payment failed url
     */
    public static boolean isFailureUrl(String url) {
        // Unlike isSuccessUrl there is no null guard, so url must be non-null. The order_id form
        // returns true only when status equals "f", ignoring case.
        if (url.toLowerCase().contains("acart/paymentfailed")) {
            return true;
        } else if (url.toLowerCase().
                contains("payment?order_id=")) {
            Uri uri = Uri.parse(url);
            String status = uri.getQueryParameter("status");
            return "f".equalsIgnoreCase(status);
        }
        return false;
    }

    // Let's filter out payment modes.
    public List<PaymentOption> excludePaymentOption(String currency,
                                 List<PaymentOption> payByCurrencyList) {
        // Builds a new list and leaves the input list unchanged. Options whose optionId equals
        // currency, ignoring case, are left out, and a null currency keeps every option. Each kept
        // entry is a fresh PaymentOption filled by copyFrom rather than the original object.
        // payByCurrencyList must be non-null.
        List<PaymentOption> paymentOptionList =
                new ArrayList<>();
        for (int i = 0; i < payByCurrencyList.size(); i++) {
            if (null == currency ||
                    !currency.equalsIgnoreCase(payByCurrencyList.get(i).optionId)) {
                PaymentOption paymentOption =
                        new PaymentOption();
                paymentOption.copyFrom(payByCurrencyList.get(i));
                paymentOptionList.add(paymentOption);
            }
        }

        return paymentOptionList;
    }

    public static
    boolean isCouponApplyAllowed(Context context, CartBean cart) {
        // The coupon limit read from preferences, defaulting to 1 when unset.
        int assumeAppliedCouponCount = PrefsHelper.
                getInt(context,
                        "cart_summary_coupons_apply_count",
                        1);
        // Total number of promotions in both lists, whatever their isApplicable value.
        int appliedCouponCount = 0;
        List<Promotion> autoAppliedPromotionList = cart != null ? cart.appliedPromotions : null;
        if (autoAppliedPromotionList != null) {
            appliedCouponCount += autoAppliedPromotionList.size();
        }

        List<Promotion> promotionList = cart != null ? cart.promotions : null;
        if (promotionList != null) {
            appliedCouponCount += promotionList.size();
        }

        // Starts at the number of applied codes and drops once for each promotion in either list
        // whose couponCode matches, ignoring case. A code matched in both lists or by several
        // promotions is subtracted more than once, so the value can fall below zero.
        int unappliedCouponCount = 0;
        if (null != cart) {
            if (cart.appliedCoupon != null) {
                if (cart.appliedCoupon.codes != null) {
                    unappliedCouponCount = cart.appliedCoupon.codes.size();
                    for (String couponCode : cart.appliedCoupon.codes) {
                        if (cart.appliedPromotions != null) {
                            for (Promotion promotion : cart.appliedPromotions) {
                                if (couponCode.equalsIgnoreCase(promotion.couponCode)) {
                                    unappliedCouponCount--;
                                }
                            }
                        }

                        if (cart.promotions != null) {
                            for (Promotion promotion : cart.promotions) {
                                if (couponCode.equalsIgnoreCase(promotion.couponCode)) {
                                    unappliedCouponCount--;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Allowed when the limit exceeds the unmatched codes or when any promotion exists at all.
        // Example: limit 2, codes [X, Y] and no promotions give 2 unmatched, and 2 > 2 fails, so
        // the result is false; with one promotion present the result is true.
        return assumeAppliedCouponCount > unappliedCouponCount || appliedCouponCount > 0;
    }

    public static
    boolean canApplyMoreCoupons(Context context, CartBean cart) {
        int assumeAppliedCouponCount = PrefsHelper.
                getInt(context,
                        "cart_summary_coupons_apply_count",
                        1);
        // Unlike isCouponApplyAllowed, this also subtracts codes listed in pre_applicable_coupons
        // when this preference is on.
        boolean allowBoth = PrefsHelper.
                getBoolean(context, "allow_both_auto_and_manual_coupon", false);
        List<String> preApplicablePromotionCodeList = new ArrayList<>();
        if (allowBoth) {
            try {
                String preapplicablePromotions = PrefsHelper.
                        getString(context,
                                "pre_applicable_coupons", null);
                if (null != preapplicablePromotions) {
                    JSONArray jsonArray = new JSONArray(preapplicablePromotions);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        preApplicablePromotionCodeList.add(jsonArray.getString(i).toLowerCase());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Counts manual codes not matched by a promotion or a pre-applicable code; a code matched
        // by several sources is subtracted once per match.
        int appliedCouponCount = 0;
        if (null != cart) {
            if (cart.appliedCoupon != null) {
                if (cart.appliedCoupon.codes != null) {
                    appliedCouponCount = cart.appliedCoupon.codes.size();
                    for (String couponCode : cart.appliedCoupon.codes) {
                        if (cart.appliedPromotions != null) {
                            for (Promotion promotion : cart.appliedPromotions) {
                                if (couponCode.equalsIgnoreCase(promotion.couponCode)) {
                                    appliedCouponCount--;
                                }
                            }
                        }

                        if (cart.promotions != null) {
                            for (Promotion promotion : cart.promotions) {
                                if (couponCode.equalsIgnoreCase(promotion.couponCode)) {
                                    appliedCouponCount--;
                                }
                            }
                        }

                        for (String preapplicablePromotion : preApplicablePromotionCodeList) {
                            if (couponCode.equalsIgnoreCase(preapplicablePromotion)) {
                                appliedCouponCount--;
                            }
                        }
                    }
                }
            }
        }

        // Only the count comparison decides here; the mere presence of promotions does not.
        // Example: limit 1 and codes [A] with A pre-applicable give 0, and 1 > 0 returns true;
        // codes [A, B] with neither matched give 2 and return false.
        return assumeAppliedCouponCount > appliedCouponCount;
    }
}
