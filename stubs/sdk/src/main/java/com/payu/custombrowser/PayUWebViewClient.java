// Stand-in for PayU CustomBrowser's PayUWebViewClient, not the real SDK: a plain WebViewClient
// for the app to extend.
package com.payu.custombrowser;

import android.webkit.WebViewClient;

public class PayUWebViewClient extends WebViewClient {

    public PayUWebViewClient(Bank bank, String merchantKey) {
    }
}
