/*
 * Lets the user change the size or colour options on the products of an existing order and sends
 * those changes to the server. onCreate reads the order id and origin flags from the intent, binds
 * an adapter over the product list and then calls loadOrderDetails. That call fetches the order,
 * stores it in orderDetails and hands its products to the adapter. Tapping update passes the
 * adapter's products to submitUpdate, which posts a JSON edit request built from orderDetails and
 * the chosen variants. On status 200 it opens OrderUpdatedActivity and finishes; any other status
 * shows a message looked up in errorMessages.
 */
package com.veldania.activities.order;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.UpdateColorSizeAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.order.OrderDetailBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.eventbus.EventBus;
import com.veldania.network.ApiRequest;
import com.veldania.network.ImageLoader;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSizeColorActivity extends BaseActivity {

    /**
     * Starts as an empty list so the adapter has something to bind before the order details
     * arrive.
     */
    private List<OrderProductBean> items = new ArrayList<>();
    /**
     * Stays null until loadOrderDetails gets a parsable response; submitUpdate does nothing while
     * it is null.
     */
    private OrderDetailBean orderDetails;
    private UpdateColorSizeAdapter itemAdapter;
    private String orderId;
    private boolean fromOrderList, fromOrderDetails;
    private LoadingDialog progressDialog;
    /**
     * Maps a server status code to the text shown to the user. Key 0 holds the fallback message
     * for codes that are not listed.
     */
    private HashMap<Integer, String> errorMessages;

    /**
     * Fetches the order with a cached GET request and fills the adapter with its products. It
     * replaces the LoadingDialog made in onCreate with a new non-cancellable one, which every
     * later dismiss and show then uses.
     */
    private void loadOrderDetails() {
        progressDialog = new LoadingDialog(this);
        progressDialog.setCancelable(false);
        ApiRequest<OrderDetailBean> request = new ApiRequest<OrderDetailBean>(this, new ApiRequest.ResponseListener<OrderDetailBean>() {
            @Override
            public void onResponse(OrderDetailBean response) {
                progressDialog.dismiss();
                // A parse failure yields null; orderDetails then stays unset, so the update button
                // has no effect.
                if (response == null) return;
                orderDetails = response;
                itemAdapter.setProducts(orderDetails.products);
            }

            @Override
            public OrderDetailBean parseResponse(String rawResponse) {
                try {
                    JSONObject responseJson = new JSONObject(rawResponse);
                    // A missing "order_info" or "shipments" object becomes an empty JSONObject, so
                    // fromJson is still called rather than the parse failing.
                    JSONObject orderObj = JsonUtils.getJsonObject("order_info", responseJson, new JSONObject());
                    JSONObject shipmentsObj = JsonUtils.getJsonObject("shipments", responseJson, new JSONObject());

                    OrderDetailBean orderDetails = new OrderDetailBean();
                    orderDetails.fromJson(orderObj, shipmentsObj);
                    return orderDetails;
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onError(VolleyError error) {
                progressDialog.dismiss();
                LogUtils.logException(error);
            }
        });
        progressDialog.show();
        request.setShouldCache(true);
        String email = PrefsHelper.getString(this, "email", "");
        String userId = PrefsHelper.getString(this, "user_id", "");
        // The email, user id and order id are URL-encoded and appended as query parameters. When a
        // preference is not stored, it is sent as an empty value.
        request.execute(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(email) + "&user_id=" + Uri.encode(userId) + "&order_id=" + Uri.encode(orderId));

    }

    /**
     * Passes the delivery date, order id and the two origin flags on to the confirmation screen.
     * It then posts a "return_filed" event with an empty payload and finishes, so Back does not
     * return to this screen.
     */
    private void openOrderUpdated() {
        Intent intent = new Intent(UpdateSizeColorActivity.this, OrderUpdatedActivity.class);
        intent.putExtra("date", orderDetails.estimatedDeliveryDate);
        intent.putExtra("order_id", orderDetails.orderId);
        intent.putExtra("from_order_list", fromOrderList);
        intent.putExtra("from_order_details", fromOrderDetails);
        startActivity(intent);
        EventBus.getInstance().post("return_filed", "");
        finish();
    }

    /**
     * Shows the edit-order dialog layout with the message normalised. The first letter is
     * upper-cased and a period is added when the text contains none, so "try again" becomes "Try
     * again.". An empty message leaves the layout's own text unchanged.
     */
    private void showErrorDialog(String message) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.dialog_edit_order, null);
        builder.setView(view);
        final androidx.appcompat.app.AlertDialog dialog;
        if (!"".equalsIgnoreCase(message)) {
            String capitalizedMessage = message.substring(0, 1).toUpperCase() + message.substring(1);
            if (!capitalizedMessage.contains(".")) {
                capitalizedMessage = capitalizedMessage + ".";
            }
            TextView infoTextView = (TextView) view.findViewById(R.id.tv_unableToInfo);
            infoTextView.setText(capitalizedMessage);

        }
        dialog = builder.show();
        TextView ok = (TextView) dialog.findViewById(R.id.tv_ok);
        if (ok != null) {
            ok.setOnClickListener(v -> UpdateSizeColorActivity.dismissErrorDialog(dialog, v));
        }
    }

    private static void dismissErrorDialog(androidx.appcompat.app.AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Reports a successful update to analytics with the product id wrapped as ";id;;", so "P1" is
     * sent as ";P1;;". Any exception is printed so that tracking can never interrupt the flow.
     */
    private void trackUpdateSuccess(String orderId, String productId) {

        try {
            Hashtable<String, String> data = new Hashtable<>();
            data.put("&&products", ";" + productId + ";;");
            data.put("myapp.updateSucess", "1");
            data.put("order.purchaseid", orderId);
            AnalyticsTracker.trackAction(this, "myapp.updateOrderSuccess", data);

        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    /**
     * Checks that the user changed at least one option, then builds and posts the edit request.
     */
    private void submitUpdate(List<OrderProductBean> updatedItems) {
        JSONObject requestJson = new JSONObject();
        if (orderDetails == null) return;
        Address address = orderDetails.shippingAddress;
        boolean canSubmit = false;


        // The update is allowed as soon as any one item has a non-empty variantsById. Items with
        // no new selection are still included in the payload below.
        if (AppUtils2.isNotEmpty(updatedItems)) {
            for (int i = 0; i < updatedItems.size(); i++) {
                if (AppUtils2.isNotEmpty(updatedItems.get(i).variantsById) && updatedItems.get(i).variantsById.size() > 0) {
                    canSubmit = true;
                }
            }
        } else {
            canSubmit = false;
        }

        if (!canSubmit) {
            Toast.makeText(UpdateSizeColorActivity.this, "Please make some changes..!!", Toast.LENGTH_SHORT).show();
            return;
        }

        String user_id = PrefsHelper.getString(this, "user_id", "");
        try {
            requestJson.put("platform", "A");
            requestJson.put("order_id", orderId);
            requestJson.put("user_id", user_id);

            JSONObject userInfoObject = new JSONObject();

            // profile_id is only sent when the shipping address has an id. The user_info fields
            // are always copied from the order's shipping address.
            if (address.id != null)
                requestJson.put("profile_id", address.id);
            userInfoObject.put("s_phone", address.phone);
            userInfoObject.put("s_firstname", address.firstName);
            userInfoObject.put("s_lastname", address.lastName);
            userInfoObject.put("s_address", address.address1);
            userInfoObject.put("s_address_2", address.address2);
            userInfoObject.put("s_zipcode", address.zipcode);
            userInfoObject.put("s_city", address.city);
            userInfoObject.put("s_state", address.state);
            requestJson.put("user_info", userInfoObject);

            JSONArray productInfoArray = new JSONArray();
            // The same index i reads both orderDetails.products and updatedItems, so the two lists
            // must line up entry for entry.
            for (int i = 0; i < orderDetails.products.size(); i++) {
                JSONObject productInfoObject = new JSONObject();
                // Only products with options produce an entry, so product_info can hold fewer
                // entries than the order has products.
                if (orderDetails.products.get(i).hasOptions) {
                    productInfoObject.put("product_id", orderDetails.products.get(i).productId);
                    productInfoObject.put("item_id", orderDetails.products.get(i).itemId);
                    JSONObject productOptions = new JSONObject();

                    // Without new selections, the item's current variantMap values are sent
                    // unchanged.
                    if (updatedItems.get(i).variantsById == null) {
                        for (Map.Entry<String, ProductVariant> entry : updatedItems.get(i).variantMap.entrySet()) {
                            ProductVariant option = entry.getValue();
                            if (option != null) {
                                productOptions.put(option.optionId, option.variantId);
                            }
                        }
                    } else {
                        // For each option key, a new selection in variantsById replaces the
                        // current value. For example, with variantMap {size: S, color: red} and
                        // variantsById {size: M}, the item is sent as size M and colour red. Each
                        // entry is keyed by optionId with variantId as its value.
                        for (Map.Entry<String, ProductVariant> entry : updatedItems.get(i).variantMap.entrySet()) {
                            String key = entry.getKey();
                            if (updatedItems.get(i).variantsById.containsKey(key)) {
                                ProductVariant option = updatedItems.get(i).variantsById.get(key);
                                if (option != null) {
                                    productOptions.put(option.optionId, option.variantId);
                                }
                            } else {
                                ProductVariant option = entry.getValue();
                                if (option != null) {
                                    productOptions.put(option.optionId, option.variantId);
                                }
                            }
                        }
                    }
                    productInfoObject.put("product_options", productOptions);
                    productInfoArray.put(productInfoObject);
                }

            }

            requestJson.put("product_info", productInfoArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ApiRequest<JSONObject> request = new ApiRequest<JSONObject>(this, new ApiRequest.ResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                progressDialog.dismiss();
                // A missing status reads as 0, which takes the fallback message branch.
                int erroCode = JsonUtils.optInt("status", response, 0);
                if (erroCode == 200) {
                    try {
                        // A local "finish_screen" broadcast is sent first so that listening
                        // screens can close before the confirmation screen opens.
                        Intent intent = new Intent("finish_screen");
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(UpdateSizeColorActivity.this).sendBroadcast(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    openOrderUpdated();

                    try {
                        // Only the first product's id is tracked. The try block keeps an empty
                        // product list from throwing out of the response handler.
                        trackUpdateSuccess(orderId, orderDetails.products.get(0).productId);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else if (errorMessages.containsKey(erroCode)) {
                    showErrorDialog(errorMessages.get(erroCode));
                } else {
                    // Unlisted codes fall back to the message stored under key 0.
                    showErrorDialog(errorMessages.get(0));
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                progressDialog.dismiss();
                Toast.makeText(UpdateSizeColorActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }

            @Override
            public JSONObject parseResponse(String rawResponse) throws JSONException {
                return new JSONObject(rawResponse);
            }
        });
        progressDialog.show();
        request.setMethod(Request.Method.POST);
        request.setBody(requestJson.toString());
        request.execute(ServiceUrls.editOrderUrl);

    }

    /**
     * The order of steps matters here: itemAdapter and errorMessages must exist before
     * loadOrderDetails starts, because the response handlers use them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_size_color);
        setupDrawerToolbar(getString(R.string.update_size_color));

        ImageView iv_veldaniaIcon = (ImageView) findViewById(R.id.iv_veldania_icon);
        String header_logo_url = PrefsHelper.getPrefs(this).getString("header_logo_url", "");
        // The header logo URL comes from preferences, with ic_header_logo used both while loading
        // and when loading fails.
        ImageLoader.load(this, header_logo_url, iv_veldaniaIcon, R.drawable.ic_header_logo, R.drawable.ic_header_logo);

        orderId = getIntent().getStringExtra("order_id");
        fromOrderList = getIntent().getBooleanExtra("from_order_list", false);
        fromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);
        progressDialog = new LoadingDialog(this);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        itemAdapter = new UpdateColorSizeAdapter(getApplicationContext(), items);
        recyclerView.setAdapter(itemAdapter);
        findViewById(R.id.update_btn).setOnClickListener(v -> UpdateSizeColorActivity.this.onUpdateClick(v));

        errorMessages = new HashMap<>();
        errorMessages.put(0, "Sorry we are unable to update your order.");
        errorMessages.put(5003, "The request to modify your order can not be processed as it is already in transit.");
        errorMessages.put(5014, "Due to some error, we couldn't process your request.\u00A0Please try again after some time.");
        errorMessages.put(5128, "The request to modify your order can not be processed as it is already in transit.");
        errorMessages.put(5127, "Please enter 10 digit mobile number.");
        errorMessages.put(5129, "This address is not serviceable. Please enter a different address.");
        errorMessages.put(5125, "This order can not be modified because shipping amount has been changed.");
        errorMessages.put(3107, "This option is unavailable on this product. Please select a different option.");
        errorMessages.put(5126, "Cash On Delivery is not available on the phone number provided. Please try another number.");


        loadOrderDetails();
    }

    /**
     * Sends whatever product list the adapter currently holds, including the user's selections.
     */
    private void onUpdateClick(View view) {
        List<OrderProductBean> changedItems = itemAdapter.getProducts();
        submitUpdate(changedItems);
    }
}
