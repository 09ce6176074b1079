/*
 * Shows the confirmation screen after a C2B order. It displays the order ID passed in the
 * launching intent and reports one page-state analytics event when created. Both the continue
 * button and the back key send the user to HomeActivity in a fresh task.
 */
package com.veldania.activities.c2b;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;

public class C2BOrderPlacedActivity extends BaseActivity {


    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTransparentStatusBar(this);
        setContentView(R.layout.activity_order_placed_c2b);
        setupDrawerToolbar("Order Placed");
        if (getIntent() != null) {
            orderId = getIntent().getStringExtra("orderId");
        }
        // The order ID line is filled only when the extra is present and non-empty; otherwise the
        // layout's own text stays.
        if (AppUtils2.isNotEmpty(orderId))
            ((TextView) findViewById(R.id.tv_orderId)).setText("Order ID : " + orderId);
        findViewById(R.id.tv_button).setOnClickListener(this::onContinueClicked);
        trackOrderPlaced(this);
    }
    private void onContinueClicked(View v) {
        goToHome();
    }
    private void goToHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK with CLEAR_TASK wipes the current task before HomeActivity starts, so back from
        // home cannot land on this screen again.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    private void trackOrderPlaced(Context context) {
        try {
            String pagetype = "C2B ThankYouPage";
            Hashtable<String, Object> stateData = new Hashtable<>();
            stateData.put("pagename.page", pagetype);
            stateData.put("cat.pageType", pagetype);
            AnalyticsTracker.trackState(context, pagetype, stateData);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes this screen; goToHome then starts home in its own cleared task.
        super.onBackPressed();
        goToHome();
    }
}
