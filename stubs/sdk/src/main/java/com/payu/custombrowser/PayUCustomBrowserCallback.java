// Stand-in for PayU CustomBrowser's PayUCustomBrowserCallback, not the real SDK: every callback
// does nothing unless the app overrides it.
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

public abstract class PayUCustomBrowserCallback {

    public void setCBProperties(WebView webView, Bank bank) {
    }

    public void onBackApprove() {
    }

    public void onBackDismiss() {
    }

    public void onBackButton(AlertDialog.Builder builder) {
    }

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onCBErrorReceived(int errorCode, String errorMessage) {
    }

    public void onPaymentTerminate() {
    }
}
