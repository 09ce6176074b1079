/*
 * Shows the shopping cart and, when created with the instant-payment argument, a one-screen
 * payment flow for the same cart. For a logged-in user loadBankOffers creates the adapter and
 * fetches the address; onAddressSelected then loads payment methods or calls fetchCart, and every
 * cart response lands in onCartUpdated. The fields cart, selectedPaymentOption and paymentMethods
 * are shared by all of these steps and are changed in place, so updatePaymentSection, the
 * bottom-sheet rows and placeOrder read the current choice. Local broadcasts, activity results and
 * a web view bridge feed updated carts, balances, addresses and payment outcomes back in.
 */
package com.veldania.fragments.cart;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.cart.CheckoutActivity;
import com.veldania.activities.cart.PaymentModeActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.adapter.cart.CartAdapter;
import com.veldania.adapter.cart.RecommendationAdapter;
import com.veldania.adapter.cart.WishlistAdapter;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.request.CartRequest;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.dialog.MoveToWishlistDialog;
import com.veldania.dialog.WalletLinkDialog;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.GenericItemListener;
import com.veldania.listener.WishlistListener;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.parser.PaymentParser;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.UpiPaymentHandler;
import com.veldania.utils.comparator.CartProductComparator;
import com.veldania.utils.network.AddressNetworkService;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.network.VeldaniaApiClient;
import com.veldania.utils.network.WishlistApi;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.FlowLayout;
import com.veldania.view.LoadingDialog;
import com.veldania.view.MomoeWebview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives cart results through CartItemListener (onCartUpdated, onCartError) and wishlist results
 * through WishlistListener, because the network helpers are handed this fragment as their
 * listener. Most state lives in fields rather than in arguments, so a callback that arrives after
 * the user changed the payment choice acts on the current selection, not on the one in effect when
 * the request started.
 */
public class CartFragment extends Fragment implements CartItemListener, WishlistListener {

    /**
     * Coupons taken off the cart by clearCouponsAndRefresh because a price change flagged them.
     * loadMomoePayment uses this list to remove them again while option "61" is selected, and to
     * add them back to the cart's applied codes for any other option.
     */
    private List<String> appliedCouponCodes = new ArrayList<>();
    private LinearLayout bankOffersList;
    private RecyclerView cartRecyclerView;
    private RelativeLayout emptyViewLayout;
    private RecyclerView recommendationRecyclerView;
    private View codLayout;
    private View spinnerContainer;
    private TextView placeOrderButton;
    private ProgressBar progressBar;
    private View netBankingOrWalletBlock;
    private View lastPaymentBlock;
    private TextView lastPaymentTitle;
    private ImageView lastPaymentIcon;
    private LinearLayout selectedPaymentLayout;
    private Spinner bankSpinner;
    private TextView bankNameText;
    private ImageView bankIcon;
    private MomoeWebview momoeWebView;
    private CartAdapter cartAdapter;
    private View walletLinkView;
    private TextView prepaidOfferText;
    private FlowLayout codCouponFlow;
    private View codBlock;
    private View codFeeLayout;
    private TextView codProcessingFeeText;
    private TextView codProcessingFeeTitle;
    private TextView removeMoreInfoText;
    private TextView removeDiscountMsgText;
    private TextView removeDiscountButton;
    private View bottomDivider;
    private View placeOrderLayout;
    private View recommendationContainer;
    private TextView recommendationTitle;
    private RelativeLayout outOfStockLayout;
    private WishlistAdapter moreProductsAdapter;
    /**
     * Page label sent with cart tracking. It starts as "cart" and is overwritten by the
     * "page_name" extra of each cart-update broadcast, so it becomes null when a broadcast lacks
     * that extra.
     */
    private String pageName = "cart";

    /**
     * Current cart shown by the adapter and sent with every cart, payment and order request. It is
     * null until fetchCart or loadCartDetails creates an empty one, and onCartUpdated replaces the
     * object with each non-null response that has a product list.
     */
    private CartBean cart = null;

    private Address selectedAddress;
    /**
     * Option that updatePaymentSection renders and placeOrder acts on. Branches of
     * updatePaymentSection overwrite its fields in place, the spinners replace it with the picked
     * entry, and several paths reset it with copyFrom(defaultPaymentOption), so code holding a
     * reference to the object may see its fields change.
     */
    private PaymentOption selectedPaymentOption;
    /**
     * Server default parsed from "default_info" in loadBankOffers; it is the fallback whenever the
     * selected type has no usable method.
     */
    private PaymentOption defaultPaymentOption;
    /**
     * Last used option parsed from "payment_info". The type "5" and type "1" branches read it to
     * preselect that entry instead of the first one in the list, and onSavedWalletLinked uses its
     * name for the balance label.
     */
    private PaymentOption savedPaymentOption;
    /**
     * Set when the response flag "quick_payment_enable" equals 1, and cleared when
     * CartHelper.areAllProductsInStock returns true or the address is invalid. It decides whether
     * checkout receives a preselected option and whether recommendations are requested.
     */
    private boolean quickPayEnabled = false;
    /**
     * True when the fragment was created with "is_instant_payment". Several paths clear it and
     * replace this fragment with a new CartFragment, so a cleared value is only seen briefly by
     * the old instance.
     */
    private boolean instantPayment = false;
    /**
     * Set by loadCartDetails just before it fetches the cart, so the next onCartUpdated with
     * products opens the payment sheet once and then clears the flag.
     */
    private boolean pendingSheetOpen = false;
    private ProductInfoBean productInfo;
    private PaymentMethodBean paymentMethods;
    /**
     * Token returned with the hosted payment form. onMomoeResponse stores it in cardMomoeToken for
     * category "2" and in altMomoeToken for every other category; createOrder picks between the
     * two by the selected typeId.
     */
    private String altMomoeToken;
    private String cardMomoeToken;
    /**
     * Last known wallet balance in whole units, -1 while unknown. Balance callbacks and the
     * "link_wallet" broadcast set it, and updateSelectedPaymentState compares it with cart.total.
     */
    private int walletBalance = -1;
    private BottomSheetDialog paymentSheet;
    /**
     * Payload handed to createOrder by the payment page. It is kept until onPaymentStarted submits
     * it back into the same web view.
     */
    private String orderPayload;
    /**
     * Order or transaction id of the payment in progress, set by onPaymentStarted or
     * onUpiTokenReceived and passed to result screens and payment-form requests.
     */
    private String orderId;
    /**
     * Type id that was selected when updatePaymentSection last finished. When it is "4", the next
     * call clears cart.currency and refetches, so the cart is reloaded without the option "61"
     * currency after the user leaves type "4".
     */
    private String previousPaymentType;
    /**
     * Set by fetchCart in instant mode when type "4" is selected; it stops updatePaymentSection
     * from starting another fetch for the same type "4" choice and is cleared when the user moves
     * away from type "4".
     */
    private boolean autoPlaceCod = false;
    /**
     * One-shot flag so the scroll to the bottom in instant mode happens on the first cart render
     * only.
     */
    private boolean recommendationShown = true;
    /**
     * Cart service variant from the "cart_service_id" argument, passed to every cart fetch. A
     * value of 4 also marks the adapter as buy-now and makes the place-order button open
     * PaymentModeActivity.
     */
    private int cartServiceId = 1;
    /**
     * Ensures the coupons saved under "pre_applicable_coupons" are added at most once per fragment
     * instance, even if the cart still has no coupons on later fetches.
     */
    private boolean couponsLoaded = false;
    private String paymentSessionId;
    private UpiRequestBean upiRequest;
    private LoadingDialog loadingDialog;
    private Context hostContext;
    /**
     * Remembers that the last cart had a zero total, which hid the payment block; the next
     * instant-mode cart with a non-zero total reruns updatePaymentSection to rebuild it.
     */
    private boolean zeroTotal = false;
    /**
     * Becomes true once the user taps a row in the payment sheet. When the payment page reports an
     * invalid form, this decides between opening PaymentModeActivity and falling back to a regular
     * cart.
     */
    private boolean offerSelected;

    /**
     * Updates the fee row and the coupon conflict block under the payment choice. The fee row
     * shows only for option "61" and displays cart.savings after the rupee symbol. When CartHelper
     * reports a price change outside instant mode, the place-order button is disabled, each
     * flagged coupon is shown as a chip, and the remove-discount button calls
     * onRemoveCouponsClicked, which re-enables the button and clears the flagged coupons.
     */
    private void refreshCodAndCoupons() {
        if (cart != null && selectedPaymentOption != null && "61".equalsIgnoreCase(selectedPaymentOption.optionId)) {
            codProcessingFeeText.setText(getString(R.string.rupee_symbol) + cart.savings);
            // With zero savings the title switches to the cod_fee string; nothing here switches it
            // back when savings later become non-zero.
            if (cart.savings == 0) {
                codProcessingFeeTitle.setText(getString(R.string.cod_fee));
            }
            codFeeLayout.setVisibility(View.VISIBLE);
        } else {
            codFeeLayout.setVisibility(View.GONE);
        }
        // Chips are rebuilt on every call, so clearing first keeps repeated calls from stacking
        // duplicate chips.
        codCouponFlow.removeAllViews();

        if (CartHelper.getInstance().hasPriceChange(cart) && !instantPayment) {
            placeOrderButton.setAlpha(0.4f);
            placeOrderButton.setEnabled(false);
            codCouponFlow.setVisibility(View.VISIBLE);
            codLayout.setVisibility(View.VISIBLE);
            removeDiscountMsgText.setText(String.format(getString(R.string.msg_cod_invalid_coupon), getString(R.string.rupee_symbol) + cart.total));
            removeMoreInfoText.setText("Discount not applicable on Coupon: ");
            addCouponChips();
            removeMoreInfoText.setVisibility(View.VISIBLE);
            removeDiscountMsgText.setVisibility(View.VISIBLE);
            removeDiscountButton.setText(getString(R.string.remove_discount));
            removeDiscountButton.setVisibility(View.VISIBLE);
            removeDiscountButton.setOnClickListener(this::onRemoveCouponsClicked);
            // The flagged codes are appended to the applied list so later requests carry them; the
            // two null checks let this work on a cart whose coupon object or list was never set.
            if (cart.appliedCoupon == null) {
                cart.appliedCoupon = new AppliedCoupon();
            }
            if (cart.appliedCoupon.codes == null) {
                cart.appliedCoupon.codes = new ArrayList<>();
            }
            cart.appliedCoupon.codes.addAll(cart.priceChange.conditions);
        } else {
            codLayout.setVisibility(View.GONE);
            removeDiscountMsgText.setVisibility(View.GONE);
            removeMoreInfoText.setVisibility(View.GONE);
            removeDiscountButton.setVisibility(View.GONE);
            codCouponFlow.setVisibility(View.GONE);
        }
    }

    /**
     * Records the link state of a type "5" option inside paymentMethods so it survives a later
     * rebuild of the option list. Only the first method with response "5" is searched, and the
     * loop stops there even when no option matches. The confirm callbacks pass state 1 and the
     * balance, so for balance 750 the matching option ends with maxAmount 1 and sortOrder 750; the
     * type "5" branch of updatePaymentSection reads maxAmount together with minAmount to decide
     * whether to fetch the balance.
     */
    private void setWalletLinkState(String optionId, int state, int orderNo) {
        if (paymentMethods == null || paymentMethods.paymentMethods == null) {
            return;
        }
        for (PaymentMethod pm : paymentMethods.paymentMethods) {
            if ("5".equalsIgnoreCase(pm.response)) {
                for (PaymentOption option : pm.options) {
                    if (optionId.equalsIgnoreCase(option.optionId)) {
                        option.maxAmount = state;
                        option.sortOrder = orderNo;
                        break;
                    }
                }
                break;
            }
        }
    }

    /**
     * Rebuilds the rows of bankOffersList, one per payment method, in list order. Each row is
     * tagged with the method's response id, and tapping it hands the method and the row to
     * onPaymentMethodSelected, which reads that tag as the new typeId. A type "4" method gets the
     * cash-on-delivery label and icon only when the cart has the LC tag and isGiftWrap is set;
     * otherwise it falls through to the last branch like any unknown type. An exception is logged
     * and leaves the rows built so far.
     */
    private void renderPaymentMethods(List<PaymentMethod> paymentMethods) {
        try {
            if (!isAdded() || getActivity() == null) {
                return;
            }
            // Nothing is cleared for an empty or null list, so the previous rows stay in place.
            if (paymentMethods == null || paymentMethods.size() <= 0) {
                return;
            }
            bankOffersList.removeAllViews();

            // Types "2" and "3" share one row labelled with the cc_dc string; the first of them in
            // the list supplies the row and its tag, and the other is skipped. For methods [1, 3,
            // 2, 18] three rows are added, and the shared row is tagged "3".
            boolean creditCardDiscrepancyHandled2 = false;
            for (final PaymentMethod paymentMethod : paymentMethods) {
                View row = LayoutInflater.from(getActivity()).
                        inflate(R.layout.bank_offers_row, bankOffersList, false);
                row.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                TextView textView = (TextView) row.findViewById(R.id.tv_bank_offer_text);
                ImageView iconView = (ImageView) row.findViewById(R.id.im_bank_offer_icon);
                row.setTag(paymentMethod.response);
                row.setOnClickListener(v -> onPaymentMethodSelected(paymentMethod, v));
                if ("5".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(paymentMethod.name);
                    iconView.setImageResource(R.drawable.ic_checkout_wallet);
                    bankOffersList.addView(row);
                } else if (CartHelper.hasLcTag(cart) && cart.isGiftWrap &&
                        "4".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(getString(R.string.cash_on_delivery));
                    iconView.setImageResource(R.drawable.ic_checkout_cashondelivery);
                    bankOffersList.addView(row);
                } else if ("23".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(paymentMethod.name);
                    iconView.setImageResource(R.drawable.ic_checkout_wallet);
                    bankOffersList.addView(row);
                } else if ("27".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(paymentMethod.name);
                    iconView.setImageResource(R.drawable.ic_checkout_wallet);
                    bankOffersList.addView(row);
                } else if ("1".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(paymentMethod.name);
                    iconView.setImageResource(R.drawable.ic_checkout_netbanking);
                    bankOffersList.addView(row);
                } else if ("2".equalsIgnoreCase(paymentMethod.response) ||
                        "3".equalsIgnoreCase(paymentMethod.response)) {
                    if (!creditCardDiscrepancyHandled2) {
                        creditCardDiscrepancyHandled2 = true;
                        textView.setText(getString(R.string.cc_dc));
                        iconView.setImageResource(R.drawable.ic_checkout_paymentviatez);
                        bankOffersList.addView(row);
                    }
                } else if ("18".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(paymentMethod.name);
                    iconView.setImageResource(R.drawable.ic_checkout_upi);
                    bankOffersList.addView(row);
                } else if ("19".equalsIgnoreCase(paymentMethod.response)) {
                    textView.setText(paymentMethod.name);
                    iconView.setImageResource(R.drawable.ic_tez);
                    bankOffersList.addView(row);
                } else {
                    textView.setText(paymentMethod.name);
                    // The icon is loaded from selectedPaymentOption.bankCode with the netbanking
                    // drawable as both placeholder and error image.
                    RequestManager.loadImageWithPlaceholder(getActivity(), selectedPaymentOption.bankCode, iconView, R.drawable.ic_checkout_netbanking, R.drawable.ic_checkout_netbanking);
                    bankOffersList.addView(row);
                }

            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Tints every sheet row gray except the one matching the selected typeId, treating "2" and "3"
     * as the same row because renderPaymentMethods merges them. With typeId "3" and a row tagged
     * "2", that row keeps its original colours. With no selection every row is gray.
     */
    private void updateOfferIconColors() {
        ImageView iconView;
        for (int i = 0; i < bankOffersList.getChildCount(); i++) {
            View row = bankOffersList.getChildAt(i);
            iconView = (ImageView) row.findViewById(R.id.im_bank_offer_icon);
            String id = (String) row.getTag();

            if (id != null && selectedPaymentOption != null &&
                    (id.equalsIgnoreCase(selectedPaymentOption.typeId) ||
                            (id.equalsIgnoreCase("2") && "3".equalsIgnoreCase(selectedPaymentOption.typeId)) ||
                            (id.equalsIgnoreCase("3") && "2".equalsIgnoreCase(selectedPaymentOption.typeId)))) {
                iconView.clearColorFilter();
            } else {
                iconView.setColorFilter(iconView.getContext().getResources().getColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    class MomoeJsBridge {

        /**
         * Reacts only to the message "MOMOE_IFRAME_INVALID". After a sheet choice it opens
         * PaymentModeActivity; otherwise it leaves instant mode by popping this fragment and
         * adding a fresh CartFragment tagged "cart", then updates this instance's adapter flags.
         * In both cases the selection is reset to the server default and the payment area redrawn.
         * Exceptions, including a missing activity, are logged.
         */
        private void onIframeInvalid(String message) {
            try {
                if (message != null && message.equalsIgnoreCase("MOMOE_IFRAME_INVALID")) {
                    if (offerSelected) {
                        openPaymentModeActivity();
                    } else {
                        instantPayment = false;
                        BaseActivity activity = (BaseActivity) getActivity();
                        activity.popBackStackImmediately();
                        activity.addFragmentUnique(new CartFragment(), "cart");
                        cartAdapter.setPincodeUnserviceable(quickPayEnabled);
                        cartAdapter.setInstantPayment(instantPayment);
                    }
                    selectedPaymentOption.copyFrom(defaultPaymentOption);
                    updatePaymentSection();
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        /**
         * Called by the payment page with the form payload. The payload is kept for
         * onPaymentStarted, and the order is placed with the first product's id, the selected
         * option, the address phone and the form token that matches the category split used when
         * the token was stored.
         */
        @JavascriptInterface
        public void createOrder(String payload) {
            LogUtils.logDebug("createOrder");
            orderPayload = payload;
            String token = "2".equalsIgnoreCase(selectedPaymentOption.typeId) ? cardMomoeToken : altMomoeToken;
            new CartApi2().placeOrderWithService(getActivity(), "", selectedPaymentOption.optionId, cart.products.get(0).productId, cart.cartId, cart.userId, selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedAddress.phone, token, null, 4);
        }

        @JavascriptInterface
        public void hideIframe(String message) {
            LogUtils.logDebug("hideIframe: " + message);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> onIframeInvalid(message));
            }
        }

        /**
         * Lets the page report the option picked inside the form; it is mirrored into
         * cart.currency, which the rest of the class keeps equal to the chosen option id.
         */
        @JavascriptInterface
        public void paymentOptionId(String id) {
            selectedPaymentOption.optionId = id;
            cart.currency = selectedPaymentOption.optionId;
        }
    }

    /**
     * Second half of the hosted-form payment: after the order is created it submits the stored
     * payload in the web view, moves the view to the activity's root layout and hides the cart
     * while the progress bar shows. The web view client then turns the success or failure URL into
     * the result screen. reportPaymentFailure treats the move to the root layout as the sign that
     * this step happened.
     */
    public void onPaymentStarted(String orderId, String sessionId) {
        this.orderId = orderId;
        if (momoeWebView != null) {
            // The bridge is only used by the embedded payment form; pages reached after submitting it do not get it.
            momoeWebView.removeJavascriptInterface("app");
        }
        momoeWebView.submitForm(orderPayload);
        if (momoeWebView != null && getActivity() != null) {
            momoeWebView.moveToRootLayout(getActivity());
        }
        momoeWebView.setVisibility(View.INVISIBLE);
        cartRecyclerView.setVisibility(View.INVISIBLE);
        bottomDivider.setVisibility(View.INVISIBLE);
        placeOrderLayout.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Prepares the form web view; loadMomoePayment calls it before every form load. Registering
     * the bridge again each time restores it after onPaymentStarted removed it, and the new client
     * replaces the previous one.
     */
    private void setupWebView(final MomoeWebview webView) {
        momoeWebView = webView;
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.addJavascriptInterface(new MomoeJsBridge(), "app");

        WebViewClient webViewClient = new WebViewClient() {
            boolean errorReceived = false;

            // Each finished page reveals the web view and hides the progress bar.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                errorReceived = true;
                LogUtils.logDebug("description: " + description + " errorCode: " + errorCode + " errorCode: " + errorCode);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            // Returning true for every URL means the WebView never navigates on its own: ordinary
            // URLs are loaded explicitly, while CartHelper's success and failure URLs are not
            // loaded at all but open the result screen with status "success" or "failed" and
            // broadcast the placed order. Errors in either path are logged and the URL is still
            // consumed.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if (url != null) {
                    try {
                        if (CartHelper.isSuccessUrl(url)) {
                            CartHelper.getInstance().openPaymentResultWithoutEmi(getActivity(), orderId, cart.products.get(0).productId, "success", selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedPaymentOption.optionId, paymentSessionId, false);
                            CartHelper.getInstance().broadcastPlaceOrder(getActivity());
                        } else if (CartHelper.isFailureUrl(url)) {
                            CartHelper.getInstance().openPaymentResultWithoutEmi(getActivity(), orderId, cart.products.get(0).productId, "failed", selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedPaymentOption.optionId, paymentSessionId, false);
                            CartHelper.getInstance().broadcastPlaceOrder(getActivity());
                        } else {
                            view.loadUrl(url);
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
                return true;
            }
        };
        webView.setWebViewClient(webViewClient);
    }


    /**
     * Switches the screen to the empty state and starts a wishlist fetch for the suggestions row;
     * its result arrives in onWishlistLoaded or onWishlistError. The adapter is created with no
     * items so showWishlist can fill it later.
     */
    private void showEmptyCart() {
        try {
            if (getActivity() == null) {
                return;
            }
            if (getActivity() instanceof AppCompatActivity) {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty");
            }
            if (outOfStockLayout != null && outOfStockLayout.getVisibility() == View.VISIBLE) {
                outOfStockLayout.setVisibility(View.GONE);
            }
            recommendationContainer.setVisibility(View.GONE);
            emptyViewLayout.setVisibility(View.VISIBLE);
            cartRecyclerView.setVisibility(View.GONE);
            // onPlaceOrder compares the button text with continue_shopping to send the user home,
            // so this label is what routes the button.
            placeOrderButton.setText(getString(R.string.continue_shopping));
            if (getView() != null) {
                RecyclerView morePeopleAlsoView = (RecyclerView) getView().findViewById(R.id.rw_more_product_list);
                morePeopleAlsoView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
                moreProductsAdapter = new WishlistAdapter(null, getActivity());
                morePeopleAlsoView.setAdapter(moreProductsAdapter);
            }
            WishlistApi.fetchWishlist(getActivity(), this, -1, 0, 10);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the out-of-stock banner from cart.messageCount; the field is rebound on each
     * call so showEmptyCart can hide it later. A count of 1 reads "1 Item is out of stock", a
     * count of 3 reads "3 Items are out of stock", and the banner's remove link opens
     * showOutOfStockDialog.
     */
    private void showOutOfStock(CartBean cartBean) {
        if (getView() == null) {
            return;
        }
        int messageCount = cartBean.messageCount;
        if (messageCount > 0) {
            outOfStockLayout = (RelativeLayout) getView().findViewById(R.id.rl_outofstock_dialog);
            outOfStockLayout.setVisibility(View.VISIBLE);
            TextView msgTextView = (TextView) getView().findViewById(R.id.tv_title);
            if (messageCount == 1) {
                msgTextView.setText(messageCount + " Item is out of stock");
            } else {
                msgTextView.setText(messageCount + " Items are out of stock");
            }
            ((TextView) getView().findViewById(R.id.tv_remove)).setOnClickListener(this::onOutOfStockRemoveClicked);
        } else {
            outOfStockLayout = (RelativeLayout) getView().findViewById(R.id.rl_outofstock_dialog);
            outOfStockLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the cart request from current state and sends it; the response arrives in
     * onCartUpdated or onCartError. The selected address supplies cart.cartId from its id and
     * cart.userId from its zipcode, and its phone is stored for later orders. Any exception while
     * preparing, including unparseable saved coupons, is printed and the request is still sent.
     */
    private void fetchCart() {
        try {
            if (cart == null) {
                cart = new CartBean();
            }
            if (selectedAddress != null) {
                cart.cartId = selectedAddress.id;
                cart.userId = selectedAddress.zipcode;
                PrefsHelper.putString(getActivity(), "last_order_phone_number", selectedAddress.phone);
            }
            if (cart.appliedCoupon == null) {
                cart.appliedCoupon = new AppliedCoupon();
                if (cart.appliedCoupon.codes == null) {
                    cart.appliedCoupon.codes = new ArrayList<>();
                }
            }
            // Saved coupons are a JSON array of strings, so ["A","B"] adds A and B. They are added
            // only when the cart has no coupons yet and only on the first attempt, because
            // couponsLoaded is set before parsing.
            if (cart.appliedCoupon.codes.size() == 0 && !couponsLoaded) {
                couponsLoaded = true;
                String coupons = PrefsHelper.getString(getActivity(), "pre_applicable_coupons", null);
                List<String> couponList = new ArrayList<>();
                if (coupons != null) {
                    JSONArray jArr = new JSONArray(coupons);
                    for (int i = 0; i < jArr.length(); i++) {
                        couponList.add(jArr.getString(i));
                    }
                }
                cart.appliedCoupon.codes.addAll(couponList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (instantPayment) {
            // With auto-apply on and status 0, status gets the address CluesBucks balance when it parses to a
            // positive number. Any failure, including a missing address, leaves status unchanged.
            if (cart != null && cart.status == 0 && CartHelper.isAutoApplyEnabled(getActivity())) {
                try {
                    if (NumberUtils.parseIntOrZero(selectedAddress.cluesBucks) > 0) {
                        cart.status = NumberUtils.parseIntOrZero(selectedAddress.cluesBucks);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // In instant mode with type "4" selected, the request asks for option "61" pricing,
            // marks the cart isGiftWrap and sets autoPlaceCod so updatePaymentSection does not
            // fetch again for the same choice.
            if (cart != null && selectedPaymentOption != null && "4".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                cart.currency = "61";
                cart.isGiftWrap = true;
                autoPlaceCod = true;
            }
            CartApi2.fetchCartWithService(getActivity(), ServiceUrls.cartUrl, cart, this, -1, cartServiceId);
        } else {
            // Outside instant mode the CluesBucks auto-apply runs only for a logged-in user; the
            // request itself is sent either way.
            if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
                if (cart != null && cart.status == 0 && CartHelper.isAutoApplyEnabled(getActivity())) {
                    try {
                        if (NumberUtils.parseIntOrZero(selectedAddress.cluesBucks) > 0) {
                            cart.status = NumberUtils.parseIntOrZero(selectedAddress.cluesBucks);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            CartApi2.fetchCartWithService(getActivity(), ServiceUrls.cartUrl, cart, this, -1, cartServiceId);
        }
    }

    /**
     * Builds the payment-method bottom sheet once methods with bank offers are known; it is not
     * shown here, openPaymentSheet shows it on demand. bankOffersList is pointed at the sheet's
     * list before renderPaymentMethods fills it. When no offers exist the sheet is never built and
     * openPaymentSheet does nothing.
     */
    private void showPaymentSheet() {
        try {
            if (isAdded() && paymentMethods != null && paymentMethods.bankOffers != null && paymentMethods.bankOffers.size() > 0) {
                if (getActivity() == null) {
                    return;
                }
                View bottomSheetView = View.inflate(getActivity(), R.layout.dialog_bottom_sheet_bank_offer, null);
                bankOffersList = (LinearLayout) bottomSheetView.findViewById(R.id.ll_bank_offers_list);

                TextView title = (TextView) bottomSheetView.findViewById(R.id.tv_title);
                title.setText(getString(R.string.title_payment_mode));
                renderPaymentMethods(paymentMethods.paymentMethods);
                //launch bottomSheet
                paymentSheet = new BottomSheetDialog(getActivity());
                paymentSheet.setCancelable(false);
                paymentSheet.setCanceledOnTouchOutside(true);
                paymentSheet.setOnKeyListener(CartFragment::onSheetKey);
                paymentSheet.setContentView(bottomSheetView);

                bottomSheetView.findViewById(R.id.iv_cross).setOnClickListener(this::onSheetCloseClicked);

                // Dragging the sheet fully down hides it; the callback collapses it and dismisses
                // the dialog so it can be shown again, and restores the link prompt for option
                // "316" because openPaymentSheet hid it.
                final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
                behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                    @Override
                    public void onStateChanged(View bottomSheet, int newState) {
                        if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            paymentSheet.dismiss();
                            if ("316".equalsIgnoreCase(selectedPaymentOption.optionId)) {
                                walletLinkView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onSlide(View bottomSheet, float slideOffset) {
                    }
                });


                // In instant mode with a selection, the payment area is redrawn now that
                // paymentMethods is available to updatePaymentSection's option lookups.
                if (selectedPaymentOption != null && instantPayment) {
                    updatePaymentSection();
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Stores the chosen address and loads the next step. A valid address in instant mode loads
     * payment methods first, which then fetch the cart; otherwise the cart is fetched directly. An
     * invalid address ends instant mode by replacing this fragment with a regular cart, turns
     * quick pay off and still fetches the cart on this instance.
     */
    private void onAddressSelected(Address address) {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity == null) {
            return;
        }
        selectedAddress = address;

        if (CartHelper.getInstance().isAddressValid(address)) {
            if (instantPayment) {
                loadCartDetails();
            } else {
                fetchCart();
            }
        } else {
            try {
                if (instantPayment) {
                    instantPayment = false;
                    activity.popLastFragment();
                    activity.addFragmentUnique(new CartFragment(), "cart");
                }

                quickPayEnabled = false;
                cartAdapter.setPincodeUnserviceable(quickPayEnabled);
                cartAdapter.setInstantPayment(instantPayment);
                fetchCart();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    }

    /**
     * Redraws the payment area for selectedPaymentOption.typeId and keeps cart.currency in step
     * with the chosen option id. Branches that need a pick from a list leave the option id empty
     * and the button disabled until the user picks; fixed-option types fill in their id and enable
     * the button at once. Unknown or unavailable types fall back to defaultPaymentOption and
     * recurse. After the branch, a change into or out of type "4" triggers a cart refetch behind a
     * loading dialog.
     */
    private void updatePaymentSection() {
        try {
            // Type "5" shows a selected entry plus a spinner of the others. The saved option is
            // preselected when it is also type "5", otherwise the first option. An entry with
            // minAmount and maxAmount both 1 gets its balance fetched; minAmount 1 alone shows the
            // link prompt and the link-and-pay label.
            if ("5".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                netBankingOrWalletBlock.setVisibility(View.VISIBLE);
                momoeWebView.setVisibility(View.GONE);
                codBlock.setVisibility(View.GONE);
                spinnerContainer.setVisibility(View.VISIBLE);
                lastPaymentTitle.setText(getString(R.string.wallets));
                if (cart.total > 0 && walletLinkView.getVisibility() == View.VISIBLE) {
                    placeOrderButton.setText(getString(R.string.link_wallet_and_pay));
                } else if (cart.total > 0) {
                    placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                }
                lastPaymentIcon.setImageResource(R.drawable.ic_checkout_wallet);
                final List<PaymentOption> options = getPaymentOptions("5");
                if (options != null && options.size() > 0) {
                    String selectedId = options.get(0).optionId;
                    if (savedPaymentOption != null && "5".equalsIgnoreCase(savedPaymentOption.typeId)) {
                        selectedId = savedPaymentOption.optionId;
                        bankNameText.setText(savedPaymentOption.displayName);
                        bankNameText.setTag(savedPaymentOption.optionId);
                        RequestManager.loadImageWithPlaceholder(getActivity(), savedPaymentOption.bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                        cartAdapter.setWalletBalance(-1);
                        if (savedPaymentOption.minAmount == 1 && savedPaymentOption.maxAmount == 1) {
                            walletLinkView.setVisibility(View.GONE);
                            CartApi2.fetchWalletBalance(getActivity(), false, savedPaymentOption.optionId, 0, this::onSavedWalletLinked);
                        } else if (savedPaymentOption.minAmount == 1) {
                            walletLinkView.setVisibility(View.VISIBLE);
                            placeOrderButton.setText(getString(R.string.link_wallet_and_pay));
                        }
                    } else {
                        bankNameText.setText(options.get(0).displayName);
                        bankNameText.setTag(options.get(0).optionId);
                        cartAdapter.setWalletBalance(-1);
                        if (options.get(0).minAmount == 1 && options.get(0).maxAmount == 1) {
                            walletLinkView.setVisibility(View.GONE);
                            CartApi2.fetchWalletBalance(getActivity(), false, options.get(0).optionId, 0, (amount, sort) -> onWalletAmountEntered(options, amount, sort));
                        } else if (options.get(0).minAmount == 1) {
                            walletLinkView.setVisibility(View.VISIBLE);
                            placeOrderButton.setText(getString(R.string.link_wallet_and_pay));
                        }
                        RequestManager.loadImageWithPlaceholder(getActivity(), options.get(0).bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                    }
                    // The spinner lists the other options behind a placeholder at index 0, so
                    // accepting the preselected entry is done by tapping the selected layout, not
                    // the spinner.
                    final List<PaymentOption> spinnerList = CartHelper.getInstance().excludePaymentOption(selectedId, options);
                    spinnerList.add(0, new PaymentOption(getString(R.string.select_wallets)));
                    ArrayAdapter banksAdapter = new ArrayAdapter(hostContext, R.layout.spinner_item_small, spinnerList);
                    banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    bankSpinner.setAdapter(banksAdapter);
                    bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                            // Index 0 is the placeholder, so resetting the spinner to it below
                            // does nothing here.
                            if (position != 0) {
                                placeOrderButton.setAlpha(1f);
                                placeOrderButton.setEnabled(true);
                                walletLinkView.setVisibility(View.GONE);
                                cartAdapter.setWalletBalance(-1);
                                PaymentOption walletOption = spinnerList.get(position);
                                selectedPaymentOption = walletOption;
                                cart.currency = selectedPaymentOption.optionId;
                                bankNameText.setText(walletOption.displayName);
                                bankNameText.setTag(walletOption.optionId);
                                RequestManager.loadImageWithPlaceholder(getActivity(), walletOption.bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                                // The picked entry moves out of the spinner into the selected row:
                                // the list is rebuilt without it, a fresh adapter is set and the
                                // spinner returns to the placeholder.
                                spinnerList.clear();
                                spinnerList.addAll(CartHelper.getInstance().excludePaymentOption(walletOption.optionId, options));
                                spinnerList.add(0, new PaymentOption(getString(R.string.select_wallets)));
                                ArrayAdapter banksAdapter = new ArrayAdapter(hostContext, R.layout.spinner_item_small, spinnerList);
                                banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                bankSpinner.setAdapter(banksAdapter);
                                bankSpinner.setSelection(0);
                                if (walletOption.minAmount == 1 && walletOption.maxAmount == 1) {
                                    walletLinkView.setVisibility(View.GONE);
                                    CartApi2.fetchWalletBalance(getActivity(), false, walletOption.optionId, 0, (amount, sort) -> {
                                        if (AppUtils2.isNotEmpty(amount)) {
                                            bankNameText.setText(Html.fromHtml(walletOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + amount));
                                            int walletBal = NumberUtils.parseIntOrZero(amount);
                                            // With a balance below the total the button asks for
                                            // the difference: total 1500 and balance 400 give "Add
                                            // " plus the rupee symbol, 1100 and " and Place
                                            // Order". An empty balance shows the link prompt and
                                            // sets the picked option's maxAmount to 0.
                                            if (walletBal < cart.total && AppUtils2.isNotEmpty(walletOption.optionId)) {
                                                placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - walletBal) + " and Place Order");
                                            } else {
                                                placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                                            }
                                            cartAdapter.setWalletBalance(walletBal);
                                        } else {
                                            walletLinkView.setVisibility(View.VISIBLE);
                                            walletOption.maxAmount = 0;
                                        }
                                    });
                                } else if (walletOption.minAmount == 1) {
                                    walletLinkView.setVisibility(View.VISIBLE);
                                    placeOrderButton.setText(getString(R.string.link_wallet_and_pay));
                                } else {
                                    placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                                }
                                selectedPaymentLayout.setBackgroundResource(R.drawable.bg_btn_orange_border);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });

                    // Until a pick is made the button is disabled for a non-zero total, and both
                    // the option id and cart.currency are cleared; updateSelectedPaymentState
                    // restores the id from bankNameText's tag when the user accepts the
                    // preselected entry.
                    if (cart.total != 0) {
                        placeOrderButton.setAlpha(0.4f);
                        placeOrderButton.setEnabled(false);
                    }
                    if (selectedPaymentOption != null) {
                        cart.currency = null;
                        selectedPaymentOption.optionId = null;
                    }
                }
            } else {
                // Type "4" gets its own block only when the cart is gift-wrapped and has the LC
                // tag; otherwise it reaches the final else. Here the option is fixed to id "61"
                // with the first option's name and code, and refreshCodAndCoupons then shows the
                // fee row and any coupon conflict.
                if (cart.isGiftWrap && CartHelper.hasLcTag(cart) &&
                        "4".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    netBankingOrWalletBlock.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.GONE);
                    momoeWebView.setVisibility(View.GONE);
                    codBlock.setVisibility(View.VISIBLE);

                    placeOrderButton.setText(getString(R.string.place_order));
                    lastPaymentTitle.setText(getString(R.string.cash_on_delivery));
                    lastPaymentIcon.setImageResource(R.drawable.ic_checkout_cashondelivery);
                    final List<PaymentOption> options = getPaymentOptions("4");
                    if (options != null) {
                        selectedPaymentOption.typeId = "4";
                        selectedPaymentOption.optionId = "61";
                        selectedPaymentOption.displayName = options.get(0).displayName;
                        selectedPaymentOption.code = options.get(0).code;
                    }
                    cart.currency = "61";
                    placeOrderButton.setAlpha(1f);
                    placeOrderButton.setEnabled(true);
                    refreshCodAndCoupons();
                } else if ("1".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    netBankingOrWalletBlock.setVisibility(View.VISIBLE);
                    momoeWebView.setVisibility(View.GONE);
                    codBlock.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.VISIBLE);
                    if (cart.total > 0) {
                        placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                    }
                    lastPaymentTitle.setText(getString(R.string.net_banking));
                    lastPaymentIcon.setImageResource(R.drawable.ic_checkout_netbanking);
                    final List<PaymentOption> options = getPaymentOptions("1");
                    if (options != null) {
                        String selectedId = options.get(0).optionId;
                        if (savedPaymentOption != null && "1".equalsIgnoreCase(savedPaymentOption.typeId)) {
                            selectedId = savedPaymentOption.optionId;
                            bankNameText.setText(savedPaymentOption.displayName);
                            bankNameText.setTag(savedPaymentOption.optionId);
                            RequestManager.loadImageWithPlaceholder(getActivity(), savedPaymentOption.bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                        } else {
                            bankNameText.setText(options.get(0).displayName);
                            bankNameText.setTag(options.get(0).optionId);
                            RequestManager.loadImageWithPlaceholder(getActivity(), options.get(0).bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                        }
                        final List<PaymentOption> spinnerList = CartHelper.getInstance().excludePaymentOption(selectedId, options);
                        spinnerList.add(0, new PaymentOption("Select Other Bank"));
                        ArrayAdapter banksAdapter = new ArrayAdapter(hostContext, R.layout.spinner_item_small, spinnerList);
                        banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        bankSpinner.setAdapter(banksAdapter);
                        if (cart.total != 0) {
                            placeOrderButton.setAlpha(0.4f);
                            placeOrderButton.setEnabled(false);
                        }
                        if (selectedPaymentOption != null) {
                            cart.currency = null;
                            selectedPaymentOption.optionId = null;
                        }
                        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                                if (position != 0) {
                                    placeOrderButton.setAlpha(1f);
                                    placeOrderButton.setEnabled(true);
                                    PaymentOption netBanking = spinnerList.get(position);
                                    selectedPaymentOption = netBanking;
                                    cart.currency = selectedPaymentOption.optionId;
                                    bankNameText.setText(netBanking.displayName);
                                    bankNameText.setTag(netBanking.optionId);
                                    RequestManager.loadImageWithPlaceholder(getActivity(), netBanking.bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                                    spinnerList.clear();
                                    spinnerList.addAll(CartHelper.getInstance().excludePaymentOption(netBanking.optionId, options));
                                    spinnerList.add(0, new PaymentOption("Select Other Bank"));
                                    ArrayAdapter banksAdapter = new ArrayAdapter(hostContext, R.layout.spinner_item_small, spinnerList);
                                    banksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    bankSpinner.setAdapter(banksAdapter);
                                    bankSpinner.setSelection(0);
                                    selectedPaymentLayout.setBackgroundResource(R.drawable.bg_btn_orange_border);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {

                            }
                        });
                    }
                } else if ("2".equalsIgnoreCase(selectedPaymentOption.typeId) || "3".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    if (cart.total > 0) {
                        placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                    }
                    spinnerContainer.setVisibility(View.GONE);

                    netBankingOrWalletBlock.setVisibility(View.GONE);
                    codBlock.setVisibility(View.GONE);
                    momoeWebView.setVisibility(View.VISIBLE);
                    lastPaymentTitle.setText(getString(R.string.cc_dc));
                    lastPaymentIcon.setImageResource(R.drawable.ic_checkout_paymentviatez);
                    loadMomoePayment(selectedPaymentOption.typeId, momoeWebView, "162");
                    placeOrderButton.setAlpha(1f);
                    placeOrderButton.setEnabled(true);
                } else if ("18".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    if (cart.total > 0) {
                        placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
                    }
                    spinnerContainer.setVisibility(View.GONE);
                    netBankingOrWalletBlock.setVisibility(View.GONE);
                    momoeWebView.setVisibility(View.VISIBLE);
                    codBlock.setVisibility(View.GONE);
                    final List<PaymentOption> options = getPaymentOptions("18");
                    if (options != null) {
                        selectedPaymentOption.typeId = "18";
                        selectedPaymentOption.optionId = "183";
                        selectedPaymentOption.displayName = options.get(0).displayName;
                        selectedPaymentOption.code = options.get(0).code;
                    }
                    lastPaymentTitle.setText(getString(R.string.upi) + "(Enter VPA)");

                    cart.currency = "183";
                    lastPaymentIcon.setImageResource(R.drawable.ic_checkout_upi);
                    loadMomoePayment(selectedPaymentOption.typeId, momoeWebView, "183");
                    placeOrderButton.setAlpha(1f);
                    placeOrderButton.setEnabled(true);
                } else if ("23".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    netBankingOrWalletBlock.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.GONE);
                    momoeWebView.setVisibility(View.GONE);
                    codBlock.setVisibility(View.GONE);

                    spinnerContainer.setVisibility(View.GONE);

                    placeOrderButton.setText(getString(R.string.place_order));
                    lastPaymentTitle.setText(getString(R.string.paytm));
                    lastPaymentIcon.setImageResource(R.drawable.ic_checkout_wallet);
                    final List<PaymentOption> options = getPaymentOptions("23");
                    if (options != null) {
                        selectedPaymentOption.typeId = "23";
                        selectedPaymentOption.optionId = "307";
                        selectedPaymentOption.displayName = options.get(0).displayName;
                        selectedPaymentOption.code = options.get(0).code;
                    }
                    cart.currency = "307";
                    placeOrderButton.setAlpha(1f);
                    placeOrderButton.setEnabled(true);
                } else if ("19".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    netBankingOrWalletBlock.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.GONE);
                    momoeWebView.setVisibility(View.GONE);
                    codBlock.setVisibility(View.GONE);

                    placeOrderButton.setText(getString(R.string.place_order));
                    lastPaymentTitle.setText(getString(R.string.google_pay));
                    lastPaymentIcon.setImageResource(R.drawable.ic_tez);
                    final List<PaymentOption> options = getPaymentOptions("19");
                    if (options != null) {
                        selectedPaymentOption.typeId = "19";
                        selectedPaymentOption.optionId = "187";
                        selectedPaymentOption.displayName = options.get(0).displayName;
                        selectedPaymentOption.code = options.get(0).code;
                    }
                    cart.currency = "187";
                    placeOrderButton.setAlpha(1f);
                    placeOrderButton.setEnabled(true);
                } else if ("27".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                    netBankingOrWalletBlock.setVisibility(View.VISIBLE);
                    momoeWebView.setVisibility(View.GONE);
                    codBlock.setVisibility(View.GONE);
                    spinnerContainer.setVisibility(View.GONE);
                    placeOrderButton.setText(getString(R.string.place_order));
                    lastPaymentTitle.setText(getString(R.string.paytm_wallet));
                    selectedPaymentLayout.setBackgroundResource(R.drawable.bg_btn_orange_border);
                    lastPaymentIcon.setImageResource(R.drawable.ic_checkout_wallet);
                    final List<PaymentOption> options = getPaymentOptions("27");
                    if (options != null) {
                        selectedPaymentOption.typeId = "27";
                        selectedPaymentOption.optionId = "316";
                        selectedPaymentOption.displayName = options.get(0).displayName;
                        selectedPaymentOption.code = options.get(0).code;
                        cart.currency = "316";
                        placeOrderButton.setAlpha(1f);
                        placeOrderButton.setEnabled(true);
                        bankNameText.setText("");
                        RequestManager.loadImageWithPlaceholder(getActivity(), options.get(0).bankCode, bankIcon, R.drawable.default_image, R.drawable.default_image);
                        if (options.get(0).minAmount == 1 && options.get(0).maxAmount == 1 && cart.total > 0) {
                            walletLinkView.setVisibility(View.GONE);
                            CartApi2.fetchWalletBalance(getActivity(), false, options.get(0).optionId, cart.total, this::onWalletLinkedCallback);
                        } else {
                            walletLinkView.setVisibility(View.VISIBLE);
                            placeOrderButton.setText(getString(R.string.link_wallet_and_pay));
                        }
                    } else {
                        selectedPaymentOption.copyFrom(defaultPaymentOption);
                        updatePaymentSection();
                    }
                } else {
                    if (hasPaymentMethod(selectedPaymentOption.typeId)) {
                        netBankingOrWalletBlock.setVisibility(View.GONE);
                        spinnerContainer.setVisibility(View.GONE);
                        momoeWebView.setVisibility(View.GONE);
                        codBlock.setVisibility(View.GONE);

                        placeOrderButton.setText(getString(R.string.place_order));
                        lastPaymentTitle.setText(selectedPaymentOption.code);
                        lastPaymentIcon.setImageDrawable(null);
                        final List<PaymentOption> options = getPaymentOptions(selectedPaymentOption.typeId);
                        if (options != null) {
                            selectedPaymentOption.typeId = options.get(0).typeId;
                            selectedPaymentOption.optionId = options.get(0).optionId;
                            selectedPaymentOption.displayName = options.get(0).displayName;
                            selectedPaymentOption.code = options.get(0).code;
                        }
                        RequestManager.loadImageWithPlaceholder(getActivity(), selectedPaymentOption.bankCode, lastPaymentIcon, R.drawable.ic_checkout_netbanking, R.drawable.ic_checkout_netbanking);
                        cart.currency = selectedPaymentOption.optionId;
                        placeOrderButton.setAlpha(1f);
                        placeOrderButton.setEnabled(true);
                    } else {
                        if ("4".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                            previousPaymentType = "4";
                        }
                        selectedPaymentOption.copyFrom(defaultPaymentOption);
                        updatePaymentSection();
                    }
                }
            }
            // The prepaid note prefers the change-mode message when type "4" qualifies for the
            // cash block, else the offer message; onCartUpdated decides whether the note is
            // visible.
            String offerMessage = PrefsHelper.getString(getActivity(), "check_for_avail_offer_msg", null);
            String cancelMessage = PrefsHelper.getString(getActivity(), "change_mode_to_prepaid_msg", null);
            if (AppUtils2.isNotEmpty(cancelMessage) && cart.isGiftWrap && CartHelper.hasLcTag(cart) && "4".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                prepaidOfferText.setText(Html.fromHtml(cancelMessage));
            } else if (AppUtils2.isNotEmpty(offerMessage)) {
                prepaidOfferText.setText(Html.fromHtml(offerMessage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These checks run after the branch and compare with the type from the previous call,
        // which is updated last. Moving from "4" to "18" finds previousPaymentType "4", clears
        // cart.currency and refetches; entering "4" without autoPlaceCod sets currency "61" and
        // refetches. onCartUpdated or onCartError dismisses the loading dialog.
        if (previousPaymentType != null && previousPaymentType.equals("4")) {
            cart.currency = null;
            autoPlaceCod = false;
            loadingDialog = LoadingDialog.show(getActivity(), "", "");
            fetchCart();
        } else if (!autoPlaceCod && selectedPaymentOption != null && selectedPaymentOption.typeId != null && selectedPaymentOption.typeId.equals("4")) {
            cart.currency = "61";
            loadingDialog = LoadingDialog.show(getActivity(), "", "");
            fetchCart();
        }
        if (selectedPaymentOption != null) {
            previousPaymentType = selectedPaymentOption.typeId;
        }
    }

    /**
     * Wishlist failure path: hides the progress bar and the whole wishlist block, each step
     * guarded on its own so a failure in one does not skip the other.
     */
    private void hideWishlistBlock() {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            if (getView() != null) {
                ((RelativeLayout) getView().findViewById(R.id.rl_wishlist_block)).setVisibility(View.GONE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills the adapter created by showEmptyCart with the fetched items and shows the title and
     * the show-all link, which opens the wishlist. A null or empty wishlist hides the block.
     */
    private void showWishlist(Wishlist wishlist) {
        try {
            if (!isAdded() || getView() == null) {
                return;
            }
            if (wishlist != null && AppUtils2.isNotEmpty(wishlist.items)) {
                if (wishlist.items.size() == 0) {
                    ((RelativeLayout) getView().findViewById(R.id.rl_wishlist_block)).setVisibility(View.GONE);
                } else {
                    TextView morePeople2 = (TextView) getView().findViewById(R.id.tv_show_all);
                    TextView morePeople = (TextView) getView().findViewById(R.id.title);
                    morePeople2.setOnClickListener(this::openWishlist);
                    morePeople2.setVisibility(View.VISIBLE);
                    morePeople.setVisibility(View.VISIBLE);
                    moreProductsAdapter.setItems(wishlist.items);
                    moreProductsAdapter.notifyDataSetChanged();
                }
            } else {
                ((RelativeLayout) getView().findViewById(R.id.rl_wishlist_block)).setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the list for MoveToWishlistDialog from products flagged isGift, one entry per
     * variant. A product with three variants yields three clones, each taking the variant's
     * colorName as imageUrl and its details product id as deliveryDate; a single variant object
     * supplies that data only when it has details; a product with neither keeps its own image. A
     * clone that fails to build is skipped. The cart is attached only in quick-pay mode.
     */
    private void showOutOfStockDialog() {
        ArrayList<CartProductBean> cartProductBeans = new ArrayList<>();
        for (CartProductBean cartProductBean : cart.products) {
            if (cartProductBean != null && cartProductBean.isGift) {
                if (AppUtils2.isNotEmpty(cartProductBean.variants) || AppUtils2.isNotEmpty(cartProductBean.variant)) {
                    int len = AppUtils2.isNotEmpty(cartProductBean.variants) ? cartProductBean.variants.size() : 1;
                    for (int i = 0; i < len; i++) {
                        try {
                            CartProductBean clone = new CartProductBean(cartProductBean);
                            CartProductVariantBean pvb = null;
                            if (AppUtils2.isNotEmpty(cartProductBean.variants)) {
                                pvb = cartProductBean.variants.get(i);
                            } else {
                                if (AppUtils2.isNotEmpty(cartProductBean.variant.details)) {
                                    pvb = cartProductBean.variant;
                                }
                            }
                            if (pvb != null) {
                                clone.imageUrl = pvb.colorName;
                                try {
                                    clone.deliveryDate = pvb.details.getProductId();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            cartProductBeans.add(clone);
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }
                } else {
                    CartProductBean clone = new CartProductBean(cartProductBean);
                    clone.imageUrl = cartProductBean.imageUrl;
                    cartProductBeans.add(clone);
                }
            }
        }
        if (getActivity() != null) {
            final FragmentManager fm = getActivity().getSupportFragmentManager();
            Bundle bundle = new Bundle();
            if (quickPayEnabled) {
                bundle.putParcelable("extra_cart", cart);
            }
            bundle.putParcelableArrayList("outofstock_items", cartProductBeans);
            bundle.putString("title", "Out Of Stock");
            MoveToWishlistDialog fragment = new MoveToWishlistDialog();
            fragment.setArguments(bundle);
            fragment.show(fm, "Remove");
        }
    }

    /**
     * Loads the default address; the result goes through onAddressFetched to onAddressSelected,
     * which starts the cart or payment-method fetch.
     */
    private void fetchAddress() {
        new AddressNetworkService().fetchDefaultAddress(getActivity(), this::onAddressFetched);
    }

    /**
     * One chip per coupon flagged by the price change; the per-chip remove link is hidden because
     * the single remove-discount button clears them all.
     */
    private void addCouponChips() {
        try {
            for (String couponCode : cart.priceChange.conditions) {
                View layout = LayoutInflater.from(getActivity())
                        .inflate(R.layout.layout_coupon, codCouponFlow, false);
                TextView couponTxt = (TextView) layout.findViewById(R.id.tv_coupon);
                layout.findViewById(R.id.tv_remove).setVisibility(View.GONE);
                couponTxt.setText(couponCode);
                codCouponFlow.addView(layout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the hosted payment form for the given category and shows it through
     * onMomoeResponse, which also dismisses the loading dialog. Before the request, coupons set
     * aside by clearCouponsAndRefresh are removed for option "61" and added back otherwise; with
     * appliedCouponCodes [A] and applied codes [C] under option "183", the cart carries [C, A].
     */
    private void loadMomoePayment(String momoeType, MomoeWebview momoeWebView, String id) {
        final LoadingDialog loadingDialog = LoadingDialog.show(getActivity(), "", "");
        setupWebView(momoeWebView);
        GenericItemListener<Momoe> listener = (momoe, nIdx) -> onMomoeResponse(loadingDialog, momoeType, momoeWebView, momoe, nIdx);

        // The request carries the current order id, the category and the payment session; the
        // remaining fields are fixed for this call.
        CartRequest cartRequest = new CartRequest();
        cartRequest.productId = orderId;
        cartRequest.category = id;
        cartRequest.sessionId = paymentSessionId;
        cartRequest.quantity = 0;
        cartRequest.sortOrder = 1;
        cartRequest.limit = 1;
        cartRequest.page = 4;
        cartRequest.mode = 1;
        if (AppUtils2.isNotEmpty(appliedCouponCodes)) {
            if (cart != null) {
                if (cart.appliedCoupon == null) {
                    cart.appliedCoupon = new AppliedCoupon();
                }
                if (cart.appliedCoupon.codes == null) {
                    cart.appliedCoupon.codes = new ArrayList<>();
                }
                if ("61".equals(selectedPaymentOption.optionId)) {
                    cart.appliedCoupon.codes.removeAll(appliedCouponCodes);
                } else {
                    cart.appliedCoupon.codes.addAll(appliedCouponCodes);
                }
            }
        }
        new CartPaymentApi().fetchMomoeDetails(getActivity(), cart, cartRequest, listener);
    }

    /**
     * Used for a valid address in instant mode. It fetches payment methods first; the callback
     * sets pendingSheetOpen, fetches the cart, stores the methods and passes any bank offers to
     * the adapter. When no cart exists yet, one is created with the address ids.
     */
    private void loadCartDetails() {
        if (cart == null) {
            cart = new CartBean();
            if (selectedAddress != null) {
                cart.cartId = selectedAddress.id;
                cart.userId = selectedAddress.zipcode;
            }
        }
        new CartPaymentApi().fetchPaymentMethods(getActivity(), cart, null, 4, false, false, true, new GenericItemListener<PaymentMethodBean>() {
            @Override
            public void onResult(PaymentMethodBean paymentMethodBean, int nIdx) {
                try {
                    pendingSheetOpen = true;
                    fetchCart();
                    paymentMethods = paymentMethodBean;
                    if (paymentMethodBean != null && paymentMethodBean.bankOffers != null) {
                        cartAdapter.setBankOffers(paymentMethodBean.bankOffers);
                    }
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Returns the options of the first method whose response equals the type, ignoring case, or
     * null. Callers read the first element, so they rely on a matching method having at least one
     * option.
     */
    private List<PaymentOption> getPaymentOptions(String momoeType) {
        for (PaymentMethod paymentMethod : paymentMethods.paymentMethods) {
            if (momoeType.equalsIgnoreCase(paymentMethod.response)) {
                return paymentMethod.options;
            }
        }
        return null;
    }

    /**
     * Starts the type "19" flow: a UPI request is created for the selected option, and
     * onUpiRequestCreated places the order with it; the loading dialog stays until that callback.
     */
    private void startUpiPayment() {
        LoadingDialog dialog = LoadingDialog.show(getActivity(), "", "");
        GenericItemListener<UpiRequestBean> listener = (upiRequestBean, nIdx) -> onUpiRequestCreated(dialog, upiRequestBean, nIdx);
        CartPaymentApi paymentApi = new CartPaymentApi();
        paymentApi.submitUpiPayment(getActivity(), cart, selectedPaymentOption.optionId, orderId, null,
                selectedPaymentOption.displayName, selectedPaymentOption.code, null, listener, false, false, 4);
    }

    /**
     * Fetches the last used and default payment options. parseResponse chooses the selection and
     * sets quickPayEnabled, and onSuccess stores the choice. Both outcomes then create the adapter
     * with the final quick-pay and buy-now flags and load the address, so the cart loads even when
     * this request fails, with selectedPaymentOption left unchanged.
     */
    private void loadBankOffers() {
        TokenRequester.Listener<PaymentOption> listener = new TokenRequester.Listener<PaymentOption>() {
            @Override
            public PaymentOption parseResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonResponse = JsonUtils.getJsonObject("response", new JSONObject(response));
                        quickPayEnabled = JsonUtils.optInt("quick_payment_enable", jsonResponse) == 1;
                        JSONObject paymentOption = JsonUtils.getJsonObject("payment_info", jsonResponse);
                        String typeId = JsonUtils.optString("payment_type_id", paymentOption);
                        JSONObject defaultPaymentJSON = JsonUtils.getJsonObject("default_info", jsonResponse);
                        defaultPaymentOption = new PaymentParser().parsePaymentOption(defaultPaymentJSON);
                        savedPaymentOption = new PaymentParser().parsePaymentOption(paymentOption);

                        // The last used option is used unless it is missing or is type "19". In
                        // those cases the server default is used. The last used option is also kept
                        // as savedPaymentOption for preselecting wallets and banks.
                        if (paymentOption == null || "19".equalsIgnoreCase(typeId)) {
                            paymentOption = defaultPaymentJSON;
                        }
                        return new PaymentParser().parsePaymentOption(paymentOption);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            public void onSuccess(PaymentOption paymentOption) {
                selectedPaymentOption = paymentOption;
                // Buy-now for the adapter means instant mode or service id 4; the error path
                // computes the same value.
                boolean isBuyNow = instantPayment || cartServiceId == 4;
                cartAdapter = new CartAdapter(CartFragment.this, getActivity(), quickPayEnabled, isBuyNow);
                cartRecyclerView.setAdapter(cartAdapter);
                fetchAddress();
            }

            @Override
            public void onError(VolleyError volleyError) {
                boolean isBuyNow = instantPayment || cartServiceId == 4;
                cartAdapter = new CartAdapter(CartFragment.this, getActivity(), quickPayEnabled, isBuyNow);
                cartRecyclerView.setAdapter(cartAdapter);
                fetchAddress();
            }
        };

        new CartPaymentApi().fetchPaymentOptions(getActivity(), instantPayment, listener);
    }

    /**
     * Like getPaymentOptions but compares case-sensitively and only answers whether the type
     * exists; updatePaymentSection uses it to choose between the generic branch and the default
     * fallback.
     */
    private boolean hasPaymentMethod(String paymentMethod) {
        for (PaymentMethod pm : paymentMethods.paymentMethods) {
            if (paymentMethod.equals(pm.response)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the cart has at least one promotion or applied promotion; two promotions and no
     * applied ones give true, and a null cart gives false.
     */
    private boolean hasPromotions() {
        int promotions = 0;
        if (cart != null) {
            if (cart.promotions != null) {
                promotions = cart.promotions.size();
            }
            if (cart.appliedPromotions != null) {
                promotions += cart.appliedPromotions.size();
            }
        }
        return (promotions > 0 ? true : false);
    }

    /**
     * Receives "action_update_cart_product" with the updated cart and item position. In a regular
     * cart the earlier discount text is kept for promotions the new cart marks with isApplicable
     * 2. The cart is then rendered, the sheet rows rebuilt when offers exist, and in instant mode
     * the hosted form is reloaded for types "2", "3" and "18".
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CartBean cart = intent.getParcelableExtra("cart_bean");
            int position = intent.getIntExtra("position", -1);
            pageName = intent.getStringExtra("page_name");
            if (!quickPayEnabled && !instantPayment) {
                resetPromotionText(cart);
            }

            onCartUpdated(cart, position, false, false);
            if (paymentMethods != null && paymentMethods.bankOffers != null && paymentMethods.bankOffers.size() > 0) {
                renderPaymentMethods(paymentMethods.paymentMethods);
            }
            if (instantPayment && ("2".equalsIgnoreCase(selectedPaymentOption.typeId) || "3".equalsIgnoreCase(selectedPaymentOption.typeId) || "18".equalsIgnoreCase(selectedPaymentOption.typeId))) {
                updatePaymentSection();
            }
        }
    };
    /**
     * Receives "link_wallet"; a balance of 0 or more marks the selected option as linked with
     * maxAmount 1. A missing extra sets walletBalance to -1 and leaves the option unchanged.
     */
    private BroadcastReceiver walletLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                walletBalance = intent.getIntExtra("bal", -1);
                if (walletBalance > -1) {
                    selectedPaymentOption.maxAmount = 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Receives "track_state_on_back" and sends a cart-view event with the current page label, only
     * once a cart exists.
     */
    private BroadcastReceiver stateBackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cart != null) {
                trackCartState(pageName);
            }
        }
    };

    /**
     * Balance callback for the first type "5" option. A non-empty amount is shown in green under
     * the name, stored and compared with the total: total 900 and amount "250" give "Add " plus
     * the rupee symbol and 650. The shortfall label also needs a non-empty selected option id,
     * otherwise the full total is shown. An empty amount shows the link prompt.
     */
    private void onWalletAmountEntered(List<PaymentOption> options, String amount, int nIdx) {
        if (AppUtils2.isNotEmpty(amount)) {
            bankNameText.setText(Html.fromHtml(options.get(0).displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + amount));
            int walletBal = NumberUtils.parseIntOrZero(amount);
            walletBalance = walletBal;
            if (walletBal < cart.total && AppUtils2.isNotEmpty(selectedPaymentOption.optionId)) {
                placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - walletBal) + " and Place Order");
            } else {
                placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
            }
            cartAdapter.setWalletBalance(walletBal);
        } else {
            walletLinkView.setVisibility(View.VISIBLE);
            selectedPaymentOption.maxAmount = 0;
        }
    }

    /**
     * Balance callback for option "316": the label reads "Linked" rather than the amount and the
     * adapter's wallet balance stays -1, while the button follows the same shortfall rule as
     * onWalletAmountEntered.
     */
    private void onWalletLinkedCallback(String amount, int nIdx) {
        if (AppUtils2.isNotEmpty(amount)) {
            bankNameText.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
            int walletBal = NumberUtils.parseIntOrZero(amount);
            walletBalance = walletBal;
            if (walletBal < cart.total && AppUtils2.isNotEmpty(selectedPaymentOption.optionId)) {
                placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - walletBal) + " and Place Order");
            } else {
                placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
            }
            cartAdapter.setWalletBalance(-1);
        } else {
            walletLinkView.setVisibility(View.VISIBLE);
            selectedPaymentOption.maxAmount = 0;
        }
    }

    /**
     * Balance callback for the saved type "5" option; same rules as onWalletAmountEntered, with
     * the label built from the saved option's name.
     */
    private void onSavedWalletLinked(String amount, int nIdx) {
        if (AppUtils2.isNotEmpty(amount)) {
            bankNameText.setText(Html.fromHtml(savedPaymentOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + amount));
            int walletBal = NumberUtils.parseIntOrZero(amount);
            walletBalance = walletBal;
            if (walletBal < cart.total && AppUtils2.isNotEmpty(selectedPaymentOption.optionId)) {
                placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - walletBal) + " and Place Order");
            } else {
                placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
            }
            cartAdapter.setWalletBalance(walletBal);
        } else {
            walletLinkView.setVisibility(View.VISIBLE);
            selectedPaymentOption.maxAmount = 0;
        }
    }

    public void trackCartState(String pageName) {
        CartTracker.trackCartView(getActivity(), cart, pageName, quickPayEnabled, instantPayment);
    }

    /**
     * Leaves the cart and asks the host to show the wishlist; the back stack is popped before the
     * "show_wishlist" broadcast is sent.
     */
    private void openWishlist(View view) {
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).popBackStackImmediately();
            Intent intent = new Intent("show_wishlist");
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * Restores the screen after a failed cart request: the button and bottom bar come back and the
     * loading indicators are dismissed. Position -1 redraws all rows, any other value redraws just
     * that row. The button is enabled but its alpha is left as it was.
     */
    @Override
    public void onCartError(int position) {
        try {
            placeOrderButton.setEnabled(true);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            LoadingDialog.dismiss(loadingDialog);
            if (position != -1) {
                cartAdapter.notifyItemChanged(position);
            } else {
                cartAdapter.notifyDataSetChanged();
            }
            bottomDivider.setVisibility(View.VISIBLE);
            placeOrderButton.setVisibility(View.VISIBLE);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renders a cart response and drives several follow-up requests. The products are sorted, the
     * previous cart.currency and the address ids carry over, and the new cart replaces the old. It
     * then handles a zero total, instant-mode labels, the in-stock exit from quick pay, item count
     * and titles, recommendations, the out-of-stock banner and the prepaid note. A null cart or
     * product list shows the empty state. Exceptions are printed and leave the screen as far as it
     * got.
     */
    @Override
    public void onCartUpdated(CartBean newCart, int position, boolean requestNow, boolean isError) {
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            LoadingDialog.dismiss(loadingDialog);
            if (newCart != null && newCart.products != null) {
                Collections.sort(newCart.products, new CartProductComparator());
                cartAdapter.setProductInfo(productInfo);
                // The old currency is read before cart is replaced and copied onto the new cart,
                // so the chosen option survives the response.
                String currencyType = null;
                if (cart != null) {
                    currencyType = cart.currency;
                }
                cart = newCart;
                if (selectedAddress != null) {
                    newCart.cartId = selectedAddress.id;
                    newCart.userId = selectedAddress.zipcode;
                }
                newCart.currency = currencyType;
                // A cart priced with option "61" whose total equals its version is refetched
                // without the option: with currency "61", total 500 and version 500, the currency
                // is cleared, the selection becomes an empty PaymentOption, fetchCart runs and the
                // rest of this response is not rendered.
                if ("61".equalsIgnoreCase(currencyType) && newCart.total == newCart.version) {
                    cart.currency = null;
                    selectedPaymentOption = new PaymentOption();
                    fetchCart();
                    return;
                }
                if (pendingSheetOpen) {
                    pendingSheetOpen = false;
                    showPaymentSheet();
                }
                CartTracker.trackViewCartPage(getActivity(), cart);
            }
            // The button is enabled for any response, including one without products.
            placeOrderButton.setEnabled(true);
            placeOrderButton.setAlpha(1.0f);
            if (newCart != null) {
                // A zero total hides the payment block and sets zeroTotal; in instant mode a later
                // non-zero total rebuilds it through updatePaymentSection. The instant-mode label
                // follows the type: "4" places the order, an unlinked "27" asks to link, others
                // show the amount.
                if (newCart.total == 0) {
                    cartAdapter.setWalletBalance(-1);
                    zeroTotal = true;
                    lastPaymentBlock.setVisibility(View.GONE);
                    placeOrderButton.setText(getString(R.string.place_order));
                } else if (instantPayment) {
                    lastPaymentBlock.setVisibility(View.VISIBLE);
                    if (selectedPaymentOption != null) {
                        if ("4".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                            placeOrderButton.setText(getString(R.string.place_order));
                        } else if ("27".equalsIgnoreCase(selectedPaymentOption.typeId) && selectedPaymentOption.maxAmount == 0) {
                            placeOrderButton.setText(getString(R.string.link_wallet_and_pay));
                        } else {
                            placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + newCart.total);
                        }
                    }
                    if (zeroTotal) {
                        zeroTotal = false;
                        updatePaymentSection();
                    }
                }
                // Position -2 reloads the hosted form for types "2", "3" and "18".
                if (position == -2 && selectedPaymentOption != null &&
                        ("2".equalsIgnoreCase(selectedPaymentOption.typeId) || "3".equalsIgnoreCase(selectedPaymentOption.typeId) || "18".equalsIgnoreCase(selectedPaymentOption.typeId))) {
                    updatePaymentSection();
                }
                // When CartHelper reports all products in stock, quick pay ends and an
                // instant-mode screen is replaced with a regular cart fragment; the adapter flags
                // are updated on this instance either way.
                if (CartHelper.getInstance().areAllProductsInStock(newCart.products)) {
                    quickPayEnabled = false;
                    if (instantPayment) {
                        instantPayment = false;
                        BaseActivity activity = (BaseActivity) getActivity();
                        if (activity != null) {
                            activity.popLastFragment();
                            activity.addFragmentUnique(new CartFragment(), "cart");
                        }
                    }

                    cartAdapter.setPincodeUnserviceable(quickPayEnabled);
                    cartAdapter.setInstantPayment(instantPayment);
                }
                int totalCount = 0;
                if (newCart.products != null) {
                    totalCount = newCart.products.size();
                    AppConfig.cartCount = totalCount;
                    // In instant mode, option "61" is dropped for a cart without the LC tag and
                    // the default option is drawn instead.
                    if (!CartHelper.hasLcTag(cart) && instantPayment &&
                            selectedPaymentOption != null && "61".equalsIgnoreCase(selectedPaymentOption.optionId)) {
                        selectedPaymentOption.copyFrom(defaultPaymentOption);
                        updatePaymentSection();
                    }
                    if (getActivity() instanceof HomeActivity) {
                        ((HomeActivity) getActivity()).updateCartCount();
                    }
                    // A detached fragment stops here, after the cart count has been updated.
                    if (getActivity() == null) {
                        return;
                    }
                    boolean isLogged = PrefsHelper.getBoolean(getActivity(), "login_status_new", false);
                    // Suggestions are requested for all product ids only in a logged-in regular
                    // cart without quick pay; the result arrives in showRecommendations.
                    if (totalCount > 0 && !instantPayment && !quickPayEnabled && isLogged) {
                        try {
                            JSONArray prodIds = new JSONArray();
                            for (CartProductBean cartProductBean : newCart.products) {
                                prodIds.put(cartProductBean.productId);
                            }
                            new CartApi2().fetchWishlistForProducts(getActivity(), prodIds, this::showRecommendations);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        recommendationTitle.setVisibility(View.GONE);
                        recommendationRecyclerView.setVisibility(View.GONE);
                    }
                    if (totalCount == 0) {
                        showEmptyCart();
                        if (getActivity() instanceof AppCompatActivity) {
                            AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty");
                        }
                    } else if (newCart.products.size() == 1) {
                        if (getActivity() instanceof AppCompatActivity) {
                            if (!instantPayment) {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : 1 Item");
                            } else {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment");
                            }
                        }
                        emptyViewLayout.setVisibility(View.GONE);
                        cartRecyclerView.setVisibility(View.VISIBLE);
                        recommendationContainer.setVisibility(View.VISIBLE);
                    } else {
                        if (getActivity() instanceof AppCompatActivity) {
                            if (!instantPayment) {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : " + newCart.products.size() + " Items");
                            } else {
                                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment");
                            }
                        }
                        emptyViewLayout.setVisibility(View.GONE);
                        cartRecyclerView.setVisibility(View.VISIBLE);
                        recommendationContainer.setVisibility(View.VISIBLE);
                    }
                    if (position != -1) {
                        cartAdapter.setCart(cart, selectedAddress);
                        cartAdapter.notifyDataSetChanged();
                    } else {
                        cartAdapter.setCart(cart, selectedAddress);
                        cartAdapter.notifyDataSetChanged();
                    }
                } else {
                    // A cart without a product list is treated as empty.
                    if (position != -1) {
                        cartAdapter.notifyDataSetChanged();
                    }
                    showEmptyCart();
                }
                showOutOfStock(newCart);

            } else {
                if (position != -1) {
                    cartAdapter.notifyDataSetChanged();
                } else {
                    cartAdapter.notifyDataSetChanged();
                }
                recommendationRecyclerView.setVisibility(View.GONE);
                recommendationTitle.setVisibility(View.GONE);
                showEmptyCart();
            }
            // In instant mode the first render scrolls the content to the bottom once.
            if (instantPayment && recommendationShown) {
                CartHelper.getInstance().scheduleScrollToBottom(recommendationContainer);
                recommendationShown = false;
            }
            CartTracker.trackCartView(getActivity(), cart, pageName, quickPayEnabled, instantPayment);
            bottomDivider.setVisibility(View.VISIBLE);
            placeOrderButton.setVisibility(View.VISIBLE);
            String offerMessage = PrefsHelper.getString(getActivity(), "check_for_avail_offer_msg", null);
            String cancelMessage = PrefsHelper.getString(getActivity(), "change_mode_to_prepaid_msg", null);
            AppliedCoupon appliedCoupon = cart.appliedCoupon;
            // The prepaid note needs both saved messages. With no applied coupons and some
            // promotion it is shown or hidden by CartHelper.hasPromotions for types other than "4"
            // and left as is for type "4"; with applied coupons or no promotions it is hidden.
            if (AppUtils2.isNotEmpty(offerMessage) && AppUtils2.isNotEmpty(cancelMessage)) {
                if ((appliedCoupon == null || appliedCoupon.codes == null || appliedCoupon.codes.size() <= 0) && hasPromotions()) {
                    if (selectedPaymentOption != null && !"4".equalsIgnoreCase(selectedPaymentOption.typeId) && !CartHelper.getInstance().hasPromotions(cart)) {
                        prepaidOfferText.setVisibility(View.GONE);
                    } else if (selectedPaymentOption != null && !"4".equalsIgnoreCase(selectedPaymentOption.typeId) && CartHelper.getInstance().hasPromotions(cart)) {
                        prepaidOfferText.setVisibility(View.VISIBLE);
                    }
                } else {
                    prepaidOfferText.setVisibility(View.GONE);
                }
            } else {
                prepaidOfferText.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handles results of activities started from here; only RESULT_OK is handled and super is
     * called for every result. 121 follows a login from the cart and opens checkout, 119 returns a
     * changed address and cart, 120 returns an updated cart, and 107 returns a payment result
     * bundle.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 121) {
                startActivity(new Intent(getActivity(), CheckoutActivity.class));
            } else if (requestCode == 119) {
                // The returned address keeps the previous address's CluesBucks balance. With no previous
                // address the balance becomes null.
                String cluesBucks = selectedAddress != null ? selectedAddress.cluesBucks : null;
                selectedAddress = data.getParcelableExtra("extra_address");
                PrefsHelper.putString(getActivity(), "last_order_phone_number", selectedAddress.phone);

                selectedAddress.cluesBucks = cluesBucks;
                // The returned cart gets the new address ids; in instant mode option "61" is
                // replaced by the default when the cart is not gift-wrapped or lacks the LC tag.
                cart = data.getParcelableExtra("extra_cart");
                if (cart != null) {
                    cart.cartId = selectedAddress.id;
                    cart.userId = selectedAddress.zipcode;
                }
                cartAdapter.setCart(cart, selectedAddress);
                cartAdapter.notifyDataSetChanged();
                if (instantPayment) {
                    if (paymentMethods != null && paymentMethods.bankOffers != null && paymentMethods.bankOffers.size() > 0) {
                        renderPaymentMethods(paymentMethods.paymentMethods);
                    }
                    if ((!cart.isGiftWrap || (selectedPaymentOption != null && !CartHelper.hasLcTag(cart))) && "61".equalsIgnoreCase(selectedPaymentOption.optionId)) {
                        selectedPaymentOption.copyFrom(defaultPaymentOption);
                        updatePaymentSection();
                    }
                }

            } else if (requestCode == 120) {
                cart = data.getParcelableExtra("cart_bean");
                onCartUpdated(cart, -1, false, false);
                if (paymentMethods != null && paymentMethods.bankOffers != null && paymentMethods.bankOffers.size() > 0) {
                    renderPaymentMethods(paymentMethods.paymentMethods);
                }

                if (instantPayment && ("2".equalsIgnoreCase(selectedPaymentOption.typeId) ||
                        "3".equalsIgnoreCase(selectedPaymentOption.typeId) ||
                        "18".equalsIgnoreCase(selectedPaymentOption.typeId))) {
                    updatePaymentSection();
                }
            } else if (requestCode == 107) {
                // Without extras the payment counts as failed and this screen is closed. Otherwise
                // every non-null extra becomes a string, so an int 1 becomes "1", and the map is
                // submitted with option "187" for the current order id.
                if (data == null || data.getExtras() == null) {
                    CartHelper.getInstance().openPaymentResultWithoutMuid(getActivity(), orderId, null, "failed",
                            selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedPaymentOption.optionId, false);
                    if (getActivity() != null) {
                        ((BaseActivity) getActivity()).popLastFragment();
                    }
                } else {
                    Bundle bundle = data.getExtras();
                    HashMap<String, String> map = new HashMap<>();
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        if (value != null) {
                            map.put(key, value.toString());
                        }
                    }
                    CartPaymentApi cartPaymentApi = new CartPaymentApi();
                    cartPaymentApi.submitPaymentResponse(getActivity(), map, orderId, null,
                            selectedPaymentOption.displayName, cart, selectedPaymentOption.code, "187", false);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reads the launch arguments. cartServiceId defaults to 1 when absent, and an explicit 0 is
     * also turned into 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            instantPayment = bundle.getBoolean("is_instant_payment");
            cartServiceId = bundle.getInt("cart_service_id", 1);
            if (cartServiceId == 0) {
                cartServiceId = 1;
            }
        }
    }

    /**
     * Binds every view, then starts loading. A logged-in user goes through loadBankOffers, which
     * creates the adapter and then loads the address and cart; a logged-out user gets the adapter
     * at once and a direct cart fetch. The place-order button starts disabled and the first cart
     * response enables it. The three local receivers registered at the end stay registered until
     * onDestroy.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        hostContext = getActivity();
        if (getActivity() != null) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                AppUtils2.setTitleSpan(actionBar, "Cart");
                actionBar.setSubtitle("");
            }
        }
        View root = inflater.inflate(R.layout.fragment_cart, container, false);
        lastPaymentBlock = root.findViewById(R.id.ll_last_payment);
        netBankingOrWalletBlock = root.findViewById(R.id.ll_net_banking_or_wallet);
        spinnerContainer = root.findViewById(R.id.ll_sp);
        recommendationContainer = root.findViewById(R.id.nsv_cart_recom);
        lastPaymentTitle = (TextView) root.findViewById(R.id.tv_last_payment_option);
        lastPaymentIcon = (ImageView) root.findViewById(R.id.iv_last_payment_option);
        selectedPaymentLayout = (LinearLayout) root.findViewById(R.id.ll_selected_payment);
        walletLinkView = root.findViewById(R.id.iv_wallet_link);
        bankIcon = (ImageView) root.findViewById(R.id.iv_bank);
        bankNameText = (TextView) root.findViewById(R.id.tv_bank);
        prepaidOfferText = (TextView) root.findViewById(R.id.tv_prepaid_offer);
        bankSpinner = (Spinner) root.findViewById(R.id.sp_bank);
        momoeWebView = (MomoeWebview) root.findViewById(R.id.wv_momoe);

        codFeeLayout = root.findViewById(R.id.rl_cod_fee);
        TextView codFeeText = (TextView) root.findViewById(R.id.tv_cod_tip);
        String text = PrefsHelper.getString(getActivity(), "cod_fee_text", null);
        if (AppUtils2.isNotEmpty(text)) {
            codFeeText.setText(Html.fromHtml(text));
            codFeeText.setVisibility(View.VISIBLE);
        }
        codBlock = root.findViewById(R.id.ll_cod_block);
        codProcessingFeeText = (TextView) root.findViewById(R.id.tv_cod_processing_fee);
        codProcessingFeeTitle = (TextView) root.findViewById(R.id.tv_cod_processing_fee_title);
        // Default fee title; refreshCodAndCoupons swaps in the cod_fee string when savings are
        // zero.
        codProcessingFeeTitle.setText(Html.fromHtml("COD Shipping Fee (<i>included in the Grand Total</i>)"));
        removeMoreInfoText = (TextView) root.findViewById(R.id.tv_remove_more_info);
        removeDiscountMsgText = (TextView) root.findViewById(R.id.tv_remove_discount_msg);
        removeDiscountButton = (TextView) root.findViewById(R.id.tv_generate_otp);
        codCouponFlow = (FlowLayout) root.findViewById(R.id.fl_cod);
        codLayout = root.findViewById(R.id.ll_cod);

        recommendationRecyclerView = (RecyclerView) root.findViewById(R.id.rv_cart_recommendation);
        recommendationTitle = (TextView) root.findViewById(R.id.tv_cart_recommendation_title);

        cartRecyclerView = (RecyclerView) root.findViewById(R.id.rv_cart_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        cartRecyclerView.setLayoutManager(linearLayoutManager);
        cartRecyclerView.setVerticalScrollBarEnabled(false);
        progressBar = (ProgressBar) root.findViewById(R.id.pb_cart);
        placeOrderButton = (TextView) root.findViewById(R.id.tv_place_order);
        bottomDivider = root.findViewById(R.id.divider_bottom);
        placeOrderLayout = root.findViewById(R.id.rl_place_order);

        placeOrderButton.setEnabled(false);
        placeOrderButton.setAlpha(0.4f);
        root.findViewById(R.id.tv_change_payment_mode).setOnClickListener(this::onChangePaymentClicked);
        selectedPaymentLayout.setOnClickListener(this::onSelectedPaymentClicked);
        placeOrderButton.setOnClickListener(this::onPlaceOrderClicked);
        emptyViewLayout = (RelativeLayout) root.findViewById(R.id.rl_emptyview);
        // The "vip_gold_pid" product info loads alongside and reaches the adapter with each later
        // cart update.
        if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
            String vipGoldId = PrefsHelper.getString(getActivity(), "vip_gold_pid", null);
            if (AppUtils2.isNotEmpty(vipGoldId)) {
                VeldaniaApiClient.fetchBasicProductInfo(getActivity(), vipGoldId, this::onProductInfoLoaded);
            }
            loadBankOffers();
        } else {
            boolean isBuyNow = instantPayment || cartServiceId == 4;
            cartAdapter = new CartAdapter(this, getActivity(), quickPayEnabled, isBuyNow);
            cartRecyclerView.setAdapter(cartAdapter);
            fetchCart();
        }
        IntentFilter intentFilter = new IntentFilter("action_update_cart_product");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(cartUpdateReceiver, intentFilter);
        IntentFilter walletLinkFilter = new IntentFilter("link_wallet");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(walletLinkReceiver, walletLinkFilter);
        IntentFilter stateBackFilter = new IntentFilter("track_state_on_back");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(stateBackReceiver, stateBackFilter);
        return root;
    }

    /**
     * Stores the product info; onCartUpdated passes it to the adapter on the next response.
     */
    private void onProductInfoLoaded(ProductInfoBean bean, int nIdx) {
        productInfo = bean;
    }

    /**
     * Shows the suggestion row for a non-empty list, with this fragment as the item listener; an
     * empty or null list hides it.
     */
    private void showRecommendations(List recommendationBeans, int page) {
        if (AppUtils2.isNotEmpty(recommendationBeans)) {
            RecommendationAdapter recommendationAdapter = new RecommendationAdapter(getActivity(), (ArrayList) recommendationBeans, this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
            recommendationRecyclerView.setLayoutManager(linearLayoutManager);
            recommendationRecyclerView.setAdapter(recommendationAdapter);
            recommendationRecyclerView.setVisibility(View.VISIBLE);
            recommendationTitle.setVisibility(View.VISIBLE);
        } else {
            recommendationRecyclerView.setVisibility(View.GONE);
            recommendationTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the previous discount text for promotions the new cart marks with isApplicable 2,
     * matching entries by index. Indexes run over the old lists, so when a new list is shorter get
     * throws, copying stops there and the message is logged.
     */
    private void resetPromotionText(CartBean newCart) {
        try {
            if (newCart != null && newCart.products != null && cart != null && cart.products != null) {

                if (cart.promotions != null && newCart.promotions != null) {
                    for (int i = 0; i < cart.promotions.size(); i++) {
                        if (newCart.promotions.get(i).isApplicable == 2) {
                            newCart.promotions.get(i).promotionDiscount = cart.promotions.get(i).promotionDiscount;
                        }
                    }
                }
                if (cart.appliedPromotions != null && newCart.appliedPromotions != null) {
                    for (int i = 0; i < cart.appliedPromotions.size(); i++) {
                        if (newCart.appliedPromotions.get(i).isApplicable == 2) {
                            newCart.appliedPromotions.get(i).promotionDiscount = cart.appliedPromotions.get(i).promotionDiscount;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.d("Cart", "Error in resetPromotionText");
            e.printStackTrace();
        }
    }

    @Override
    public void onAddedToWishlist(boolean refreshed, int posn) {
        // do nothing
    }

    /**
     * Unregisters the three receivers from onCreateView; the activity is needed to reach
     * LocalBroadcastManager, so nothing is unregistered when it is already gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(cartUpdateReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(walletLinkReceiver);
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(stateBackReceiver);
        }
    }

    @Override
    public void onWishlistError(int position) {
        hideWishlistBlock();
    }

    @Override
    public void onWishlistLoaded(Wishlist wishlist, int nIdx) {
        showWishlist(wishlist);
    }

    @Override
    public void onRemovedFromWishlist(boolean updated, int position) {
        // do nothing
    }

    private void onAddressFetched(Address address, int posn) {
        onAddressSelected(address);
    }

    /**
     * Handles the hosted-form response. Only result code 0 proceeds: the token in result.second is
     * stored for createOrder, and result.first becomes the source of an iframe wrapped with
     * MomoeWebview's script. Category "18" gets an iframe 80 pixels high; the others have no
     * height set. Any other code only dismisses the dialog.
     */
    private void onMomoeResponse(final LoadingDialog loadingDialog, String category, final MomoeWebview momoeWebView, Momoe result, int resultCode) {
        LoadingDialog.dismiss(loadingDialog);
        if (resultCode == 0) {
            if ("2".equalsIgnoreCase(category)) {
                cardMomoeToken = result.second;
            } else {
                altMomoeToken = result.second;
            }
            momoeWebView.setVisibility(View.VISIBLE);
            String html;
            if (!"18".equalsIgnoreCase(category)) {
                html = "<html><head><script>" + MomoeWebview.getOneStepJs()
                        + "</script></head><body><div> <iframe scrolling=\"no\" style=\"display: block; overflow: hidden; \"id=\"momoe-iframe\" " + "src=\"" + result.first + "\" width=\"100%\" frameBorder=\"0\"\"></iframe> </div></body></html>";
            } else {
                html = "<html><head><script>" + MomoeWebview.getOneStepJs() + "</script></head><body>" +
                        "<div> <iframe scrolling=\"no\" style=\"display: block; overflow: hidden; \"id=\"momoe-iframe\" " +
                        "src=\"" + result.first + "\" width=\"100%\" height=\"80\" frameBorder=\"0\"\"></iframe> </div></body></html>";
            }
            LogUtils.logDebug("html: " + html);
            momoeWebView.loadDataWithBaseURL(null, html, "text/html", null, null);
        }
    }

    /**
     * Stores the UPI request for onUpiTokenReceived and places the order with option "187" and the
     * request's pa value.
     */
    private void onUpiRequestCreated(LoadingDialog loadingDialog, UpiRequestBean upiRequestBean, int resultCode) {
        this.upiRequest = upiRequestBean;
        LoadingDialog.dismiss(loadingDialog);
        new CartApi2().placeOrderWithService(getActivity(), "", "187", cart.products.get(0).productId, cart.cartId, cart.userId, "", cart, "", selectedAddress.phone,
                upiRequest.pa, null, 4);
    }

    /**
     * Public title refresh with the same labels as onCartUpdated: "Cart Empty", "Cart : 1 Item",
     * "Cart : n Items", "Cart" without a product list, and "Instant Payment" in instant mode.
     */
    public void updateCartTitle() {
        if (getActivity() == null) {
            return;
        }
        if (!instantPayment) {
            if (cart != null && cart.products != null) {
                int totalCount = cart.products.size();
                if (totalCount == 0) {
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart Empty");
                } else if (totalCount == 1) {
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : 1 Item");
                } else {
                    AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart : " + totalCount + " Items");
                }
            } else {
                AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Cart");
            }
        } else {
            AppUtils2.setTitleSpan(((AppCompatActivity) getActivity()).getSupportActionBar(), "Instant Payment");
        }
    }

    /**
     * Keeps the token as orderId, which later result screens use, and starts the UPI flow with the
     * request stored by onUpiRequestCreated.
     */
    public void onUpiTokenReceived(String transactonToken) {
        orderId = transactonToken;
        UpiPaymentHandler upiPaymentHandler = new UpiPaymentHandler();
        upiPaymentHandler.startUpiPayment(getActivity(), upiRequest, transactonToken, null, selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedPaymentOption.optionId, false);
    }

    /**
     * Opens the failure result only when an order id exists and the web view was moved to the root
     * layout by onPaymentStarted.
     */
    public void reportPaymentFailure() {
        if (AppUtils2.isNotEmpty(orderId) && momoeWebView != null && momoeWebView.isAttachedToRootLayout()) {
            CartHelper.getInstance().openPaymentResultWithoutMuid(getActivity(), orderId, cart.products.get(0).productId, "failed",
                    selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedPaymentOption.optionId, false);
        }
    }
    //Listener Callbacks

    private void onChangePaymentClicked(View view) {
        openPaymentSheet();
    }

    private void onSelectedPaymentClicked(View view) {
        updateSelectedPaymentState();
    }

    private void onPlaceOrderClicked(View view) {
        onPlaceOrder();
    }

    /**
     * Callback of the link dialog opened by updateSelectedPaymentState. A non-empty amount is the
     * new balance: the option is marked linked here and in paymentMethods, and the button shows
     * the shortfall, so total 800 and balance 300 give "Add " plus 500. An empty amount changes
     * nothing.
     */
    private void onWalletAmountConfirmed(String amount, int nIdx) {
        if (AppUtils2.isNotEmpty(amount)) {
            bankNameText.setText(Html.fromHtml(selectedPaymentOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + amount));
            walletLinkView.setVisibility(View.GONE);
            selectedPaymentOption.maxAmount = 1;
            int wBal = NumberUtils.parseIntOrZero(amount);
            setWalletLinkState(selectedPaymentOption.optionId, 1, wBal);

            walletBalance = wBal;
            if (wBal < cart.total) {
                placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - wBal) + " and Place Order");
            } else {
                placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
            }
            cartAdapter.setWalletBalance(wBal);
        }
    }

    /**
     * Link dialog callback for option "316". "place" means placeOrder runs now. Any other amount
     * is the balance, kept in option.sortOrder with maxAmount 1 so the next placeOrder skips the
     * dialog; total 1200 and balance 1500 use the place_order_for_ruppee label with the total.
     */
    private void onWalletLinkConfirmed(PaymentOption option, String amount, int nIdx) {
        if (AppUtils2.isNotEmpty(amount)) {
            if (amount.equalsIgnoreCase("place")) {
                placeOrder();
            } else {
                option.sortOrder = NumberUtils.parseIntOrZero(amount);
                option.maxAmount = 1;
                if (option.sortOrder < cart.total) {
                    placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - option.sortOrder) + " and Place Order");
                } else {
                    placeOrderButton.setText(String.format(getString(R.string.place_order_for_ruppee), getString(R.string.rupee_symbol) + cart.total));
                }

                bankNameText.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
                walletLinkView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Link dialog callback for other options; "place" places the order, other amounts are handled
     * like onWalletAmountConfirmed except that a covering balance shows the place_order label.
     */
    private void onWalletOtpConfirmed(String amount, int nIdx) {
        if (AppUtils2.isNotEmpty(amount)) {
            if (amount.equalsIgnoreCase("place")) {
                placeOrder();
            } else {
                bankNameText.setText(Html.fromHtml(selectedPaymentOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + amount));
                walletLinkView.setVisibility(View.GONE);
                selectedPaymentOption.maxAmount = 1;
                int wBal = NumberUtils.parseIntOrZero(amount);
                setWalletLinkState(selectedPaymentOption.optionId, 1, wBal);
                if (wBal < cart.total) {
                    placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - wBal) + " and Place Order");
                } else {
                    placeOrderButton.setText(getString(R.string.place_order));
                }
                cartAdapter.setWalletBalance(wBal);
            }
        }
    }

    private void onRemoveCouponsClicked(View view) {
        placeOrderButton.setAlpha(1f);
        placeOrderButton.setEnabled(true);
        clearCouponsAndRefresh();
    }

    /**
     * Applies a sheet row to the current selection object: the row tag becomes typeId and the
     * method name becomes code, and type "27" also gets option "316". updatePaymentSection redraws
     * before the sheet is dismissed.
     */
    private void onPaymentMethodSelected(PaymentMethod paymentMethod, View row) {
        offerSelected = true;
        cartAdapter.setWalletBalance(-1);
        selectedPaymentLayout.setBackgroundResource(R.drawable.bg_btn_grey_border);
        selectedPaymentOption.code = paymentMethod.name;
        selectedPaymentOption.typeId = (String) row.getTag();
        if (selectedPaymentOption.typeId.equals("27")) {
            selectedPaymentOption.displayName = "Paytm";
            selectedPaymentOption.optionId = "316";
        }
        updatePaymentSection();
        paymentSheet.dismiss();
    }

    private void onOutOfStockRemoveClicked(View view) {
        showOutOfStockDialog();
    }

    /**
     * Because true is returned for all keys, keys other than back are swallowed as well.
     */
    private static boolean onSheetKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Dismiss the sheet when the back button is pressed.
            dialog.dismiss();
        }
        // Consume the event
        return true;
    }

    /**
     * Close button: like a swipe-down, it restores the link prompt for option "316".
     */
    private void onSheetCloseClicked(View view) {
        paymentSheet.dismiss();
        if ("316".equalsIgnoreCase(selectedPaymentOption.optionId)) {
            walletLinkView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the sheet only after showPaymentSheet has built it. The link prompt is hidden while
     * the sheet is open and the icons are recoloured for the current selection.
     */
    private void openPaymentSheet() {
        if (paymentSheet != null) {
            walletLinkView.setVisibility(View.GONE);
            updateOfferIconColors();
            paymentSheet.show();
        }
    }


    /**
     * Routes the place-order button in a fixed order: service id 4 opens PaymentModeActivity,
     * instant mode places the order here, the continue_shopping label goes home, a cart with no
     * out-of-stock messages goes to checkout or to login (result 121, which then opens checkout),
     * and a cart with such messages opens the out-of-stock dialog. Checkout gets the selected
     * option only in quick-pay mode.
     */
    private void onPlaceOrder() {
        if (!isAdded()) {
            return;
        }
        if (cartServiceId == 4) {
            openPaymentModeActivity();
        } else if (instantPayment) {
            placeOrder();
        } else if (placeOrderButton.getText().toString().equalsIgnoreCase(getString(R.string.continue_shopping))) {
            if (getActivity() != null) {
                ((HomeActivity) getActivity()).goHome();
            }
        } else if (cart != null && cart.messageCount == 0) {
            if (PrefsHelper.getBoolean(getActivity(), "login_status_new", false)) {
                Intent intent = new Intent(getActivity(), CheckoutActivity.class);
                intent.putExtra("quick_pay", quickPayEnabled);
                if (quickPayEnabled) {
                    intent.putExtra("extra_payment_option", selectedPaymentOption);
                }
                intent.putExtra("cart_bean", cart);
                intent.putExtra("extra_address", selectedAddress);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);

            } else {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("extra_is_from_cart", true);
                intent.putExtra("extra_cart", cart);
                startActivityForResult(intent, 121);
            }

            CartTracker.trackCheckoutClicked(getActivity(), cart);
        } else if (cart != null && cart.messageCount > 0) {
            showOutOfStockDialog();
        }
    }


    /**
     * Tapping the selected row accepts it: the button is enabled and, if updatePaymentSection
     * cleared the option id, it is restored from bankNameText's tag and text. A visible link
     * prompt opens the link dialog; option "304" shows the shortfall, so balance 200 and total 500
     * give "Add " plus 300.
     */
    private void updateSelectedPaymentState() {
        selectedPaymentLayout.setBackgroundResource(R.drawable.bg_btn_orange_border);
        placeOrderButton.setAlpha(1f);
        placeOrderButton.setEnabled(true);
        if (!AppUtils2.isNotEmpty(selectedPaymentOption.optionId) && bankNameText.getTag() != null) {
            selectedPaymentOption.optionId = bankNameText.getTag().toString();
            selectedPaymentOption.displayName = bankNameText.getText().toString();
        }
        if (walletLinkView.getVisibility() == View.VISIBLE) {
            new WalletLinkDialog().showLinkWalletDialog(getActivity(), false, selectedAddress.phone, selectedPaymentOption,
                    cart.total, this::onWalletAmountConfirmed);
        } else if ("304".equalsIgnoreCase(selectedPaymentOption.optionId)) {
            if (walletBalance < cart.total && AppUtils2.isNotEmpty(selectedPaymentOption.optionId)) {
                placeOrderButton.setText("Add " + getString(R.string.rupee_symbol) + (cart.total - walletBalance) + " and Place Order");
            } else {
                placeOrderButton.setText("Pay " + getString(R.string.rupee_symbol) + cart.total);
            }
        }
    }

    /**
     * Hands the cart, the selected option and the address phone to PaymentModeActivity, with
     * is_cod taken from cart.isGiftWrap.
     */
    private void openPaymentModeActivity() {
        Intent intent = new Intent(getActivity(), PaymentModeActivity.class);
        intent.putExtra("is_cod", cart.isGiftWrap);
        intent.putExtra("extra_payment_option", selectedPaymentOption);
        intent.putExtra("is_instant_payment", true);
        if (selectedAddress != null) {
            intent.putExtra("extra_phone", selectedAddress.phone);
            PrefsHelper.putString(getActivity(), "last_order_phone_number", selectedAddress.phone);
        }
        intent.putExtra("extra_cart", cart);
        getActivity().startActivity(intent);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * Places the order in instant mode according to the selected type. A zero or negative total is
     * placed with option "0" only when AppUtils2.hasFlaggedCartItem is true and an address exists;
     * otherwise a toast shows. For types "2" and "3" (instant only) and "18" a MomoeWebview script
     * runs in the form and no order request is sent here; "19" goes through startUpiPayment.
     */
    private void placeOrder() {
        if (cart == null || cart.total <= 0) {
            if (cart != null) {
                if (cart.products != null && cart.products.get(0) != null) {
                    if (AppUtils2.hasFlaggedCartItem(cart) && selectedAddress != null) {
                        new CartApi2().placeOrderForPaymentWithService(getActivity(), null, "0", cart.products.get(0).productId, cart.cartId, cart.userId, "", cart, "", selectedAddress.phone, 4);
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.error_in_placing_order), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            if ("2".equalsIgnoreCase(selectedPaymentOption.typeId) || "3".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                if (instantPayment) {
                    momoeWebView.loadUrl(MomoeWebview.getValidateJs());
                }
            } else if ("18".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                momoeWebView.loadUrl(MomoeWebview.getInitiateQuickUpiJs());
            } else if ("19".equalsIgnoreCase(selectedPaymentOption.typeId)) {
                startUpiPayment();
            } else if ("316".equalsIgnoreCase(selectedPaymentOption.optionId)) {
                final PaymentOption walletOption = selectedPaymentOption;
                // An unlinked "316" entry (minAmount 1, maxAmount 0) opens the link dialog; once
                // linked, the order request is sent directly.
                if (walletOption.minAmount == 1 && walletOption.maxAmount == 0) {
                    new WalletLinkDialog().showLinkWalletDialog(getActivity(), false, selectedAddress.phone, walletOption,
                            cart.total, (otp, sortOrder) -> onWalletLinkConfirmed(walletOption, otp, sortOrder));
                } else {
                    new CartApi2().placeOrderForPaymentWithService(getActivity(), null, selectedPaymentOption.optionId, cart.products.get(0).productId, cart.cartId, cart.userId, selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedAddress.phone, 4);
                }
            } else if (AppUtils2.isNotEmpty(selectedPaymentOption.optionId)) {
                // Other options with an id open the link dialog while the link prompt is visible
                // and otherwise place the order; with no id a toast asks for a payment mode.
                if (walletLinkView.getVisibility() == View.VISIBLE) {
                    new WalletLinkDialog().showLinkWalletDialog(getActivity(), false, selectedAddress.phone, selectedPaymentOption, cart.total, this::onWalletOtpConfirmed);
                } else {
                    new CartApi2().placeOrderForPaymentWithService(getActivity(), null, selectedPaymentOption.optionId, cart.products.get(0).productId, cart.cartId, cart.userId, selectedPaymentOption.displayName, cart, selectedPaymentOption.code, selectedAddress.phone, 4);
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.plz_select_payment_mode), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * appliedCouponCodes is cleared once and then collects the matches for every coupon flagged
     * by the price change. Example: flagged [A, B], applied [A, B, C] leaves applied [C] and
     * appliedCouponCodes [A, B]. loadMomoePayment later reads that list.
     */
    private void clearCouponsAndRefresh() {
        if (CartHelper.getInstance().hasPriceChange(cart)) {
            appliedCouponCodes.clear();
            for (String removedCoupon : cart.priceChange.conditions) {
                if (cart.appliedCoupon != null && cart.appliedCoupon.codes != null) {
                    for (String couponCode : cart.appliedCoupon.codes) {
                        if (couponCode.equalsIgnoreCase(removedCoupon)) {
                            appliedCouponCodes.add(removedCoupon);
                        }
                    }
                    // Removal happens after the inner loop has finished, so the list is not
                    // modified while it is being iterated.
                    cart.appliedCoupon.codes.removeAll(appliedCouponCodes);
                }
            }
        }
        // The flagged list is emptied even without a price change, and refreshCodAndCoupons then
        // redraws the block from the updated cart.
        cart.priceChange.conditions.clear();
        refreshCodAndCoupons();
    }
}
