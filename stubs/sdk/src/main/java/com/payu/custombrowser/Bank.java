// Stand-in for PayU CustomBrowser's Bank (the browser's bank-page helper), not the real SDK.
// The app only passes it on to PayUWebViewClient and PayUWebChromeClient.
package com.payu.custombrowser;

public class Bank {
}
