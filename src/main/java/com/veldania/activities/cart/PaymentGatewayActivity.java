/*
 * Runs a payment by posting a form built from stored login values and intent extras to the payment
 * initiation URL, then turning the page flow into a success or failure result. onCreate reads the
 * extras, builds the body with buildPostData and picks one of two paths: card and net banking go
 * to the custom browser through startCustomBrowser, and every other option loads in the plain
 * WebView set up by setupWebView. Both paths check loaded URLs with CartHelper.isSuccessUrl and
 * isFailureUrl, pass the outcome to CartHelper.openPaymentResult and close the activity. The
 * fields filled in onCreate are read by every callback, so they must be set before any page loads.
 */
package com.veldania.activities.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.payu.custombrowser.Bank;
import com.payu.custombrowser.CustomBrowser;
import com.payu.custombrowser.PayUCustomBrowserCallback;
import com.payu.custombrowser.PayUWebChromeClient;
import com.payu.custombrowser.PayUWebViewClient;
import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.bean.cart.CartBean;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.ui.CartHelper;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PaymentGatewayActivity extends BaseActivity {

    private ProgressBar progressBar;
    private WebView webView;

    private String postData;
    private String selectedPaymentOption;
    private String paymentOptionName;
    private String paymentOptionId;

    /**
     * Set by BankWebViewClient so only the first matching success or failure URL opens a result
     * screen; reset to false each time a BankWebViewClient is built.
     */
    private boolean resultSent;

    private CartBean cartBean;

    private String orderId;

    private String productId;

    /**
     * Becomes true once the custom browser reports that the user approved leaving;
     * onPaymentTerminate then reports a failed result instead of just closing.
     */
    private boolean backApproved = false;
    private String transactionId = null;


    /**
     * Chosen in onCreate from the selected payment option; true sends the payment through the
     * custom browser, false through webView.
     */
    private boolean useCustomBrowser;

    private boolean netBankingSelected = false;

    private String emiId;
    private boolean isGuestUser;

    /**
     * Sent as otp_verified in the post data; 0 when the intent has no verify_otp_type extra.
     */
    private int otpVerifyType;

    private Activity activity = this;


    /**
     * Joins the stored user_id, ttl, token and secret preferences with the order and payment
     * option values into a form body. Only the user agent goes through URLEncoder; the other
     * values are added as they are, so a null value becomes the text null. It reads webView
     * settings, so webView must already be bound. Example: a guest user adds guestUser=1, a
     * signed-in user guestUser=0.
     */
    private String buildPostData() {
        String userId = PrefsHelper.getString(this, "user_id", null);
        String ttl = PrefsHelper.getString( this, "ttl", "");
        String hash = PrefsHelper.getString( this, "token", "");
        String secretKey = PrefsHelper.getString( this, "secret", "").trim();

        int  guestLogin = isGuestUser ? 1:0;

        String postData = "user_id=" + userId + "&ttl="
                + ttl + "&token="
                + hash + "&secret="
                + secretKey + "&pincode="+cartBean.userId+"&platform=A"
                + "&key=YOUR_MOBILE_AUTH_KEY&order_id=" + orderId +
                "&payment_option_id=" + paymentOptionId + "&emi_id=" + emiId + "&otp_verified="+otpVerifyType
                + "&session_id=" + AppUtils2.getSessionId(this)+"&guestUser="+guestLogin;

        // If encoding throws, the body is returned without user_agent rather than failing the
        // payment.
        try {
            String userAgent = webView.getSettings().getUserAgentString();
            postData += "&user_agent="+ URLEncoder.encode(userAgent, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        return postData;

    }

    /**
     * Installs the client that drives the plain WebView path: it hides the progress bar when a
     * page ends, reports failure and closes on a load error, and routes each navigation by its
     * URL.
     */
    private void setupWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }


            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
               // A load error counts as a failed payment, so the user reaches the result screen
               // instead of staying on a broken page.
               CartHelper.getInstance().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption,
                        cartBean, paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
                finish();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if(url!=null){
                    // upi: links are not web pages, so they are handed to any app that handles
                    // them; an exception when no app can is only logged and the page stays open.
                    if(url.startsWith("upi:")){
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        try {
                            startActivity(i);
                        }catch (Exception ex){
                            ex.printStackTrace();
                        }
                    }
                    else if (CartHelper.isSuccessUrl(url)) {
                        CartHelper.getInstance().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "success",
                                selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
                        finish();
                    }
                    else if (CartHelper.isFailureUrl(url)) {
                        CartHelper.getInstance().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed",
                                selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
                        finish();
                    }
                    else {
                        // Other URLs load in this same view; returning true below stops the
                        // WebView from also loading them on its own.
                        view.loadUrl(url);
                    }

                }
                return true;
            }

        });
        // JavaScript and DOM storage are on so scripted payment pages can run here; pinch zoom
        // works without on-screen zoom buttons.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

    }

    /**
     * Hands the same post data and initiation URL to the custom browser, which reports back
     * through BrowserCallback. The transaction id is the current time in milliseconds followed by
     * a fixed suffix, so each launch gets a new id. A wide viewport is enabled only when net
     * banking was chosen.
     */
    private void startCustomBrowser() {

        BrowserCallback callback = new BrowserCallback();
        transactionId = System.currentTimeMillis() + "3.6.72";
        CustomBrowserConfig config = new CustomBrowserConfig("YOUR_PAYU_MERCHANT_KEY", transactionId);
        config.setViewPortWideEnable(netBankingSelected);

        // Auto approve and auto OTP selection are off, and the back button dialog is kept rather
        // than disabled.
        config.setAutoApprove(false);
        config.setAutoSelectOTP(false);
        config.setDisableBackButtonDialog(false);
        config.setMerchantSMSPermission(true);
        config.setPostURL(ServiceUrls.initiatePaymentUrl);
        config.setPayuPostData(postData);

        new CustomBrowser().addCustomBrowser(activity, config, callback);
    }

    /**
     * On the WebView path, a back press not used up by page history reports a failed payment
     * before closing. With the custom browser in use nothing happens here and the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if (!useCustomBrowser) {
            CartHelper.getInstance().openPaymentResult(this, orderId, productId, "failed", selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_payment_gateway);
        progressBar = (ProgressBar) findViewById(R.id.pb_payment_gateway);
        webView = (WebView) findViewById(R.id.wv_payment);

        // A user counts as a guest from the intent flag, or otherwise when the login_status_new
        // preference is not true.
        isGuestUser = getIntent().getBooleanExtra("extra_is_guest_login", false);
        if(!isGuestUser){
            isGuestUser= !PrefsHelper.getBoolean(this, "login_status_new", false);
        }
        emiId = getIntent().getStringExtra("emi_id");
        otpVerifyType = getIntent().getIntExtra("verify_otp_type",0);
        // A missing or empty emi_id is replaced by 0, so emi_id=0 is sent.
        if (!AppUtils2.isNotEmpty(emiId))
            emiId = "0";
        orderId = getIntent().getStringExtra("orderId");
        productId = getIntent().getStringExtra("product_id");
        cartBean = getIntent().getParcelableExtra("extra_cart");
        selectedPaymentOption = getIntent().getStringExtra("selected_payment_option");
        paymentOptionName = getIntent().getStringExtra("selected_payment_option_name");
        paymentOptionId = getIntent().getStringExtra("payment_option_id");

        // The match ignores case, so Net Banking and NET BANKING both turn on the wide viewport.
        netBankingSelected = (selectedPaymentOption != null)?selectedPaymentOption.equalsIgnoreCase("Net Banking"):false;

        backApproved = false;

        useCustomBrowser=  PrefsHelper.getBoolean(this, "custom_browser", false);
        // The custom browser is used only for card and net banking payments
        useCustomBrowser = "Net Banking".equalsIgnoreCase(selectedPaymentOption) || "Debit Card".equalsIgnoreCase(selectedPaymentOption) || "Credit Card".equalsIgnoreCase(selectedPaymentOption);

        // The body must exist before either path starts, since startCustomBrowser and postUrl both
        // send this field.
        postData = buildPostData();
        String url = ServiceUrls.initiatePaymentUrl;
        LogUtils.logCrashlytics("Request Url: " + url);

        if (useCustomBrowser) {
            startCustomBrowser();
        } else {
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            setupWebView();
            // postUrl sends the body as a POST; getBytes uses the platform default charset.
            webView.postUrl(url, postData.getBytes());
        }

    }

    /**
     * Back first walks the WebView's own history; only when there is no earlier page does the key
     * fall through to onBackPressed and its failed result.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        if(webView != null) {
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode,event);
    }

    /**
     * Receives custom browser events. Success, failure and error callbacks only close this
     * activity; the result screen for success and failure URLs is opened by BankWebViewClient.
     */
    class BrowserCallback extends PayUCustomBrowserCallback {


        @Override
        public void setCBProperties(WebView webview, Bank payUWebChromeClient) {
            // Both clients wrap the bank object, so the library keeps its own page handling while
            // BankWebViewClient adds result detection.
            webview.setWebChromeClient(new PayUWebChromeClient(payUWebChromeClient));
            webview.setWebViewClient(new BankWebViewClient(payUWebChromeClient, AppConfig.authKey));
        }

        @Override
        public void onBackApprove() {
            backApproved = true;
        }

        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            super.onBackButton(builder);
        }

        @Override
        public void onPaymentSuccess(String s,String s1) {
            activity.finish();
        }

        @Override
        public void onPaymentFailure(String responseData,String requestData) {
            activity.finish();
        }

        @Override
        public void onPaymentTerminate() {
            // A terminate after an approved back press is reported as a failed payment; otherwise
            // the activity just closes.
            if(backApproved)
                CartHelper.getInstance().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean,
                        paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
            activity.finish();
        }

        @Override
        public void onCBErrorReceived(int i, String s) {
            activity.finish();
        }
    }

    /*
    * WebViewClient to handle result for payment*/
    private class BankWebViewClient extends PayUWebViewClient {

        /**
         * Building the client resets resultSent, so each custom browser session can report one
         * result.
         */
        BankWebViewClient(Bank bank, String assetId)
        {
            super(bank, assetId);
            resultSent = false;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebugTag("Payment", "Url: " + url);
            if(url!=null){
                if (CartHelper.isSuccessUrl(url)) {
                    // Only the first matching URL opens the result screen, even if later URLs also
                    // match.
                    if(!resultSent) {
                        resultSent = true;
                        CartHelper.getInstance().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "success",
                                selectedPaymentOption, cartBean, paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
                    }
                    ((Activity)view.getContext()).finish();
                    // Besides the activity hosting the view, this activity is closed too.
                    finish();
                }
                else if (CartHelper.isFailureUrl(url)) {
                    if(!resultSent) {
                        resultSent = true;
                        CartHelper.getInstance().openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption,
                                cartBean, paymentOptionName, paymentOptionId, null, emiId, isGuestUser);
                    }
                    ((Activity)view.getContext()).finish();
                    finish();
                }
                // Matching URLs still go on to the library's handler after the result is sent.
                return super.shouldOverrideUrlLoading(view, url);
            }


            // A null URL is consumed without loading anything.
            return true;
        }
    }



}
