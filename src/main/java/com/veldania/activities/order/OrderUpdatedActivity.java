/*
 * Shows the confirmation screen after an order is changed. onCreate reads the delivery date, order
 * id and two origin flags from the launching intent and wires two buttons; each button handler
 * checks its flag to decide whether to open another screen or just finish and fall back to the
 * screen that launched this one.
 */
package com.veldania.activities.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.eventbus.EventBus;
import com.veldania.utils.AppUtils;

public class OrderUpdatedActivity extends BaseActivity {

    private String orderId;
    /**
     * Set from the launching intent; when true, the order list is already underneath, so finishing
     * is enough.
     */
    private boolean fromOrderList;
    private boolean fromOrderDetails;


    private void openOrderDetails(View view) {
        // When launched from the details screen, finishing returns there; otherwise a new details
        // screen is opened for this order first.
        if (!fromOrderDetails) {
            Intent intent = new Intent(OrderUpdatedActivity.this, OrderDetailsActivity.class);
            intent.putExtra("orderId", orderId);
            startActivity(intent);
        }
        finish();
    }

    private void openOrderListing(View view) {
        if (!fromOrderList) {
            // Posts two bus events, one to refresh and one to show the order listing; no activity
            // is started here.
            EventBus.getInstance().post("refresh_this_page", null);
            EventBus.getInstance().post("show_order_listing", null);
        }
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edited);
        setupDrawerToolbar("Order Modified Successfully");
        TextView txtHeader = findViewById(R.id.submit);
        TextView btnOrderDetails = findViewById(R.id.btn_orderDetails);
        TextView btnMyOrders = findViewById(R.id.btn_myorders);
        String date = getIntent().getStringExtra("date");
        orderId = getIntent().getStringExtra("order_id");
        fromOrderList = getIntent().getBooleanExtra("from_order_list", false);
        fromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);
        // The date is placed inside an HTML font tag so it renders in a darker colour than the
        // rest of the sentence.
        txtHeader.setText(Html.fromHtml("Your order has been successfully updated. Your product is being processed & will be delivered by <font color='#353535'>" + date + "</font>."));
        btnOrderDetails.setOnClickListener(this::openOrderDetails);
        btnMyOrders.setOnClickListener(this::openOrderListing);
    }
}
