// Stand-in for PayU CustomBrowser's CustomBrowser, not the real SDK. The payment gateway is not
// rebuilt and no payment is ever taken: addCustomBrowser opens nothing and reports, on the main
// thread, onPaymentFailure for the transaction. Only a test may set another outcome, through
// setTestOutcome.
package com.payu.custombrowser;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class CustomBrowser {

    /** What the stand-in reports for each payment; FAILURE unless a test says otherwise. */
    public enum Outcome { FAILURE, SUCCESS, TERMINATE }

    private static volatile Outcome outcome = Outcome.FAILURE;

    /** For tests only. */
    public static void setTestOutcome(Outcome testOutcome) {
        outcome = testOutcome == null ? Outcome.FAILURE : testOutcome;
    }

    public void addCustomBrowser(Activity activity, final CustomBrowserConfig config,
            final PayUCustomBrowserCallback callback) {
        final Outcome result = outcome;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String response = "{\"txnid\":\"" + config.getTransactionID() + "\",\"status\":\""
                        + result.name().toLowerCase() + "\"}";
                switch (result) {
                    case SUCCESS:
                        callback.onPaymentSuccess(response, config.getTransactionID());
                        break;
                    case TERMINATE:
                        callback.onPaymentTerminate();
                        break;
                    default:
                        callback.onPaymentFailure(response, config.getTransactionID());
                }
            }
        });
    }
}
