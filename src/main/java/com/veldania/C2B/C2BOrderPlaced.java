/*
 * Shows the confirmation screen after a C2B order is placed: it reads an optional order ID from
 * the launching intent and shows it, records a page-view analytics event, and sends the user to
 * HomeActivity in a fresh task when either the on-screen button or the system back key is used.
 */
package com.veldania.C2B;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.veldania.HomeActivity;
import com.veldania.R;
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.Hashtable;

public class C2BOrderPlaced extends VeldaniaBaseActivity {

    private TextView llBtn;
    private String orderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CommonUtils.changeStatusBarColor(C2BOrderPlaced.this);
        setContentView(R.layout.activity_order_placed_c2b);
        setToolBar("Order Placed");
        // Without the orderId extra the field stays null.
        if (this.getIntent() != null)
            orderId = this.getIntent().getStringExtra("orderId");
        // The order ID line is filled only when the extra passes AppUtils2.isNotEmpty. Otherwise
        // the layout's own text stays.
        if (AppUtils2.isNotEmpty(orderId)) {
            ((TextView) findViewById(R.id.tv_orderId)).setText("Order ID : " + orderId);

        }
        llBtn = (TextView) findViewById(R.id.tv_button);
        llBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButtonPress();
            }
        });

        // The page name is used as both the page name and the page type in the analytics payload
        // built by trackC2bPage.
        trackC2bPage(C2BOrderPlaced.this, "C2B ThankYouPage");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this screen first, and then the same home restart as the
        // button runs, so both exits land on a new HomeActivity task instead of the previous
        // screen.
        onBackButtonPress();
    }

    private void onBackButtonPress() {
        Intent myOrders = new Intent(C2BOrderPlaced.this, HomeActivity.class);
        myOrders.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // setFlags replaces the CLEAR_TOP added on the line above, so the intent carries only
        // NEW_TASK and CLEAR_TASK, which clear the whole task stack before HomeActivity starts.
        myOrders.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(myOrders);
    }

    /**
     * Any exception from building or sending the Omniture state is logged and swallowed, so
     * tracking cannot interrupt the screen.
     */
    private void trackC2bPage(Context context, String pageName) {
        try {
            Hashtable<String, Object> hashData = new Hashtable<>();
            hashData.put("pagename.page", pageName);
            hashData.put("cat.pageType", pageName);
            OmnitureTrackingHelper.trackState(context, pageName, hashData);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
