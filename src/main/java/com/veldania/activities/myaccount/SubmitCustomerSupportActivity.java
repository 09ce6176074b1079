/*
 * Shows a confirmation after a support request. The text passed under json_data in the launching
 * intent's data bundle fills the submit view, and tapping the continue view closes the screen.
 * onStart records the screen view with GoogleTracker and logs any failure instead of throwing it.
 */
package com.veldania.activities.myaccount;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.VeldaniaApplication;
import com.veldania.analytics.GoogleTracker;
import com.veldania.activities.BaseActivity;
import com.veldania.utils.AppUtils;
import com.veldania.utils.LogUtils;

public class SubmitCustomerSupportActivity extends BaseActivity {
    private String supportMessage;

    private void showSupportMessage() {
        TextView submitView = (TextView) findViewById(R.id.submit);
        TextView continueView = (TextView) findViewById(R.id.continueshopping);
        submitView.setText(supportMessage);
        continueView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                finish();
            }
        });
    }

    public void onCreate(Bundle bundle) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(bundle);
        setContentView(R.layout.submit_customer_support);
        setupDrawerToolbar("Support Ticket Created");
        try {
            // A missing data bundle throws here and is logged. supportMessage then stays null, and
            // setText shows empty text.
            supportMessage = getIntent().getBundleExtra("data").getString("json_data");
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
        showSupportMessage();
    }

    public void onStart() {
        super.onStart();
        try {
            GoogleTracker.trackScreen(this, "SubmitCustomerSupportForm");
        } catch (NullPointerException e1) {
            LogUtils.logException(e1);
        } catch (Exception e1) {
            LogUtils.logException(e1);
        }
    }
}
