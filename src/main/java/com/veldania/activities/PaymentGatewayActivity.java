/*
 * Runs the payment step of checkout for an order: it builds a form-encoded POST body from stored
 * login data and the order details passed in the launching intent, then sends it to the
 * payment-initiation URL. Net banking, debit card and credit card payments on Lollipop or later go
 * through the PayU custom browser. Every other case posts into this activity's own WebView. In
 * both paths, URL checks against CartUtils success and failure patterns open the payment result
 * screen and close this activity. The flags isCBShown, isBackButtonPressed and isPaymentResultSet
 * are shared between the activity, the browser callback and the custom web client so that back
 * handling and result reporting follow the active path.
 */
package com.veldania.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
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
import com.veldania.bean.cart.CartBean;
import com.veldania.utils.CartUtils;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Reads all order context from the intent in onCreate, and the nested callback and web client read
 * the same fields when they report a result.
 */
public class PaymentGatewayActivity extends VeldaniaBaseActivity {
    private WebView webView;
    private boolean isBackButtonPressed = false;

    private String emiId;
    private ProgressBar progressBar;
    private String orderId;
    private String productId;
    private String selectedPaymentOption;
    private String selectedPaymentOptionName;
    private String paymentOptionId;
    private String postData;
    private boolean isGuestLogin;
    private Activity activity = this;
    private int otpVerified;

    /**
     * True while the PayU custom browser path is in use; onBackPressed reads it to decide whether
     * to report a failed payment itself.
     */
    boolean isCBShown;
    private String txnId = null;
    private boolean viewPortWide=false;
    /**
     * Ensures that the custom-browser web client opens the result screen once, even if several
     * success or failure URLs arrive.
     */
    private boolean isPaymentResultSet;
    private CartBean cartBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(this);
        setContentView(R.layout.activity_payment_gateway);

        progressBar=(ProgressBar)findViewById(R.id.pb_payment_gateway);
        webView=(WebView)findViewById(R.id.wv_payment);
        // A user counts as a guest if the intent says so, or if the stored login status is false
        // or missing.
        isGuestLogin=getIntent().getBooleanExtra("extra_is_guest_login", false);
        if(!isGuestLogin){isGuestLogin= !PrefsHelper.getBoolean(this, "login_status_new", false);}

        emiId=getIntent().getStringExtra("emi_id");
        otpVerified = getIntent().getIntExtra("verify_otp_type",0);
        // A missing or empty EMI id is sent as "0", so the post body always carries an emi_id
        // value.
        if(!AppUtils2.isNotEmpty(emiId)){emiId="0";}
        orderId=getIntent().getStringExtra("orderId");
        productId= getIntent().getStringExtra("product_id");
        cartBean=getIntent().getParcelableExtra("extra_cart");
        selectedPaymentOption=getIntent().getStringExtra("selected_payment_option");
        selectedPaymentOptionName=getIntent().getStringExtra("selected_payment_option_name");
        paymentOptionId=getIntent().getStringExtra("payment_option_id");

        if(selectedPaymentOption!=null){
            // The wide viewport is enabled only for "Net Banking", compared without case; other
            // options and a null option leave it false.
            viewPortWide= selectedPaymentOption.equalsIgnoreCase("Net Banking")?true:false;
        }
        isBackButtonPressed=false;
        isCBShown = PrefsHelper.getBoolean(PaymentGatewayActivity.this, "custom_browser", false);
        // The stored preference is replaced by this check: only the three listed options choose
        // the custom browser. A null option fails all three comparisons and falls to the WebView
        // path.
        if (!"Net Banking".equalsIgnoreCase(selectedPaymentOption)
                && !"Debit Card".equalsIgnoreCase(selectedPaymentOption)
                && !"Credit Card".equalsIgnoreCase(selectedPaymentOption)) {
            isCBShown = false;
        }else{
            isCBShown = true;
        }

        // Must run after webView is assigned, because createPostData reads the WebView's user
        // agent string.
        postData = createPostData();
        LogUtils.logDebug("Request Url: "+ ServiceUrls.initiatePaymentUrl);



        // The custom browser also needs Lollipop or later; on older devices isCBShown is reset to
        // false, so back presses report a failed payment.
        if (isCBShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            payUCustomBrowser();
        } else {

            isCBShown = false;
            progressBar.setVisibility(View.VISIBLE);
            webView.setVisibility(View.VISIBLE);
            // Installs the WebView client before the POST, so redirects during the first load
            // already go through the success and failure checks.
            openPaymentPage();

            webView.postUrl(ServiceUrls.initiatePaymentUrl, postData.getBytes());
        }

    }

    /**
     * Concatenates login fields from preferences, order fields and the guest flag (1 or 0) into
     * one form body. Only the user agent is URL-encoded. A missing user id becomes the text
     * "null", and cartBean must be non-null because its pincode is read.
     */
    private String createPostData() {
        String userId = PrefsHelper.getString(this, "user_id", null);
        String ttl = PrefsHelper.getString(this, "ttl", "");
        String token = PrefsHelper.getString(this, "token", "");
        String secret = PrefsHelper.getString(this, "secret", "")
                .trim();

        int isGuestLogin = this.isGuestLogin ? 1 : 0;

        String data = "user_id=" + userId + "&ttl=" + ttl + "&token=" + token + "&secret=" + secret + "&pincode=" + cartBean.pincode + "&platform=A" + "&key=YOUR_API_KEY" + "&order_id=" + orderId + "&payment_option_id=" + paymentOptionId + "&emi_id=" + emiId + "&otp_verified=" + otpVerified + "&session_id=" + AppUtils2.getSessionId(this) + "&guestUser=" + isGuestLogin;
        // If UTF-8 encoding fails, the body is returned without the user_agent parameter.
        try {
            data = data + "&user_agent=" + URLEncoder.encode(webView.getSettings().getUserAgentString(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return data;
    }


    private void openPaymentPage() {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.logDebugTag("Payment", "Url: " + url);
                if (url != null) {
                    if (CartUtils.isPaymentSuccess(url)) {
                        CartUtils cartUtils = new CartUtils();
                        cartUtils.openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId,isGuestLogin);
                        finish();
                    } else if (CartUtils.isPaymentFail(url)) {
                        CartUtils cartUtils = new CartUtils();
                        cartUtils.openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId,isGuestLogin);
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
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                CartUtils cartUtils = new CartUtils();
                cartUtils.openPaymentResult(PaymentGatewayActivity.this, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId,isGuestLogin);
                finish();
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Uses hardware layers on KitKat and later, and software rendering on older versions.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void payUCustomBrowser() {
        VeldaniaCustomBrowser veldaniaCustomBrowser=new VeldaniaCustomBrowser();
        // The transaction id is the current time in milliseconds followed by a fixed string, so it
        // differs on each launch.
        txnId = System.currentTimeMillis() + "3.6.28";
        CustomBrowserConfig customBrowserConfig = new CustomBrowserConfig("YOUR_PAYU_MERCHANT_KEY", txnId);

        customBrowserConfig.setViewPortWideEnable(viewPortWide);
        customBrowserConfig.setAutoApprove(false); // Set true to automatically approve the OTP, set False to
        // manually enter OTP
        customBrowserConfig.setAutoSelectOTP(false); // Set true to automatically select otp and press submit, set
        // False
        // to manually to it.
        customBrowserConfig.setDisableBackButtonDialog(false);// Set false to show cancel transaction popup
        customBrowserConfig.setStoreOneClickHash(1);// value=1, one click hash will be saved,
        // value= any other integer value no hash will be
        // saved.
        customBrowserConfig.setMerchantSMSPermission(true); // Use this to Enable or Disable SMS read functionality.
        customBrowserConfig.setmagicRetry(false);

        // Setting post params of payment options
        customBrowserConfig.setPostURL(ServiceUrls.initiatePaymentUrl);
        // The custom browser posts the same body to the same URL as the WebView path, so the
        // server sees one request format.
        customBrowserConfig.setPayuPostData(postData);

        CustomBrowser customBrowser = new CustomBrowser();
        customBrowser.addCustomBrowser(activity, customBrowserConfig, veldaniaCustomBrowser);

    }

    @Override
    public void onBackPressed() {
        // While the custom browser is active, back presses here do nothing. Its own dialog and
        // onBackApprove handle leaving. Otherwise a failed result is opened before the default
        // back handling.
        if (!isCBShown) {
            CartUtils cartUtils = new CartUtils();
            cartUtils.openPaymentResult(activity, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId,isGuestLogin);
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (webView != null) {
            // Back steps through the WebView's page history first; only when no history remains
            // does the key fall through to the default handling.
            if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Receives PayU custom browser events. Failure, success and error events only close the
     * activity, because results are reported by MomoePayuWebClient from the redirect URLs.
     */
    class VeldaniaCustomBrowser extends PayUCustomBrowserCallback {

        @Override
        public void onPaymentFailure(String s, String s1) {
            activity.finish();
        }

        @Override
        public void onPaymentTerminate() {

            // A failed result is opened here only when the user confirmed the cancel dialog, which
            // sets isBackButtonPressed in onBackApprove.
            if(isBackButtonPressed){
                CartUtils cartUtils = new CartUtils();
                cartUtils.openPaymentResult(activity, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId,isGuestLogin);
            }
            activity.finish();

        }

        @Override
        public void onPaymentSuccess(String s, String s1) {
            activity.finish();
        }

        @Override
        public void onCBErrorReceived(int i, String s) {
            activity.finish();
        }

        @Override
        public void setCBProperties(WebView webView, Bank bank) {
            webView.setWebChromeClient(new PayUWebChromeClient(bank));
            webView.setWebViewClient(new MomoePayuWebClient(bank, "analyticsKey"));
        }
        @Override
        public void onBackApprove() {
            isBackButtonPressed=true;
        }

        @Override
        public void onBackDismiss() {
            super.onBackDismiss();
        }

        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            super.onBackButton(builder);

        }
    }

    private class MomoePayuWebClient extends PayUWebViewClient {

        public MomoePayuWebClient(Bank cbBank, String analyticsKey) {
            super(cbBank, analyticsKey);
            // Each new client clears the flag, so a fresh custom browser session can report its
            // result once.
            isPaymentResultSet=false;

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logDebugTag("Payment", "Url: " + url);
            // On a success or failure URL, it closes both the activity hosting the browser's
            // WebView and this activity. The super result is still returned for every URL.
            if (url != null) {
                if (CartUtils.isPaymentSuccess(url)) {
                    if(!isPaymentResultSet) {
                        isPaymentResultSet = true;
                        CartUtils cartUtils = new CartUtils();
                        cartUtils.openPaymentResult(activity, orderId, productId, "success", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId,isGuestLogin);
                    }
                    ((Activity) view.getContext()).finish();
                    PaymentGatewayActivity.this.finish();
                } else if (CartUtils.isPaymentFail(url)) {
                   if(!isPaymentResultSet) {
                       isPaymentResultSet = true;
                       CartUtils cartUtils = new CartUtils();
                       cartUtils.openPaymentResult(activity, orderId, productId, "failed", selectedPaymentOption, cartBean, selectedPaymentOptionName, paymentOptionId, null, emiId, isGuestLogin);
                   }
                    ((Activity) view.getContext()).finish();
                    PaymentGatewayActivity.this.finish();
                }
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }


}
