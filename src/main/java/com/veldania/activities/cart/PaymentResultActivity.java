/*
 * Shows the outcome of a checkout payment. The intent's "extra_payment" bundle selects one of two
 * layouts. The success layout shows the order summary, address, product rows, savings, banners,
 * recommendations and notification opt-ins. The failure layout offers pay again, convert to cash
 * on delivery, or change payment method. Most data arrives through asynchronous CartPaymentApi and
 * helper callbacks that fill views bound in onCreate. A retry loads a gateway page into a WebView,
 * whose script calls CreateOrderBridge.createOrder to submit the stored form. Success or failure
 * URLs and browser callbacks then go to CartHelper.openPaymentResultWithoutEmi, guarded by the
 * shared callbackHandled flag.
 */
package com.veldania.activities.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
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

import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.activities.login.LoginActivity;
import com.veldania.activities.myaccount.WebViewActivity;
import com.veldania.activities.order.OrderDetailsActivity;
import com.veldania.adapter.ProductCarouselAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.PersonalizeParentBean;
import com.veldania.bean.PersonalizeTrackerBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.CodeDescriptor;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.UpiRequestBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.GenericItemListener;
import com.veldania.network.RequestManager;
import com.veldania.properties.AppConfig;
import com.veldania.tracking.PaymentTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.TooltipHelper;
import com.veldania.utils.UpiPaymentHandler;
import com.veldania.utils.HtmlImageGetter;
import com.veldania.utils.WordUtils;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.network.PersonalizeNetwork;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.ui.CartHelper;
import com.veldania.utils.ui.CheckoutHelper;
import com.veldania.view.LoadingDialog;
import com.veldania.view.MomoeWebview;

import java.util.List;

public class PaymentResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Views whose text and visibility change after onCreate, from network callbacks and from the
     * success or failure branch; onClick later reads the texts of btnPayAgain and
     * changeMethodButton to decide what a tap means.
     */
    private TextView notificationText, paymentHelpText, changeMethodButton, paymentFailText;
    private RelativeLayout referNEarnCard;
    private TextView referCbText;
    private MomoeWebview wvMomoe;
    private View paymentLayout;
    /**
     * selectedPaymentOption starts as an empty string so it can be forwarded in intents before the
     * bundle is read; orderId and extraMuid are later overwritten by onPaymentFormReady and
     * onOrderPlaced.
     */
    private String orderId, extraMuid, selectedPaymentOption = "", paymentOptionId, emiId;
    private String selectedPaymentOptionName = "";
    private CartBean cartBean;
    private String productId;
    private PaymentFailBean paymentFailBean;
    private RecyclerView rvProductList;
    private RelativeLayout rlPersonalizeBlock;
    private TextView tvPersonalizeTagLine;
    private LinearLayout ll_banners;
    private String lastOrderPhone;
    /**
     * Filled by onUpiRequestDetailsLoaded after requestUpiPayment and consumed by onOrderPlaced;
     * it stays null until that callback arrives.
     */
    private UpiRequestBean upiRequest;
    /**
     * Set by CreateOrderBridge.createOrder from page script. submitPaymentForm passes it to
     * wvMomoe.submitForm, or uses it as a DOM element id in the custom-browser path.
     */
    private String orderFormHtml;
    /**
     * Selects between the library custom browser and the in-app MomoeWebview in submitPaymentForm,
     * onMomoeDetailsLoaded and onBackPressed; onCreate assigns it from the bundle path.
     */
    private boolean useCustomBrowser = false;
    /**
     * The page URL that setCBProperties loads, so onMomoeDetailsLoaded must assign it before
     * launching the custom browser.
     */
    private String customBrowserUrl;
    private WebView wvPayUBrowser;
    /**
     * True until the first page of a custom-browser session finishes, so the helper script is
     * injected only once per session; reset whenever a CustomBrowserClient is built.
     */
    private boolean PayUBrowserFirstLoad = true;
    /**
     * Shared by CustomBrowserClient and CustomBrowserCallback so that only the first success,
     * failure, error or terminate signal opens a result screen; a later signal for the same
     * session does nothing.
     */
    private boolean callbackHandled = false;
    /**
     * Holds the second value of the Momoe response, stored per option in onMomoeDetailsLoaded:
     * option id 162 fills momoeUrlFor162 and every other option fills momoeUrlOther.
     */
    private String momoeUrlOther;
    private String momoeUrlFor162;
    private TextView btnPayAgain, btnConvertCod;
    /**
     * The notification channel whose setting icon was tapped last ("WA", "FB" or "SMS"); the
     * single shared switch writes to whichever channel this names.
     */
    private String channel = "WA";
    private boolean isGuestLogin = false;
    /**
     * Cached per-channel switch states, restored onto the shared switch when a channel's setting
     * icon is tapped; all start true.
     */
    private boolean isSmsVerify = true, isWhatsappVerify = true, isFacebookVerify = true;
    private String user_name;
    /**
     * Set in onCreate for option ids 162 and 163; together with isImpsSpecialFlow (option id 183)
     * it routes pay again through retryPayment instead of the gateway screen.
     */
    private boolean isRetryBlocked=false;
    private boolean isImpsSpecialFlow = false;


    /**
     * Callback of fetchPaymentFailure; it dismisses the loading dialog first so it never stays on
     * screen. Only status 0 changes the layout; any other status leaves the failure screen as
     * onCreate built it.
     */
    private void onPaymentFailReceived(LoadingDialog dialog, PaymentFailBean responseObj, int status) {
        LoadingDialog.dismiss(dialog);

        if (status == 0) {
            paymentFailBean = responseObj;
            // errorCode is rendered as HTML into the help text; when it is empty the help text is
            // hidden rather than left with its layout default.
            if (AppUtils2.isNotEmpty(paymentFailBean.errorCode)) {
                paymentHelpText.setText(Html.fromHtml(paymentFailBean.errorCode));
            } else {
                paymentHelpText.setVisibility(View.GONE);
            }

            if (AppUtils2.isNotEmpty(paymentFailBean.description)) {
                paymentFailText.setText(Html.fromHtml(paymentFailBean.description));
                paymentFailText.setVisibility(View.VISIBLE);
            }

            if (paymentFailBean.showRetry) {
                btnConvertCod.setVisibility(View.VISIBLE);
                findViewById(R.id.rl_parent).setVisibility(View.VISIBLE);
                requestCodConversion();

                // showCancel controls the pay-again button and showSupport controls the
                // change-method button; each flag sets the button to visible or gone, never
                // leaving it in its previous state.
                if (paymentFailBean.showCancel) {
                    btnPayAgain.setVisibility(View.VISIBLE);
                } else {
                    btnPayAgain.setVisibility(View.GONE);
                }

                if (paymentFailBean.showSupport) {
                    changeMethodButton.setVisibility(View.VISIBLE);
                } else {
                    changeMethodButton.setVisibility(View.GONE);
                }
            } else {
                // Without showRetry the user is sent to PaymentModeActivity with the failure strip
                // and all order context, and this screen finishes with no transition animation.
                btnConvertCod.setVisibility(View.GONE);
                paymentLayout.setVisibility(View.VISIBLE);

                Intent intent = new Intent(PaymentResultActivity.this, PaymentModeActivity.class);
                intent.putExtra("extra_from_payment_result", true);
                intent.putExtra("orderId", orderId);
                intent.putExtra("extra_muid", extraMuid);
                intent.putExtra("product_id", productId);
                intent.putExtra("selected_payment_option", selectedPaymentOption);
                intent.putExtra("show_payment_fail_strip", true);
                intent.putExtra("extra_cart", cartBean);
                intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                intent.putExtra("extra_phone", lastOrderPhone);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
            }
        }
    }

    /**
     * Banner callback; the status is not checked, so whatever list arrives is rendered by
     * showMonetisationBanners.
     */
    private void onMonetizationBannersLoaded(List<CodeDescriptor> banners, int status) {

        showMonetisationBanners(banners);
    }

    /**
     * Stores the UPI request details for onOrderPlaced and dismisses the loading dialog shown by
     * requestUpiPayment; the status is not checked, so a failed call stores whatever bean was
     * delivered.
     */
    private void onUpiRequestDetailsLoaded(LoadingDialog progress, UpiRequestBean bean, int status) {
        upiRequest = bean;
        LoadingDialog.dismiss(progress);
    }

    /**
     * Shows each channel's rows only when that channel's flag equals "1", ignoring case; any other
     * value, or an empty bean, leaves those views unchanged.
     */
    private void onSocialNotificationsLoaded(com.veldania.bean.NotificationSettings bean, int status) {
        if (AppUtils2.isNotEmpty(bean)) {
            if ("1".equalsIgnoreCase(bean.getWhatsapp())) {
                findViewById(R.id.tv_whatsapp).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_whatsapp_mobile).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_whatsapp).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_whatsapp_setting).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_whatsapp_notification).setVisibility(View.VISIBLE);
            }

            if ("1".equalsIgnoreCase(bean.getFacebook())) {
                findViewById(R.id.tv_fb).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_fb_mobile).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_fb).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_fb_setting).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_fb_notification).setVisibility(View.VISIBLE);
            }

            if ("1".equalsIgnoreCase(bean.getSms())) {
                findViewById(R.id.tv_sm).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_sm_mobile).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_sm).setVisibility(View.VISIBLE);
                findViewById(R.id.iv_sm_setting).setVisibility(View.VISIBLE);
                findViewById(R.id.rl_sm_notification).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * This and the next two methods do the same thing; onClick posts them 3000 ms after a setting
     * icon is tapped, to close the bottom bar that the tap opened.
     */
    private void hideNotificationSetting() {
        findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
    }

    private void hideSetting() {
        findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
    }

    private void hideFeatureNA() {
        findViewById(R.id.rl_bottom_bar).setVisibility(View.GONE);
    }

    /**
     * Takes a View so it can be a click-listener method reference; it opens WebViewActivity with a
     * fixed terms page and a page title.
     */
    private void openCbTerms(View v) {
        Intent myIntent = new Intent(PaymentResultActivity.this, WebViewActivity.class);
        myIntent.putExtra("to_open_url", true);
        myIntent.putExtra("value", "https://cdn.store.example/images/banners/tnc_rewards.html");
        myIntent.putExtra("page_name", "Terms & Conditions ");
        startActivity(myIntent);
    }

    /**
     * Listener of the one shared switch. It writes the new state into the cached flag of the
     * current channel and posts "1" or "0" for that channel and the last order phone. Because
     * onClick calls setChecked on this switch, a change of the shown state there also fires this
     * listener.
     */
    private void onNotificationVerificationSwitch(CompoundButton v, boolean status) {
        if (channel.equalsIgnoreCase("WA")) {
            isWhatsappVerify = status;
        } else if (channel.equalsIgnoreCase("FB")) {
            isFacebookVerify = status;
        } else if (channel.equalsIgnoreCase("SMS")) {
            isSmsVerify = status;
        }

        new CartPaymentApi().updateNotificationStatus(this, lastOrderPhone, status ? "1" : "0", channel);
    }

    /**
     * The three openCb* methods are separate click targets for the same tooltip, one for each
     * savings case chosen in onCreate.
     */
    private void openCbInfoFromSavings(View v) {
        showCbInfo();
    }

    private void openCbPlusInfo(View v) {
        showCbInfo();
    }

    private void openCbiInfo(View v) {
        showCbInfo();
    }

    /**
     * Keeps the seed product id alongside the result, so the carousel's tracker bean can record
     * which product the block was built from.
     */
    private void onPersonalizeLoaded(String pid, PersonalizeParentBean productsBean, int status) {
        showPersonalizeWidget(productsBean, pid);
    }

    /**
     * Positive button of the convert dialog; the dialog and the button index are ignored.
     */
    private void onConvertToCodConfirm(DialogInterface dialog, int whichButton) {
        requestCodConversion();
    }

    /**
     * Must run on the UI thread because it touches a WebView, which is why onPaymentFormReady
     * posts it. In the custom-browser path orderFormHtml is placed inside a javascript: URL as the
     * id of the form to submit.
     */
    private void submitPaymentForm() {
        if (useCustomBrowser) {
            String script = "javascript:document.getElementById('"+orderFormHtml+"').submit()";
            wvPayUBrowser.loadUrl(script);
        }else {
            wvMomoe.submitForm(orderFormHtml);
        }
    }

    /**
     * Records the order id, then starts the UPI flow with the request details stored earlier; if
     * onUpiRequestDetailsLoaded has not run yet, upiRequest is null here.
     */
    public void onOrderPlaced(String orderId) {
        this.orderId = orderId;
        new UpiPaymentHandler().startUpiPayment(this, upiRequest, orderId, productId, selectedPaymentOption,
                cartBean, selectedPaymentOptionName, paymentOptionId, isGuestLogin);
    }

    /**
     * Requests recommendations tagged with page "ThankYou"; the lambda captures pid so
     * onPersonalizeLoaded receives the seed id with the result.
     */
    private void loadPersonalizeRecommendations(String pid) {
        PersonalizeNetwork.getInstance().requestPersonalize(this, pid, "ThankYou",
                (bean, status) -> onPersonalizeLoaded(pid, bean, status));
    }

    /**
     * Registers the bridge under the name "app" so page script can call app.createOrder. It also
     * routes every navigation through the client below.
     */
    private void setupMomoeWebView(MomoeWebview wvMomoe) {
        this.wvMomoe = wvMomoe;
        wvMomoe.addJavascriptInterface(new CreateOrderBridge(), "app");
        wvMomoe.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if (url != null) {
                    if (CartHelper.isSuccessUrl(url)) {
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                                orderId, productId, "success", selectedPaymentOption, cartBean,
                                selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                        finish();
                    } else if (CartHelper.isFailureUrl(url)) {
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                                orderId, productId, "failed", selectedPaymentOption, cartBean,
                                selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                        finish();
                    } else {
                        view.loadUrl(url);
                    }
                }
                return true;
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                view.loadUrl(MomoeWebview.getJs());
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });
    }

    /**
     * WebView client for the library custom browser. Building one marks the start of a new browser
     * session, so the constructor resets the first-load and callback flags that the callbacks
     * share.
     */
    private class CustomBrowserClient extends PayUWebViewClient {
        CustomBrowserClient(Bank bank, String access_token) {
            super(bank, access_token);
            PayUBrowserFirstLoad = true;
            // reset callback state for new page load
            callbackHandled = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (PayUBrowserFirstLoad) {
                PayUBrowserFirstLoad = false;
                view.loadUrl(MomoeWebview.getJs());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebugTag("Payment", "Url: " + url);
            if (url != null) {
                if (CartHelper.isSuccessUrl(url)) {
                    if (!callbackHandled) {
                        callbackHandled = true;
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                                orderId, productId, "success", selectedPaymentOption, cartBean,
                                selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                    }
                    ((Activity) view.getContext()).finish();
                    PaymentResultActivity.this.finish();
                } else if (CartHelper.isFailureUrl(url)) {
                    if (!callbackHandled) {
                        callbackHandled = true;
                        CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                                orderId, productId, "failed", selectedPaymentOption, cartBean,
                                selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                    }
                    ((Activity) view.getContext()).finish();
                    PaymentResultActivity.this.finish();
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
            return true;
        }
    }

    /**
     * Callbacks from the library custom browser. setCBProperties is where the library hands over
     * its WebView: it is stored so submitPaymentForm can run script in it, and it gets the bridge,
     * clients and customBrowserUrl.
     */
    class CustomBrowserCallback extends PayUCustomBrowserCallback {
        @Override
        public void setCBProperties(WebView webview, Bank bank) {
            wvPayUBrowser = webview;
            wvPayUBrowser.addJavascriptInterface(new CreateOrderBridge(), "app");
            webview.setWebChromeClient(new PayUWebChromeClient(bank));
            webview.setWebViewClient(new CustomBrowserClient(bank, AppConfig.authKey));

            webview.loadUrl(customBrowserUrl);
        }

        @Override
        public void onBackApprove() {
        }

        @Override
        public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
            super.onBackButton(alertDialogBuilder);
        }

        @Override
        public void onPaymentSuccess(String payuId, String merchantTransactionId) {
            if (!callbackHandled) {
                callbackHandled = true;
                CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                        orderId, productId, "success", selectedPaymentOption, cartBean,
                        selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                finish();
            }
        }

        @Override
        public void onPaymentFailure(String payuId, String merchantTransactionId) {
            if (!callbackHandled) {
                callbackHandled = true;
                CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                        orderId, productId, "failed", selectedPaymentOption, cartBean,
                        selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                finish();
            }
        }

        @Override
        public void onCBErrorReceived(int errorCode, String errorMessage) {
            if (!callbackHandled) {
                callbackHandled = true;
                CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                        orderId, productId, "failed", selectedPaymentOption, cartBean,
                        selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                finish();
            }
        }

        @Override
        public void onPaymentTerminate() {
            if (!callbackHandled && orderId != null) {
                callbackHandled = true;
                CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                        orderId, productId, "failed", selectedPaymentOption, cartBean,
                        selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
                finish();
            }
        }
    }

    class CreateOrderBridge {
        @JavascriptInterface
        public void createOrder(String orderForm) {
            orderFormHtml = orderForm;

            if(wvMomoe != null) {
                wvMomoe.moveToRootLayout(PaymentResultActivity.this);
            }

            String url = "162".equalsIgnoreCase(paymentOptionId) ? momoeUrlFor162 : momoeUrlOther;
            // Passes the current orderId and extraMuid back in, so the submit uses the values
            // already held in the fields.
            PaymentResultActivity.this.onPaymentFormReady(orderId, extraMuid);

            CartHelper.getInstance().broadcastPlaceOrder(PaymentResultActivity.this);
        }
    }

    /**
     * Builds the tooltip text from the cart and anchors it on the info icon; cartBean is passed as
     * is, including null.
     */
    private void showCbInfo() {
        String strDescription = CheckoutHelper.getInstance().buildCluesBucksInfo(PaymentResultActivity.this, cartBean);
        TooltipHelper.showVipClubTooltip(PaymentResultActivity.this, findViewById(R.id.iv_cb_info), strDescription, null);
    }

    /**
     * Seeds recommendations with the highest-priced product. The strict > keeps the first of equal
     * prices, and products priced at 0 or less are never chosen. For example, offer prices 499,
     * 1299, 1299 pick the second product. The pid is saved to preferences even when empty, but
     * only a non-empty pid triggers a request.
     */
    private void personalizeFromCart() {
        int amt = 0;
        String pid = "";
        for (int i = 0; i < cartBean.products.size(); i++) {
            CartProductBean productBean = cartBean.products.get(i);
            if (productBean.offerPrice > amt) {
                amt = productBean.offerPrice;
                pid = productBean.productId;
            }
        }
        PrefsHelper.putString(this, "PersonalizePid", pid);
        if (AppUtils2.isNotEmpty(pid)) {
            loadPersonalizeRecommendations(pid);
        }
    }

    /**
     * The runtime notification permission exists only from API 33 (TIRAMISU), so older devices are
     * never asked; 109 is the request code passed to checkPermissions.
     */
    private void askNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            checkPermissions(granted -> onNotificationPermissionChecked(granted), false, 109);
        }
    }

    /**
     * Loads the failure details that configure the failure buttons; the loading dialog is
     * dismissed inside onPaymentFailReceived whatever the status.
     */
    private void showPaymentFailDetailsFallback() {
        LoadingDialog progress = LoadingDialog.show(this);
        new CartPaymentApi().fetchPaymentFailure(this, orderId, (responseObj, status) -> {
            onPaymentFailReceived(progress, responseObj, status);
        });
    }

    private void fetchMonetisationBanners() {
        new CartPaymentApi().fetchBannerUrls(this,
                orderId, (banners, status) -> onMonetizationBannersLoaded(banners, status));
    }

    /**
     * Shows a loading dialog and submits the UPI request with the current order context; the null,
     * true and 1 arguments are passed as they stand. onUpiRequestDetailsLoaded dismisses the
     * dialog.
     */
    private void requestUpiPayment() {
        LoadingDialog progress = LoadingDialog.show(PaymentResultActivity.this, "", "");
        new CartPaymentApi().submitUpiPayment(PaymentResultActivity.this, cartBean,
                paymentOptionId, orderId, productId, selectedPaymentOption,
                selectedPaymentOptionName, null, (bean, status) ->
                        onUpiRequestDetailsLoaded(progress, bean, status), true, isGuestLogin,
                1);
    }

    /**
     * The fee sent is the title of the failure details, or "0" when those details have not loaded.
     * The reply is judged in onConvertToCodSuccess.
     */
    private void requestCodConversion() {
        LoadingDialog progress = LoadingDialog.show(PaymentResultActivity.this);
        String fee = paymentFailBean == null ? "0" : paymentFailBean.title;
        new CartPaymentApi().submitCodFee(PaymentResultActivity.this,
                orderId, fee, (responseObj, status) -> onConvertToCodSuccess(progress, responseObj, status));
    }

    /**
     * Asks which notification channels apply to the last order phone; onSocialNotificationsLoaded
     * shows the matching rows.
     */
    private void fetchSocialNotificationSettings() {
        new CartPaymentApi().fetchVerificationTypes(PaymentResultActivity.this,
                lastOrderPhone, (bean, status) -> onSocialNotificationsLoaded(bean, status));
    }

    /**
     * Builds a two-line address. address2 is included only when non-empty. A state found in
     * AppConfig.stateCodes is replaced by the name at the same index in AppConfig.stateNames, so
     * the two lists must stay parallel; an unknown state is printed as is. For example, address1
     * "12 Park St", no address2, city "Pune", zip "411001" gives "12 Park St, Pune, <state name> -
     * 411001", then the phone on the next line.
     */
    private String formatAddress(Address addressBean) {
        String address;
        if (AppUtils2.isNotEmpty(addressBean.address2)) {
            address = addressBean.address1 + ", " + addressBean.address2 + ", " + addressBean.city + ", ";
        } else {
            address = addressBean.address1 + ", " + addressBean.city + ", ";
        }
        if (AppConfig.stateCodes.indexOf(addressBean.state) >= 0) {
            address += AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(addressBean.state)) +
                    " - " + addressBean.zipcode;
        } else {
            address += addressBean.state + " - " + addressBean.zipcode;
        }
        address += "\n" + addressBean.phone;
        return address;
    }

    /**
     * Requests a fresh payment page for the same order; onMomoeDetailsLoaded dismisses the loading
     * dialog shown here.
     */
    private void retryPayment() {
        //send request for get url
        LoadingDialog progress = LoadingDialog.show(PaymentResultActivity.this, "", "");
        GenericItemListener<Momoe> momoeListener = (responseObj, status) ->
                onMomoeDetailsLoaded(progress, responseObj, status);

        com.veldania.bean.cart.request.CartRequest requestBean =
                new com.veldania.bean.cart.request.CartRequest();
        // The request carries the order id in productId, the payment option id in category and
        // extraMuid in sessionId, with quantity and mode both 1.
        requestBean.productId = orderId;
        requestBean.category = paymentOptionId;
        requestBean.sessionId = extraMuid;
        requestBean.quantity = 1;
        requestBean.mode = 1;
        new CartPaymentApi().fetchMomoeDetails(PaymentResultActivity.this,
                cartBean, requestBean, momoeListener);
    }

    /**
     * Success requires both status 0 and a body of exactly "200". Anything else shows the payment
     * layout again with a toast, so the user can retry.
     */
    private void onConvertToCodSuccess(LoadingDialog progressDialog, String responseObj, int status) {
        LoadingDialog.dismiss(progressDialog);
        if (status != 0 || !"200".equals(responseObj)) {
            paymentLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // On success this activity is relaunched with status "success", is_cod and
        // convert_to_cod_auto, so onCreate shows the automatic-conversion message. The cart goes
        // on the intent itself because onCreate reads it from there rather than from the bundle.
        Intent intent = new Intent(this, PaymentResultActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_payment_status", "success");

        bundle.putString("orderId", orderId);
        bundle.putBoolean("is_cod", true);
        bundle.putString("product_id", productId);
        bundle.putString("selected_payment_option", "Convert To COD");
        bundle.putString("selected_payment_option_name", "Convert To COD");
        bundle.putBoolean("convert_to_cod_auto", true);
        intent.putExtra("extra_cart", cartBean);
        intent.putExtra("extra_payment", bundle);
        startActivity(intent);
        overridePendingTransition(0, 0);
        // The current instance finishes, then the place-order broadcast is sent.
        finish();
        CartHelper.getInstance().broadcastPlaceOrder(PaymentResultActivity.this);
    }

    /**
     * Each denial increments a persisted counter that starts at 0: the first denial stores 1 and
     * the second stores 2. That count is passed to MoEPushHelper. The answer is always reported,
     * and notification channels are set up only when permission is granted.
     */
    private void onNotificationPermissionChecked(boolean granted) {
        if (!granted) {
            int count = PrefsHelper.getInt(PaymentResultActivity.this,
                    "notification_per_denied_count", 0) + 1;
            Log.d("COUNT", "count" + count);
            PrefsHelper.putInt(PaymentResultActivity.this, "notification_per_denied_count",
                    count);
            com.moengage.pushbase.MoEPushHelper.getInstance().updatePushPermissionRequestCount(getApplicationContext(), count);
        }

        com.moengage.pushbase.MoEPushHelper.getInstance().pushPermissionResponse(getApplicationContext(), granted);

        if (granted) {
            com.moengage.pushbase.MoEPushHelper.getInstance().setUpNotificationChannels(this);
        }
    }

    /**
     * The dialog is shown only while the activity is alive. The message names a fee when the
     * failure title parses to a non-zero integer: title "49" fills convert_to_cod_msg with the
     * rupee symbol and the formatted 49. A missing, "0" or non-numeric title gives the fixed
     * no-extra-charge message.
     */
    private void showConvertToCodDialog() {
        if (AppUtils2.isContextAlive(this)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.continue_btn), this::onConvertToCodConfirm);
            if (paymentFailBean != null && NumberUtils.parseIntOrZero(paymentFailBean.title) != 0) {
                builder.setMessage(String.format(
                        getString(com.veldania.R.string.convert_to_cod_msg),
                        getString(R.string.rupee_symbol) + AppUtils2.formatPrice(paymentFailBean.title)));
            } else {
                builder.setMessage("Convert this order into Cash on Delivery without any extra charges");
            }

            builder.show();
        }
    }

    /**
     * With more than one banner the block width uses factor 1.02 instead of 1.0. Each banner's
     * height is its width divided by 4.52 and truncated, so a width of 1000 px gives 221 px.
     */
    private void showMonetisationBanners(List<CodeDescriptor> bannerUrlList) {
        boolean isBannerShown = false;
        LayoutInflater inflater = LayoutInflater.from(this);
        int bannerWidth;
        if (bannerUrlList.size() > 1) {
            bannerWidth = AppUtils.getBlockWidth(this, 1.02f);
        } else {
            bannerWidth = AppUtils.getBlockWidth(this, 1.0f);
        }

        int pad1 = AppUtils2.dpToPx(this, 4);
        int pad2 = AppUtils2.dpToPx(this, 10);
        int count = 0;
        for (CodeDescriptor bannerBean : bannerUrlList) {
            View convertView = inflater.inflate(R.layout.item_monetisation_banner, ll_banners, false);
            ImageView imgBanner = (ImageView) convertView.findViewById(R.id.iv_banner);
            // Padding in a row: the first banner gets 10dp left and 4dp right, middle banners 4dp
            // right, and the last banner 10dp right. Three banners therefore get [10,4], [0,4] and
            // [0,10]. A single banner gets 10dp on both sides.
            if (bannerUrlList.size() > 1) {
                if (count == 0) {
                    imgBanner.setPadding(pad2, 0, pad1, 0);
                } else if (count + 1 == bannerUrlList.size()) {
                    imgBanner.setPadding(0, 0, pad2, 0);
                } else {
                    imgBanner.setPadding(0, 0, pad1, 0);
                }
            } else {
                imgBanner.setPadding(pad2, 0, pad2, 0);
            }

            int bannerHeight = (int) (bannerWidth / 4.52);

            RequestManager.loadImageWithPlaceholder(this, bannerBean.code,
                    imgBanner, R.drawable.apply_coupon_gradient_box_pressed,
                    R.drawable.default_image);

            // A tap opens the banner's description as a URI with ACTION_VIEW. Any exception, such
            // as no app able to handle the URI, is caught and printed, so a bad link cannot close
            // the screen.
            convertView.setOnClickListener(v -> {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerBean.description));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            ll_banners.addView(convertView);
            // The size is set after addView; the layout params already exist because the item was
            // inflated against ll_banners. The scroller is shown only if at least one banner was
            // added, so an empty list leaves it hidden.
            imgBanner.getLayoutParams().height = bannerHeight;
            imgBanner.getLayoutParams().width = bannerWidth;
            isBannerShown = true;
            count++;
        }
        if (isBannerShown) {
            findViewById(R.id.hsv).setVisibility(View.VISIBLE);
        }
    }

    private void showReferralCashback() {
        // showing rewards
        int cashback = PrefsHelper.getInt(PaymentResultActivity.this, "invite_referral_cb_new", 0);
        // The card shows only for a positive stored amount; for 100 the text reads "Get Free ",
        // the rupee symbol, the thousands-formatted 100 and then the referral suffix.
        if (cashback > 0) {
            referNEarnCard.setVisibility(View.VISIBLE);
            referCbText.setText("Get Free " + getResources().getString(R.string.rupee_symbol)
                    + AppUtils2.formatThousands(PrefsHelper.getInt(PaymentResultActivity.this, "invite_referral_cb_new", 0)) + " " + AppUtils.getReferralCbText(PaymentResultActivity.this));
        } else {
            referNEarnCard.setVisibility(View.GONE);
        }
    }

    /**
     * The carousel is built only when the result and its product list are non-empty. Its tracker
     * bean is tagged page "ThankYou", block "ALSO_BOUGHT" and the seed pid, so product clicks can
     * be attributed. Otherwise the block is left untouched.
     */
    private void showPersonalizeWidget(PersonalizeParentBean productsBean, String pid) {
        if (AppUtils2.isNotEmpty(productsBean) &&
                AppUtils2.isNotEmpty(productsBean.getProducts())) {
            rlPersonalizeBlock.setVisibility(View.VISIBLE);
            tvPersonalizeTagLine.setText(productsBean.getTitle());

            PersonalizeTrackerBean personalizeTrackerBean = new PersonalizeTrackerBean();
            personalizeTrackerBean.pageName = "ThankYou";
            personalizeTrackerBean.blockProductId = pid;
            personalizeTrackerBean.blockName = "ALSO_BOUGHT";

            ProductCarouselAdapter moreProNavAdapter = new
                    ProductCarouselAdapter(PaymentResultActivity.this, productsBean, personalizeTrackerBean);
            LinearLayoutManager rv = new LinearLayoutManager(PaymentResultActivity.this, RecyclerView.HORIZONTAL, false);
            rvProductList.setLayoutManager(rv);
            rvProductList.setAdapter(moreProNavAdapter);
        }
    }

    /**
     * Dismisses the loading dialog before anything else. The second value is stored per option id,
     * and the first value is the payment page to open. Any exception thrown while handling the
     * response is logged instead of propagating.
     */
    private void onMomoeDetailsLoaded(LoadingDialog progress, Momoe responseObj, int status) {
        try {
            LoadingDialog.dismiss(progress);
            if (responseObj != null) {
                if ("162".equalsIgnoreCase(paymentOptionId)) {
                    momoeUrlFor162 = responseObj.second;
                } else {
                    momoeUrlOther = responseObj.second;
                }
                // On status 0 the page opens in the custom browser, with customBrowserUrl set
                // first because setCBProperties loads it, or in the in-app WebView. On another
                // status, the pay-again button that onClick dimmed to 0.4 is restored and enabled.
                if (status == 0) {
                    if (useCustomBrowser) {
                        customBrowserUrl = responseObj.first;
                        CheckoutHelper.getInstance().launchPayuBrowser(PaymentResultActivity.this, responseObj.first, new CustomBrowserCallback());
                    } else {
                        wvMomoe.setVisibility(View.VISIBLE);
                        wvMomoe.loadUrl(responseObj.first);
                    }
                } else {
                    btnPayAgain.setAlpha(1.0f);
                    btnPayAgain.setEnabled(true);
                    Toast.makeText(this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Error occurred, please try again.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Called from CreateOrderBridge on a background thread. It updates the order fields, then
     * posts the form submit to the UI thread.
     */
    public void onPaymentFormReady(String orderId, String muid) {
        this.orderId = orderId;
        this.extraMuid = muid;

        this.runOnUiThread(PaymentResultActivity.this::submitPaymentForm);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 107 with RESULT_OK is passed to CheckoutHelper; other results get only
        // the default handling.
        if (resultCode == Activity.RESULT_OK && requestCode == 107) {
            CheckoutHelper.getInstance().handlePaymentResult(this, cartBean, data,
                    orderId, productId, selectedPaymentOption, selectedPaymentOptionName,
                    paymentOptionId, isGuestLogin);
        }
    }

    @Override
    public void onBackPressed() {
        // When the in-app payment page has been moved into the root layout, leaving with back is
        // reported as a failed payment before the normal back handling finishes the screen.
        if (!useCustomBrowser && wvMomoe != null && wvMomoe.isAttachedToRootLayout()) {
            CartHelper.getInstance().openPaymentResultWithoutEmi(PaymentResultActivity.this,
                    orderId, productId, "failed", selectedPaymentOption, cartBean,
                    selectedPaymentOptionName, paymentOptionId, extraMuid, isGuestLogin);
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The same buttons serve both layouts, so each case checks the label onCreate gave the
        // button to decide its meaning.
        switch (v.getId()) {
            case R.id.ll_rate_btn:
                // On the failure layout this opens the payment mode screen with the order context.
                // On the success layout it finishes and sends a local "rate_the_app" broadcast
                // instead.
                if (changeMethodButton.getText().toString().trim().equalsIgnoreCase(getString(R.string.change_payment_method))) {
                    Intent intent = new Intent(PaymentResultActivity.this, PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("extra_muid", extraMuid);
                    intent.putExtra("product_id", productId);
                    intent.putExtra("selected_payment_option", selectedPaymentOption);
                    intent.putExtra("extra_cart", cartBean);
                    intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                    intent.putExtra("extra_phone", lastOrderPhone);
                    startActivity(intent);
                    new PaymentTracker().trackPageView(PaymentResultActivity.this, getString(R.string.change_payment_method));
                    finish();
                } else {
                    finish();
                    Intent intent = new Intent("rate_the_app");
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                }
                break;

            case R.id.tv_left_button:
                if (btnPayAgain.getText().toString().trim().equalsIgnoreCase(getString(R.string.pay_again))) {
                    // Retry-blocked options and option id 183 dim and disable the button before
                    // retryPayment, so repeated taps cannot start parallel retries. Option id 187
                    // fetches UPI details instead; every other option reopens the gateway screen
                    // with the emi id.
                    if (isRetryBlocked || isImpsSpecialFlow) {
                        btnPayAgain.setAlpha(0.4f);
                        btnPayAgain.setEnabled(false);
                        retryPayment();
                    } else if("187".equals(paymentOptionId)) {
                        requestUpiPayment();
                    } else {
                        Intent gatewayIntent = new Intent(PaymentResultActivity.this, PaymentGatewayActivity.class);
                        gatewayIntent.putExtra("orderId", orderId);
                        gatewayIntent.putExtra("product_id", productId);
                        gatewayIntent.putExtra("selected_payment_option", selectedPaymentOption);
                        gatewayIntent.putExtra("extra_cart", cartBean);
                        gatewayIntent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                        gatewayIntent.putExtra("payment_option_id", paymentOptionId);
                        gatewayIntent.putExtra("emi_id", emiId);
                        startActivity(gatewayIntent);
                        new PaymentTracker().trackPageView(PaymentResultActivity.this, getString(R.string.pay_again));
                        finish();
                    }
                } else if (btnPayAgain.getText().toString().trim().equalsIgnoreCase(getString(R.string.track_modify_order))) {
                    // "login_status_new" selects order details for a logged-in user and login
                    // otherwise; both receive the order id, and this screen finishes either way.
                    if (PrefsHelper.getBoolean(PaymentResultActivity.this, "login_status_new", false)) {
                        Intent intent = new Intent(PaymentResultActivity.this, OrderDetailsActivity.class);
                        intent.putExtra("orderId", orderId);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    } else {
                        Intent intent = new Intent(PaymentResultActivity.this, LoginActivity.class);
                        intent.putExtra("orderId", orderId);
                        intent.putExtra("extra_from_payment_result", true);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                    finish();
                }
                break;
            case R.id.tv_right_button:
                // On failure this shows the convert-to-cash-on-delivery dialog; on success the
                // button reads continue shopping and simply finishes.
                if (btnConvertCod.getText().toString().trim().equalsIgnoreCase(getString(R.string.convert_to_cod))) {
                    showConvertToCodDialog();
                } else if (btnConvertCod.getText().toString().trim().equalsIgnoreCase(getString(R.string.continue_shopping))) {
                    finish();
                }
                break;
            case R.id.iv_whatsapp_setting:
                // Each setting icon sets the current channel and loads that channel's cached flag
                // onto the shared switch. It shows the bottom bar, which a Handler on the UI
                // thread hides again after 3000 ms.
                channel = "WA";
                ((Switch) findViewById(R.id.switch_whatsapp)).setChecked(isWhatsappVerify);
                notificationText.setText("WhatsApp Notification");
                findViewById(R.id.rl_bottom_bar).setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> hideNotificationSetting(), 3000);
                break;

            case R.id.iv_fb_setting:
                channel = "FB";
                ((Switch) findViewById(R.id.switch_whatsapp)).setChecked(isFacebookVerify);
                notificationText.setText("Facebook Notification");
                findViewById(R.id.rl_bottom_bar).setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> hideSetting(), 3000);
                break;

            case R.id.iv_sm_setting:
                channel = "SMS";
                ((Switch) findViewById(R.id.switch_whatsapp)).setChecked(isSmsVerify);
                notificationText.setText("SMS Notification");
                findViewById(R.id.rl_bottom_bar).setVisibility(View.VISIBLE);
                new Handler().postDelayed(() -> hideFeatureNA(), 3000);
                break;

            // Finishes first, then records the click and sends a local "referapp" broadcast.
            case R.id.card_view_refer_n_earn:
                finish();
                AnalyticsTracker.trackPageClick(this, "Home",
                        "Thankyou - Refer & Earn", true);
                Intent intent = new Intent("referapp");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                break;

            default:

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Resets several checkout preferences and marks the payment as done, regardless of the
        // outcome carried in the bundle.
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_payment_result);
        TextView tvHeaderTitle = findViewById(R.id.tv_header_title);
        tvHeaderTitle.setText(getString(R.string.title_payment_result));

        PrefsHelper.putBoolean(this, "auto_apply_cb", false);
        PrefsHelper.putBoolean(this, "vip_gold_added_to_cart", false);
        PrefsHelper.putString(this, "last_selected_profile_id", null);

        PrefsHelper.putBoolean(this, "is_payment_done", true);


        findViewById(R.id.img_cross).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        notificationText = findViewById(R.id.tv_notification);
        ImageView imgPaymentStatusIcon = findViewById(R.id.img_payment_status_icon);
        TextView tvPaymentStatus = findViewById(R.id.tv_payment_status);
        paymentHelpText = findViewById(R.id.tv_payment_helptext);
        TextView tvCbInfo = findViewById(R.id.tv_cb_info);
        TextView tvCb = findViewById(R.id.tv_cb);
        TextView tvCbBalance = findViewById(R.id.tv_cb_bal);
        btnPayAgain = findViewById(R.id.tv_left_button);
        btnConvertCod = findViewById(R.id.tv_right_button);
        changeMethodButton = findViewById(R.id.tv_rate_the_app);
        paymentFailText = findViewById(R.id.tv_payment_fail);
        TextView whatsapp_Mobile = findViewById(R.id.tv_whatsapp_mobile);
        TextView sm_Mobile = findViewById(R.id.tv_sm_mobile);
        TextView fb_Mobile = findViewById(R.id.tv_fb_mobile);
        referCbText = findViewById(R.id.tv_refer_n_earn_cb);
        referNEarnCard = findViewById(R.id.card_view_refer_n_earn);
        ll_banners = findViewById(R.id.ll_banner);
        tvCbInfo.setOnClickListener(this::openCbTerms);

        lastOrderPhone = PrefsHelper.getString(this, "last_order_phone_number", null);
        String maskedPhone = lastOrderPhone;
        // Masks numbers of at least ten characters by keeping characters 0-1 and 8-9, so
        // "9876543210" becomes "98xxxxxx10". Any characters after the tenth are dropped, and a
        // shorter number is shown unmasked.
        if (AppUtils2.isNotEmpty(lastOrderPhone) && lastOrderPhone.length() >= 10) {
            maskedPhone = lastOrderPhone.substring(0, 2) + "xxxxxx" + lastOrderPhone
                    .substring(8, 10);
        }
        whatsapp_Mobile.setText("" + maskedPhone);
        fb_Mobile.setText("" + maskedPhone);
        sm_Mobile.setText("" + maskedPhone);

        ((Switch) findViewById(R.id.switch_whatsapp)).setOnCheckedChangeListener(this::onNotificationVerificationSwitch);

        paymentLayout = findViewById(R.id.rl_payment);
        TextView tvTitle = findViewById(R.id.title);

        rvProductList = findViewById(R.id.rv_more_product_list);
        rlPersonalizeBlock = findViewById(R.id.rl_personalize_block);
        tvPersonalizeTagLine = findViewById(R.id.tv_personalize_title);

        findViewById(R.id.iv_whatsapp_setting).setOnClickListener(this);
        findViewById(R.id.iv_fb_setting).setOnClickListener(this);
        findViewById(R.id.iv_sm_setting).setOnClickListener(this);
        btnPayAgain.setOnClickListener(this);
        btnConvertCod.setOnClickListener(this);
        changeMethodButton.setOnClickListener(this);
        referNEarnCard.setOnClickListener(this);
        findViewById(R.id.ll_rate_btn).setOnClickListener(this);

        // The communication page hides itself when loading fails, so a load error does not leave a
        // blank area on screen.
        final WebView wvCommunication = (WebView) findViewById(R.id.wv_communication_msg);
        wvCommunication.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                view.setVisibility(View.GONE);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        // The notice ends in coloured "Know more" text; a tap opens the awareness page in
        // WebViewActivity and finishes this screen.
        TextView tvFraudMsg = (TextView) findViewById(R.id.tv_fraud_msg);
        tvFraudMsg.setText(Html.fromHtml("StoreMart never calls you to transfer money for any kind of prize or gifts. <font color='#bc3b1c'>Know more</font>"));
        tvFraudMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PaymentResultActivity.this, WebViewActivity.class);
                intent.putExtra("value", "https://m.store.example/fraud-awareness.html?appsource=Z&top=reset");
                intent.putExtra("to_open_url", true);
                intent.putExtra("page_name", "Fraud Awareness");
                startActivity(intent);
                finish();
            }
        });

        // All result rendering depends on this bundle. Without it the screen keeps its layout
        // defaults and only the WebView setup and the redeem call at the end run.
        Bundle paymentBundle = getIntent().getBundleExtra("extra_payment");
        if (paymentBundle != null) {
            isGuestLogin = paymentBundle.getBoolean("extra_is_guest_login", false);
            emiId = paymentBundle.getString("emi_id");
            boolean isFromCod = paymentBundle.getBoolean("is_cod", false);
            orderId = paymentBundle.getString("orderId");

            extraMuid = paymentBundle.getString("extra_muid");
            productId = paymentBundle.getString("product_id");
            boolean convertToCodAutomatic = paymentBundle.getBoolean("convert_to_cod_auto");
            selectedPaymentOption = paymentBundle.getString("selected_payment_option", "");
            selectedPaymentOptionName = paymentBundle.getString("selected_payment_option_name", "");
            paymentOptionId = paymentBundle.getString("payment_option_id");
            // The cart is read from the intent rather than from the bundle and may be null; later
            // code checks for null in some places.
            cartBean = getIntent().getParcelableExtra("extra_cart");

            // Check if custom browser should be used
            useCustomBrowser = PrefsHelper.getBoolean(this, "custom_browser", false);
            // Always use Momoe in-app WebView
            useCustomBrowser = false;


            // Only "success" and "failed", ignoring case, change the layout; any other value
            // leaves the layout defaults.
            String paymentStatus = paymentBundle.getString("extra_payment_status");

            // Options 162 and 163 retry through Momoe
            isRetryBlocked = "162".equals(paymentOptionId) || "163".equals(paymentOptionId);

            // Option id 183 also retries through retryPayment; see the pay-again case in onClick.
            isImpsSpecialFlow = "183".equals(paymentOptionId);

            // The thank-you page URL comes from preferences; when it is absent the web view is
            // hidden.
            if ("success".equalsIgnoreCase(paymentStatus)) {
                TextView tvName = findViewById(R.id.tv_name);
                String strThankyou = PrefsHelper.getString(this, "thankyou_page_content", null);
                if (AppUtils2.isNotEmpty(strThankyou)) {
                    wvCommunication.setVisibility(View.VISIBLE);
                    wvCommunication.loadUrl(strThankyou);
                } else {
                    wvCommunication.setVisibility(View.GONE);
                }

                // Two refresh events are posted for other screens. A failure to post is printed
                // and does not stop the page from rendering.
                try {
                    EventBus.getInstance().post("return_filed", "");

                    EventBus.getInstance().post("refresh_this_page", null);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Cash on delivery, or option id 61, gets an order-confirmed header instead of the
                // payment-successful one.
                if (isFromCod || ("61".equalsIgnoreCase(paymentOptionId))) {
                    tvHeaderTitle.setText("Order Confirmed");
                } else {
                    tvHeaderTitle.setText(getString(R.string.payment_successful));
                }

                imgPaymentStatusIcon.setImageResource(R.drawable.ic_submit_notification_check);
                // A missing stored name becomes an empty string, so the greeting ends with no name
                // rather than with a null value.
                user_name = PrefsHelper.getString(PaymentResultActivity.this, "user_name_on_thank_you", null);
                if (!AppUtils2.isNotEmpty(user_name)) {
                    user_name = "";
                }
                tvPaymentStatus.setText("Thank you for shopping with us " + WordUtils.capitalize(user_name));
                String text = "Order ID: " + orderId;
                // For an automatic conversion the order line is replaced by an HTML message
                // placing the order via cash on delivery; otherwise the status text is recoloured.
                if (convertToCodAutomatic) {
                    text = "Looks like your payment has failed but don't worry! We have successfully placed your Order (Order ID: " + orderId + ") <b><font color='#5ac55f'>via Cash On Delivery.</font></b>";
                } else {
                    tvPaymentStatus.setTextColor(getResources().getColor(R.color.black_primary));
                }

                paymentLayout.setVisibility(View.VISIBLE);

                paymentHelpText.setText(Html.fromHtml(text));
                btnPayAgain.setText(getString(R.string.track_modify_order));
                btnConvertCod.setText(getString(R.string.continue_shopping));
                changeMethodButton.setVisibility(View.VISIBLE);
                paymentFailText.setVisibility(View.GONE);

                // The tracking call returns the order details that fill the rewards text, address,
                // payment method and product rows. It is asynchronous, so these views stay in
                // their layout state until it answers. A null result changes nothing.
                new PaymentTracker().trackCheckoutSuccess(PaymentResultActivity.this, cartBean, productId, orderId, selectedPaymentOption, selectedPaymentOptionName, new GenericItemListener<ChildOrder>() {
                    @Override
                    public void onResult(ChildOrder childOrder, int status) {
                        if (childOrder != null) {
                            // paymentMode is shown as HTML in the rewards block; when it is empty
                            // the whole block is hidden.
                            if (AppUtils2.isNotEmpty(childOrder.paymentMode)) {
                                tvCb.setText(Html.fromHtml(childOrder.paymentMode));
                                tvCb.setVisibility(View.VISIBLE);
                                findViewById(R.id.rl_rewards).setVisibility(View.VISIBLE);
                            } else {
                                tvCb.setVisibility(View.GONE);
                                findViewById(R.id.rl_rewards).setVisibility(View.GONE);
                            }

                            if (childOrder.address != null) {
                                findViewById(R.id.rl_address).setVisibility(View.VISIBLE);
                                TextView address = (TextView) findViewById(R.id.tv_address);
                                TextView name = (TextView) findViewById(R.id.tv_name);
                                TextView addressType = (TextView) findViewById(R.id.tv_address_type);

                                address.setText(formatAddress(childOrder.address));
                                // The address type label is hidden when empty; the name is the
                                // capitalised first and last name joined by a space.
                                if (AppUtils2.isNotEmpty(childOrder.address.addressType)) {
                                    addressType.setText(childOrder.address.addressType);
                                } else {
                                    addressType.setVisibility(View.GONE);
                                }
                                name.setText(WordUtils.capitalize(childOrder.address.firstName + " " + childOrder.address.lastName));
                            }
                            // Option id 61 shows the cash amount payable from cartBean.total.
                            // Other options show trackingId as the payment method, or a fixed
                            // label when it is empty.
                            if ("61".equalsIgnoreCase(paymentOptionId)) {
                                findViewById(R.id.tv_cod_payable).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_payment_method).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_cod_payable)).setText(Html.fromHtml("Pay Cash on Delivery: <font color='#06856b'>\u20b9" + cartBean.total + "</font>"));

                            } else {
                                findViewById(R.id.tv_cod_payable).setVisibility(View.GONE);
                                findViewById(R.id.tv_payment_method).setVisibility(View.VISIBLE);
                                if (AppUtils2.isNotEmpty(childOrder.trackingId)) {
                                    ((TextView) findViewById(R.id.tv_payment_method)).setText("Payment Method: " + childOrder.trackingId);
                                } else {
                                    ((TextView) findViewById(R.id.tv_payment_method)).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_payment_method)).setText("Payment Method: StoreBucks");
                                }
                            }

                            ViewGroup llProducts = (LinearLayout) findViewById(R.id.ll_products);
                            // Each remark becomes a product row. Its hint, with "Delivered in"
                            // removed and trimmed, is the delivery text, so "Delivered in 3-5
                            // days" shows "3-5 days". Its text is loaded as the product image.
                            for (int i = 0; i < childOrder.remarks.size(); i++) {
                                View convertView = LayoutInflater.from(PaymentResultActivity.this).inflate(R.layout.item_product_thank_you_page, llProducts, false);
                                TextView expDelivery = (TextView) convertView.findViewById(R.id.tv_delivery_date);
                                ImageView ivProduct = convertView.findViewById(R.id.iv_product);
                                expDelivery.setText(Html.fromHtml(childOrder.remarks.get(i).hint.replace("Delivered in", "").trim()));
                                RequestManager.loadImage(PaymentResultActivity.this, childOrder.remarks.get(i).text, ivProduct);
                                llProducts.addView(convertView);
                            }
                        }
                    }
                });

                showReferralCashback();

                fetchMonetisationBanners();



                // Recommendations need a non-empty cart with products, because personalizeFromCart
                // reads cartBean.products directly.
                if (AppUtils2.isNotEmpty(cartBean) && AppUtils2.isNotEmpty(cartBean.products)) {
                    personalizeFromCart();
                }

                //tooltip setup
                if (cartBean != null && cartBean.status > 0) {
                    // Applies only when the cart status is above 0. The savings line is chosen by
                    // which applied parts are positive. For example, 50 and 30 give the "both"
                    // string with a total of 80; only one part gives the matching single string.
                    // The info icon is wired in the "both" and cb-plus cases, and in the last case
                    // only for option id 61.
                    int totalSavings = cartBean.appliedSegregationNonCbPlus + cartBean.appliedSegregationCbPlus;
                    if (totalSavings > 0) {
                        if (cartBean.appliedSegregationCbPlus > 0 && cartBean.appliedSegregationNonCbPlus > 0) {
                            tvCbInfo.setText(Html.fromHtml(String.format(getString(R.string.you_saved_by_both), "<b> " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(totalSavings) + "</b>"), new HtmlImageGetter(this), null));
                            findViewById(R.id.iv_cb_info).setOnClickListener(this::openCbInfoFromSavings);
                        } else if (cartBean.appliedSegregationCbPlus > 0) {
                            tvCbInfo.setText(Html.fromHtml(String.format(getString(R.string.you_saved_by_cb_plus), "<b> " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(totalSavings) + "</b>"), new HtmlImageGetter(this), null));
                            findViewById(R.id.iv_cb_info).setOnClickListener(this::openCbPlusInfo);
                        } else {
                            tvCbInfo.setText(Html.fromHtml(String.format(getString(R.string.you_saved_by_cb), "<b> " + getString(R.string.rupee_symbol) + AppUtils2.formatThousands(totalSavings) + "</b>")));
                            if ("61".equalsIgnoreCase(paymentOptionId)) {
                                findViewById(R.id.iv_cb_info).setOnClickListener(this::openCbiInfo);
                            }
                        }
                    }
                }

                // Rewards balance
                int cb = cartBean == null ? 0 : cartBean.nonCbPlusTotal - cartBean.appliedSegregationNonCbPlus;
                // Each balance is its total minus what this order applied; for example, a non-plus
                // total of 200 with 30 applied shows 170. The line appears only if either balance
                // is positive, and a null cart gives zeros.
                int cbPlus = cartBean == null ? 0 : cartBean.totalCbPlus - cartBean.appliedSegregationCbPlus;
                if (cb > 0 || cbPlus > 0) {
                    tvCbBalance.setText("StoreBucks Balance: CB: " + cb + " | CB+: " + cbPlus);
                    tvCbBalance.setVisibility(View.VISIBLE);
                }

                // Channel rows appear only after this request answers.
                fetchSocialNotificationSettings();


                findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);

                //Moengage Notification Permission POP
                askNotificationPermission();

            } else if ("failed".equalsIgnoreCase(paymentStatus)) {
                findViewById(R.id.rl_parent).setVisibility(View.GONE);

                // A failed payment on a non-gift-wrap cart is sent straight back to the payment
                // mode screen. The return also skips the WebView setup and redeem call below.
                if (cartBean != null && !cartBean.isGiftWrap) {
                    Intent intent = new Intent(PaymentResultActivity.this, PaymentModeActivity.class);
                    intent.putExtra("extra_from_payment_result", true);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("extra_muid", extraMuid);
                    intent.putExtra("product_id", productId);
                    intent.putExtra("selected_payment_option", selectedPaymentOption);
                    intent.putExtra("show_payment_fail_strip", true);
                    intent.putExtra("extra_cart", cartBean);
                    intent.putExtra("selected_payment_option_name", selectedPaymentOptionName);
                    intent.putExtra("extra_phone", lastOrderPhone);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    return;
                } else {
                    // A gift-wrap or null cart gets the failure layout here instead. Order
                    // details, the fraud notice and the separator are hidden, and focus is blocked
                    // for everything inside the parent layout.
                    findViewById(R.id.ll_order_details).setVisibility(View.GONE);
                    findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                    paymentLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
                    findViewById(R.id.rl_fraud_call).setVisibility(View.GONE);
                    findViewById(R.id.view_layout_separator).setVisibility(View.GONE);
                    ((ViewGroup) findViewById(R.id.rl_parent)).setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                    tvHeaderTitle.setText(getString(R.string.payment_failed));
                    imgPaymentStatusIcon.setImageResource(R.drawable.ic_beware);
                    tvPaymentStatus.setText(R.string.your_payment_fail);
                    tvPaymentStatus.setTextColor(getResources().getColor(R.color.color_payment_fail));
                    // These labels are the ones onClick compares against, so the pay-again,
                    // convert and change-method actions depend on them.
                    btnPayAgain.setText(R.string.pay_again);
                    btnConvertCod.setText(R.string.convert_to_cod);
                    changeMethodButton.setText(R.string.change_payment_method);

                    findViewById(R.id.write_review).setVisibility(View.GONE);
                    changeMethodButton.setBackgroundResource(R.drawable.bg_btn_orange_rounded_4dp);
                    // Padding values are converted from 16dp and 8dp and reused for the rate
                    // button and the bottom bar.
                    int padding = AppUtils2.dpToPxTyped(this, 16);
                    int padding_small = AppUtils2.dpToPxTyped(this, 8);
                    findViewById(R.id.ll_rate_btn).setPadding(padding, padding_small, padding, padding_small);
                    findViewById(R.id.ll_rate_btn).setBackgroundColor(getResources().getColor(R.color.transparent));

                    // Stack the bottom bar below the scroll view
                    RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layout_params.addRule(RelativeLayout.BELOW, R.id.toolbar);
                    findViewById(R.id.scroll_view).setLayoutParams(layout_params);
                    RelativeLayout.LayoutParams layout_params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layout_params2.addRule(RelativeLayout.BELOW, R.id.scroll_view);
                    findViewById(R.id.ll_bottom).setLayoutParams(layout_params2);
                    findViewById(R.id.ll_bottom).setPadding(padding, padding_small, padding, padding_small);


                    btnPayAgain.setBackgroundResource(R.drawable.bg_btn_orange_border);
                    btnConvertCod.setBackgroundResource(R.drawable.bg_btn_orange_rounded);

                    tvTitle.setVisibility(View.GONE);
                    changeMethodButton.setVisibility(View.VISIBLE);
                    referNEarnCard.setVisibility(View.GONE);

                    // The failure details decide which buttons remain and can start a conversion
                    // at once; see onPaymentFailReceived.
                    showPaymentFailDetailsFallback();

                    new PaymentTracker().trackCheckoutFailure(PaymentResultActivity.this, cartBean, orderId, paymentOptionId, selectedPaymentOption, selectedPaymentOptionName);
                }
            }
        }

        // Runs on every path except the early return above, so the in-app WebView and its bridge
        // are ready before any retry from this screen.
        setupMomoeWebView(findViewById(R.id.wv_momoe));

        //Redeem amount
        CheckoutHelper.getInstance().redeemTotalCluesBucks(PaymentResultActivity.this, cartBean);

    }

}
