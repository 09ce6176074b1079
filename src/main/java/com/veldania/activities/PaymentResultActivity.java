/*
 * Shows the outcome of an order payment and runs the follow-up actions the user can take from it.
 * onCreate reads the "extra_payment" bundle and the "extra_cart" parcel. It then builds either a
 * success page (thank-you text, reward and balance lines, ad, banners, recommended products and a
 * run of analytics events) or a failure page whose buttons are set by a server response. A failed
 * order whose cart has no cash-on-delivery option is handed straight to PaymentModeActivity
 * instead. From the failure page, pay again reopens PaymentGatewayActivity, fetches UPI request
 * data, or loads a Momoe iframe into an embedded web view or the PayU custom browser, whose URL
 * checks and callbacks relaunch this screen with the new outcome. Fields filled in onCreate
 * (orderId, muid, paymentOptionId, cartBean and the selected option names) are read later by the
 * click handlers, the web view clients and the browser callbacks.
 */
package com.veldania.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.veldania.R;
import com.veldania.adapter.PersonalizeProductAdapter;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CakeMobileTracker;
import com.veldania.analytics.MoEngageTrack;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.PaymentSuccessData;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.cart.request.MomoeIframeRequest;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.NetworkRequestListener;
import com.veldania.listener.PersonalizeListener;
import com.veldania.myaccount.OrderDetailsActivity;
import com.veldania.myaccount.WebViewActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.network.VolleySingleton;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.ImageGetter;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PersonalizeProductsUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.UpiUtil;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.view.MomoeWebview;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.network.UrlOpener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentResultActivity extends VeldaniaBaseActivity implements View.OnClickListener {
    private String productId;
    private String formId;
    /**
     * phone comes from the "last_order_phone_number" preference. It keys both the notification
     * opt-in read and the opt-in update, and is forwarded to PaymentModeActivity; muid is
     * forwarded to the payment screens and the iframe request.
     */
    private String muid, phone;

    /**
     * dateFormat and cal are created only when the result bundle is present; trackFailOrdersState
     * returns early while either is null.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Built in onCreate with the transaction id and payment method, then extended with page data
     * by the success or failure state tracking; it stays null if the bundle is missing or
     * construction throws.
     */
    private OmnitureTrackingHelper.OmnituereDataBuilder omnituereDataBuilder;
    private Calendar cal;

    /**
     * Set only when getOrderFailData gets status 0. Its codFee feeds both the convert-to-COD
     * dialog text and the conversion request, and a missing bean means a fee of "0".
     */
    private PaymentFailBean paymentFailBean;
    private boolean isCOD;

    private TextView tvTitle;
    private View rlPayment;

    /**
     * Set by getMomoeIframe just before the custom browser opens, and loaded by
     * VeldaniaCustomBrowser.setCBProperties once the browser hands over its web view.
     */
    private String momoeResponseUrl;
    /**
     * Chooses between the PayU custom browser (true) and the embedded Momoe web view (false) in
     * getMomoeIframe, submitForm and onBackPressed.
     */
    boolean isCBShown;
    /**
     * Filled by the getUpiRequestData response and handed to UpiUtil by openTezSdk; it is null
     * until that response arrives.
     */
    private UpiRequestBean upiRequestBean;

    private CartBean cartBean;
    private WebView payUWebView;
    private View tvOr;
    private TextView tvCbInfo;
    private TextView tvCb;
    private TextView tvCbBal;
    private TextView tvPaymentHelpText;
    /**
     * The shown label of these buttons is their state: onClick compares each label with string
     * resources to pick an action, so the text set in onCreate decides what a tap does.
     */
    private TextView tvLeftButton, tvRightButton, tvRateTheApp;
    private TextView tvPaymentFail;
    private RelativeLayout rlrefer;
    private TextView tvCbReferAndEarn;
    private boolean isGuestLogin;

    private RecyclerView rvPersonalizeProducts;
    private RelativeLayout rlPersonalizeBlock;
    private TextView tvPersonalizeTitle;
    private LinearLayout llBanner;

    private String orderId;
    /**
     * Ref ids from the iframe response, kept in the CC field for payment option "162" and in the
     * DC field for any other option.
     */
    private String momoeRefIdCC;
    private String momoeRefIdDC;
    private MomoeWebview wvMomoe;
    private String paymentOptionId;
    private String emiId;
    /**
     * Both default to "" and are re-read with a "" default, so they stay non-null whenever the
     * bundle is present.
     */
    private String selectedPaymentOption = "";
    private String selectedPaymentOptionName = "";
    private boolean isFromSeamless = false;
    private boolean isFromUpi = false;
    /**
     * flag lets MomoePayuWebClient inject its script only on the first finished page,
     * isErrorOccured records a web view load error, and isPaymentResultSet lets only the first
     * outcome signal on the custom browser path open a result screen; the client constructor
     * resets all three.
     */
    boolean flag = true;
    boolean isErrorOccured = false;
    boolean isPaymentResultSet = false;
    boolean showCriteoAds = false;

    /**
     * Builds the whole screen in one pass: resets checkout preferences, binds views, branches on
     * the payment status, then wires the Momoe web view, adjusts the cached balance and asks for
     * the notification opt-in state. The three closing calls also run when the bundle is missing,
     * but not after the early redirect to PaymentModeActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(PaymentResultActivity.this);
        setContentView(R.layout.activity_payment_result);
        setToolBar(getString(R.string.title_payment_result));
        // These preference writes happen before any branch can return, so they are applied on
        // success, failure and redirect alike.
        PrefsHelper.putBoolean(this, "auto_apply_cb", false);
        PrefsHelper.putBoolean(this, "vip_gold_added_to_cart", false);
        PrefsHelper.putString(this, "last_selected_profile_id", null);
        PrefsHelper.putBoolean(this, "is_payment_done", true);

        ImageView ivPaymentStatus = (ImageView) findViewById(R.id.img_paymentstatus_icon);
        TextView tvPaymentStatus = (TextView) findViewById(R.id.tv_payment_status);
        tvPaymentHelpText = (TextView) findViewById(R.id.tv_payment_helptext);
        tvOr = findViewById(R.id.tv_or);
        tvCbInfo = (TextView) findViewById(R.id.tv_cb_info);
        tvCb = (TextView) findViewById(R.id.tv_cb);
        tvCbBal = (TextView) findViewById(R.id.tv_cb_bal);
        tvLeftButton = (TextView) findViewById(R.id.tv_left_button);
        tvRightButton = (TextView) findViewById(R.id.tv_right_button);
        tvRateTheApp = (TextView) findViewById(R.id.tv_rate_the_app);
        tvPaymentFail = (TextView) findViewById(R.id.tv_payment_fail);
        TextView tvMobile = (TextView) findViewById(R.id.tv_whatsapp_mobile);
        tvCbReferAndEarn = (TextView) findViewById(R.id.tv_subtitle);

        rlrefer = (RelativeLayout) findViewById(R.id.rl_main_refer_thankyou);
        llBanner = (LinearLayout) findViewById(R.id.ll_banner);
        // The info text opens a fixed terms page in WebViewActivity; "to_open_url" tells that
        // screen to treat "value" as the page to load.
        tvCbInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PaymentResultActivity.this, WebViewActivity.class);
                intent.putExtra("to_open_url", true);
                intent.putExtra("value", "https://cdn.storefront.example/images/banners/tnc_cluesbucks.html");
                intent.putExtra("page_name", "Terms & Conditions ");
                startActivity(intent);
            }
        });
        // A missing preference gives a null phone, which is still shown and sent as the key of the
        // opt-in calls.
        phone = PrefsHelper.getString(this, "last_order_phone_number", null);
        tvMobile.setText("Mobile: " + phone);
        Switch swWhatsapp = (Switch) findViewById(R.id.switch_whatsapp);
        // Each toggle sends "1" for on and "0" for off, with no callback, so the switch position
        // is not reverted if the update fails.
        swWhatsapp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new CartUtils().updateUserNotification(PaymentResultActivity.this, phone, isChecked ? "1" : "0", null);
            }
        });
        rlPayment = findViewById(R.id.rl_payment);
        tvTitle = (TextView) findViewById(R.id.title);
        rvPersonalizeProducts = (RecyclerView) findViewById(R.id.rv_more_product_list);
        rlPersonalizeBlock = (RelativeLayout) findViewById(R.id.rl_personalize_block);
        tvPersonalizeTitle = (TextView) findViewById(R.id.tv_personalize_title);

        findViewById(R.id.iv_whatsapp_setting).setOnClickListener(this);
        tvLeftButton.setOnClickListener(this);
        tvRightButton.setOnClickListener(this);
        tvRateTheApp.setOnClickListener(this);
        rlrefer.setOnClickListener(this);


        WebView wvMessage = (WebView) findViewById(R.id.wv_communication_msg);
        // A load error hides the message web view, so a broken thank-you content URL leaves no
        // blank area on the page.
        wvMessage.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        showCriteoAds = PrefsHelper.getBoolean(PaymentResultActivity.this, "show_criteo_ads", false);
        // The result data sits in a nested "extra_payment" bundle, while the cart is a separate
        // top-level parcelable; with no bundle, none of the status-specific views are set.
        Bundle extras = getIntent().getBundleExtra("extra_payment");
        if (extras != null) {
            isGuestLogin = extras.getBoolean("extra_is_guest_login", false);
            emiId = extras.getString("emi_id");
            isCOD = extras.getBoolean("is_cod", false);
            orderId = extras.getString("orderId");
            muid = extras.getString("extra_muid");
            productId = extras.getString("product_id");
            boolean isConvertToCodAuto = extras.getBoolean("convert_to_cod_auto");
            selectedPaymentOption = extras.getString("selected_payment_option", "");
            selectedPaymentOptionName = extras.getString("selected_payment_option_name", "");
            paymentOptionId = extras.getString("payment_option_id");
            cartBean = (CartBean) (getIntent().getParcelableExtra("extra_cart"));
            isCBShown = PrefsHelper.getBoolean(this, "custom_browser", false);
            isCBShown = false;
            // isFromSeamless holds for option ids "162" and "163" and isFromUpi for "183"; both
            // send pay again through getMomoeIframe rather than PaymentGatewayActivity.
            isFromSeamless = "162".equals(paymentOptionId) || "163".equals(paymentOptionId);
            isFromUpi = "183".equals(paymentOptionId);

            // A tracking builder failure is caught so the page still renders; the tracking methods
            // that later use the builder catch their own exceptions.
            try {
                OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
                omnituereDataBuilder = omnitureTrackingHelper.new OmnituereDataBuilder();
                omnituereDataBuilder.setTransactionid(orderId).setCardtype(selectedPaymentOption).setPaymentMethod(selectedPaymentOptionName);
                omnituereDataBuilder.setCardtype(selectedPaymentOption).setPaymentMethod(selectedPaymentOptionName);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                // Formats the current date (day, short month name, four-digit year) for the
                // page-view and failure tracking calls.
                dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                cal = Calendar.getInstance();
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            // Only "success" and "failed" (compared without case) build a page; any other value
            // leaves the layout defaults and still runs the calls after the branch.
            String status = extras.getString("extra_payment_status");
            if (status.equalsIgnoreCase("success")) {
                // The thank-you message is a URL kept in preferences; an empty one hides the web
                // view instead of loading a blank page.
                String messageUrl = PrefsHelper.getString(this, "thankyou_page_content", null);
                if (AppUtils2.isNotEmpty(messageUrl)) {
                    wvMessage.setVisibility(View.VISIBLE);
                    wvMessage.loadUrl(messageUrl);
                } else {
                    wvMessage.setVisibility(View.GONE);
                }

                findViewById(R.id.ll_cb_info).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_whatsapp_notification).setVisibility(View.VISIBLE);
                try {
                    // Posts on the app event bus so listening screens can refresh after an order;
                    // a failure here is logged and does not stop the page from rendering.
                    EventBus.getInstance().post("return_filed", "");
                    EventBus.getInstance().post("refresh_this_page", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loadAd();
                // A COD order, or payment option "61", gets the "Order Confirmed" title rather
                // than the payment-successful one.
                if (isCOD || "61".equalsIgnoreCase(paymentOptionId)) {
                    setToolBar("Order Confirmed");
                } else {
                    setToolBar(getString(R.string.payment_successful));
                }
                ivPaymentStatus.setImageResource(R.drawable.thanks);
                String userName = PrefsHelper.getString(this, "user_name_on_thank_you", null);
                tvPaymentStatus.setText("Thank You " + (AppUtils2.isNotEmpty(userName) ? (userName + "!") : ("Guest!")));
                String text = "Your Order (Order ID: " + orderId + ") has been placed successfully.";
                // convert_to_cod_auto is set only by the relaunch in convertPrepaidToCod; the text
                // then explains the switch to cash on delivery, and the success color is not
                // applied to the status line.
                if (isConvertToCodAuto) {
                    text = "Looks like your payment has failed but don't worry! We have successfully placed your Order (Order ID: " + orderId + ") <b><font color='#5ac55f'>via Cash On Delivery.</font></b>";
                } else {
                    tvPaymentStatus.setTextColor(getResources().getColor(R.color.color_payment_success));
                }
                rlPayment.setVisibility(View.VISIBLE);
                tvPaymentHelpText.setText(Html.fromHtml(text));
                tvLeftButton.setText(getString(R.string.track_modify_order));
                tvRightButton.setText(getString(R.string.continue_shopping));
                tvRateTheApp.setVisibility(View.VISIBLE);
                tvPaymentFail.setVisibility(View.GONE);
                // Order of the success steps: tracking reads the cart first, then the refer block,
                // the banner request and, for a non-empty cart, the recommended-products request.
                trackSuccessOrdersState();
                showReferAndEarnBlock();
                getPaymentSuccessData();
                if (AppUtils2.isNotEmpty(cartBean) && AppUtils2.isNotEmpty(cartBean.cartProductList)) {
                    storePersonalizedPID();
                }

                // Example: appliedCb 50 and appliedCbPlus 30 give 80 and the "saved by both" text;
                // appliedCbPlus 30 alone gives the cb+ text; appliedCb 50 alone gives the plain
                // text. Every branch needs cbUsed above zero and a positive sum.
                if (cartBean != null && cartBean.cbUsed > 0) {
                    int cluesBucks = cartBean.appliedCb + cartBean.appliedCbPlus;
                    if (cluesBucks > 0) {
                        findViewById(R.id.rl_cb_info).setVisibility(View.VISIBLE);
                        Spanned spanned;
                        // The first two texts pass an ImageGetter so inline images in the string
                        // resource render; the plain cb text in the last branch is built without
                        // one.
                        if (cartBean.appliedCbPlus > 0 && cartBean.appliedCb > 0) {
                            spanned = Html.fromHtml(String.format(getString(R.string.you_saved_by_both), "<b> " + getString(R.string.rupee_symbol) + cluesBucks + "</b>"),
                                    new ImageGetter(this), null);
                            tvCbInfo.setText(spanned);
                            findViewById(R.id.iv_cb_info).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showToolTip();
                                }
                            });

                        } else if (cartBean.appliedCbPlus > 0) {
                            spanned = Html.fromHtml(String.format(getString(R.string.you_saved_by_cb_plus), "<b> " + getString(R.string.rupee_symbol) + cluesBucks + "</b>"),
                                    new ImageGetter(this), null);
                            tvCbInfo.setText(spanned);
                            findViewById(R.id.iv_cb_info).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showToolTip();
                                }
                            });
                        } else {
                            tvCbInfo.setText(Html.fromHtml(String.format(getString(R.string.you_saved_by_cb), "<b> " + getString(R.string.rupee_symbol) + cluesBucks + "</b>")));
                            findViewById(R.id.iv_cb_info).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showToolTip();
                                }
                            });
                        }
                    }
                }

                // The COD reward amount is used only when a cart exists, the order is COD or
                // option "61", and cartRewardPointsCod is positive; otherwise the prepaid
                // cartRewardPoints line shows if positive. Example: a COD order with
                // cartRewardPointsCod 0 and cartRewardPoints 20 shows 20.
                if (cartBean == null || (!isCOD && !"61".equalsIgnoreCase(paymentOptionId)) || cartBean.cartRewardPointsCod <= 0) {
                    if (cartBean != null && cartBean.cartRewardPoints > 0) {
                        String cb = "<b>CluesBucks+</b> worth <b>" + "\u20B9" + cartBean.cartRewardPoints + "</b> will be added to your account";
                        Spanned spanned = Html.fromHtml(cb);
                        tvCb.setText(spanned);
                        tvCb.setVisibility(View.VISIBLE);
                    } else {
                        tvCb.setVisibility(View.GONE);
                    }
                } else {
                    String cb = "<b>CluesBucks+</b> worth <b>" + "\u20B9" + cartBean.cartRewardPointsCod + "</b> will be added to your account";
                    Spanned spanned = Html.fromHtml(cb);
                    tvCb.setText(spanned);
                    tvCb.setVisibility(View.VISIBLE);
                }

                // Balance left after this order. Example: totalCb 100 and appliedCbTY 40 give 60;
                // totalCbPlus 10 and appliedCbPlusTY 10 give 0; the line then reads "CB: 60 | CB+:
                // 0" because one value is positive. When both are zero or less, the view keeps its
                // layout visibility.
                int cb = cartBean == null ? 0 : cartBean.totalCb - cartBean.appliedCbTY;
                int cbPlus = cartBean == null ? 0 : cartBean.totalCbPlus - cartBean.appliedCbPlusTY;
                if (cb > 0 || cbPlus > 0) {
                    tvCbBal.setText("CluesBucks Balance: CB: " + cb + " | CB+: " + cbPlus);
                    tvCbBal.setVisibility(View.VISIBLE);
                }
            } else if (extras.getString("extra_payment_status").equalsIgnoreCase("failed")) {
                // With a cart that has no cash-on-delivery option, the failure page is skipped.
                // PaymentModeActivity opens with the fail strip flag, this screen finishes without
                // animation, and the return skips the web view setup, balance update and opt-in
                // request. A null cart falls through to the failure page.
                if (cartBean != null && !cartBean.isCODAvailable) {
                    Intent intent = new Intent(PaymentResultActivity.this, PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("extra_muid", muid);
                    intent.putExtra("product_id", productId);
                    intent.putExtra("selected_payment_option", selectedPaymentOption);
                    intent.putExtra("show_payment_fail_strip", true);
                    intent.putExtra("extra_cart", (cartBean));
                    intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                    intent.putExtra("extra_phone", phone);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                }
                // Restyles the page for failure: transparent payment block, white background, no
                // separators, no ad layout and no fraud-call block.
                rlPayment.setBackgroundColor(getResources().getColor(R.color.transparent));
                findViewById(R.id.rl_fraud_call).setVisibility(View.GONE);
                findViewById(R.id.rl_parent).setBackgroundColor(getResources().getColor(R.color.white));
                findViewById(R.id.view_layout_seperator).setVisibility(View.GONE);
                findViewById(R.id.divider).setVisibility(View.GONE);
                ((ViewGroup) findViewById(R.id.rl_parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                findViewById(R.id.adViewLayout).setVisibility(View.GONE);

                setToolBar(getString(R.string.payment_failed));
                tvOr.setVisibility(View.VISIBLE);
                ivPaymentStatus.setImageResource(R.drawable.failed);
                tvPaymentStatus.setText(R.string.your_payment_fail);
                tvPaymentStatus.setTextColor(getResources().getColor(R.color.color_payment_fail));
                // These three labels are what onClick matches to choose pay again, convert to COD
                // and change payment method; getOrderFailData later decides which of them stay
                // visible.
                tvLeftButton.setText(R.string.pay_again);
                tvRightButton.setText(R.string.convert_to_cod);
                tvRateTheApp.setText(R.string.change_payment_method);
                tvTitle.setVisibility(View.GONE);
                tvRateTheApp.setVisibility(View.VISIBLE);
                rlrefer.setVisibility(View.GONE);
                // getOrderFailData is asynchronous, so the help text and button visibility change
                // after the page first appears.
                getOrderFailData();
                trackFailOrdersState();

            }

        }

        // Runs for success, failure and a missing bundle alike, so the JavaScript interface and
        // URL handling are in place before pay again can load an iframe.
        setupMomoeWebView((MomoeWebview) findViewById(R.id.wv_momoe));
        // Adjusts the cached balance whatever the payment status, since cbUsed comes from the
        // cart, not the result.
        updateCluesBucks();
        getUserNotification();
    }

    /**
     * The opt-in block is shown only when the server answers "1"; any other answer leaves those
     * views as the layout or the success branch set them.
     */
    private void getUserNotification() {
        new CartUtils().getUserNotification(this, phone, new NetworkRequestListener<String>() {
            @Override
            public void onResponse(String response, int status) {
                if ("1".equalsIgnoreCase(response)) {
                    findViewById(R.id.tv_whatsapp).setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_whatsapp_mobile).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_whatsapp).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_whatsapp_setting).setVisibility(View.VISIBLE);
                    findViewById(R.id.rl_whatsapp_notification).setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Shows the refer & earn block when a referral amount is configured
    private void showReferAndEarnBlock() {
        // The same preference value is read twice. Example: 100 gives "Get Free", the rupee symbol
        // resource, "100", a space and the text from CommonUtils.getReferralText; a value of zero
        // or less hides the block.
        if (PrefsHelper.getInt(this, "invite_referral_cb_new", 0) > 0) {
            rlrefer.setVisibility(View.VISIBLE);
            String text = "Get Free " + getResources().getString(R.string.rupee_symbol) + PrefsHelper.getInt(this, "invite_referral_cb_new", 0) + " " + CommonUtils.getReferralText(this);
            tvCbReferAndEarn.setText(text);
        } else {
            rlrefer.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a loading dialog until the fail data returns. A non-zero status only dismisses it,
     * leaving the labels and visibility set in onCreate.
     */
    private void getOrderFailData() {
        final LoadingDialog dialog = LoadingDialog.show(PaymentResultActivity.this);
        new CartUtils().getDataForPaymentFailed(PaymentResultActivity.this, orderId, new NetworkRequestListener<PaymentFailBean>() {
            @Override
            public void onResponse(PaymentFailBean item, int status) {
                LoadingDialog.dismiss(dialog);
                if (status == 0) {
                    paymentFailBean = item;
                    // An empty display message hides the help text rather than showing an empty
                    // line.
                    if (AppUtils2.isNotEmpty(item.displayMessage)) {
                        tvPaymentHelpText.setText(Html.fromHtml(item.displayMessage));
                    } else {
                        tvPaymentHelpText.setVisibility(View.GONE);
                    }

                    if (AppUtils2.isNotEmpty(item.pgwErrorMessage)) {
                        tvPaymentFail.setText(Html.fromHtml(item.pgwErrorMessage));
                        tvPaymentFail.setVisibility(View.VISIBLE);
                    }

                    // When the server enables conversion, conversion starts at once without the
                    // confirmation dialog; a success relaunches this screen as a COD success page.
                    // When it is disabled, the convert button hides and the payment block shows.
                    if (item.covertToCodEnabled) {
                        tvRightButton.setVisibility(View.VISIBLE);
                        convertPrepaidToCod();
                    } else {
                        tvRightButton.setVisibility(View.GONE);
                        rlPayment.setVisibility(View.VISIBLE);
                    }

                    // Pay again and change payment method are each shown or hidden by their own
                    // server flag.
                    if (item.payAgainEnabled) {
                        tvLeftButton.setVisibility(View.VISIBLE);
                    } else {
                        tvLeftButton.setVisibility(View.GONE);
                    }

                    if (item.changePaymentMethodEnabled) {
                        tvRateTheApp.setVisibility(View.VISIBLE);
                    } else {
                        tvRateTheApp.setVisibility(View.GONE);
                    }
                }

            }
        });
    }

    /**
     * The dialog has only a positive button, which runs convertPrepaidToCod; dismissing it does
     * nothing. A fee that parses to non-zero is placed into the resource message, for example "49"
     * after the rupee symbol.
     */
    private void showConvertToCodDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.continue_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                convertPrepaidToCod();
            }
        });

        if (paymentFailBean != null && NumberUtils.parseIntOrZero(paymentFailBean.codFee) != 0) {
            builder.setMessage(String.format(getString(R.string.convert_to_cod_msg), getString(R.string.rupee_symbol) + paymentFailBean.codFee));
        } else {
            builder.setMessage("Convert this order into Cash on Delivery without any extra charges");
        }

        builder.show();
    }

    /**
     * The fee sent is the one from the fail data, or "0" when that data never arrived. Success
     * requires both status 0 and the literal response "200"; anything else shows the payment block
     * and a toast and keeps this page.
     */
    private void convertPrepaidToCod() {
        final LoadingDialog dialog = LoadingDialog.show(PaymentResultActivity.this);
        String codFee = paymentFailBean == null ? "0" : paymentFailBean.codFee;
        new CartUtils().convertPrepaidToCod(PaymentResultActivity.this, orderId, codFee, new NetworkRequestListener<String>() {

            @Override
            public void onResponse(String item, int status) {
                LoadingDialog.dismiss(dialog);
                if (status != 0 || !"200".equals(item)) {
                    rlPayment.setVisibility(View.VISIBLE);
                    Toast.makeText(PaymentResultActivity.this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // On success, the screen relaunches itself as a success page with is_cod and
                // convert_to_cod_auto set. onCreate then shows the "placed via Cash On Delivery"
                // text and the COD reward points. The current instance finishes, and the cart
                // screen is closed as well.
                Intent intent = new Intent(PaymentResultActivity.this, PaymentResultActivity.class);
                // The relaunch bundle carries no muid or payment_option_id, so the new instance
                // reads them as null; is_cod true gives it the "Order Confirmed" title.
                Bundle bundle = new Bundle();
                bundle.putString("extra_payment_status", "success");
                bundle.putString("orderId", orderId);
                bundle.putBoolean("is_cod", true);

                bundle.putString("product_id", productId);
                bundle.putString("selected_payment_option", "Convert To COD");
                bundle.putString("selected_payment_option_name", "Convert To COD");
                bundle.putBoolean("convert_to_cod_auto", true);
                intent.putExtra("extra_cart", (cartBean));
                intent.putExtra("extra_payment", bundle);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                // Runs after finish() has been requested, which only marks this activity to close,
                // so the cart screen close call still runs.
                new CartUtils().finishCartScreen(PaymentResultActivity.this);
            }
        });
    }

    /**
     * Loads a Google Mobile Ads banner over a placeholder background; the listener only logs, and
     * on load it lets the parent layout's children take focus again.
     */
    private void loadGoogleAd() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        final PublisherAdView bannerAdView = (PublisherAdView) findViewById(R.id.adView);
        bannerAdView.setVisibility(View.VISIBLE);
        bannerAdView.setBackgroundResource(R.drawable.ad_default_veldania_logo_medium_rectangle);
        bannerAdView.loadAd(builder.build());
        LogUtils.logDebugTag("Ads", "ad loading start");

        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                ((ViewGroup) findViewById(R.id.rl_parent)).setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                LogUtils.logDebugTag("Ads", "ad load success");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtils.logDebugTag("Ads", "ad load Fail");
            }
        });
    }

    /**
     * Wraps the ad load so a failure to find, cast or load the ad view is logged instead of
     * breaking the success page.
     */
    private void loadAd() {
        try {
            loadGoogleAd();

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Picks the product with the highest productPrePriceTotal; the strict comparison keeps the
     * first of equal totals. Example: totals 300, 500, 500 choose the second product. If no total
     * is above zero, "" is stored and no recommendation request is made.
     */
    private void storePersonalizedPID() {
        int maxAmount = 0;
        String pid = "";
        for (int i = 0; i < cartBean.cartProductList.size(); i++) {
            CartProductBean product = cartBean.cartProductList.get(i);
            if (product.productPrePriceTotal > maxAmount) {
                maxAmount = product.productPrePriceTotal;
                pid = product.product_id;
            }

        }
        PrefsHelper.putString(this, "PersonalizePid", pid);
        if (AppUtils2.isNotEmpty(pid)) {
            setPersonalizeBlock(pid);
        }
    }

    /**
     * Requests recommendations for the chosen product under page name "ThankYou"; the listener
     * passes the same product id on for tracking.
     */
    private void setPersonalizeBlock(final String productId) {
        PersonalizeProductsUtils.getInstance().personalizeNetworkRequest(this, productId, "ThankYou", new PersonalizeListener<PersonalizeParentBean>() {

            @Override
            public void loadPersonalizeBlock(PersonalizeParentBean data) {
                displayPersonalizeBlock(data, productId);
            }
        });
    }

    /**
     * Shows the block only when the response has products; the tracker tags clicks with page
     * "ThankYou", block "ALSO_BOUGHT" and the anchor product, and the list scrolls horizontally.
     */
    private void displayPersonalizeBlock(PersonalizeParentBean personalizeParentBean, String productId) {
        if (AppUtils2.isNotEmpty(personalizeParentBean) && AppUtils2.isNotEmpty(personalizeParentBean.getPersonalizeProductBeanArrayList())) {
            rlPersonalizeBlock.setVisibility(View.VISIBLE);
            tvPersonalizeTitle.setText(personalizeParentBean.getBlockTitle());
            PersonalizeTrackerBean personalizeTracker = new PersonalizeTrackerBean();
            personalizeTracker.pageName = "ThankYou";
            personalizeTracker.blockProductId = productId;
            personalizeTracker.blockName = "ALSO_BOUGHT";
            PersonalizeProductAdapter adapter = new PersonalizeProductAdapter(PaymentResultActivity.this, personalizeParentBean, personalizeTracker);
            LinearLayoutManager layoutManager = new LinearLayoutManager(PaymentResultActivity.this, LinearLayoutManager.HORIZONTAL, false);
            rvPersonalizeProducts.setLayoutManager(layoutManager);
            rvPersonalizeProducts.setAdapter(adapter);
        }
    }

    /**
     * Keeps the cached balance from going negative. Example: a cached 120 with cbUsed 50 becomes
     * 70; a cached 30 with cbUsed 50 stays 30; no cart or cbUsed of zero changes nothing.
     */
    private void updateCluesBucks() {
        if (cartBean == null || cartBean.cbUsed <= 0) {
            return;
        }
        int cluesBucks = PrefsHelper.getInt(this, "total_cluesbucks", 0);
        if ((cluesBucks - cartBean.cbUsed) >= 0) {
            PrefsHelper.putInt(this, "total_cluesbucks", cluesBucks - cartBean.cbUsed);
        }
    }

    /**
     * Dispatches on view id; for the three action buttons the current label text, not the id
     * alone, decides the action.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.iv_whatsapp_setting:
                // Shows the bottom bar for 3000 ms; the Handler is created on the main thread, so
                // the hide runs there.
                findViewById(R.id.rl_bottom_bar).setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
                    }
                }, 3000);
                break;
            case R.id.rl_main_refer_thankyou: {
                // Finishes first, then tracks the tap and broadcasts "referapp" through
                // LocalBroadcastManager, so only receivers inside this app can react.
                finish();
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("appclick", "Thankyou - Refer & Earn");
                OmnitureTrackingHelper.trackAction(PaymentResultActivity.this, "Home", map, true);
                Intent intent = new Intent("referapp");
                LocalBroadcastManager.getInstance(PaymentResultActivity.this).sendBroadcast(intent);

                break;
            }
            case R.id.tv_left_button:
                if (tvLeftButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.pay_again))) {
                    // Seamless and UPI options dim and disable the button while the iframe loads;
                    // getMomoeIframe enables it again only on a non-zero status. Option "187"
                    // fetches UPI request data instead. Any other option reopens
                    // PaymentGatewayActivity and finishes this screen.
                    if (isFromSeamless || isFromUpi) {
                        tvLeftButton.setAlpha(0.4f);
                        tvLeftButton.setEnabled(false);
                        getMomoeIframe();
                        return;
                    } else if ("187".equals(paymentOptionId)) {
                        getUpiRequestData();
                        return;
                    }
                    Intent intent = new Intent(this, PaymentGatewayActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("product_id", productId);
                    intent.putExtra("selected_payment_option", selectedPaymentOption);
                    intent.putExtra("extra_cart", (cartBean));
                    intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                    intent.putExtra("payment_option_id", paymentOptionId);
                    intent.putExtra("emi_id", emiId);
                    startActivity(intent);
                    sendTrackAction(getString(R.string.pay_again));
                    finish();
                } else if (tvLeftButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.track_modify_order))) {
                    // A logged-in user goes to order details; otherwise login opens with the order
                    // id and a flag marking the origin. Both paths finish this screen.
                    if (PrefsHelper.getBoolean(this, "login_status_new", false)) {
                        Intent orderdetail = new Intent(this, OrderDetailsActivity.class);
                        orderdetail.putExtra("orderId", orderId);
                        startActivity(orderdetail);
                        overridePendingTransition(0, 0);
                    } else {
                        Intent returnOrderIntent = new Intent(this, LoginActivity.class);
                        returnOrderIntent.putExtra("orderId", orderId);
                        returnOrderIntent.putExtra("extra_from_payment_result", true);
                        startActivity(returnOrderIntent);
                        overridePendingTransition(0, 0);
                    }
                    finish();
                }
                break;
            case R.id.tv_right_button:

                // Convert to COD asks for confirmation first; continue shopping just closes this
                // screen.
                if (tvRightButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.convert_to_cod))) {
                    showConvertToCodDialog();
                } else if (tvRightButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.continue_shopping))) {
                    finish();
                }
                break;
            case R.id.tv_rate_the_app:
                // On the failure page this label means change payment method and opens
                // PaymentModeActivity with the order context. Any other label finishes and
                // broadcasts "rate_the_app" locally.
                if (tvRateTheApp.getText().toString().trim().equalsIgnoreCase(getString(R.string.change_payment_method))) {
                    Intent intent1 = new Intent(PaymentResultActivity.this, PaymentModeActivity.class);
                    intent1.putExtra("extra_from_payment_result", true);
                    intent1.putExtra("orderId", orderId);
                    intent1.putExtra("extra_muid", muid);
                    intent1.putExtra("product_id", productId);
                    intent1.putExtra("selected_payment_option", selectedPaymentOption);
                    intent1.putExtra("extra_cart", (cartBean));
                    intent1.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                    intent1.putExtra("extra_phone", phone);
                    startActivity(intent1);
                    sendTrackAction(getString(R.string.change_payment_method));
                    finish();
                } else {
                    finish();
                    Intent rateApp = new Intent("rate_the_app");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(rateApp);
                }
                break;
        }

    }

    /**
     * Maps each order meta id to an offer id through a fixed table with "15" as fallback. Example:
     * metaId "85" gives "3", while an id not in the table gives "15". A conversion goes out for
     * each child order, or for the whole order when there are none, and only while the
     * "affiliateReqId" preference is set.
     */
    private void getChildOrderDetails(final int totalValue, final Map[] maps) {
        HashMap<String, String> affiliateOfferidList = new HashMap<String, String>();
        affiliateOfferidList.put("453", "1");
        affiliateOfferidList.put("59031", "1");
        affiliateOfferidList.put("453", "1");
        affiliateOfferidList.put("85", "3");
        affiliateOfferidList.put("368", "4");
        affiliateOfferidList.put("460", "5");
        affiliateOfferidList.put("337", "6");
        affiliateOfferidList.put("87", "7");
        affiliateOfferidList.put("89", "8");
        affiliateOfferidList.put("282", "9");
        affiliateOfferidList.put("5926", "10");
        affiliateOfferidList.put("480", "11");
        affiliateOfferidList.put("633", "12");
        affiliateOfferidList.put("34572", "13");
        affiliateOfferidList.put("40442", "14");
        affiliateOfferidList.put("628", "18");
        affiliateOfferidList.put("32644", "19");

        new CartUtils().getChildOrder(this, orderId, new NetworkRequestListener<ChildOrder>() {
            @Override
            public void onResponse(ChildOrder item, int status) {
                // A non-zero status or null order skips the conversions and the category event
                // entirely.
                if (status == 0 && item != null) {
                    int j = 0;
                    String offerId = "15";
                    String metaIdIos = "";
                    if (item.childOderDetails.size() > 0) {
                        for (ChildOrder.ChildOderDetail detail : item.childOderDetails) {
                            try {
                                metaIdIos = affiliateOfferidList.get(detail.metaId);

                                if (AppUtils2.isNotEmpty(metaIdIos)) {
                                    offerId = metaIdIos;
                                } else {
                                    offerId = "15";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (PrefsHelper.getString(PaymentResultActivity.this, "affiliateReqId", null) != null) {
                                CakeMobileTracker.sendConversion(PaymentResultActivity.this,
                                        PrefsHelper.getString(PaymentResultActivity.this, "affiliateReqId", null), detail.orderId,
                                        PrefsHelper.getString(PaymentResultActivity.this, "affiliateofferid", "15"), "" + detail.total, offerId);
                            }
                            try {

                                // maps comes from trackAppsFlyerData, one map per cart product,
                                // and j follows the child order list; if there are more child
                                // orders than maps, the extra puts throw and are caught, so only
                                // the first maps.length are tagged.
                                if (maps.length > 0) {
                                    maps[j].put("af_content", detail.metaId);
                                }


                            } catch (Exception e) {

                            }
                            j++;
                        }


                    } else {
                        // With no child orders, the conversion uses the parent order id, the cart
                        // total and the parent meta id.
                        if (PrefsHelper.getString(PaymentResultActivity.this, "affiliateReqId", null) != null) {
                            try {
                                metaIdIos = affiliateOfferidList.get(item.parentmetaId);
                                if (AppUtils2.isNotEmpty(metaIdIos)) {
                                    offerId = metaIdIos;
                                } else {
                                    offerId = "15";
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            CakeMobileTracker.sendConversion(PaymentResultActivity.this,
                                    PrefsHelper.getString(PaymentResultActivity.this, "affiliateReqId", null), orderId,
                                    PrefsHelper.getString(PaymentResultActivity.this, "affiliateofferid", "15"), "" + cartBean.total, offerId);
                        }
                        try {
                            if (maps.length > 0) {
                                maps[0].put("af_meta_id", item.parentmetaId);
                            }


                        } catch (Exception e) {

                        }
                    }
                    Map<String, Object> eventValue1 = new HashMap<String, Object>();
                    try {
                        // Rebuilds parallel arrays from the per-product maps by key. Example: maps
                        // {af_content_id "P1", af_price 300, af_quantity 2} and {"P2", 150, 1}
                        // give ids [P1, P2], prices [300, 150] and quantities [2, 1]. Any parse or
                        // null error leaves the arrays out of the event.
                        String[] rs = new String[maps.length];
                        int[] ars = new int[maps.length];
                        int[] quantity = new int[maps.length];
                        for (int p = 0; p < maps.length; p++) {
                            for (Object c : maps[p].entrySet()) {
                                Map.Entry<String, Object> entries = (Map.Entry<String, Object>) c;
                                if (entries.getKey().equalsIgnoreCase("af_content_id")) {
                                    rs[p] = entries.getValue().toString();

                                } else if (entries.getKey().equalsIgnoreCase("af_price")) {
                                    ars[p] = Integer.parseInt(entries.getValue().toString());

                                } else if (entries.getKey().equalsIgnoreCase("af_quantity")) {

                                    quantity[p] = Integer.parseInt(entries.getValue().toString());
                                }
                            }
                        }

                        eventValue1.put("af_content_id", rs);
                        eventValue1.put("af_price", ars);
                        eventValue1.put("af_quantity", quantity);


                    } catch (Exception e) {

                        LogUtils.logException(e);
                    }

                    eventValue1.put("af_order_id", orderId);
                    eventValue1.put("af_currency", "INR");
                    eventValue1.put("af_content_type", "Product");
                    // Revenue for the category event is the order's directCm value from the child
                    // order response, not the totalValue argument.
                    eventValue1.put("af_revenue", item.directCm);
                    AppsFlyerTracker.trackEvent(PaymentResultActivity.this, "Checkout Successful - Category", eventValue1);


                }
            }
        });
    }

    /**
     * Requests a fresh iframe with payAgain and savedCard set to 1. A response with status 0 loads
     * its URL in the custom browser or the embedded web view, chosen by isCBShown; a non-zero
     * status enables the button again and shows a toast.
     */
    private void getMomoeIframe() {
        final LoadingDialog dialog = LoadingDialog.show(this, "", "");
        NetworkRequestListener<Momoe> listener = new NetworkRequestListener<Momoe>() {
            @Override
            public void onResponse(Momoe item, int status) {
                try {
                    LoadingDialog.dismiss(dialog);
                    if (item != null) {
                        // The ref id is stored for option "162" in the CC field and for any other
                        // option in the DC field, before the status is checked.
                        if ("162".equalsIgnoreCase(paymentOptionId)) {
                            momoeRefIdCC = item.refId;
                        } else {
                            momoeRefIdDC = item.refId;
                        }

                        if (status == 0) {
                            if (isCBShown) {
                                momoeResponseUrl = item.url;
                                payUCustomBrowser(item.url);
                            } else {
                                wvMomoe.loadUrl(item.url);
                            }
                        } else {
                            tvLeftButton.setAlpha(1f);
                            tvLeftButton.setEnabled(true);
                            Toast.makeText(PaymentResultActivity.this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PaymentResultActivity.this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        };
        MomoeIframeRequest momoeIframeRequest = new MomoeIframeRequest();
        momoeIframeRequest.orderId = orderId;
        momoeIframeRequest.paymentOptionId = paymentOptionId;
        momoeIframeRequest.muid = muid;
        momoeIframeRequest.payAgain = 1;
        momoeIframeRequest.savedCard = 1;
        new CartUtils().getMomoeIframe(this, cartBean, momoeIframeRequest, listener);

    }

    /**
     * Public entry point; it first replaces orderId, then passes the stored upiRequestBean and
     * order context to UpiUtil.
     */
    public void openTezSdk(String orderId) {
        this.orderId = orderId;
        new UpiUtil().openTezSdk(this, upiRequestBean, orderId, productId, selectedPaymentOption, cartBean, selectedPaymentOptionName,
                paymentOptionId, isGuestLogin);
    }

    /**
     * Shows a loading dialog until the UPI request data returns; the response is only stored here
     * and is used when openTezSdk is called.
     */
    private void getUpiRequestData() {
        final LoadingDialog dialog = LoadingDialog.show(this, "", "");
        NetworkRequestListener<UpiRequestBean> listener = new NetworkRequestListener<UpiRequestBean>() {
            @Override
            public void onResponse(UpiRequestBean item, int status) {
                upiRequestBean = item;
                LoadingDialog.dismiss(dialog);
            }
        };

        new CartUtils().getUpiRequestData(this, cartBean, paymentOptionId, orderId, productId, selectedPaymentOption, selectedPaymentOptionName,
                null, listener, true, isGuestLogin, 1);
    }

    /**
     * Exposes JavaScriptInterface to page scripts as "app" and handles every navigation in the
     * embedded web view: a success or failure URL opens a new result screen and finishes this one,
     * and any other URL loads in the same view. The method always returns true, so the web view
     * never handles a navigation itself.
     */
    private void setupMomoeWebView(MomoeWebview webview) {
        wvMomoe = webview;
        wvMomoe.addJavascriptInterface(new JavaScriptInterface(), "app");
        wvMomoe.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if (url != null) {
                    if (CartUtils.isPaymentSuccess(url)) {
                        new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "success",
                                selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                        finish();
                    } else if (CartUtils.isPaymentFail(url)) {
                        new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed",
                                selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }

            // Injects the MomoeWebview script after every finished page, so each page in the flow
            // gets it, unlike MomoePayuWebClient, which injects only once.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl(MomoeWebview.getJs());
            }

            // Load errors here are ignored; the page stays as the web view left it.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            }
        });
    }

    /**
     * Public so the JavaScript interface can call it. JavascriptInterface methods run off the main
     * thread, so the form submit is posted to the UI thread. The custom browser path submits the
     * form with a javascript: URL, and the embedded path calls MomoeWebview.submitForm with the
     * same form id.
     */
    public void submitForm(final String orderId, final String muid) {
        this.orderId = orderId;
        this.muid = muid;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isCBShown) {
                    String url = "javascript:document.getElementById('" + formId + "').submit()";
                    payUWebView.loadUrl(url);
                } else {
                    wvMomoe.submitForm(formId);
                }
            }
        });
    }

    /**
     * When the embedded web view reports a failed payment, a failed result screen is opened before
     * the normal back handling closes this one.
     */
    @Override
    public void onBackPressed() {
        if (!isCBShown && wvMomoe != null && wvMomoe.isPaymentFail()) {
            new CartUtils().openPaymentResult(this, orderId, productId, "failed",
                    selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
        }
        super.onBackPressed();
    }

    /**
     * Sends a link-click action with the given name; a tracking error is caught and printed so the
     * button action still completes.
     */
    private void sendTrackAction(String linkName) {
        try {
            OmnitureTrackingHelper omnitureTrackingHelper = new OmnitureTrackingHelper();
            OmnitureTrackingHelper.OmnituereDataBuilderTrackAction trackAction = omnitureTrackingHelper.new OmnituereDataBuilderTrackAction();
            trackAction.setLinkName(linkName).omniTrackAction(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks a successful order; nothing is sent when the cart or its product list is missing.
     * Example coupons ["A", "B"] join to "A,B,", trailing comma included.
     */
    private void trackSuccessOrdersState() {
        String couponCode = "";
        try {
            if (cartBean == null || cartBean.cartProductList == null) {
                return;
            }
            if (cartBean != null && cartBean.appliedCoupon != null && cartBean.appliedCoupon.cart != null) {
                for (String coupon : cartBean.appliedCoupon.cart) {
                    couponCode += (coupon + ",");
                }
            }
            JSONArray jArray = new JSONArray();
            String pids = "", sellerDiscount = "";

            int total = 0, shippingTotal = 0;
            int sellingPrice, quantity, shippingAmount, shippingQuantity;
            for (int i = 0; i < cartBean.cartProductList.size(); i++) {

                pids += cartBean.cartProductList.get(i).product_id + ",";
                sellingPrice = cartBean.cartProductList.get(i).sellingPrice;
                quantity = cartBean.cartProductList.get(i).quantity;
                shippingAmount = cartBean.cartProductList.get(i).shippingAmount;
                shippingQuantity = cartBean.cartProductList.get(i).quantity;
                shippingTotal += cartBean.cartProductList.get(i).shippingAmount;

                JSONObject eCommerceProductObject = new JSONObject();
                eCommerceProductObject.put("product", cartBean.cartProductList.get(i).name);
                eCommerceProductObject.put("quantity", cartBean.cartProductList.get(i).amount);
                eCommerceProductObject.put("price", cartBean.cartProductList.get(i).sellingPrice);
                eCommerceProductObject.put("sku", productId);
                jArray.put(i, eCommerceProductObject);
                // Per product, the total adds each price entry times its quantity, plus
                // shippingAmount times product quantity. Example: entries ("200", 2) and ("50", 1)
                // with shipping 40 and quantity 2 give 450 + 80 = 530. A throw resets both parts
                // to 0 for the seller discount line, though anything already added to total stays.
                int subtotal = 0, shippingFee = 0;
                try {
                    for (int j = 0; j < cartBean.cartProductList.get(i).priceList.size(); j++) {
                        subtotal += (NumberUtils.parseIntOrZero(cartBean.cartProductList.get(i).priceList.get(j).price) * cartBean.cartProductList.get(i).priceList.get(j).quantity);
                    }
                    shippingFee = cartBean.cartProductList.get(i).shippingAmount * cartBean.cartProductList.get(i).quantity;
                    total += (subtotal + shippingFee);
                } catch (Exception e) {
                    e.printStackTrace();
                    subtotal = 0;
                    shippingFee = 0;
                }
                if (cartBean.cartProductList.get(i).sellerDiscountAmount > 0) {
                    // Each seller discount entry is company_id|product_id|discount|line total,
                    // with a trailing comma, for example "12|P1|30|530,".
                    sellerDiscount += (cartBean.cartProductList.get(i).company_id + "|" + cartBean.cartProductList.get(i).product_id) + "|" + cartBean.cartProductList.get(i).sellerDiscountAmount + "|" + (subtotal + shippingFee) + ",";
                }
            }
            int additionalFee = cartBean.codFee;
            // totalEGV is the summed line totals plus the cart COD fee; it becomes the revenue for
            // the AppsFlyerTracker event and the value in the Firebase purchase event.
            int totalEGV = total + cartBean.codFee;
            try {
                if (AppUtils2.isNotEmpty(cartBean) && AppUtils2.isNotEmpty(cartBean.cartProductList) && cartBean.cartProductList.size() > 0) {
                    int length = cartBean.cartProductList.size();
                    String pidList = "", costList = "", qunList = "";
                    for (int i = 0; i < length; i++) {
                        pidList += cartBean.cartProductList.get(i).product_id + ",";
                        costList += cartBean.cartProductList.get(i).sellingPrice + ",";
                        qunList += cartBean.cartProductList.get(i).quantity + ",";
                    }

                    // The substring calls drop the trailing comma from each list; the size check
                    // above ensures every list has at least one entry.
                    try {
                        String postUrl = "https://px.c1exchange.com/pubpixel/84270?al=scl&ch=A&" + "pid=" + pidList.substring(0, (pidList.length() - 1)) + "&cost=" + costList.substring(0, (costList.length() - 1))
                                + "&qty=" + qunList.substring(0, (qunList.length() - 1));
                        UrlOpener.openUrl(postUrl, PaymentResultActivity.this, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (AppUtils2.isNotEmpty(cartBean.giftCertificates) && AppUtils2.isNotEmpty(cartBean.giftCertificates.amountUsed)) {
                    String certificateAmount = cartBean.giftCertificates.amountUsed + "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // pageview event
            omnituereDataBuilder.setPageType("Purchase Page").setPageName("Home:Checkout:Success")
                    .metaLevProp("Checkout").subLevpPop("Checkout:Success").leafLevpPop("Checkout:Success")
                    .setProductsStringWithShipping(cartBean.cartProductList)
                    .setCurrentTime(AppUtils2.isNotEmpty(dateFormat.format(cal.getTime())) ? dateFormat.format(cal.getTime()) : "")
                    .setCouponCode(couponCode).setSellerDiscount(sellerDiscount).omniTrackState(this);

            // Order matters here: trackAppsFlyerData returns the per-product maps that
            // getChildOrderDetails later tags and turns into the category event.
            trackMoengageData(cartBean.cartProductList);
            Map[] mapProdctList = trackAppsFlyerData(totalEGV);

            try {
                getChildOrderDetails(totalEGV, mapProdctList);
            } catch (Exception e) {
                e.printStackTrace();
            }
            logEventToFirebase(totalEGV, shippingTotal, couponCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs the standard Firebase purchase event; amount is sent as both value and price, and each
     * number is sent as a string.
     */
    private void logEventToFirebase(int amount, int shipping, String couponCode) {
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.COUPON, couponCode);
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            bundle.putString(FirebaseAnalytics.Param.VALUE, amount + "");
            bundle.putString(FirebaseAnalytics.Param.SHIPPING, shipping + "");
            bundle.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);
            bundle.putString(FirebaseAnalytics.Param.PRICE, amount + "");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Builds the tooltip HTML from the cart. Example: appliedCb 50 and totalCb 120 give "Applied
     * ... 50 ( Remaining 70)". When cb+ was applied as well, the cb+ header comes first, then the
     * cb line, then the cb+ line with its remaining amount.
     */
    private void showToolTip() {
        String appliedCb = null;
        String tip = null;
        if (cartBean.appliedCb > 0) {
            appliedCb = "Applied CluesBucks : " + "<font color='#50C25F'>" + cartBean.appliedCb
                    + "</font>" + " ( Remaining " + "<b>" + (cartBean.totalCb - cartBean.appliedCb)
                    + "</b>" + ")";
            tip = appliedCb;
        }
        if (cartBean.appliedCbPlus > 0) {
            if (AppUtils2.isNotEmpty(appliedCb)) {
                tip = "<font color='#C69862'>" + getString(R.string.redeemed_cb_plus_info) + "</font>" + "<br>" + appliedCb + "<br>";
            } else {
                tip = "<font color='#C69862'>" + getString(R.string.redeemed_cb_plus_info) + "</font>" + "<br>";
            }
            tip += "Applied CluesBucks+: " + "<font color='#50C25F'>" + cartBean.appliedCbPlus
                    + "</font>" + " ( Remaining " + "<b>"
                    + (cartBean.totalCbPlus - cartBean.appliedCbPlus) + "</b>" + ")";
        }

        TooltipHelper.showVipClubTooltip(this, findViewById(R.id.iv_cb_info), tip, null);
    }

    /**
     * Sends the checkout event with parallel id, price and quantity arrays and returns one map per
     * product for getChildOrderDetails. Unit price uses integer division, so a total of 1000 with
     * quantity 3 gives 333.
     */
    private Map[] trackAppsFlyerData(int totalEGV) {
        Map<String, Object> eventValue = null;
        Map[] mapProdctList = new Map[0];
        try {
            eventValue = new HashMap<String, Object>();
            int length = cartBean.cartProductList.size();
            eventValue.put("af_order_id", orderId);
            eventValue.put("af_currency", "INR");
            // If a quantity is 0, the division throws after this array is allocated; the outer
            // catch then returns it with only the earlier slots filled and sends no event.
            mapProdctList = new Map[length];

            String[] idList = new String[length];
            int[] priceList = new int[length];
            int[] qunList = new int[length];

            String pidList = "", costList = "", qunListCluesAnalytics = "";

            Map propertyMap;
            for (int i = 0; i < length; i++) {
                propertyMap = new HashMap();
                idList[i] = cartBean.cartProductList.get(i).product_id;
                priceList[i] = cartBean.cartProductList.get(i).productPrePriceTotal / cartBean.cartProductList.get(i).quantity;
                qunList[i] = cartBean.cartProductList.get(i).quantity;

                propertyMap.put("af_content_id", cartBean.cartProductList.get(i).product_id);
                propertyMap.put("af_price", cartBean.cartProductList.get(i).productPrePriceTotal / cartBean.cartProductList.get(i).quantity);
                propertyMap.put("af_quantity", cartBean.cartProductList.get(i).quantity);
                mapProdctList[i] = propertyMap;
                pidList += cartBean.cartProductList.get(i).product_id + ",";
                costList += cartBean.cartProductList.get(i).sellingPrice + ",";
                qunListCluesAnalytics += cartBean.cartProductList.get(i).quantity + ",";

            }


            eventValue.put("af_content_id", idList);
            eventValue.put("af_price", priceList);
            eventValue.put("af_quantity", qunList);

            eventValue.put("af_revenue", totalEGV);
            AppsFlyerTracker.trackEvent(PaymentResultActivity.this, "Checkout Successful", eventValue);
            try {
                long time = System.currentTimeMillis();
                long installTime = PrefsHelper.getLong(this, "new_install_time", 0);
                if (AppUtils2.isNotEmpty(time) && AppUtils2.isNotEmpty(installTime)) {
                    long diff = time - installTime;
                    // The window is 1000 * 60 * 60 * 24 * 7 = 604,800,000 ms, seven days, which
                    // fits in an int; orders within that time of the stored install time also send
                    // "Purchase_7Days".
                    if (diff <= (1000 * 60 * 60 * 24 * 7)) {
                        AppsFlyerTracker.trackEvent(PaymentResultActivity.this, "Purchase_7Days", eventValue);
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mapProdctList;
    }

    /**
     * Tracks a failed order only when a cart with products exists and the date objects were
     * created. The MoEngageTrack fail event runs only if the page-state call did not throw, and
     * any exception is swallowed.
     */
    private void trackFailOrdersState() {
        try {
            if (!AppUtils2.isNotEmpty(cartBean) || cartBean.cartProductList == null) {
                return;
            }
            if (cal == null || dateFormat == null) {
                return;
            }
            String email = PrefsHelper.getString(PaymentResultActivity.this, "email", "");

            omnituereDataBuilder.setPageName("Home:Checkout:Failure")
                    .metaLevProp("Checkout").subLevpPop("Checkout:Failure").leafLevpPop("Checkout:Failure")
                    .setEvents("event18").seEmailId(email)
                    .setCurrentTime(AppUtils2.isNotEmpty(dateFormat.format(cal.getTime())) ? dateFormat.format(cal.getTime()) : "")
                    .setProductsString(cartBean.cartProductList).omniTrackState(this);
            trackMoengageFail();

        } catch (Exception e) {

        }
    }

    /**
     * Sends a single "Order Fail" event carrying just the order id.
     */
    private void trackMoengageFail() {
        try {
            JSONObject prop = new JSONObject();
            prop.put("order_id", orderId);
            MoEngageTrack.trackEvent("Order Fail", prop, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one "Order Successful" event per product, not one per order; an error stops the
     * remaining products.
     */
    private void trackMoengageData(List<CartProductBean> cartProductList) {
        try {
            for (int i = 0; i < cartProductList.size(); i++) {
                JSONObject prop = new JSONObject();
                prop.put("product", "" + cartProductList.get(i).name);
                prop.put("quantity", cartProductList.get(i).amount);
                prop.put("price", cartProductList.get(i).sellingPrice);
                prop.put("product_id", cartProductList.get(i).product_id);
                MoEngageTrack.trackEvent("Order Successful", prop, this);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Opens the PayU custom browser on the given post URL
    private void payUCustomBrowser(String postUrl) {

        // The transaction id is the current time in milliseconds with a fixed string appended. The
        // config posts to the iframe URL with empty post data and auto approve, OTP auto-select
        // and magic retry turned off, and VeldaniaCustomBrowser sets up the browser's web view
        // once it exists.
        VeldaniaCustomBrowser veldaniaCustomBrowser = new VeldaniaCustomBrowser();
        String txnId = (System.currentTimeMillis() + "3.6.28");
        CustomBrowserConfig customBrowserConfig = new CustomBrowserConfig("YOUR_PAYU_MERCHANT_KEY", txnId);
        customBrowserConfig.setViewPortWideEnable(false);
        customBrowserConfig.setAutoApprove(false);
        customBrowserConfig.setAutoSelectOTP(false);
        customBrowserConfig.setDisableBackButtonDialog(false);
        customBrowserConfig.setStoreOneClickHash(1);
        customBrowserConfig.setMerchantSMSPermission(true);
        customBrowserConfig.setmagicRetry(false);
        customBrowserConfig.setPostURL(postUrl);
        customBrowserConfig.setPayuPostData("");
        CustomBrowser customBrowser = new CustomBrowser();
        customBrowser.addCustomBrowser(PaymentResultActivity.this, customBrowserConfig, veldaniaCustomBrowser);
    }

    /**
     * Only request code 107 with RESULT_OK is handled. Every non-null extra is turned into a
     * string and sent as the UPI response, while an OK result with no extras opens a failed
     * result; other codes and cancels do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            if (data != null && data.getExtras() != null) {
                Bundle bundle = data.getExtras();
                HashMap<String, String> map = new HashMap<>();

                for (String key : bundle.keySet()) {
                    if (bundle.get(key) != null)
                        map.put(key, bundle.get(key).toString());
                }
                new CartUtils().sendUpiResponse(this, map, orderId, productId, selectedPaymentOption, cartBean, selectedPaymentOptionName,
                        paymentOptionId, isGuestLogin);
            } else {
                new CartUtils().openPaymentResult(this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName,
                        paymentOptionId, isGuestLogin);
            }

        }
    }

    /**
     * Called by page scripts as "app.createOrder" in both web views. It stores the form id,
     * rearranges the embedded web view, submits the form through submitForm and closes the cart
     * screen.
     */
    public class JavaScriptInterface {
        @JavascriptInterface
        public void createOrder(String mFormId) {
            formId = mFormId;
            if (wvMomoe != null) {
                wvMomoe.reArangeMomoeWebview(PaymentResultActivity.this);
            }
            String refId = "";
            if ("162".equalsIgnoreCase(paymentOptionId)) {
                refId = momoeRefIdCC;
            } else {
                refId = momoeRefIdDC;
            }
            submitForm(orderId, muid);
            new CartUtils().finishCartScreen(PaymentResultActivity.this);
        }
    }

    /**
     * Constructed in setCBProperties for each custom browser session; its constructor resets the
     * shared flags, so each new session starts with no outcome recorded.
     */
    private class MomoePayuWebClient extends PayUWebViewClient {
        public MomoePayuWebClient(Bank bank, String analyticsKey) {
            super(bank, analyticsKey);
            flag = true;
            isErrorOccured = false;
            isPaymentResultSet = false;
        }

        /**
         * On a success or failure URL it finishes both the browser activity that owns the web view
         * and this screen, so neither remains on the back stack; every URL is still passed on to
         * the PayU client.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebugTag("Payment", "Url: " + url);

            if (url != null) {
                if (CartUtils.isPaymentSuccess(url)) {
                    // isPaymentResultSet is shared by the URL checks here and by every
                    // VeldaniaCustomBrowser callback. Whichever path sees the outcome first opens
                    // the result screen, and later success, failure, termination or error signals
                    // for the same attempt open nothing more.
                    if (!isPaymentResultSet) {
                        isPaymentResultSet = true;
                        new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "success",
                                selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                    }

                    ((Activity) view.getContext()).finish();
                    finish();
                } else if (CartUtils.isPaymentFail(url)) {
                    if (!isPaymentResultSet) {
                        isPaymentResultSet = true;
                        new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed",
                                selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                    }
                    ((Activity) view.getContext()).finish();
                    finish();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // flag is cleared on the first finished page, so the script is injected once per
            // client instance.
            if (flag) {
                flag = false;
                view.loadUrl(MomoeWebview.getJs());
            }
        }

        @Override
        public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
            // Records the error before the PayU client handles it.
            isErrorOccured = true;
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Receives the PayU custom browser callbacks. The success, failure and error callbacks, and
     * termination when orderId is set, open a result screen and finish only if no outcome was
     * recorded yet. The back callbacks add nothing of their own.
     */
    class VeldaniaCustomBrowser extends PayUCustomBrowserCallback {

        /**
         * The browser supplies its web view here; momoeResponseUrl must already be set, which
         * getMomoeIframe does before the browser is opened.
         */
        @Override
        public void setCBProperties(WebView webview, Bank bank) {
            payUWebView = webview;
            payUWebView.addJavascriptInterface(new JavaScriptInterface(), "app");
            payUWebView.setWebChromeClient(new PayUWebChromeClient(bank));
            payUWebView.setWebViewClient(new MomoePayuWebClient(bank, "analyticsKey"));
            payUWebView.loadUrl(momoeResponseUrl);
        }

        @Override
        public void onBackApprove() {
        }

        @Override
        public void onBackDismiss() {
            super.onBackDismiss();
        }

        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            super.onBackButton(builder);
        }

        /**
         * Termination also requires a non-null orderId, since without one no result screen can be
         * opened.
         */
        @Override
        public void onPaymentTerminate() {
            if (!isPaymentResultSet && orderId != null) {
                isPaymentResultSet = true;
                new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed",
                        selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                finish();
            }
        }

        @Override
        public void onPaymentSuccess(String payuResponse, String merchantResponse) {
            if (!isPaymentResultSet) {
                isPaymentResultSet = true;
                new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "success",
                        selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                finish();
            }
        }

        @Override
        public void onPaymentFailure(String payuResponse, String merchantResponse) {
            if (!isPaymentResultSet) {
                isPaymentResultSet = true;
                new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed",
                        selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                finish();
            }
        }

        @Override
        public void onCBErrorReceived(int errorCode, String errorMessage) {
            if (!isPaymentResultSet) {
                isPaymentResultSet = true;
                new CartUtils().openPaymentResult(PaymentResultActivity.this, orderId, productId, "failed",
                        selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, muid, isGuestLogin);
                finish();
            }
        }
    }

    /**
     * Posts the order id and platform "A" for thank-you banners. parseData reads
     * response.bannerUrls, and a parse failure returns null, which adds nothing. Each banner is
     * inflated into llBanner with a click that opens its target URL through ACTION_VIEW. Request
     * errors are ignored.
     */
    private void getPaymentSuccessData() {
        NetworkRequest.ResponseListener<List<PaymentSuccessData>> listener = new NetworkRequest.ResponseListener<List<PaymentSuccessData>>() {
            @Override
            public List<PaymentSuccessData> parseData(String response) {
                try {
                    List<PaymentSuccessData> list = new ArrayList<PaymentSuccessData>();
                    JSONObject res = new JSONObject(response);
                    JSONArray bannerUrls = JsonUtils.getJsonArray("bannerUrls", res.getJSONObject("response"));
                    if (bannerUrls != null && bannerUrls.length() > 0) {
                        for (int i = 0; i < bannerUrls.length(); i++) {
                            JSONObject bannerUrl = JsonUtils.optJsonObjectAt(i, bannerUrls);
                            PaymentSuccessData data = new PaymentSuccessData();
                            data.bannerUrl = JsonUtils.optString("banner_url", bannerUrl);
                            data.targetUrl = JsonUtils.optString("target_url", bannerUrl);
                            list.add(data);
                        }
                    }
                    return list;
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onResponse(List<PaymentSuccessData> data) {
                if (data != null && data.size() > 0) {
                    ImageLoader imageLoader = VolleySingleton.getInstance(PaymentResultActivity.this).getImageLoader();
                    LayoutInflater inflater = LayoutInflater.from(PaymentResultActivity.this);
                    for (final PaymentSuccessData item : data) {
                        View bannerView = inflater.inflate(R.layout.item_monetisation_banner, llBanner, false);
                        ImageView ivBanner = (ImageView) bannerView.findViewById(R.id.iv_banner);
                        // Both placeholder and error images are transparent, so a banner that
                        // fails to load leaves an empty, still clickable slot.
                        imageLoader.get(item.bannerUrl, ImageLoader.getImageListener(ivBanner, R.color.transparent, R.color.transparent));
                        bannerView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // An unparseable target URL or an intent with no handler is
                                    // caught here, so a bad banner link does not crash the page.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.targetUrl));
                                    startActivity(i);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        llBanner.addView(bannerView);
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        };

        JSONObject paramJson = new JSONObject();
        try {
            paramJson.put("order_id", orderId);
            paramJson.put("platform", "A");
        } catch (Exception e) {
            e.printStackTrace();
        }
        NetworkRequest request = new NetworkRequest<>(this, String.class, listener);
        request.setRequestMethod(Request.Method.POST);
        request.setBody(paramJson.toString());
        request.execute(ServiceUrls.paymentSuccessDataUrl);
    }
}
