/*
 * Shows an order's items, details and refund total, loads the allowed cancellation reasons from
 * the order-tracking endpoint, and sends a cancellation PUT with the chosen reason. onCreate reads
 * the parcelable order, creates the shared reasons list and calls loadReasons; parseResponse
 * refills that same list, which the CancelReasonAdapter also holds, and onSuccess tells the
 * adapter to redraw. The submit button goes through the adapter, which calls back
 * onLowerPriceSubmitted, which calls submitCancellation; that sends analytics events first, then
 * the PUT. On success a non-cancelable dialog appears, and its OK button closes the screen and
 * posts EventBus events. A local "finish_screen" broadcast also closes the screen while it is
 * registered between onCreate and onDestroy.
 */
package com.veldania.activities.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.CancelReasonAdapter;
import com.veldania.adapter.OrderProductAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.eventbus.EventBus;
import com.veldania.listener.StringTripleListener;
import com.veldania.network.RequestManager;
import com.veldania.network.TokenRequester;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderActivity extends BaseActivity implements StringTripleListener, TokenRequester.Listener<ArrayList<ReasonItem>> {

    /**
     * Shared by the reasons load and the cancel request; each request stores its new dialog here
     * and its callbacks dismiss it.
     */
    private LoadingDialog loadingDialog;

    private CancelReasonAdapter reasonAdapter;
    /**
     * Created once in onCreate and handed to the adapter, so parseResponse must refill this same
     * instance rather than replace it, or the adapter would keep showing the old list.
     */
    private ArrayList<ReasonItem> reasons;
    private OrderItemBean orderItem;
    private int itemCount;
    /**
     * Sum of the product prices parsed as ints, where a price that does not parse counts as zero;
     * prices "499" and "abc" give 499.
     */
    private int refundTotal;
    /**
     * Set in onCreate when any product has an option summary or is modifiable, and then passed to
     * the adapter's setFacingIssueEnabled.
     */
    private boolean hasCustomisation = false;

    /**
     * Closes this screen when another component broadcasts "finish_screen" locally.
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Shows the loading dialog and fetches the order's tracking data, whose "reasons" array feeds
     * parseResponse; this activity itself is the listener, so onSuccess or onError dismisses the
     * dialog.
     */
    private void loadReasons() {

        loadingDialog = LoadingDialog.show(CancelOrderActivity.this);
        TokenRequester<ArrayList<ReasonItem>> request = new TokenRequester<>(CancelOrderActivity.this , this);
        request.setUseTokenParams(true);

        String email = PrefsHelper.getString(CancelOrderActivity.this, "email", "");
        String userId = PrefsHelper.getString(CancelOrderActivity.this, "user_id", "");
        // Only the email goes through Uri.encode, since it can hold characters such as '+' or '@';
        // user id and order id are appended as they are.
        request.fetch(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(email) + "&user_id=" + userId + "&order_id=" + orderItem.orderId);
    }

    private void onCancelClick(View v) {
        finish();
    }

    /**
     * The adapter decides what to submit and reports back through onLowerPriceSubmitted.
     */
    private void onSubmitClick(View v) {
        reasonAdapter.submitCancellation();
    }

    /**
     * Closes the screen, then posts "return_filed" and "refresh_this_page" only if some listener
     * has registered "return_filed", and posts "close_this_page" only if that event has a
     * listener.
     */
    private void onDialogOkClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        finish();
        if(EventBus.getInstance().hasEvent("return_filed")){
            EventBus.getInstance().post("return_filed", "");
            EventBus.getInstance().post("refresh_this_page", null);
        }
        if(EventBus.getInstance().hasEvent("close_this_page")){
            EventBus.getInstance().post("close_this_page", null);
        }
    }

    /**
     * Returns early when the activity is no longer alive, so no dialog is attached to a finishing
     * screen; the flag selects the text, and only prepaid orders mention the refund.
     */
    private void showCancelledDialog(boolean isCod){

        if(!AppUtils2.isContextAlive(this)){
            return;
        }


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_after_address_or_phonenumber_update, null);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.show();

        TextView info = (TextView) dialogView.findViewById(R.id.tv_info);
        TextView msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        TextView ok = (TextView) dialogView.findViewById(R.id.tv_ok);
        msg.setVisibility(View.VISIBLE);

        ok.setText(getString(R.string.done));
        msg.setText(getString(R.string.order_cancelled));

        // With back and outside taps disabled, the OK button is the only way out, so its handler's
        // finish and event posts always run.
        dialog.setCancelable(false);

        if(!isCod){
            info.setText("Order ID " + orderItem.orderId + " has been cancelled and refund has been initiated");
        }else{
            info.setText("Order ID " + orderItem.orderId + " has been cancelled");
        }

        dialogView.findViewById(R.id.tv_ok).setOnClickListener(v -> onDialogOkClick(dialog, v));
        dialog.show();

    }


    /**
     * Sends the cancel action with the order id, the product in the form ";id;;" (for product P12
     * that is ";P12;;") and the reason text; any exception is caught so a tracking failure cannot
     * stop the cancellation.
     */
    private void trackCancellationEvent(String orderId, String productId, String reason) {

        try {

            Hashtable<String, String> contextTable = new Hashtable<String, String>();
            contextTable.put("myapp.cancel", "1");
            contextTable.put("order.purchaseid", orderId);
            contextTable.put("&&products", ";" + productId + ";;");
            contextTable.put("myapp.cancellationReaso", reason);
            AnalyticsTracker.trackAction(this, "myapp.orderCancellation", contextTable);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Sends an "order_cancelled" event built from the order fields; city is added only when
     * present, and product id, quantity and name come from the first product only.
     */
    private void trackOrderCancelledEvent(){

        try {

            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            properties.addAttribute("order_status", orderItem.orderStatus);
            properties.addAttribute("order_id", orderItem.orderId);
            properties.addAttribute("currency", "INR");
            properties.addAttribute("order_date_time", orderItem.orderDate);
            properties.addAttribute("order_delivery_date", orderItem.expectedDeliveryDate);
            properties.addAttribute("purchase_amount", orderItem.trackingUrl);
            properties.addAttribute("discount_value", 0);

            if (orderItem.shippingAddress != null && AppUtils2.isNotEmpty(orderItem.shippingAddress.city)){
                properties.addAttribute("city", orderItem.shippingAddress.city);
            }
            if(orderItem.products != null && orderItem.products.size() > 0){
                properties.addAttribute("product_id", orderItem.products.get(0).productId);
                properties.addAttribute("quantity", orderItem.products.get(0).amount);
                properties.addAttribute("product_name", orderItem.products.get(0).productName);
            }

            MoEngageTracker.sendMoeEvent("order_cancelled", properties, this);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Maps the reason id to its text by a case-insensitive match, leaving it empty when nothing
     * matches or the list is not loaded. Tracking runs inside its own try, so an error there, such
     * as an empty product list at get(0), still lets the PUT go out. The request then carries the
     * order id, reason id, comment and the stored session values.
     */
    public void submitCancellation(String comment, String reason_id) {

        try {
            String reason = "";
            if (reasons != null) {
                for (int i = 0; i < reasons.size(); i++) {
                    if (reason_id.equalsIgnoreCase(reasons.get(i).reasonId)) {
                        reason = reasons.get(i).reasonText;
                        break;
                    }
                }
            }
            trackCancellationEvent(orderItem.orderId, orderItem.products.get(0).productId, reason);
            trackOrderCancelledEvent();
        }catch (Exception e){
            e.printStackTrace();
        }

        loadingDialog = LoadingDialog.show(CancelOrderActivity.this);
        TokenRequester<String> request = new TokenRequester<>(CancelOrderActivity.this, new TokenRequester.Listener<String>() {
            @Override
            public void onSuccess(String response) {
                LoadingDialog.dismiss(loadingDialog);
                // A null response dismisses the dialog and shows no message at all.
                if (response != null) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String msg = JsonUtils.optString("status", object);
                        // Only the status "Successful", in any letter case, counts as a
                        // cancellation; any other value, or a missing status, shows the generic
                        // toast.
                        if("Successful".equalsIgnoreCase(msg)){
                            showCancelledDialog(orderItem.isCod);
                        }else{
                            Toast.makeText(CancelOrderActivity.this, "Some error occurred", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public String parseResponse(String json) throws JSONException {
                // Parsing the body into a JSONObject and back makes malformed JSON throw here,
                // before onSuccess is reached.
                return new JSONObject(json).toString();
            }

            @Override
            public void onError(VolleyError error) {

                LoadingDialog.dismiss(loadingDialog);
                if (AppUtils2.isNetworkAvailable(CancelOrderActivity.this)) {
                    Toast.makeText(CancelOrderActivity.this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CancelOrderActivity.this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
                }
            }
        });


        Map<String, String> params = new HashMap<String, String>();
        params.put("key", "API_KEY_PLACEHOLDER");
        params.put("order_id", orderItem.orderId);
        params.put("reasons", reason_id);
        params.put("comment", comment);

        // User id falls back to null here, while ttl and token fall back to an empty string.
        String userId = PrefsHelper.getString(this, "user_id", null);
        String ttl = PrefsHelper.getString(this, "ttl", "");
        String token = PrefsHelper.getString(this, "token", "");
        params.put("ttl", ttl);
        params.put("token", token);
        params.put("user_id", userId);

        // The ttl, token and user id are already in the params map, and appending the token to the
        // URL is switched off.
        request.setUseTokenParams(true);
        request.setParams(params);
        request.setAppendToParams(true);
        request.setMethod(Request.Method.PUT);
        request.setAppendTokenToUrl(false);
        request.fetch(ServiceUrls.ordersListUrl);

    }

    @Override
    public void onSuccess(ArrayList<ReasonItem> reasons) {
        LoadingDialog.dismiss(loadingDialog);

        if (this.reasons != null) {
            reasonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public ArrayList<ReasonItem> parseResponse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String status = JsonUtils.optString("status", object);

            // Any status other than "failed", including a missing one, is treated as success; a
            // missing "order_info" or "reasons" becomes an empty object or array, which gives an
            // empty list.
            if (!"failed".equalsIgnoreCase(status)) {
                JSONObject orderInfo = JsonUtils.getJsonObject("order_info", object, new JSONObject());
                JSONArray array = JsonUtils.getJsonArray("reasons", orderInfo, new JSONArray());
                // Clearing first keeps a repeated load from adding the same reasons twice to the
                // list the adapter shares.
                reasons.clear();
                for (int i = 0; i < array.length(); i++) {
                    ReasonItem item = new ReasonItem();
                    item.reasonId = JsonUtils.optString("reason_id", JsonUtils.optJsonObjectAt(i, array));
                    item.reasonText = JsonUtils.optString("reason", JsonUtils.optJsonObjectAt(i, array));
                    reasons.add(item);
                }

                return reasons;
            } else {
                // A failed load toasts the server's "msg" if it has one and returns null.
                String msg = JsonUtils.optString("msg", object);
                if (AppUtils2.isNotEmpty(msg)) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        } catch (JSONException e) {
            LogUtils.logException(e);
            return null;
        }
    }

    @Override
    public void onLowerPriceSubmitted(String price, String source, String id) {
        if (price == null && source == null) {
            submitCancellation("", id);
        } else {
            submitCancellation("Price: " + price + " | Source: " + source, id);
        }
    }

    @Override
    public void onError(VolleyError error) {

        LoadingDialog.dismiss(loadingDialog);

        if (AppUtils2.isNetworkAvailable(this)) {
            Toast.makeText(this, getString(R.string.error_server), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.noInternetConn), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_order);

        orderItem = getIntent().getParcelableExtra("orderItemBean");

        // The list must exist before loadReasons, because parseResponse clears and fills it in
        // place.
        if (reasons == null) {
            reasons = new ArrayList<>();
            loadReasons();
        }

        // Count and refund total are taken from all products of the parcelable order.
        if(orderItem != null){
            itemCount = orderItem.products.size();
            for (int i = 0; i < itemCount; i++) {
                refundTotal += NumberUtils.parseIntOrZero(orderItem.products.get(i).price);
            }
        }

        TextView orderId =  findViewById(R.id.order_id);
        TextView orderDate =  findViewById(R.id.order_date);
        TextView paymentMode =  findViewById(R.id.payment_mode);
        RecyclerView reasonsRecyclerView = findViewById(R.id.reasons_recyclerview);
        ScrollView scrollView = findViewById(R.id.scroll_view);
        RecyclerView productsRecyclerView = findViewById(R.id.recyclerView);
        TextView cancelButton = findViewById(R.id.cancel_btn);
        TextView submitButton = findViewById(R.id.submit_btn);
        TextView numberOfItems = findViewById(R.id.number_of_items);
        TextView refund = findViewById(R.id.refund);

        // The HTML font tag colours only the value after each label.
        orderId.setText(Html.fromHtml("Order ID: " + "<font color='#212121'>" + orderItem.orderId + "</font>"));
        orderDate.setText(Html.fromHtml("Placed On: " + "<font color='#212121'>" + orderItem.orderDate + "</font>"));
        if(orderItem.isCod){
            paymentMode.setText(Html.fromHtml("Payment Mode: " + "<font color='#212121'>Cash on delivery</font>"));
        }else{
            paymentMode.setText(Html.fromHtml("Payment Mode: " + "<font color='#212121'>Prepaid</font>"));
        }

        setupDrawerToolbar(getString(R.string.cancel_order));

        productsRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        OrderProductAdapter productAdapter = new OrderProductAdapter(orderItem.products, this);
        productsRecyclerView.setAdapter(productAdapter);

        // Any one product with a non-empty option summary, or one marked modifiable, turns the
        // flag on.
        for (OrderProductBean p : orderItem.products) {
            if ((p.optionSummary != null && p.optionSummary.length() > 0) || p.isModifiable) {
                hasCustomisation = true;
            }
        }

        reasonsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        reasonAdapter = new CancelReasonAdapter(reasons, this, orderItem);
        reasonAdapter.setFacingIssueEnabled(hasCustomisation);
        reasonAdapter.setReasonListener(this);
        reasonAdapter.setScrollView(scrollView);
        // A frozen RecyclerView ignores layout and scroll requests; the adapter is handed the
        // outer ScrollView instead.
        reasonsRecyclerView.setLayoutFrozen(true);
        reasonsRecyclerView.setAdapter(reasonAdapter);

        // Picks singular or plural wording; with zero items the layout's default text stays.
        if(itemCount == 1){
            numberOfItems.setText("You are cancelling " + itemCount + " item from the order:");
        }else if(itemCount > 1){
            numberOfItems.setText("You are cancelling " + itemCount + " items from the order:");
        }

        // The total is shown after the rupee sign through AppUtils2.formatThousands.
        refund.setText("Refund Total: " + "\u20B9" + AppUtils2.formatThousands(refundTotal));

        cancelButton.setOnClickListener(this::onCancelClick);
        submitButton.setOnClickListener(this::onSubmitClick);

        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        IntentFilter filter = new IntentFilter("finish_screen");
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, filter);

        ImageView imageView = findViewById(R.id.iv_veldania_icon);

        // An empty or missing logo URL leaves the header logo drawable in place as placeholder and
        // error image.
        String header_logo_url = PrefsHelper.getPrefs(this).getString("header_logo_url", "");

        RequestManager.loadImageWithPlaceholder(this, header_logo_url, imageView, R.drawable.ic_header_logo, R.drawable.ic_header_logo);

    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }

}
