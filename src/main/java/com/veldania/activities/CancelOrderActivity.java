/*
 * Lets the user cancel an order passed in as an OrderItemBean. It shows the order ID, date,
 * payment mode, products, item count and summed refund, and loads the cancellation reasons from
 * the order-tracking service into a list handed to ReasonsRecyclerViewAdapter. The submit button
 * asks that adapter for the selected reason. callbackMethod, the CustomInterface hook given to the
 * adapter, turns the result into a comment and calls cancelOrderAPI to post the cancellation. On
 * success a blocking dialog finishes the screen and posts EventBus events so other screens can
 * refresh or close. A FINISH_SCREEN local broadcast also closes the screen, registered in onCreate
 * and removed in onDestroy.
 */
package com.veldania.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.CancelOrderAdapter;
import com.veldania.adapter.ReasonsRecyclerViewAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ReasonItem;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.CustomInterface;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderActivity extends VeldaniaBaseActivity implements CustomInterface, NetworkRequest.ResponseListener<ArrayList<ReasonItem>> {
    public static final String REASON_ID_UPDATE_SIZE_COLOR = "5";
    public static final String REASON_ID_OTHER = "3";
    public static final String REASON_ID_FOUND_PRICE_LESS = "10";
    public static final String REASON_ID_COD_FEE_HIGH = "8";
    /**
     * Action of the local broadcast that closes this screen, matched by the IntentFilter
     * registered at the end of onCreate.
     */
    public static final String FINISH_SCREEN = "finish_screen";
    RecyclerView reasonsRecyclerView;
    RadioGroup reasonslayout;
    /**
     * Filled in place by parseData and passed to ReasonsRecyclerViewAdapter at construction;
     * onResponse only calls notifyDataSetChanged and never hands the adapter a new list.
     */
    ArrayList<ReasonItem> reasonsList;
    LoadingDialog progressDialog;
    private TextView orderId, orderDate, paymentMode;
    private CustomInterface customInterface;
    ReasonsRecyclerViewAdapter recyclerViewAdapter;
    private RecyclerView recyclerView;
    private TextView cancelBtn, submitBtn, itemCount, refundAmount;
    private OrderDetailBean orderDetailBean;
    /**
     * Derived once in onCreate: item_count is the number of product rows and total_amount is the
     * sum of their prices as NumberUtils.parseIntOrZero reads them. For example, prices "499" and
     * "250" give 749.
     */
    int item_count, total_amount;
    private OrderItemBean orderItemBean;
    CancelOrderAdapter cancelOrderAdapter;
    LinearLayoutManager linearLayoutManager;
    private ScrollView scrollView;
    LinearLayout others;
    EditText others_et;
    /**
     * Set when any product has non-empty variant text or hasVariant set, then passed to the
     * reasons adapter.
     */
    private boolean isVariantAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);
        customInterface = this;

        // The later code dereferences this bean without a check, so the launching intent must
        // carry an orderItemBean extra.
        orderItemBean = getIntent().getParcelableExtra("orderItemBean");


        // reasonsList is null on each new instance, so this branch runs every time and starts the
        // reasons request before the views below are looked up.
        if (reasonsList == null) {
            reasonsList = new ArrayList<>();
            fetchOrderDetails();
        }
        item_count = orderItemBean.productItems.size();
        for (int i = 0; i < item_count; i++) {
            total_amount += NumberUtils.parseIntOrZero(orderItemBean.productItems.get(i).price);
        }
        orderId = (TextView) findViewById(R.id.order_id);
        orderDate = (TextView) findViewById(R.id.order_date);
        paymentMode = (TextView) findViewById(R.id.payment_mode);
        reasonsRecyclerView = (RecyclerView) findViewById(R.id.reasons_recyclerview);
        reasonslayout = (RadioGroup) findViewById(R.id.rg_reasons);
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        cancelBtn = (TextView) findViewById(R.id.cancel_btn);
        submitBtn = (TextView) findViewById(R.id.submit_btn);
        itemCount = (TextView) findViewById(R.id.number_of_items);
        refundAmount = (TextView) findViewById(R.id.refund);
        others = (LinearLayout) findViewById(R.id.ll_others);
        others_et = (EditText) findViewById(R.id.others_reason);

        // Only the value after each label is wrapped in a font tag, so the label keeps the view's
        // colour and the value gets the darker one.
        orderId.setText(Html.fromHtml("Order ID: <font color=\'#212121\'>" + orderItemBean.orderId + "</font>"));
        orderDate.setText(Html.fromHtml("Placed On: <font color=\'#212121\'>" + orderItemBean.placedDate + "</font>"));
        if (orderItemBean.isCODOrder) {
            paymentMode.setText(Html.fromHtml("Payment Mode: <font color=\'#212121\'>Cash on delivery</font>"));
        } else {
            paymentMode.setText(Html.fromHtml("Payment Mode: <font color=\'#212121\'>Prepaid</font>"));
        }
        setToolBar(getString(R.string.cancel_order));

        //product details
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        cancelOrderAdapter = new CancelOrderAdapter(orderItemBean.productItems, this);
        recyclerView.setAdapter(cancelOrderAdapter);

        for (OrderProductBean orderProductBean :
                orderItemBean.productItems) {
            // && binds tighter than ||, so a row counts when it has non-empty variantTxt, or when
            // hasVariant is true whatever the text.
            if (orderProductBean.variantTxt != null && orderProductBean.variantTxt.length() > 0 || orderProductBean.hasVariant) {
                isVariantAvailable = true;
            }
        }


        // reasonsList
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        reasonsRecyclerView.setLayoutManager(linearLayoutManager);

        recyclerViewAdapter = new ReasonsRecyclerViewAdapter(reasonsList, this, orderItemBean);

        recyclerViewAdapter.setVariantAvailable(isVariantAvailable);

        recyclerViewAdapter.setCustomInterface(customInterface);
        recyclerViewAdapter.setScrollView(scrollView);
        // Freezes layout updates and scrolling on the reasons list, which sits inside the
        // ScrollView given to the adapter above.
        reasonsRecyclerView.setLayoutFrozen(true);
        reasonsRecyclerView.setAdapter(recyclerViewAdapter);
        // A count of 0 leaves the layout's default text, 1 uses the singular "item", and anything
        // above 1 uses "items".
        if (item_count == 1) {
            itemCount.setText("You are cancelling " + item_count + " item from the order:");
        } else if (item_count > 1) {
            itemCount.setText("You are cancelling " + item_count + " items from the order:");
        }
        // The refund is the integer sum from onCreate, shown after the currency sign with no
        // decimal part.
        refundAmount.setText("Refund Total: " + "\u20B9" + total_amount);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelOrderActivity.this.finish();
            }
        });
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submission goes through the adapter; the cancellation request itself is made in
                // callbackMethod, the hook registered with setCustomInterface.
                recyclerViewAdapter.getSelectedReason();
            }
        });
        IntentFilter intentFilter = new IntentFilter(FINISH_SCREEN);
        LocalBroadcastManager.getInstance(this).registerReceiver(finishScreen, intentFilter);
    }

    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so the receiver lives
     * exactly as long as the activity.
     */
    private BroadcastReceiver finishScreen = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CancelOrderActivity.this.finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishScreen);
    }

    /**
     * Requests the reasons for this order from the order-tracking URL, using the stored email
     * (URL-encoded) and user_id, which default to empty strings when not saved. The reply goes
     * through parseData and then onResponse or onError, and both of those dismiss the loading
     * dialog shown here.
     */
    private void fetchOrderDetails() {

        progressDialog = LoadingDialog.show(this);
        NetworkRequest networkRequest = new NetworkRequest(this, this);
        networkRequest.setSecureRequest(true);
        String mail = PrefsHelper.getString(this, "email", "");
        String user_id = PrefsHelper.getString(this, "user_id", "");
        networkRequest.execute(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(mail) + "&user_id=" + user_id + "&order_id=" + orderItemBean.orderId);
    }

    /**
     * Returns null on a "failed" status, after toasting the server's msg if there is one, and also
     * on malformed JSON. Otherwise it returns the refilled reasonsList. Defaults are passed for
     * order_info and reasons so their absence yields an empty list rather than an exception.
     */
    @Override
    public ArrayList<ReasonItem> parseData(String response) throws JSONException {


        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = JsonUtils.optString("status", jsonObject);
            String error_message = JsonUtils.optString("msg", jsonObject);
            if ("failed".equalsIgnoreCase(status)) {
                if (AppUtils2.isNotEmpty(error_message)) {
                    Toast.makeText(this, error_message, Toast.LENGTH_SHORT).show();
                }
                return null;
            } else {
                JSONObject orderInfoObj = JsonUtils.getJsonObject("order_info", jsonObject, new JSONObject());
                JSONArray jsonArray = JsonUtils.getJsonArray("reasons", orderInfoObj, new JSONArray());

                // The list is cleared before it is refilled, so a repeated response replaces the
                // reasons instead of appending duplicates.
                reasonsList.clear();
                for (int i = 0; i < jsonArray.length(); i++) {
                    ReasonItem reason = new ReasonItem();
                    reason.id = JsonUtils.optString("reason_id", JsonUtils.optJsonObjectAt(i, jsonArray));
                    reason.reason = JsonUtils.optString("reason", JsonUtils.optJsonObjectAt(i, jsonArray));
                    reasonsList.add(reason);
                }
            }
        } catch (JSONException e) {
            LogUtils.logException(e);
            return null;
        }
        return reasonsList;
    }

    @Override
    public void onResponse(ArrayList<ReasonItem> items) {
        LoadingDialog.dismiss(progressDialog);
        // The items argument goes unused; the adapter redraws from reasonsList, which parseData
        // already filled in place.
        if (reasonsList != null) recyclerViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(VolleyError volleyError) {
        LoadingDialog.dismiss(progressDialog);
        // The message depends on connectivity: with a network present the failure is reported as a
        // server error, otherwise as no connection.
        if (AppUtils2.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the cancellation with the chosen reason id and comment. Analytics runs first inside
     * its own catch, so a tracking failure cannot stop the request. The first product's id stands
     * in for the order in that event, which would throw (and be ignored) on an empty product list.
     */
    public void cancelOrderAPI(String showText, String selectedreasonId) {
        try {
            String selectedReson = "";
            // Finds the selected reason by case-insensitive id match; with no match the tracked
            // reason stays empty.
            for (int i = 0; i < reasonsList.size(); i++) {
                if (selectedreasonId.equalsIgnoreCase(reasonsList.get(i).id)) {
                    selectedReson = reasonsList.get(i).title;
                    break;
                }
            }
            trackCancleButtonClick(orderItemBean.orderId, orderItemBean.productItems.get(0).productId, selectedReson);
        } catch (Exception ignored) {
        }

        progressDialog = LoadingDialog.show(this);
        NetworkRequest networkRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<String>() {
            @Override
            public String parseData(String response) throws JSONException {
                // The body is round-tripped through JSONObject, so a reply that is not JSON fails
                // at parsing and onResponse receives normalised JSON text.
                return new JSONObject(response).toString();
            }

            @Override
            public void onResponse(String string) {
                LoadingDialog.dismiss(progressDialog);
                try {
                    if (string != null) {
                        JSONObject responseObject = new JSONObject(string);


                        String status = JsonUtils.optString("status", responseObject);


                        // Only the exact, case-sensitive status Successful counts as done. Any
                        // other status toasts a generic error and leaves the screen open for
                        // another try.
                        if (status.equals("Successful")) {
                            showAfterCancelDialog(orderItemBean.isCODOrder);

                        } else {
                            Toast.makeText(CancelOrderActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError volleyError) {
                LoadingDialog.dismiss(progressDialog);
                if (AppUtils2.isNetworkAvailable(CancelOrderActivity.this)) {
                    Toast.makeText(CancelOrderActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CancelOrderActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Form parameters: order id, reason id and comment, plus user_id, ttl and token from
        // preferences. ttl and token default to empty strings; user_id defaults to null when it is
        // not stored.
        Map<String, String> params = new HashMap<>();
        params.put("key", "YOUR_API_KEY");
        params.put("order_id", orderItemBean.orderId);
        params.put("reasons", selectedreasonId);
        params.put("comment", showText);

        String userId = PrefsHelper.getString(CancelOrderActivity.this, "user_id", null);
        String ttl = PrefsHelper.getString(CancelOrderActivity.this, "ttl", "");
        String token = PrefsHelper.getString(CancelOrderActivity.this, "token", "");

        params.put("ttl", ttl);
        params.put("token", token);

        params.put("user_id", userId);
        // All request options are set before execute sends the request to ordersUrl.
        networkRequest.setSecureRequest(true);
        networkRequest.setParams(params);
        networkRequest.setSecureParam(true);
        networkRequest.setRequestMethod(2);
        networkRequest.setIsTokenRequired(false);
        networkRequest.execute(ServiceUrls.ordersUrl);
    }

    /**
     * Reuses the address and phone update confirmation layout, relabelled for a cancellation. The
     * refund sentence appears only for prepaid orders. Because setCancelable(false) is set, back
     * and outside touches do not close it, and Done is the only way out.
     */
    private void showAfterCancelDialog(boolean isCod) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_after_address_or_phonenumber_update, null, false);
        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.show();
        TextView tvInfo = (TextView) view.findViewById(R.id.tv_info);
        TextView tvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
        tvMsg.setVisibility(View.VISIBLE);
        tvOk.setText("Done");
        tvMsg.setText("Order Cancelled");
        dialog.setCancelable(false);
        if (!isCod)
            tvInfo.setText("Order ID " + orderItemBean.orderId + " has been cancelled and refund has been initiated");
        else
            tvInfo.setText("Order ID " + orderItemBean.orderId + " has been cancelled");

        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the screen and then notifies listeners: a return_filed subscriber gets
                // that event plus refresh_this_page, and close_this_page is posted only when
                // someone has registered for it.
                dialog.dismiss();
                CancelOrderActivity.this.finish();

                if (EventBus.getInstance().hasEvent("return_filed")) {
                    EventBus.getInstance().post("return_filed", "");
                    EventBus.getInstance().post("refresh_this_page", null);
                }

                if (EventBus.getInstance().hasEvent("close_this_page")) {
                    EventBus.getInstance().post("close_this_page", null);
                }
            }
        });
        dialog.show();
    }

    @Override
    public void callbackMethod(String price, String reason, String reasonid) {
        if (price == null && reason == null) {
            cancelOrderAPI("", reasonid);
        } else {
            String comment = "Price: " + price + " | Source: " + reason;
            cancelOrderAPI(comment, reasonid);
        }
    }

    /**
     * Sends the order-cancellation action with the order id, a single-product string such as
     * ";123;;" and the reason title; every exception is ignored.
     */
    private void trackCancleButtonClick(String mWorldPurchaseId, String productId, String reason) {
        try {
            Hashtable eVars = new Hashtable();
            eVars.put("myapp.cancel", "1");
            eVars.put("order.purchaseid", mWorldPurchaseId);
            eVars.put("&&products", ";" + productId + ";;");
            eVars.put("myapp.cancellationReaso", reason);
            OmnitureTrackingHelper.trackAction(this, "myapp.orderCancellation", eVars);

        } catch (Exception ex) {
        }

    }
}
