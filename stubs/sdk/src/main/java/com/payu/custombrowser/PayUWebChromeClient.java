// Stand-in for PayU CustomBrowser's PayUWebChromeClient, not the real SDK: a plain WebChromeClient.
package com.payu.custombrowser;

import android.webkit.WebChromeClient;

public class PayUWebChromeClient extends WebChromeClient {

    public PayUWebChromeClient(Bank bank) {
    }
}
