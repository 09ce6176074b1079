/*
 * Runs the checkout screen. It loads the delivery address, asks the server for the priced cart,
 * and shows it in an expandable list. The list has an inflated header (address, payment option,
 * coupons, CB redemption, bank offers) and a footer (price breakdown). In normal mode Pay Now
 * opens PaymentModeActivity. In quick pay mode, started with a preselected payment option, the
 * screen can link a wallet, place the order directly, or show a seamless card or net-banking page
 * in MomoeWebview, whose script calls back through JsBridge. Every cart refresh ends in bindCart,
 * which reads the shared fields cart, address, paymentOption, walletBalance, seamlessEnabled and
 * momoeIframeInvalid. Child screens answer through onActivityResult request codes 101 to 104, and
 * a local "action_place_order" broadcast closes the screen.
 */
package com.veldania.activities.cart;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.veldania.R;
import com.veldania.activities.AddAddressActivity;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.cart.CartAdapter2;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.request.CartRequest;
import com.veldania.bean.myaccount.Address;
import com.veldania.dialog.WalletLinkDialog;
import com.veldania.dialog.AlertMessageDialog;
import com.veldania.listener.CartItemListener;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.ImageLoader;
import com.veldania.properties.ServiceUrls;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.CartTracker;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.LogUtils;
import com.veldania.utils.WordUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.comparator.CartProductComparator;
import com.veldania.utils.network.AddressNetworkService;
import com.veldania.utils.network.CartApi2;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.ui.CartHelper;
import com.veldania.view.FlowLayout;
import com.veldania.view.LoadingDialog;
import com.veldania.view.MomoeWebview;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class CheckoutActivity extends BaseActivity implements View.OnClickListener, CartItemListener {
    /**
     * Starts from the "quick_pay" intent extra. bindCart sets it back to false when the option id
     * is "61" and cart.isGiftWrap is false, so every later Pay Now tap goes to
     * PaymentModeActivity.
     */
    private boolean quickPay = false;
    private CartAdapter2 cartAdapter;
    private ExpandableListView cartList;
    /**
     * Replaced by every bindCart call and sent out in broadcasts and intents. Most click paths
     * dereference it, so they check it for null first.
     */
    private CartBean cart;
    /**
     * Besides the displayed address, its id and zipcode are copied into cart.cartId and
     * cart.userId before every cart fetch. Most cart paths therefore need it to be non-null.
     */
    private Address address;
    private View cbCardLayout;
    private TextView cbInfoMessage;
    private TextView cbText;
    private View cbInfoIcon;
    private TextView redeemButton;
    private LinearLayout totalCbLayout;
    private TextView totalCbText;
    private View totalCbPlusLayout;
    private TextView totalCbPlusText;
    private TextView totalCbPlusTitle;
    private TextView shipToText, addressText;
    private ProgressBar progressBar;
    /**
     * createdOrderId is set by JsBridge.createOrder. orderId and paymentReference are set by
     * onPaymentUrlResponse. onBackPressed uses orderId to tell whether a payment page is in
     * progress.
     */
    private String createdOrderId, orderId, paymentReference;
    private PaymentOption paymentOption;
    /**
     * Read from the "config_seamless" preference. Page load errors, a non-zero result in
     * loadSeamlessPage and an invalid-iframe callback set it to false, which sends card payments
     * back to PaymentModeActivity.
     */
    private boolean seamlessEnabled;
    private TextView netBankingOrWalletText;
    /**
     * Set only by createHeader in quick pay mode or by setupPaymentWebView. In normal mode it
     * stays null.
     */
    private MomoeWebview paymentWebView;
    /**
     * Holds the coupon codes that removeInvalidCoupons took out because of a price change.
     * startSeamlessPayment and broadcastCartState merge them back into cart.appliedCoupon.
     */
    private List<String> appliedCoupons = new ArrayList<>();
    private TextView codFeeText, grandTotalText, totalDiscountText, shippingText, totalOrderText;
    private BottomSheetDialog bankOffersDialog;
    private TextView bankOfferText;
    private ImageView bankOfferIcon;
    private TextView couponTitle;
    private LinearLayout bankOffersList;
    private RelativeLayout happyHourLayout;
    private View walletBalanceLayout;
    private View vipClubTitle;
    private TextView vipClubText;
    private View vipClubIcon, vipClubDivider;
    private View shippingDiscountLayout;
    private TextView shippingDiscountText;
    private View totalDiscountLayout, totalLikeDiscountLayout;
    private TextView totalLikeDiscountText;
    private View codFeeRow, bankOfferLayout;
    private View lastPaymentLayout, walletLinkIcon;
    /**
     * -1 means no wallet balance is known yet. Once a balance is fetched, bindCart treats any
     * other value as the linked balance and subtracts it from the total.
     */
    private int walletBalance = -1;
    private TextView walletBalanceUsedText;
    private TextView payNowButton;
    /**
     * Becomes true only after bindCart has tracked a bound cart, so onStart re-tracks the review
     * only when the screen returns to the foreground with data.
     */
    private boolean tracked = false;
    private View dividerBottom;
    private View separatorView;
    /**
     * Set once the payment page reports "MOMOE_IFRAME_INVALID". From then on the last-payment
     * section stays hidden and the button reads place order.
     */
    private boolean momoeIframeInvalid = false;
    private FlowLayout couponContainer;
    private TextView removeMoreInfo, removeDiscountMsg;
    private FlowLayout codCouponContainer;
    private View codLayout;
    /**
     * The two seamless tokens are stored by loadSeamlessPage, one per category.
     * JsBridge.createOrder picks between them using the same type id rule.
     */
    private String netBankingSeamlessToken;
    private String cardSeamlessToken;
    private View codFeeLayout;
    private TextView codProcessingFee;
    private TextView generateOtpText;
    /**
     * Registered for "action_place_order" in onCreate and unregistered in onDestroy. Any component
     * that broadcasts an order placement closes this screen, including this screen's own
     * broadcastPlaceOrder calls.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * A non-empty value switches to the guest-style flow. It adds extra_is_guest_login to payment
     * intents, skips CB auto-apply, hides the CB card and sends address edits to
     * AddAddressActivity.
     */
    private String profileId;

    /**
     * CartItemListener callback. It stores the new cart and rebinds it, ignoring the isSave and
     * isMove flags.
     */
    @Override
    public void onCartUpdated(CartBean cart, int position, boolean isSave, boolean isMove) {
        this.cart = cart;
        bindCart(cart, position);
    }

    /**
     * Called after the seamless order is created. The form is submitted with createdOrderId, then
     * the web view is moved to the root layout and every other part of the screen is hidden. The
     * progress bar shown here is hidden again when the web view's onPageFinished runs.
     */
    public void onPaymentUrlResponse(String orderId, String paymentReference) {
        this.orderId = orderId;
        this.paymentReference = paymentReference;
        this.paymentWebView.submitForm(createdOrderId);
        findViewById(R.id.toolbar).setVisibility(View.GONE);
        if (paymentWebView != null)
            paymentWebView.moveToRootLayout(this);
        separatorView.setVisibility(View.INVISIBLE);
        dividerBottom.setVisibility(View.INVISIBLE);
        paymentWebView.setVisibility(View.INVISIBLE);
        cartList.setVisibility(View.INVISIBLE);
        payNowButton.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * A tap landing outside the focused EditText clears its focus and hides the keyboard. The raw
     * coordinates are in screen space, matching getGlobalVisibleRect. The event is passed on in
     * both cases.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            try {
                View v = getCurrentFocus();
                if (v instanceof EditText) {
                    Rect outRect = new Rect();
                    v.getGlobalVisibleRect(outRect);
                    if (!outRect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                        v.clearFocus();
                        AppUtils2.hideKeyboard(this);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A null cart is treated as an emptied cart. An "action_update_cart_product" broadcast with a
     * null cart_bean and position -1 lets listeners refresh, and then checkout closes.
     */
    public void onCartUpdated(CartBean cart) {
        this.cart = cart;
        if (cart != null)
            bindCart(cart, -1);
        else {
            Intent intent = new Intent("action_update_cart_product");
            intent.putExtra("cart_bean", cart);
            intent.putExtra("position", -1);
            intent.putExtra("page_name", "checkout");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    /**
     * Request codes: 102 is the address editor, 101 sets a profile id, 103 is the payment mode
     * screen and 104 is the coupon screen. A cancelled result only matters when it carries
     * is_finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                // The CB balance from the previous address is carried onto the returned address,
                // because the CB checks read address.cluesBucks.
                String cluesBucks = null;
                if (this.address != null)
                    cluesBucks = this.address.cluesBucks;
                this.address = data.getParcelableExtra("extra_address");
                if (this.address != null)
                    this.address.cluesBucks = cluesBucks;
                bindAddress();
                // If the address screen sent back a cart it is bound directly; otherwise a fresh
                // fetch is made for the new address.
                CartBean cart = data.getParcelableExtra("extra_cart");
                if (cart == null)
                    loadCart();
                else
                    bindCart(cart, -1);
            } else if (requestCode == 101) {
                // Stores the returned profile id and restarts the address load, which then binds
                // the address and loads the cart.
                this.profileId = data.getStringExtra("extra_profile_id");
                loadAddress();
            } else if (requestCode == 103) {
                // An edit-address flag reopens AddAddressActivity with is_finish false, so
                // cancelling it does not close checkout.
                if (data.getBooleanExtra("is_edit_address", false))
                    openAddAddress(false);
                // After a wallet link in quick pay, maxAmount is set to 1, which the rest of the
                // screen reads as linked. For type ids "5" and "27" the icon is hidden and the
                // balance is fetched into onWalletLinked.
                if (data.getBooleanExtra("is_wallet_link", false)) {
                    if (paymentOption != null)
                        if (quickPay) {
                            paymentOption.maxAmount = 1;
                            if ("5".equalsIgnoreCase(paymentOption.typeId) || "27".equalsIgnoreCase(paymentOption.typeId)) {
                                walletLinkIcon.setVisibility(View.GONE);
                                CartApi2.fetchWalletBalance(this, false, paymentOption.optionId, cart.total, (balance, position) -> onWalletLinked(balance, position));
                            }
                        }
                }
            } else if (requestCode == 104) {
                // The coupon screen sends back the repriced cart under cart_bean, and it is bound
                // as is.
                CartBean cart = data.getParcelableExtra("cart_bean");
                bindCart(cart, -1);
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A child screen cancelled with is_finish true, such as AddAddressActivity opened by
            // openAddAddress(true), closes checkout as well.
            if (data != null && data.getBooleanExtra("is_finish", false)) {
                finish();
            }
        }
    }

    /**
     * With an order id set and the payment web view attached to the root layout, leaving counts as
     * a failed payment. The result screen opens with "failed" and an order broadcast goes out.
     * Otherwise the cart state is sent back and "track_state_on_back" is broadcast.
     */
    @Override
    public void onBackPressed() {
        if (AppUtils2.isNotEmpty(orderId) && paymentWebView != null && paymentWebView.isAttachedToRootLayout()) {
            CartHelper.getInstance().openPaymentResultWithoutMuid(this, orderId, cart.products.get(0).productId, "failed", paymentOption.displayName, cart, paymentOption.code, paymentOption.optionId, false);
            CartHelper.getInstance().broadcastPlaceOrder(this);
        } else {
            broadcastCartState();
            Intent intent = new Intent("track_state_on_back");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        super.onBackPressed();
    }

    /**
     * Dispatches clicks from the header, the footer and the Pay Now button by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_shipping_location:
            case R.id.tv_change:
                openAddressEditor();
                break;
            case R.id.tv_change_payment_mode:
                // The payment mode screen opens only for a positive total. A zero-total cart has
                // nothing to choose.
                if (cart != null && cart.total > 0) {
                    Intent intent = new Intent(this, PaymentModeActivity.class);
                    // The "is_cod" extra carries cart.isGiftWrap, and the phone is also saved as
                    // last_order_phone_number for later screens.
                    intent.putExtra("is_cod", cart.isGiftWrap);
                    intent.putExtra("extra_payment_option", paymentOption);
                    if (address != null) {
                        intent.putExtra("extra_phone", address.phone);
                        PrefsHelper.putString(this, "last_order_phone_number", address.phone);
                    }
                    intent.putExtra("extra_cart", cart);
                    if (AppUtils2.isNotEmpty(profileId)) {
                        intent.putExtra("extra_is_guest_login", true);
                    }
                    startActivityForResult(intent, 103);
                    overridePendingTransition(R.anim.enter, R.anim.exit);
                }
                break;
            case R.id.tv_redeem:
                if (cart != null) {
                    // A cart.status of 0 means no CB is redeemed. Tapping redeem sets it to the
                    // whole balance, for example address.cluesBucks "150" gives cart.status 150,
                    // and reprices with toggleCbRedeem(false). Tapping remove zeroes it and calls
                    // toggleCbRedeem(true).
                    if (cart.status == 0) {
                        try {
                            // Parse errors or a null address are caught here, so the tap then does
                            // nothing.
                            if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0 && cart.total > 0) {
                                cart.status = NumberUtils.parseIntOrZero(address.cluesBucks);
                                toggleCbRedeem(false);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        cart.status = 0;
                        toggleCbRedeem(true);
                    }
                }
                break;
            case R.id.tv_coupon_title:
                if (cart != null) {
                    // The coupon screen opens only when CartHelper reports no payment-condition
                    // coupon. bindCart shows the arrow drawable under the same check.
                    if (CartHelper.getInstance().hasNoPaymentConditionCoupon(cart)) {
                        CartTracker.trackViewAllCoupons(this);
                        Intent intent = new Intent(this, CouponActivity.class);
                        intent.putExtra("cart_bean", cart);
                        intent.putExtra("extra_address", address);
                        startActivityForResult(intent, 104);
                    }
                }
                break;
            case R.id.tv_pay_now:
                // A non-zero messageCount blocks payment and shows the out-of-stock alert instead.
                if (cart != null && cart.messageCount == 0) {
                    if (cart.total > 0) {
                        // In normal mode Pay Now always goes to the payment mode screen, and its
                        // result comes back as request 103.
                        if (!quickPay) {
                            Intent intent = new Intent(this, PaymentModeActivity.class);
                            intent.putExtra("is_cod", cart.isGiftWrap);
                            if (address != null)
                                intent.putExtra("extra_phone", address.phone);
                            intent.putExtra("extra_cart", cart);
                            if (AppUtils2.isNotEmpty(profileId)) {
                                intent.putExtra("extra_is_guest_login", true);
                            }
                            startActivityForResult(intent, 103);
                            overridePendingTransition(R.anim.enter, R.anim.exit);
                        } else if ("2".equalsIgnoreCase(paymentOption.typeId) || "3".equalsIgnoreCase(paymentOption.typeId))
                            if (seamlessEnabled) {
                                // With seamless enabled, the validation script runs inside the
                                // payment page. The order itself is placed later from
                                // JsBridge.createOrder when the page calls it.
                                paymentWebView.loadUrl(MomoeWebview.getValidateJs());
                                CartTracker.trackPaymentCheckout(this, paymentOption, cart);
                            } else {
                                Intent intent = new Intent(this, PaymentModeActivity.class);
                                intent.putExtra("is_cod", cart.isGiftWrap);
                                if (address != null)
                                    intent.putExtra("extra_phone", address.phone);
                                intent.putExtra("extra_cart", cart);
                                if (AppUtils2.isNotEmpty(profileId)) {
                                    intent.putExtra("extra_is_guest_login", true);
                                }
                                startActivityForResult(intent, 103);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                            }
                        else {
                            // minAmount 1 with maxAmount 0 marks an unlinked wallet, so the link
                            // dialog opens. A "place" reply clicks Pay Now again. Any other reply
                            // is the balance: it is stored, shown, maxAmount is set to 1 and the
                            // cart is rebound, so the next tap places the order.
                            if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 0) {
                                WalletLinkDialog linkWalletDialog = new WalletLinkDialog();
                                linkWalletDialog.showLinkWalletDialog(this, false, address.phone, paymentOption, cart.total, (data, position) -> {
                                    if (AppUtils2.isNotEmpty(data)) {
                                        if (data.equalsIgnoreCase("place")) {
                                            findViewById(R.id.tv_pay_now).performClick();
                                        } else {
                                            walletBalance = NumberUtils.parseIntOrZero(data);
                                            // Option id "316" shows only "Linked"; other wallets
                                            // show their name above the formatted balance.
                                            if (paymentOption.optionId.equals("316")) {
                                                netBankingOrWalletText.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
                                            } else
                                                netBankingOrWalletText.setText(Html.fromHtml(paymentOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + AppUtils2.formatPrice(data)));
                                            walletLinkIcon.setVisibility(View.GONE);
                                            paymentOption.maxAmount = 1;
                                            bindCart(cart, -1);
                                        }
                                    }
                                });
                            } else {
                                // In quick pay, when option "61" is chosen and the total is no
                                // more than the fee (for example total 40 with codFee 50), the
                                // order goes out with option id "0" and an empty name and code.
                                if (quickPay && cart.total <= cart.codFee && "61".equalsIgnoreCase(paymentOption.optionId)) {
                                    new CartApi2().placeOrderForPayment(this, null, "0", cart.products.get(0).productId, cart.cartId, cart.userId, "", cart, "", address.phone);
                                } else
                                    new CartApi2().placeOrderForPayment(this, null, paymentOption.optionId, cart.products.get(0).productId, cart.cartId, cart.userId, paymentOption.displayName, cart, paymentOption.code, address.phone);
                                CartTracker.trackPaymentCheckout(this, paymentOption, cart);
                            }
                        }
                    } else {
                        // A zero-total order needs at least one product, because its first product
                        // id is sent with the order.
                        if (cart.products == null || cart.products.isEmpty() || cart.products.get(0) == null) {
                            break;
                        }
                        // A zero-total order is placed only when AppUtils2.hasFlaggedCartItem
                        // holds and an address exists; otherwise the pincode dialog offers to
                        // change the address.
                        if (AppUtils2.hasFlaggedCartItem(cart) && address != null) {
                            new CartApi2().placeOrderForPayment(this, null, "0", cart.products.get(0).productId, cart.cartId, cart.userId, "", cart, "", address.phone);
                        } else
                            showPincodeError();
                    }
                } else if (cart != null)
                    new AlertMessageDialog().showAlert(CheckoutActivity.this, "Out of Stock", "Some products are out of stock. Please remove them to proceed your next step.", null);
                break;
        }
    }

    /**
     * Pay Now starts disabled and faded, and the first successful bindCart enables it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_checkout);
        setupDrawerToolbar("Checkout");
        this.profileId = getIntent().getStringExtra("extra_profile_id");
        quickPay = getIntent().getBooleanExtra("quick_pay", false);
        paymentOption = getIntent().getParcelableExtra("extra_payment_option");
        seamlessEnabled = PrefsHelper.getBoolean(this, "config_seamless", false);
        payNowButton = findViewById(R.id.tv_pay_now);
        payNowButton.setEnabled(false);
        payNowButton.setAlpha(0.4f);
        dividerBottom = findViewById(R.id.divider_bottom);
        separatorView = findViewById(R.id.view_layout_separator);
        cartList = findViewById(R.id.elv_checkout);
        // Quick pay takes the address from the intent. Normal mode fetches it through loadAddress
        // further down.
        if (quickPay) {
            address = getIntent().getParcelableExtra("extra_address");
        }
        // The cart from the intent must be set before createHeader, because the quick pay wallet
        // branch there reads cart.total.
        cart = getIntent().getParcelableExtra("cart_bean");
        // The header comes before the footer because createFooter attaches the click listener to
        // redeemButton, which createHeader finds. Both are added before bindCart sets the adapter.
        cartList.addHeaderView(createHeader());
        cartList.addFooterView(createFooter());
        progressBar = findViewById(R.id.pb_checkout);
        findViewById(R.id.tv_pay_now).setOnClickListener(this);
        // Puts the group indicator near the right edge, from 40dp to 10dp in from it. For a 1080
        // px wide screen at density 3, that is 960 to 1050 px.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        cartList.setIndicatorBoundsRelative(width - dpToPx(40), width - dpToPx(10));
        cartList.setChildDivider(getResources().getDrawable(android.R.color.transparent));
        // Normal mode loads the address first and the cart only after a valid address arrives.
        // Quick pay already has its address and goes straight to the cart.
        if (!quickPay)
            loadAddress();
        else
            loadCart();
        IntentFilter filter = new IntentFilter("action_place_order");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);
        tracked = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The first review is tracked by bindCart. This call repeats it only when the screen comes
     * back after a cart was bound.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (tracked)
            CartTracker.trackReviewCheckout(this, cart, paymentOption, quickPay);
    }

    /**
     * Opens AddAddressActivity with request 102. When isFinish is true, a cancelled result
     * carrying is_finish closes checkout as well, as handled in onActivityResult.
     */
    private void openAddAddress(boolean isFinish) {
        Intent intent = new Intent(this, AddAddressActivity.class);
        intent.putExtra("extra_address", address);
        intent.putExtra("extra_is_from_checkout", true);
        intent.putExtra("is_finish", isFinish);
        startActivityForResult(intent, 102);
        overridePendingTransition(0, 0);
    }

    /**
     * Prepares the request cart (payment option, coupons, auto-applied CB and address keys) and
     * fetches the priced cart. On success it binds the result; on error it only hides the progress
     * bar.
     */
    private void loadCart() {
        progressBar.setVisibility(View.VISIBLE);
        if (cart == null)
            cart = new CartBean();
        // The payment option id is sent in cart.currency so the server prices the cart for that
        // option.
        if (paymentOption != null)
            cart.currency = paymentOption.optionId;
        // The codes list is created here only together with a new AppliedCoupon.
        if (cart.appliedCoupon == null) {
            cart.appliedCoupon = new AppliedCoupon();
            if (cart.appliedCoupon.codes == null)
                cart.appliedCoupon.codes = new ArrayList<>();
        }
        // Auto-applies the whole CB balance only when nothing is redeemed yet, there is no guest
        // profile, and CartHelper.isAutoApplyEnabled allows it (the auto_apply_cb choice saved by
        // toggleCbRedeem).
        if (cart.status == 0 && !AppUtils2.isNotEmpty(profileId) && CartHelper.isAutoApplyEnabled(this)) {
            try {
                if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0) {
                    cart.status = NumberUtils.parseIntOrZero(address.cluesBucks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // In normal mode, coupons saved as a JSON array under "pre_applicable_coupons" are
            // re-applied. A code is added only if it appears with a non-zero isApplicable in the
            // intent cart's promotions or appliedPromotions. The local cart here is the intent
            // copy, while codes go into the field cart.
            if (!quickPay) {
                CartBean cart = this.getIntent().getParcelableExtra("cart_bean");
                if (cart != null) {
                    String jsonArrayString = PrefsHelper.getString(this, "pre_applicable_coupons", null);
                    List<String> coupons = new ArrayList<>();
                    if (jsonArrayString != null) {
                        JSONArray jsonArray = new JSONArray(jsonArrayString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            coupons.add(jsonArray.getString(i));
                        }
                    }
                    if (cart.promotions != null) {
                        for (Promotion coupon : cart.promotions) {
                            if (coupon != null && coupon.isApplicable != 0 && coupons.contains(coupon.couponCode)) {
                                this.cart.appliedCoupon.codes.add(coupon.couponCode);
                            }
                        }
                    }
                    if (cart.appliedPromotions != null) {
                        for (Promotion coupon : cart.appliedPromotions) {
                            if (coupon != null && coupon.isApplicable != 0 && coupons.contains(coupon.couponCode)) {
                                this.cart.appliedCoupon.codes.add(coupon.couponCode);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The address keys must be set before the fetch, so the address must already be loaded
        // here.
        cart.cartId = address.id;
        cart.userId = address.zipcode;
        CartApi2.fetchCart(this, ServiceUrls.cartUrl, cart, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cart, int position, boolean isSave, boolean isMove) {
                progressBar.setVisibility(View.GONE);
                bindCart(cart, -1);
                try {
                    LogUtils.logVerbose("Cart = " + cart);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCartError(int code) {
                progressBar.setVisibility(View.GONE);
            }
        }, -1);
    }

    /**
     * Without a guest profile the address book is offered; with one, only the single add/edit
     * form. Both report back as request 102.
     */
    private void openAddressEditor() {
        if (!AppUtils2.isNotEmpty(profileId)) {
            Intent intent = new Intent(this, AddressBookActivity.class);
            intent.putExtra("extra_is_from_checkout", true);
            intent.putExtra("extra_cart", cart);
            intent.putExtra("extra_address", address);
            startActivityForResult(intent, 102);
        } else {
            Intent intent = new Intent(this, AddAddressActivity.class);
            intent.putExtra("extra_address", address);
            intent.putExtra("extra_cart", cart);
            intent.putExtra("extra_is_from_checkout", true);
            startActivityForResult(intent, 102);
        }
    }

    /**
     * Inflates the list header and binds its views to fields. In quick pay mode it also fills the
     * last-payment section from paymentOption.typeId.
     */
    private View createHeader() {
        View header = LayoutInflater.from(this).inflate(R.layout.header_checkout, cartList, false);
        header.findViewById(R.id.tv_change).setOnClickListener(this);
        header.findViewById(R.id.tv_change_payment_mode).setOnClickListener(this);
        header.findViewById(R.id.rl_shipping_location).setOnClickListener(this);
        happyHourLayout = header.findViewById(R.id.rl_happy_hour);
        walletLinkIcon = header.findViewById(R.id.iv_wallet_link);
        walletLinkIcon.setOnClickListener(v -> onWalletPayTap(v));
        TextView lastPaymentTitle = header.findViewById(R.id.tv_last_payment_option);
        ImageView lastPaymentImg = header.findViewById(R.id.iv_last_payment_option);
        View walletOptionsLl = header.findViewById(R.id.ll_net_banking_or_wallet);
        netBankingOrWalletText = header.findViewById(R.id.tv_net_banking_or_wallet);
        ImageView nbIcon = header.findViewById(R.id.iv_net_banking_or_wallet);
        bankOfferLayout = header.findViewById(R.id.rl_bank_offer);
        bankOfferIcon = header.findViewById(R.id.im_bank_offer_icon);
        bankOfferText = header.findViewById(R.id.tv_bank_offer_text);
        codFeeLayout = header.findViewById(R.id.rl_cod_fee);
        codProcessingFee = header.findViewById(R.id.tv_cod_processing_fee);
        TextView codTipText = header.findViewById(R.id.tv_cod_tip);
        // The tip under the fee comes from the "cod_fee_text" preference and stays hidden when
        // that value is empty.
        String text = PrefsHelper.getString(this, "cod_fee_text", null);
        if (AppUtils2.isNotEmpty(text)) {
            codTipText.setText(Html.fromHtml(text));
            codTipText.setVisibility(View.VISIBLE);
        }
        removeMoreInfo = header.findViewById(R.id.tv_remove_more_info);
        removeDiscountMsg = header.findViewById(R.id.tv_remove_discount_msg);
        generateOtpText = header.findViewById(R.id.tv_generate_otp);
        codCouponContainer = header.findViewById(R.id.fl_cod);
        codLayout = header.findViewById(R.id.ll_cod);
        shipToText = header.findViewById(R.id.tv_ship_to);
        addressText = header.findViewById(R.id.tv_address);
        // The seamless web view exists only in quick pay. In normal mode paymentWebView is set
        // only by setupPaymentWebView.
        if (quickPay) {
            paymentWebView = header.findViewById(R.id.wv_momoe);
            paymentWebView.setVerticalScrollBarEnabled(false);
        }
        // Shows the server message page from "config_cart_comm_url" and hides it if it fails to
        // load or no URL is configured.
        WebView webview = header.findViewById(R.id.wv_communication_msg);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        String url = PrefsHelper.getString(this, "config_cart_comm_url", null);
        if (AppUtils2.isNotEmpty(url)) {
            webview.setVisibility(View.VISIBLE);
            webview.loadUrl(url);
        } else
            webview.setVisibility(View.GONE);
        couponContainer = header.findViewById(R.id.ll_coupon);
        couponTitle = header.findViewById(R.id.tv_coupon_title);
        couponTitle.setOnClickListener(this);
        lastPaymentLayout = header.findViewById(R.id.ll_last_payment);
        cbInfoMessage = header.findViewById(R.id.tv_msg_cb_info);
        cbText = header.findViewById(R.id.tv_clues_bucks);
        cbInfoIcon = header.findViewById(R.id.iv_cb_info);
        redeemButton = header.findViewById(R.id.tv_redeem);
        cbCardLayout = header.findViewById(R.id.cv_clues_bucks);
        bindCbCard(header);
        // Quick pay hides the address and coupon rows, since the address and option came in with
        // the intent.
        if (quickPay) {
            header.findViewById(R.id.rl_shipping_location).setVisibility(View.GONE);
            header.findViewById(R.id.rl_coupon).setVisibility(View.GONE);
            header.findViewById(R.id.divider_top).setVisibility(View.GONE);
            header.findViewById(R.id.shadow_coupon_bottom).setVisibility(View.GONE);
            header.findViewById(R.id.tv_view_all_bank_offer).setOnClickListener(v -> showBankOffersDialog(v));
            // The last-payment section is shown only while the payment iframe has not been
            // reported invalid.
            if (!momoeIframeInvalid)
                lastPaymentLayout.setVisibility(View.VISIBLE);
            // Bank offers load asynchronously, and the bottom sheet behind "view all" is built
            // only when the list comes back non-empty.
            loadBankOffers();
            if (paymentOption != null) {
                walletOptionsLl.setVisibility(View.GONE);
                // Type ids "5" and "27" use the wallet layout. minAmount 1 with maxAmount 1 means
                // linked, so the balance is fetched. minAmount 1 alone shows the link icon.
                if ("5".equalsIgnoreCase(paymentOption.typeId) || "27".equalsIgnoreCase(paymentOption.typeId)) {
                    if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 1) {
                        walletLinkIcon.setVisibility(View.GONE);
                        CartApi2.fetchWalletBalance(this, false, paymentOption.optionId, cart.total, new GenericItemListener<String>() {
                            @Override
                            public void onResult(String data, int position) {
                                if (AppUtils2.isNotEmpty(data)) {
                                    walletBalance = NumberUtils.parseIntOrZero(data);
                                    if ("5".equalsIgnoreCase(paymentOption.typeId))
                                        netBankingOrWalletText.setText(Html.fromHtml(paymentOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + AppUtils2.formatPrice(data)));
                                    else
                                        netBankingOrWalletText.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
                                    // The balance is applied to the total. For example, balance
                                    // 300 against total 500 shows -300 used, a grand total of 200
                                    // and "Add ₹200 and Place Order". A balance of 600 shows -500
                                    // used and a zero grand total.
                                    if (cart.total > 0) {
                                        walletBalanceLayout.setVisibility(View.VISIBLE);
                                        if (walletBalance >= cart.total) {
                                            walletBalanceUsedText.setText("-" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                                            grandTotalText.setText(getString(R.string.rupee_zero));
                                        } else {
                                            grandTotalText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance));
                                            walletBalanceUsedText.setText("-" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(walletBalance));
                                            payNowButton.setText("Add " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance) + " and Place Order");
                                        }
                                    }
                                } else {
                                    // An empty balance reply is treated as unlinked: maxAmount
                                    // goes back to 0 and the link icon returns.
                                    walletLinkIcon.setVisibility(View.VISIBLE);
                                    paymentOption.maxAmount = 0;
                                }
                            }
                        });
                    } else if (paymentOption.minAmount == 1) {
                        walletLinkIcon.setVisibility(View.VISIBLE);
                    }
                    // These listeners replace the onWalletPayTap listener set earlier on
                    // walletLinkIcon. Both taps click Pay Now only while the wallet is unlinked,
                    // which opens the link dialog.
                    netBankingOrWalletText.setOnClickListener(v -> onWalletPayClick(v));
                    walletLinkIcon.setOnClickListener(v -> onWalletLinkLongClick(v));
                    walletOptionsLl.setVisibility(View.VISIBLE);
                    // Type "27" clears the option text, so any balance text from the fetch
                    // callback is the only content shown.
                    if ("27".equalsIgnoreCase(paymentOption.typeId)) {
                        netBankingOrWalletText.setText("");
                        lastPaymentTitle.setText(getString(R.string.paytm_wallet));
                    } else {
                        lastPaymentTitle.setText(getString(R.string.wallets));
                        netBankingOrWalletText.setText(paymentOption.displayName);
                    }
                    lastPaymentImg.setImageResource(R.drawable.ic_checkout_wallet);
                    ImageLoader.loadIcon(this, paymentOption.bankCode, nbIcon);
                } else if ("23".equalsIgnoreCase(paymentOption.typeId)) {
                    lastPaymentTitle.setText(getString(R.string.paytm));
                    walletOptionsLl.setVisibility(View.GONE);
                    netBankingOrWalletText.setText(paymentOption.displayName);
                    lastPaymentImg.setImageResource(R.drawable.ic_checkout_wallet);
                    ImageLoader.loadIcon(this, paymentOption.bankCode, nbIcon);
                } else if ("27".equalsIgnoreCase(paymentOption.typeId)) {
                    lastPaymentTitle.setText(getString(R.string.paytm_wallet));
                    if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 1)
                        walletLinkIcon.setVisibility(View.GONE);
                    else
                        walletLinkIcon.setVisibility(View.VISIBLE);
                    walletOptionsLl.setVisibility(View.VISIBLE);
                    netBankingOrWalletText.setText("");
                    lastPaymentImg.setImageResource(R.drawable.ic_checkout_wallet);
                    ImageLoader.loadIcon(this, paymentOption.bankCode, nbIcon);
                } else if ("4".equalsIgnoreCase(paymentOption.typeId)) {
                    lastPaymentTitle.setText(getString(R.string.cash_on_delivery));
                    lastPaymentImg.setImageResource(R.drawable.ic_checkout_cashondelivery);
                } else if ("1".equalsIgnoreCase(paymentOption.typeId)) {
                    lastPaymentTitle.setText(getString(R.string.net_banking));
                    lastPaymentImg.setImageResource(R.drawable.ic_checkout_netbanking);
                    walletOptionsLl.setVisibility(View.VISIBLE);
                    netBankingOrWalletText.setText(paymentOption.displayName);
                    ImageLoader.loadIcon(this, paymentOption.bankCode, nbIcon);
                } else if ("2".equalsIgnoreCase(paymentOption.typeId) || "3".equalsIgnoreCase(paymentOption.typeId)) {
                    if (seamlessEnabled) {
                        lastPaymentTitle.setText(getString(R.string.cc_dc));
                        lastPaymentImg.setImageResource(R.drawable.ic_checkout_paymentviatez);
                        paymentWebView.setVisibility(View.VISIBLE);
                        startSeamlessPayment(paymentOption.typeId, paymentWebView, true);
                    } else
                        lastPaymentLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Normal mode hides the bank offer and last-payment sections entirely.
            bankOfferLayout.setVisibility(View.GONE);
            lastPaymentLayout.setVisibility(View.GONE);
        }
        return header;
    }

    /**
     * Inflates the list footer with the price breakdown rows. It reads redeemButton and
     * cbCardLayout from the header, so it must run after createHeader.
     */
    private View createFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.footer_checkout, cartList, false);
        walletBalanceLayout = footer.findViewById(R.id.ll_wallet_bal);
        walletBalanceUsedText = footer.findViewById(R.id.tv_wallet_balance_used);
        vipClubText = footer.findViewById(R.id.tv_vip_club);
        vipClubTitle = footer.findViewById(R.id.tv_vip_club_title);
        vipClubIcon = footer.findViewById(R.id.iv_vip_club);
        vipClubDivider = footer.findViewById(R.id.view_vip_club);
        codFeeText = footer.findViewById(R.id.tv_cod_fee);
        codFeeRow = footer.findViewById(R.id.ll_cod_fee);
        grandTotalText = footer.findViewById(R.id.tv_grand_total);
        shippingText = footer.findViewById(R.id.tv_total_shipping);
        shippingDiscountLayout = footer.findViewById(R.id.ll_shipping_discount);
        shippingDiscountText = footer.findViewById(R.id.tv_shipping_discount);
        totalDiscountText = footer.findViewById(R.id.tv_total_discount);
        totalLikeDiscountText = footer.findViewById(R.id.tv_total_like_discount);
        totalDiscountLayout = footer.findViewById(R.id.ll_total_discount);
        totalLikeDiscountLayout = footer.findViewById(R.id.ll_total_like_discount);
        totalOrderText = footer.findViewById(R.id.tv_total_order);
        totalCbLayout = footer.findViewById(R.id.ll_total_cb);
        totalCbText = footer.findViewById(R.id.tv_total_cb);
        totalCbPlusLayout = footer.findViewById(R.id.ll_total_cb_plus);
        totalCbPlusText = footer.findViewById(R.id.tv_total_cb_plus);
        totalCbPlusTitle = footer.findViewById(R.id.tv_total_cb_plus_title);
        // The info icon and the CB+ title both open the same non-refundable CB tooltip, anchored
        // on the icon.
        footer.findViewById(R.id.iv_cb_plus_info).setOnClickListener(v -> showCbPlusInfo(footer, v));
        footer.findViewById(R.id.tv_total_cb_plus_title1).setOnClickListener(v -> showCbPlusTitleInfo(footer, v));
        // The footer layout's own CB card is hidden; the header copy is the one that is used.
        footer.findViewById(R.id.cv_clues_bucks).setVisibility(View.GONE);
        redeemButton.setOnClickListener(this);
        if (AppUtils2.isNotEmpty(profileId)) {
            cbCardLayout.setVisibility(View.GONE);
        }
        return footer;
    }

    /**
     * Requests the seamless page details for the current order and option, then loads them through
     * loadSeamlessPage. isHeader is true only on the first call from createHeader, and only that
     * call may auto-apply the CB balance.
     */
    private void startSeamlessPayment(String paymentCategory, MomoeWebview webview, boolean isHeader) {
        if (cart == null)
            cart = new CartBean();
        if (isHeader && cart.status == 0 && !AppUtils2.isNotEmpty(profileId) && CartHelper.isAutoApplyEnabled(this)) {
            try {
                if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0) {
                    cart.status = NumberUtils.parseIntOrZero(address.cluesBucks);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The loading dialog is dismissed in loadSeamlessPage when the fetch listener fires.
        LoadingDialog dialog = LoadingDialog.show(this, "", "");
        setupPaymentWebView(webview);
        GenericItemListener<Momoe> listener = (data, position) -> {
            loadSeamlessPage(dialog, paymentCategory, webview, data, position);
        };
        // The request sends orderId as productId, the option id as category and paymentReference
        // as sessionId. All three are null until onPaymentUrlResponse has run.
        CartRequest request = new CartRequest();
        request.productId = orderId;
        request.category = paymentOption.optionId;
        request.sessionId = paymentReference;
        request.limit = 0;
        request.sortOrder = 0;
        request.mode = 1;
        // Coupons removed for a price change are synced into the request cart. For option "61"
        // they are removed; for any other option they are added back.
        if (AppUtils2.isNotEmpty(appliedCoupons) && cart != null) {
            if (cart.appliedCoupon == null)
                cart.appliedCoupon = new AppliedCoupon();
            if (cart.appliedCoupon.codes == null)
                cart.appliedCoupon.codes = new ArrayList<>();
            if ("61".equals(paymentOption.optionId))
                cart.appliedCoupon.codes.removeAll(appliedCoupons);
            else
                cart.appliedCoupon.codes.addAll(appliedCoupons);
        }
        new CartPaymentApi().fetchMomoeDetails(this, cart, request, listener);
    }

    /**
     * Makes the given view the payment web view, exposes JsBridge to its scripts under the name
     * "app", and routes its navigation through the client below.
     */
    private void setupPaymentWebView(MomoeWebview webView) {
        paymentWebView = webView;
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.addJavascriptInterface(new JsBridge(), "app");
        webView.setWebViewClient(new WebViewClient() {
            // Error state belongs to this client instance only, so every call to
            // setupPaymentWebView starts again without an error.
            boolean pageErrored = false;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (this.pageErrored) {
                    seamlessEnabled = false;
                } else if (!quickPay)
                    view.loadUrl(MomoeWebview.getJs());
                webView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                this.pageErrored = true;
                seamlessEnabled = false;
                lastPaymentLayout.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if (url != null) {
                    if (CartHelper.isSuccessUrl(url)) {
                        CartHelper.getInstance().openPaymentResultWithoutEmi(CheckoutActivity.this, orderId, CheckoutActivity.this.cart.products.get(0).productId, "success", paymentOption.displayName, CheckoutActivity.this.cart, paymentOption.code, paymentOption.optionId, paymentReference, false);
                        CartHelper.getInstance().broadcastPlaceOrder(CheckoutActivity.this);
                        finish();
                    } else if (CartHelper.isFailureUrl(url)) {
                        CartHelper.getInstance().openPaymentResultWithoutEmi(CheckoutActivity.this, orderId, CheckoutActivity.this.cart.products.get(0).productId, "failed", paymentOption.displayName, CheckoutActivity.this.cart, paymentOption.code, paymentOption.optionId, paymentReference, false);
                        CartHelper.getInstance().broadcastPlaceOrder(CheckoutActivity.this);
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
        });
    }

    /**
     * Position 0 means the details were fetched. The token is stored by category, "2" for card and
     * anything else for net banking, and an HTML page embedding data.first in an iframe, with the
     * quick pay script in its head, is loaded. Any other position switches seamless off.
     */
    private void loadSeamlessPage(LoadingDialog dialog, String paymentCategory, MomoeWebview webview, Momoe data, int position) {
        LoadingDialog.dismiss(dialog);
        if (position == 0) {
            if ("2".equalsIgnoreCase(paymentCategory))
                cardSeamlessToken = data.second;
            else
                netBankingSeamlessToken = data.second;
            webview.setVisibility(View.VISIBLE);
            String html = "<html>" +
                    "<head>" +
                    "<script>" + MomoeWebview.getQuickPayJs() + "</script>" +
                    "</head>" +
                    "<body>" +
                    "<div> <iframe scrolling=\"no\" style=\"display: block; overflow: hidden; \"id=\"momoe-iframe\" src=\"" + data.first + "\" width=\"100%\" frameBorder=\"0\"\"></iframe> </div>" +
                    "</body>" +
                    "</html>";
            LogUtils.logDebug("html: " + html);
            // A null base URL loads the page with no origin of its own; the iframe source carries
            // the real payment URL.
            webview.loadDataWithBaseURL(null, html, "text/html", null, null);
        } else
            seamlessEnabled = false;
    }

    // Receives callbacks from the payment iframe script.
    class JsBridge {

        /**
         * Called by the page script with the created order id. It places the order with the token
         * for the option's category ("2" card, otherwise net banking). The server's reply reaches
         * onPaymentUrlResponse, which submits the form with this id.
         */
        @JavascriptInterface
        public void createOrder(String data) {
            LogUtils.logDebug("createOrder: " + data);
            createdOrderId = data;
            String seamlessToken;
            if ("2".equalsIgnoreCase(paymentOption.typeId))
                seamlessToken = cardSeamlessToken;
            else
                seamlessToken = netBankingSeamlessToken;
            new CartApi2().placeOrder(CheckoutActivity.this, "", paymentOption.optionId, cart.products.get(0).productId, cart.cartId, cart.userId, paymentOption.displayName, cart, paymentOption.code, address.phone, seamlessToken, null);
        }

        /**
         * JavascriptInterface methods run off the main thread, so the view changes are posted with
         * runOnUiThread.
         */
        @JavascriptInterface
        public void hideIframe(String data) {
            LogUtils.logDebug("hideIframe: " + data);
            runOnUiThread(() -> handleIframeInvalid(data));
        }

        /**
         * Only the value "MOMOE_IFRAME_INVALID", compared case-insensitively, gives up on the
         * iframe and switches the button to place order.
         */
        private void handleIframeInvalid(String data) {
            if (data != null && data.equalsIgnoreCase("MOMOE_IFRAME_INVALID")) {
                momoeIframeInvalid = true;
                seamlessEnabled = false;
                lastPaymentLayout.setVisibility(View.GONE);
                payNowButton.setText(getString(R.string.place_order));
            }
        }
    }

    /**
     * The isRedeemed argument is the state before the tap: false means CB has just been applied,
     * true means it has just been removed. The caller has already changed cart.status, and on
     * a server error that local value stays. The choice is saved under auto_apply_cb, which
     * loadCart and startSeamlessPayment consult through CartHelper.isAutoApplyEnabled.
     */
    private void toggleCbRedeem(boolean isRedeemed) {
        // The address keys and the payment option are set before repricing, so the address must
        // not be null.
        cart.cartId = address.id;
        cart.userId = address.zipcode;
        if (paymentOption != null)
            cart.currency = paymentOption.optionId;
        LoadingDialog loadingDialog = LoadingDialog.show(this, "", "");
        CartApi2.fetchCart(this, ServiceUrls.cartUrl, cart, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cart, int position, boolean isSave, boolean isMove) {
                LoadingDialog.dismiss(loadingDialog);
                bindCart(cart, -1);
                if (cart != null) {
                    // For type ids "2" and "3" with seamless still enabled, the card page is
                    // fetched again with the new amount. isHeader false keeps auto-apply from
                    // changing cart.status again.
                    if (paymentOption != null && ("2".equalsIgnoreCase(paymentOption.typeId) || "3".equalsIgnoreCase(paymentOption.typeId)) && seamlessEnabled) {
                        startSeamlessPayment(paymentOption.typeId, paymentWebView, false);
                    }
                    if (!isRedeemed) {
                        PrefsHelper.putBoolean(CheckoutActivity.this, "auto_apply_cb", true);
                        Toast.makeText(CheckoutActivity.this, getString(R.string.cb_applied_succ), Toast.LENGTH_SHORT).show();
                    } else {
                        PrefsHelper.putBoolean(CheckoutActivity.this, "auto_apply_cb", false);
                        Toast.makeText(CheckoutActivity.this, getString(R.string.cb_removed_succ), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onCartError(int position) {
                LoadingDialog.dismiss(loadingDialog);
            }
        }, -1);
    }

    /**
     * Removes the code from the list captured when the chip was bound, which is cart.appliedCoupon
     * at that time, then reprices.
     */
    private void removeCoupon(AppliedCoupon couponList, String coupon, View v) {
        couponList.codes.remove(coupon);
        refreshAfterCouponRemoval();
    }

    /**
     * When CartHelper reports a price change, each applied code matching a condition (ignoring
     * case) is moved into appliedCoupons. For example, conditions ["SAVE10"] with codes
     * ["SAVE10","NEW"] leave codes ["NEW"]. The cart is not refetched here; updateCouponsUi only
     * redraws.
     */
    private void removeInvalidCoupons() {
        if (CartHelper.getInstance().hasPriceChange(cart)) {
            appliedCoupons.clear();
            for (String coupon : cart.priceChange.conditions) {
                if (cart.appliedCoupon != null && cart.appliedCoupon.codes != null) {
                    for (String coupons : cart.appliedCoupon.codes) {
                        if (coupons.equalsIgnoreCase(coupon))
                            appliedCoupons.add(coupon);
                    }
                    cart.appliedCoupon.codes.removeAll(appliedCoupons);
                }
            }
        }
        // Clearing the conditions makes updateCouponsUi hide the blocked-coupon panel and stop
        // re-adding those codes.
        cart.priceChange.conditions.clear();
        updateCouponsUi();
    }

    /**
     * Reprices the cart after a coupon is removed. If the server returns errors, they are shown in
     * place of the success toast.
     */
    private void refreshAfterCouponRemoval() {
        cart.cartId = address.id;
        cart.userId = address.zipcode;
        LoadingDialog loadingDialog = LoadingDialog.show(this, "", "");
        CartApi2.fetchCart(this, ServiceUrls.cartUrl, cart, new CartItemListener() {
            @Override
            public void onCartUpdated(CartBean cart, int position, boolean isSave, boolean isMove) {
                LoadingDialog.dismiss(loadingDialog);
                if (cart != null) {
                    bindCart(cart, -1);
                    if (cart.messages != null && cart.messages.errors != null && cart.messages.errors.size() > 0) {
                        StringBuilder coupons = new StringBuilder();
                        // Errors are joined with newlines, and any error already contained in the
                        // text is skipped. For example ["A expired","A expired","B"] becomes "A
                        // expired\nB".
                        for (String coupon : cart.messages.errors) {
                            if (coupons.toString().equals(""))
                                coupons = new StringBuilder(coupon);
                            else if (!coupons.toString().contains(coupon)) {
                                coupons.append("\n");
                                coupons.append(coupon);
                            }
                        }
                        Toast.makeText(CheckoutActivity.this, coupons + "", Toast.LENGTH_SHORT).show();
                    } else
                        Toast.makeText(CheckoutActivity.this, getString(R.string.coupon_removed_succ), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCartError(int position) {
                LoadingDialog.dismiss(loadingDialog);
            }
        }, -1);
    }

    /**
     * Fills the ship-to and address lines, updates the CB text, and saves the phone and name for
     * later screens. Nothing happens for a null address.
     */
    private void bindAddress() {
        if (address != null) {
            PrefsHelper.putString(this, "last_order_phone_number", address.phone);
            String shipTo = "Ship To: ";
            if (AppUtils2.isNotEmpty(this.address.addressType)) {
                // The address type, when present, goes before the names, giving "Ship To: " then
                // the type through WordUtils.capitalize, a comma, then first and last name.
                shipTo += WordUtils.capitalize(address.addressType) + ", ";
            }
            if (AppUtils2.isNotEmpty(address.lastName))
                shipTo += address.firstName + " " + address.lastName;
            else
                shipTo += address.firstName;
            shipToText.setText(shipTo);
            String addr;
            // A state code found in AppConfig.stateCodes is shown as the stateNames entry at the
            // same index. Unknown codes are shown as they are.
            if (AppConfig.stateCodes.indexOf(this.address.state) >= 0) {
                if (AppUtils2.isNotEmpty(this.address.address2)) {
                    addr = address.address1 + ", " + address.address2 + ", " + address.city + ", " + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(this.address.state)) + ", " + address.zipcode;
                } else {
                    addr = address.address1 + ", " + address.city + ", " + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(this.address.state)) + ", " + address.zipcode;
                }
            } else {
                if (AppUtils2.isNotEmpty(this.address.address2)) {
                    addr = address.address1 + ", " + address.address2 + ", " + address.city + ", " + address.state + ", " + address.zipcode;
                } else {
                    addr = address.address1 + ", " + address.city + ", " + address.state + ", " + address.zipcode;
                }
            }
            addressText.setText(addr);
            try {
                if (cart != null) {
                    // A positive CB balance shows the redeemable sum of appliedNonCbPlus and
                    // appliedCbPlus. Otherwise the info icon is hidden and redeem is faded.
                    if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0) {
                        cbText.setText(Html.fromHtml("<b>" + (cart.appliedNonCbPlus + cart.appliedCbPlus) + " CluesBucks</b> Redeemable"));
                    } else {
                        cbInfoIcon.setVisibility(View.GONE);
                        cbText.setText(Html.fromHtml("<b>No CB/CB+ Available"));
                        redeemButton.setAlpha(0.4f);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The name is stored under user_name_on_thank_you for the order result screen.
            if (AppUtils2.isNotEmpty(address.lastName))
                PrefsHelper.putString(this, "user_name_on_thank_you", address.firstName + " " + address.lastName);
            else
                PrefsHelper.putString(this, "user_name_on_thank_you", address.firstName);

        }
    }

    private void showBankOffersDialog(View v) {
        bankOffersDialog.show();
    }

    /**
     * The first offer also fills the header summary row. Every offer, including the first, becomes
     * a row in the bottom sheet list. Any failure is logged, and the rows added so far are kept.
     */
    private void bindBankOffers(List<BankOffers> data) {
        try {
            if (data.size() > 0) {
                bankOfferLayout.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < data.size(); i++) {
                    if (i == 0) {
                        ImageLoader.loadImage(this, data.get(i).iconUrl, bankOfferIcon, R.drawable.default_image, R.drawable.default_image);
                        bankOfferText.setText(Html.fromHtml(data.get(i).offerText.trim()));
                        bankOfferLayout.setVisibility(View.VISIBLE);
                    }
                    if (inflater != null) {
                        View view = inflater.inflate(R.layout.bank_offers_row, bankOffersList, false);
                        ImageLoader.loadImage(this, data.get(i).iconUrl, (ImageView) view.findViewById(R.id.im_bank_offer_icon), R.drawable.default_image, R.drawable.default_image);
                        ((TextView) view.findViewById(R.id.tv_bank_offer_text)).setText(Html.fromHtml(data.get(i).offerText.trim()));
                        bankOffersList.addView(view);
                    }
                }
            } else
                bankOfferLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Redraws the fee row and the blocked-coupon panel from the current cart. It runs at the end
     * of every bindCart and after removeInvalidCoupons.
     */
    private void updateCouponsUi() {
        // The fee is shown only for option "61" with codFee above 0 and a total above the fee.
        // Total 499 with codFee 50 shows ₹50; total 40 with codFee 50 hides both fee rows.
        if (cart != null && cart.codFee > 0 && paymentOption != null && paymentOption.optionId.equalsIgnoreCase("61")) {
            if (cart.total <= cart.codFee) {
                codFeeLayout.setVisibility(View.GONE);
                codFeeRow.setVisibility(View.GONE);
            } else {
                codFeeText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.codFee));
                codProcessingFee.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.codFee));
                codFeeRow.setVisibility(View.VISIBLE);
                codFeeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            codFeeLayout.setVisibility(View.GONE);
            codFeeRow.setVisibility(View.GONE);
        }
        codCouponContainer.removeAllViews();
        // A price change disables Pay Now and shows the blocked codes as chips with a
        // remove-discount action. The screen stays blocked until onRemoveDiscountClick.
        if (CartHelper.getInstance().hasPriceChange(cart)) {
            payNowButton.setAlpha(0.4f);
            payNowButton.setEnabled(false);
            codLayout.setVisibility(View.VISIBLE);
            codCouponContainer.setVisibility(View.VISIBLE);
            removeDiscountMsg.setText(String.format(getString(R.string.msg_cod_invalid_coupon), getString(R.string.rupee_symbol) + cart.total));
            removeMoreInfo.setText("Discount not applicable on Coupon: ");
            addCouponChips();
            removeMoreInfo.setVisibility(View.VISIBLE);
            removeDiscountMsg.setVisibility(View.VISIBLE);
            generateOtpText.setText(getString(R.string.remove_discount));
            generateOtpText.setVisibility(View.VISIBLE);
            generateOtpText.setOnClickListener(v -> onRemoveDiscountClick(v));
            if (cart.appliedCoupon == null) {
                cart.appliedCoupon = new AppliedCoupon();
            }
            if (cart.appliedCoupon.codes == null) {
                cart.appliedCoupon.codes = new ArrayList<>();
            }
            // The blocked codes are put into the applied list so removeInvalidCoupons can find and
            // move them.
            cart.appliedCoupon.codes.addAll(cart.priceChange.conditions);
        } else {
            codLayout.setVisibility(View.GONE);
            removeDiscountMsg.setVisibility(View.GONE);
            removeMoreInfo.setVisibility(View.GONE);
            generateOtpText.setVisibility(View.GONE);
            codCouponContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Re-enables Pay Now before the codes are removed, since removeInvalidCoupons only redraws.
     */
    private void onRemoveDiscountClick(View v) {
        payNowButton.setAlpha(1f);
        payNowButton.setEnabled(true);
        removeInvalidCoupons();
    }

    /**
     * Binds a cart into every part of the screen: adapter, toolbar title, button label, totals,
     * coupons and the CB card. Any exception is caught and printed, leaving the screen partly
     * updated.
     */
    private void bindCart(CartBean cart, int position) {
        try {
            if (cart != null) {
                payNowButton.setEnabled(true);
                payNowButton.setAlpha(1f);
                this.cart = cart;
                // The address keys are copied before anything else, so a null address ends binding
                // here through the catch.
                cart.cartId = address.id;
                cart.userId = address.zipcode;
                CommonUtils.doAfterHappyHoursData(this, happyHourLayout, cart.happyHourStartTime, cart.happyHourEndTime, cart.happyHourCbValue, cart.happyHourCbTypeName, cart.happyHourShowTimer);
                // Products are sorted with CartProductComparator before reaching the adapter,
                // which affects the first product id used for orders.
                if (this.cart.products != null)
                    Collections.sort(this.cart.products, new CartProductComparator());
                // The adapter is created on the first bind and updated afterwards, so the header
                // and footer added in onCreate stay in place.
                if (cartAdapter == null) {
                    cartAdapter = new CartAdapter2(this, cart, quickPay);
                    cartList.setAdapter(cartAdapter);
                } else {
                    cartAdapter.updateCart(this, cart);
                    cartAdapter.notifyDataSetChanged();
                }
                if (cart.products != null) {
                    int size = cart.products.size();
                    // The title counts products. Two products give "Checkout : 2 Items for ₹" plus
                    // the formatted total; one gives "Item".
                    if (size == 1)
                        setupDrawerToolbar("Checkout : " + size + " Item for " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                    else
                        setupDrawerToolbar("Checkout : " + size + " Items for " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                }
                // In quick pay, the button label follows the option's type id.
                if (quickPay && paymentOption != null) {
                    if ("5".equalsIgnoreCase(paymentOption.typeId))
                        payNowButton.setText("Pay via " + paymentOption.displayName);
                    else if ("4".equalsIgnoreCase(paymentOption.typeId)) {
                        payNowButton.setText("Pay via Cash On Delivery");
                    } else if ("1".equalsIgnoreCase(paymentOption.typeId)) {
                        payNowButton.setText("Pay via Net Banking");
                    } else if ("2".equalsIgnoreCase(paymentOption.typeId) || "3".equalsIgnoreCase(paymentOption.typeId)) {
                        // After the iframe is reported invalid, the card label falls back to place
                        // order.
                        if (!momoeIframeInvalid)
                            payNowButton.setText("Pay via Card");
                        else
                            payNowButton.setText(getString(R.string.place_order));
                    } else if ("27".equalsIgnoreCase(paymentOption.typeId)) {
                        // For a linked wallet of type "27", the label is set when the balance
                        // arrives: place order for the total if the balance covers it, otherwise
                        // the amount still to add.
                        if (paymentOption.maxAmount == 1 && paymentOption.minAmount == 1) {
                            CartApi2.fetchWalletBalance(this, false, paymentOption.optionId, cart.total, new GenericItemListener<String>() {
                                @Override
                                public void onResult(String data, int position) {
                                    if (AppUtils2.isNotEmpty(data)) {
                                        walletBalance = NumberUtils.parseIntOrZero(data);
                                        if (cart.total > 0) {
                                            if (walletBalance >= cart.total) {
                                                payNowButton.setText("Place Order for " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                                            } else {
                                                payNowButton.setText("Add " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance) + " and Place Order");
                                            }
                                        }
                                    }
                                }
                            });
                        } else
                            payNowButton.setText("Pay via " + paymentOption.displayName);
                    }
                }
                // A zero or negative total needs no payment step, so only place order is offered.
                if (cart.total <= 0 && lastPaymentLayout != null) {
                    lastPaymentLayout.setVisibility(View.GONE);
                    payNowButton.setText(getString(R.string.place_order));
                } else if (paymentOption != null && "61".equalsIgnoreCase(paymentOption.optionId)) {
                    // For option "61" without isGiftWrap, quickPay is set to false for the rest of
                    // the screen's life.
                    if (!cart.isGiftWrap && lastPaymentLayout != null) {
                        payNowButton.setText(getString(R.string.place_order));
                        lastPaymentLayout.setVisibility(View.GONE);
                        quickPay = false;
                    } else if (quickPay && cart.total <= cart.codFee && "61".equalsIgnoreCase(paymentOption.optionId)) {
                        payNowButton.setText(getString(R.string.place_order));
                        lastPaymentLayout.setVisibility(View.GONE);
                    } else if (quickPay && lastPaymentLayout != null && !momoeIframeInvalid) {
                        lastPaymentLayout.setVisibility(View.VISIBLE);
                    }
                } else if (quickPay && lastPaymentLayout != null && !momoeIframeInvalid) {
                    lastPaymentLayout.setVisibility(View.VISIBLE);
                }
                // Wallet figures take precedence over the plain total. Balance 600 on total 500
                // shows a zero grand total and -500 used. Balance 300 shows 200 and "Add ₹200 and
                // Place Order". -1 means no balance and falls through.
                if (cart.total > 0 && walletBalance >= cart.total) {
                    walletBalanceLayout.setVisibility(View.VISIBLE);
                    grandTotalText.setText(getString(R.string.rupee_symbol) + "0");
                    walletBalanceUsedText.setText("-" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                    payNowButton.setText(getString(R.string.place_order));
                } else if (cart.total > 0 && walletBalance != -1) {
                    walletBalanceLayout.setVisibility(View.VISIBLE);
                    grandTotalText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance));
                    walletBalanceUsedText.setText("-" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(walletBalance));
                    payNowButton.setText("Add " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance) + " and Place Order");
                } else if (cart.total <= cart.codFee && quickPay && paymentOption != null && "61".equalsIgnoreCase(paymentOption.optionId)) {
                    walletBalanceLayout.setVisibility(View.GONE);
                    grandTotalText.setText(getString(R.string.rupee_symbol) + "0");
                } else {
                    walletBalanceLayout.setVisibility(View.GONE);
                    grandTotalText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                }
                // The like discount is shown on its own row and left out of the general discount.
                // Discount 300 with like discount 100 shows "- ₹200" and "- ₹100".
                if (cart.discount - cart.totalLikeDiscount <= 0)
                    totalDiscountLayout.setVisibility(View.GONE);
                else {
                    totalDiscountLayout.setVisibility(View.VISIBLE);
                    totalDiscountText.setText("- " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.discount - cart.totalLikeDiscount));
                }
                if (cart.totalLikeDiscount <= 0)
                    totalLikeDiscountLayout.setVisibility(View.GONE);
                else {
                    totalLikeDiscountLayout.setVisibility(View.VISIBLE);
                    totalLikeDiscountText.setText("- " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.totalLikeDiscount));
                }
                // A zero shipping amount is shown with the "free" string rather than ₹0.
                if (cart.totalShipping == 0) {
                    shippingText.setText(getString(R.string.free));
                } else
                    shippingText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.totalShipping));
                if (cart.shippingDiscount == 0)
                    shippingDiscountLayout.setVisibility(View.GONE);
                else {
                    shippingDiscountLayout.setVisibility(View.VISIBLE);
                    shippingDiscountText.setText("- " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.shippingDiscount));
                }
                totalOrderText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.subtotal));
                // Each applied code becomes a chip whose remove button calls removeCoupon with
                // this same list.
                AppliedCoupon appliedCoupons = this.cart.appliedCoupon;
                couponContainer.removeAllViews();
                if (appliedCoupons != null && appliedCoupons.codes != null && appliedCoupons.codes.size() > 0) {
                    if (appliedCoupons.codes.size() == 1)
                        couponTitle.setText(appliedCoupons.codes.size() + " Offer Applied");
                    else
                        couponTitle.setText(appliedCoupons.codes.size() + " Offers Applied");
                    if (CartHelper.getInstance().hasNoPaymentConditionCoupon(cart)) {
                        couponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, R.drawable.ic_arrow_grey, 0);
                    } else {
                        couponTitle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_coupon, 0, 0, 0);
                    }
                    for (String coupon : appliedCoupons.codes) {
                        View couponLayout = LayoutInflater.from(this).inflate(R.layout.layout_coupon, couponContainer, false);
                        TextView couponText = couponLayout.findViewById(R.id.tv_coupon);
                        couponLayout.findViewById(R.id.tv_remove).setOnClickListener(v -> removeCoupon(appliedCoupons, coupon, v));
                        couponText.setText(coupon);
                        couponContainer.addView(couponLayout);
                    }
                } else {
                    // With no applied codes, the title counts promotions from
                    // CartHelper.getNonZeroTypePromotionCount, or invites applying a coupon when
                    // there are none.
                    int size = CartHelper.getInstance().getNonZeroTypePromotionCount(cart);
                    if (size > 0) {
                        if (size == 1)
                            couponTitle.setText(size + " Offer Applicable For This Order");
                        else
                            couponTitle.setText(size + " Offers Applicable For This Order");
                    } else
                        couponTitle.setText(getString(R.string.apply_coupon));
                }
                // A cbStatus of 3 hides the CB card altogether.
                if (this.cart.cbStatus != 3) {
                    // cart.status 0 shows Redeem. A zero total fades the button, and a zero
                    // applicable sum also disables it.
                    if (this.cart.status == 0) {
                        redeemButton.setText(getString(R.string.redeem));
                        redeemButton.setTextColor(getResources().getColor(R.color.white));
                        redeemButton.setBackgroundResource(R.drawable.bg_btn_orange_rounded);
                        try {
                            if (NumberUtils.parseIntOrZero(address.cluesBucks) > 0) {
                                if (cart.total == 0)
                                    redeemButton.setAlpha(0.4f);
                                else
                                    redeemButton.setAlpha(1f);
                                if (cart.appliedNonCbPlus + cart.appliedCbPlus <= 0) {
                                    cbText.setText(Html.fromHtml("<b>No CB/CB+ Applicable"));
                                    cbInfoIcon.setVisibility(View.GONE);
                                    redeemButton.setAlpha(0.4f);
                                    redeemButton.setEnabled(false);
                                } else {
                                    redeemButton.setAlpha(1f);
                                    redeemButton.setEnabled(true);
                                    cbInfoIcon.setVisibility(View.VISIBLE);
                                    cbText.setText(Html.fromHtml("<font color='#212121'>Use <b>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.appliedNonCbPlus + cart.appliedCbPlus) + " CB/CB+</b> balance</font>"));
                                    showCbBreakdown(cbInfoMessage);
                                }
                            } else {
                                cbInfoIcon.setVisibility(View.GONE);
                                cbText.setText(Html.fromHtml("<b>No CB/CB+ Available"));
                                redeemButton.setAlpha(0.4f);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        totalCbLayout.setVisibility(View.GONE);
                        totalCbPlusLayout.setVisibility(View.GONE);
                    } else {
                        // A redeemed state shows the CB and CB+ amounts separately in the footer,
                        // each row only when its amount is positive. The card then shows the
                        // cart.status amount as used.
                        if (this.cart.appliedSegregationNonCbPlus > 0) {
                            totalCbLayout.setVisibility(View.VISIBLE);
                            totalCbText.setText("- " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.appliedSegregationNonCbPlus));
                        }
                        if (this.cart.appliedSegregationCbPlus > 0) {
                            totalCbPlusLayout.setVisibility(View.VISIBLE);
                            totalCbPlusText.setText("- " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.appliedSegregationCbPlus));
                            totalCbPlusTitle.setText(Html.fromHtml("Total CluesBucks+ used"));
                        }
                        redeemButton.setText(getString(R.string.remove));
                        redeemButton.setTextColor(getResources().getColor(R.color.orange_text_color));
                        redeemButton.setBackgroundResource(R.drawable.bg_btn_orange_border);
                        cbInfoIcon.setVisibility(View.VISIBLE);
                        cbText.setText(Html.fromHtml("<b>Used " + "<font color='#16a6b1'>" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(this.cart.status) + " CB/CB+</font> <font color='#777777'> balance</font></b>"));
                    }
                } else
                    cbCardLayout.setVisibility(View.GONE);
                // Allows onStart to track again later, and tracks the review for this bind.
                tracked = true;
                CartTracker.trackReviewCheckout(this, cart, paymentOption, quickPay);
            }
            // These two run even for a null cart.
            bindVipClub(vipClubDivider, vipClubText, vipClubIcon, vipClubTitle);
            updateCouponsUi();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the VIP text and title when present, and hides the divider when both are missing,
     * which is what counter 1 records. The icon and colours then follow CartHelper.hasLcTag and
     * hasLcgTag for a non-zero vipClubType.
     */
    private void bindVipClub(View divider, TextView specialVipClubText, View specialVipClubIcon, View specialVipClubTitle) {
        if (cart != null) {
            int counter = 1;
            if (AppUtils2.isNotEmpty(cart.vipClubText)) {
                specialVipClubText.setText(Html.fromHtml(cart.vipClubText));
                counter = 0;
            } else
                specialVipClubText.setVisibility(View.GONE);
            if (AppUtils2.isNotEmpty(cart.vipClubTitle)) {
                ((TextView) specialVipClubTitle).setText(cart.vipClubTitle);
                counter = 0;
            } else
                specialVipClubTitle.setVisibility(View.GONE);
            if (counter != 0)
                divider.setVisibility(View.GONE);
            else
                divider.setVisibility(View.VISIBLE);
        }
        if (CartHelper.hasLcTag(cart)) {
            if (cart != null && cart.vipClubType != 0) {
                if (CartHelper.hasLcgTag(cart)) {
                    ((ImageView) specialVipClubIcon).setImageResource(R.drawable.vip_gold);
                    ((TextView) specialVipClubTitle).setTextColor(getResources().getColor(R.color.gold));
                    divider.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_gold);
                } else {
                    ((ImageView) specialVipClubIcon).setImageResource(R.drawable.vip_club);
                    ((TextView) specialVipClubTitle).setTextColor(getResources().getColor(R.color.teal_color));
                    divider.findViewById(R.id.view_vip_club1).setBackgroundResource(R.drawable.bg_dotted_cart_vip_club);
                }
            }
        } else {
            // Without the tag, a non-zero vipClubType hides the icon.
            if (cart != null && cart.vipClubType != 0)
                specialVipClubIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The only way out besides cancel is the address editor, through onChangeAddressClick.
     */
    private void showPincodeError() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.pincode_not_serviceable));
        builder.setMessage(getString(R.string.msg_pincode_not_serviceable));
        builder.setPositiveButton(getString(R.string.change_address), (dialog, which) -> onChangeAddressClick(dialog, which));
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.show();
    }

    /**
     * Normal mode sends the cart back with the removed COD-blocked codes added again, which
     * changes cart.appliedCoupon first. Quick pay with a linked wallet sends the balance instead.
     */
    private void broadcastCartState() {
        if (cart != null && !quickPay) {
            Intent intent = new Intent("action_update_cart_product");
            if (AppUtils2.isNotEmpty(appliedCoupons) && cart != null) {
                if (cart.appliedCoupon == null)
                    cart.appliedCoupon = new AppliedCoupon();
                if (cart.appliedCoupon.codes == null)
                    cart.appliedCoupon.codes = new ArrayList<>();
                cart.appliedCoupon.codes.addAll(appliedCoupons);
            }
            intent.putExtra("cart_bean", cart);
            intent.putExtra("page_name", "checkout");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        } else if (quickPay && paymentOption != null && paymentOption.maxAmount == 1) {
            Intent intent = new Intent("link_wallet");
            intent.putExtra("bal", walletBalance);
            intent.putExtra("page_name", "checkout");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    /**
     * Shows each price-change code as a read-only chip; the remove button is hidden because
     * removal goes through the remove-discount action.
     */
    private void addCouponChips() {
        try {
            for (String couponList : cart.priceChange.conditions) {
                View couponLayout = LayoutInflater.from(this).inflate(R.layout.layout_coupon, codCouponContainer, false);
                TextView couponText = couponLayout.findViewById(R.id.tv_coupon);
                couponLayout.findViewById(R.id.tv_remove).setVisibility(View.GONE);
                couponText.setText(couponList);
                codCouponContainer.addView(couponLayout);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showCbPlusInfo(View footer, View v) {
        TooltipHelper.showVipClubTooltip(this, footer.findViewById(R.id.iv_cb_plus_info), "", getString(R.string.non_refund_cb_info));
    }

    private void showCbPlusTitleInfo(View footer, View v) {
        TooltipHelper.showVipClubTooltip(this, footer.findViewById(R.id.iv_cb_plus_info), "", getString(R.string.non_refund_cb_info));
    }

    private void bindCbCard(View header) {
        try {
            header.findViewById(R.id.cv_clues_bucks).setOnClickListener(view -> toggleCbInfo(view));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expands or collapses the breakdown only while the info icon is visible. The breakdown text
     * is refreshed on every tap.
     */
    private void toggleCbInfo(View view) {
        if (cbInfoIcon.getVisibility() == View.VISIBLE) {
            if (cbInfoMessage.getVisibility() == View.GONE) {
                cbInfoMessage.setVisibility(View.VISIBLE);
                ((ImageView) cbInfoIcon).setImageResource(R.drawable.ic_up_arrow);
            } else {
                cbInfoMessage.setVisibility(View.GONE);
                ((ImageView) cbInfoIcon).setImageResource(R.drawable.ic_down_arrow);
            }
        }
        showCbBreakdown(cbInfoMessage);
    }

    /**
     * Builds the CB breakdown. For example, appliedNonCbPlus 50 of 200 reads "Applicable
     * CluesBucks: 50 ( Available 200)". The CB+ part adds cart.redemptionPercent as the redemption
     * limit. A cart with neither shows empty text.
     */
    private void showCbBreakdown(View view) {
        try {
            String msg = "";
            if (cart.appliedNonCbPlus > 0)
                msg = "<font color='#212121'>Applicable CluesBucks:</font> <font color='#50C25F'>" + cart.appliedNonCbPlus + "</font>" + " ( Available <b><font color='#212121'>" + cart.nonCbPlusTotal + "</font></b>)" + "<br>";
            if (cart.appliedCbPlus > 0) {
                msg += "<font color='#212121'>Applicable CluesBucks+:</font> " + "<font color='#50C25F'>" + cart.appliedCbPlus + "</font>" + " ( Available <b><font color='#212121'>" + cart.totalCbPlus + "</font></b>)";
                msg += "<br><br>" + cart.redemptionPercent + "% redemption limit applicable for <b>CluesBucks+</b>";
            }
            if (view instanceof TextView)
                ((TextView) view).setText(Html.fromHtml(msg));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clicks Pay Now only while the wallet is unlinked (minAmount 1, maxAmount 0), which opens the
     * link dialog.
     */
    private void onWalletLinkLongClick(View v) {
        if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 0)
            findViewById(R.id.tv_pay_now).performClick();
    }

    /**
     * Forwards a tap on the link icon as a long click on Pay Now.
     */
    private void onWalletPayTap(View v) {
        payNowButton.performLongClick();
    }

    private void onWalletPayClick(View v) {
        if (paymentOption.minAmount == 1 && paymentOption.maxAmount == 0)
            findViewById(R.id.tv_pay_now).performClick();
    }

    /**
     * Handles the balance fetched after a wallet link from the payment mode screen, using the same
     * arithmetic as the fetch in createHeader. An empty reply puts the wallet back to unlinked.
     */
    private void onWalletLinked(String balance, int position) {
        if (AppUtils2.isNotEmpty(balance)) {
            walletBalance = NumberUtils.parseIntOrZero(balance);
            if ("5".equalsIgnoreCase(paymentOption.typeId)) {
                netBankingOrWalletText.setText(Html.fromHtml(paymentOption.displayName + "<br><font color='#50C25F'>" + getString(R.string.rupee_symbol) + AppUtils2.formatPrice(balance)));
            } else {
                netBankingOrWalletText.setText(Html.fromHtml("<font color='#50C25F'>Linked"));
            }
            if (cart.total > 0) {
                walletBalanceLayout.setVisibility(View.VISIBLE);
                if (walletBalance >= cart.total) {
                    walletBalanceUsedText.setText("-" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total));
                    grandTotalText.setText(getString(R.string.rupee_symbol) + "0");
                } else {
                    grandTotalText.setText(getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance));
                    walletBalanceUsedText.setText("-" + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(walletBalance));
                    payNowButton.setText("Add " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(cart.total - walletBalance) + " and Place Order");
                }
            }
        } else {
            walletLinkIcon.setVisibility(View.VISIBLE);
            paymentOption.maxAmount = 0;
        }
    }

    private void onChangeAddressClick(DialogInterface dialog, int which) {
        openAddressEditor();
    }

    /**
     * Fetches the default address asynchronously; onAddressSelected continues the load.
     */
    private void loadAddress() {
        AddressNetworkService loader = new AddressNetworkService();
        loader.fetchDefaultAddress(this, (data, position) -> onAddressSelected(data, position));
    }

    /**
     * A valid address is bound and the cart loaded. An invalid one opens AddAddressActivity with
     * isFinish true, so cancelling it leaves checkout.
     */
    private void onAddressSelected(Address address, int position) {
        this.address = address;
        if (CartHelper.getInstance().isAddressValid(address)) {
            bindAddressAndLoadCart();
        } else {
            progressBar.setVisibility(View.GONE);
            openAddAddress(true);
        }
    }

    private void bindAddressAndLoadCart() {
        bindAddress();
        loadCart();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 13dp at density
     * 1.5 is 19.5, which becomes 20.
     */
    private int dpToPx(float dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void loadBankOffers() {
        new CartApi2().fetchBankOffers(this, (data, response) -> onBankOffersLoaded(data, response));
    }

    private void onBankOffersLoaded(List<BankOffers> data, int response) {
        showBankOffersSheet(data);
    }

    /**
     * A null or empty list leaves the sheet unbuilt and the header offer row hidden.
     */
    private void showBankOffersSheet(List<BankOffers> data) {
        if (data != null && data.size() > 0) {
            View view = View.inflate(this, R.layout.dialog_bottom_sheet_bank_offer, null);
            bankOffersList = view.findViewById(R.id.ll_bank_offers_list);
            bindBankOffers(data);
            bankOffersDialog = new BottomSheetDialog(this);
            // Back and outside taps are handled separately. Touching outside cancels the sheet,
            // and onBankSheetKey dismisses it on back.
            bankOffersDialog.setCancelable(false);
            bankOffersDialog.setCanceledOnTouchOutside(true);
            bankOffersDialog.setOnKeyListener((dialog, keyCode, event) -> onBankSheetKey(dialog, keyCode, event));
            bankOffersDialog.setContentView(view);
            view.findViewById(R.id.iv_cross).setOnClickListener(v -> dismissBankOffers(v));
            // The sheet behavior belongs to the container that setContentView wrapped the view in,
            // so it must be read after setContentView.
            final BottomSheetBehavior behavior = BottomSheetBehavior.from((View) view.getParent());
            behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onSlide(View bottomSheet, float slideOffset) {
                }

                @Override
                public void onStateChanged(View bottomSheet, int newState) {
                    // When the sheet is swiped away, it is reset to collapsed before dismissing,
                    // so it opens collapsed the next time it is shown.
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        bankOffersDialog.dismiss();
                    }
                }
            });
        }
    }

    private void dismissBankOffers(View v) {
        bankOffersDialog.dismiss();
    }

    /**
     * Consumes every key by returning true. Only back dismisses the sheet.
     */
    private static boolean onBankSheetKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.dismiss();
        }
        return true;
    }

    /**
     * When this screen serves as a CartItemListener, a cart error closes it.
     */
    @Override
    public void onCartError(int position) {
        finish();
    }
}
