// Stand-in for PayU CustomBrowser's CustomBrowserConfig, not the real SDK: the settings the app gives the browser.
package com.payu.custombrowser.bean;

public class CustomBrowserConfig {

    private final String merchantKey;
    private final String transactionId;
    /**
     * These options, like merchantKey, are only stored: CustomBrowser here reads just the post
     * URL, post data and transaction id, whereas the SDK's browser acts on them.
     */
    private boolean viewPortWideEnable, autoApprove, autoSelectOtp, disableBackButtonDialog, merchantSmsPermission,
            magicRetry;
    private int storeOneClickHash;
    private String postUrl;
    private String payuPostData;

    public CustomBrowserConfig(String merchantKey, String transactionId) {
        this.merchantKey = merchantKey;
        this.transactionId = transactionId;
    }

    public String getTransactionID() {
        return transactionId;
    }

    public void setViewPortWideEnable(boolean enable) {
        viewPortWideEnable = enable;
    }

    public void setAutoApprove(boolean autoApprove) {
        this.autoApprove = autoApprove;
    }

    public void setAutoSelectOTP(boolean autoSelectOtp) {
        this.autoSelectOtp = autoSelectOtp;
    }

    public void setDisableBackButtonDialog(boolean disable) {
        disableBackButtonDialog = disable;
    }

    public void setMerchantSMSPermission(boolean permission) {
        merchantSmsPermission = permission;
    }

    public void setmagicRetry(boolean magicRetry) {
        this.magicRetry = magicRetry;
    }

    public void setStoreOneClickHash(int storeOneClickHash) {
        this.storeOneClickHash = storeOneClickHash;
    }

    public void setPostURL(String postUrl) {
        this.postUrl = postUrl;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public String getPostURL() {
        return postUrl;
    }

    public String getPayuPostData() {
        return payuPostData;
    }
}
