package com.payu.custombrowser;

import com.payu.custombrowser.wrapper.VpaVerificationWrapper;

public class PackageListDialogFragment {

    /**
     * public constructor to instantiate package list dialog fragment
     */
    public PackageListDialogFragment() {}

    /**
     * Public method to verify a vpa
     *
     * @param vpaText vpa to verify
     */
    public void verifyVpa(String vpaText) {
        // A fresh wrapper per call, so no state carries over between verifications.
        VpaVerificationWrapper vpaVerificationWrapper=new VpaVerificationWrapper();
        vpaVerificationWrapper.verifyVpa(vpaText);
    }
}
