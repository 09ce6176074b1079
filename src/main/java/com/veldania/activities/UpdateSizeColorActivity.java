/*
 * Loads one order's details over a secure request and lists its product items, where the user
 * picks new option variants. The changed options and the order's shipping address are then posted
 * back to the edit-order service. onCreate reads the intent extras, wires the adapter and update
 * button, fills the status-code message table, then starts the fetch. The fetched OrderDetailBean
 * is kept in a field and handed to the adapter, and updateOrder later reads both that bean and the
 * adapter's list. A status of 200 broadcasts "finish_screen", opens the order-updated screen and
 * finishes this one; any other status shows a dialog with a message looked up by code.
 */
package com.veldania.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.adapter.UpdateSizeColorAdapter;
import com.veldania.analytics.OmnitureTrackingHelper;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderItemBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.myaccount.OrderUpdatedActivity;
import com.veldania.network.NetworkRequest;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateSizeColorActivity extends VeldaniaBaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager linearLayoutManager;
    private OrderDetailBean orderDetailBean;
    private OrderItemBean orderItemBean;
    private String orderId;
    private LoadingDialog customProgressDialog;
    /**
     * Empty list given to the adapter at creation so the RecyclerView has data before the fetch
     * returns; fetched items reach the adapter later through setProductBeanList.
     */
    List<OrderProductBean> productBeanList = new ArrayList<OrderProductBean>();
    private UpdateSizeColorAdapter updateSizeColorAdapter;
    /**
     * Keyed by the "status" value of the edit-order response; key 0 holds the fallback text, used
     * for any code not in the table and when the response has no status at all.
     */
    private HashMap<Integer, String> errorMsgs;
    /**
     * Reassigned from orderDetailBean.sAddress on every update attempt; its fields fill the
     * "user_info" object of the request body.
     */
    private Address selectedAddress;
    private boolean isFromMyOrders;
    private boolean isFromOrderDetails;
    private String reason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_size_color);
        setToolBar(getString(R.string.update_size_color));

        orderId = getIntent().getStringExtra("order_id");
        isFromMyOrders = getIntent().getBooleanExtra("from_order_list", false);
        isFromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);
        customProgressDialog = new LoadingDialog(UpdateSizeColorActivity.this);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // getStringExtra returns null when "reasons" is absent, so reason can become null here
        // even though it starts as an empty string.
        if (getIntent().getExtras() != null) {
            reason = getIntent().getStringExtra("reasons");
        }

        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        updateSizeColorAdapter = new UpdateSizeColorAdapter(getApplicationContext(), productBeanList);
        recyclerView.setAdapter(updateSizeColorAdapter);

        // The adapter's current list carries the user's selections, so it is what gets passed to
        // updateOrder on each tap.
        findViewById(R.id.update_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateOrder(updateSizeColorAdapter.getProductBeanList());
            }
        });
        // Messages for the status codes the edit-order service may return; looked up in the update
        // response handler.
        errorMsgs = new HashMap<>();
        errorMsgs.put(0, "Sorry we are unable to update your order.");
        errorMsgs.put(5003, "The request to modify your order can not be processed as it is already in transit.");
        errorMsgs.put(5014, "Due to some error, we couldn't process your request.\u00A0Please try again after some time.");
        errorMsgs.put(5128, "The request to modify your order can not be processed as it is already in transit.");
        errorMsgs.put(5127, "Please enter 10 digit mobile number.");
        errorMsgs.put(5129, "This address is not serviceable. Please enter a different address.");
        errorMsgs.put(5125, "This order can not be modified because shipping amount has been changed.");
        errorMsgs.put(3107, "This option is unavailable on this product. Please select a different option.");
        errorMsgs.put(5126, "Cash On Delivery is not available on the phone number provided. Please try another number.");

        // Started last so the adapter and message table already exist when the response arrives.
        fetchOrderDetails();
    }

    /**
     * Sends a secure request with the stored email (URI-encoded), the stored user_id and this
     * screen's orderId, behind a non-cancelable loading dialog.
     */
    private void fetchOrderDetails() {
        customProgressDialog = new LoadingDialog(UpdateSizeColorActivity.this);
        customProgressDialog.setCancelable(false);
        NetworkRequest<OrderDetailBean> networkRequest = new NetworkRequest<OrderDetailBean>(this, new NetworkRequest.ResponseListener<OrderDetailBean>() {
            @Override
            public OrderDetailBean parseData(String responseData) throws JSONException {
                // Missing "order_info" or "shipments" become empty objects, so parseJSONData
                // always receives non-null arguments; a JSONException yields null instead of an
                // error.
                try {
                    JSONObject data = new JSONObject(responseData);
                    JSONObject orderObject = JsonUtils.getJsonObject("order_info", data, new JSONObject());
                    JSONObject shipmentObject = JsonUtils.getJsonObject("shipments", data, new JSONObject());
                    OrderDetailBean orderDetailBean = new OrderDetailBean();
                    orderDetailBean.parseJSONData(orderObject, shipmentObject);
                    return orderDetailBean;
                } catch (JSONException e) {
                    LogUtils.logException(e);
                    return null;
                }
            }

            @Override
            public void onResponse(OrderDetailBean response) {
                customProgressDialog.dismiss();
                // On a null result orderDetailBean stays unset, so updateOrder returns at once and
                // the update button does nothing.
                if (response == null) {
                    return;
                }
                orderDetailBean = response;
                updateSizeColorAdapter.setProductBeanList(orderDetailBean.productItems);
            }

            @Override
            public void onError(VolleyError error) {
                // Only the dialog is closed and the error logged; the list stays empty and
                // orderDetailBean stays null.
                customProgressDialog.dismiss();
                LogUtils.logException(error);

            }
        });
        customProgressDialog.show();
        networkRequest.setSecureRequest(true);
        String logged_in_email = PrefsHelper.getString(UpdateSizeColorActivity.this, "email", "");
        String user_id = PrefsHelper.getString(UpdateSizeColorActivity.this, "user_id", "");
        networkRequest.execute(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(logged_in_email) + "&user_id=" + user_id + "&order_id=" + orderId);
    }

    /**
     * Requires a successful fetch; without orderDetailBean nothing is sent.
     */
    private void updateOrder(List<OrderProductBean> orderProductBeans) {
        if (orderDetailBean == null) return;
        selectedAddress = orderDetailBean.sAddress;
        boolean isVariantSelect = false;

        // Passes when at least one product has a non-empty selectedVariants map, e.g. two items
        // where only the second has a chosen size.
        if (AppUtils2.isNotEmpty(orderProductBeans)) {
            for (int i = 0; i < orderProductBeans.size(); i++) {
                if (AppUtils2.isNotEmpty(orderProductBeans.get(i).selectedVariants) && orderProductBeans.get(i).selectedVariants.size() > 0) {
                    isVariantSelect = true;
                }
            }
        }

        if (!isVariantSelect) {
            Toast.makeText(this, "Please make some changes..!!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Body holds platform, order_id, user_id, an optional profile_id, a user_info object of
        // shipping fields and a product_info array.
        JSONObject body = new JSONObject();
        String user_id = PrefsHelper.getString(UpdateSizeColorActivity.this, "user_id", "");
        try {
            body.put("platform", "A");
            body.put("order_id", orderId);
            body.put("user_id", user_id);

            JSONObject userInfoObject = new JSONObject();
            // profile_id is sent only when the address carries an id.
            if (selectedAddress.id != null) {
                body.put("profile_id", selectedAddress.id);
            }

            // With org.json, putting a null value removes the key, so any null address field is
            // simply left out of user_info.
            userInfoObject.put("s_phone", selectedAddress.phone);
            userInfoObject.put("s_firstname", selectedAddress.firstName);
            userInfoObject.put("s_lastname", selectedAddress.lastName);
            userInfoObject.put("s_address", selectedAddress.address1);
            userInfoObject.put("s_address_2", selectedAddress.address2);
            userInfoObject.put("s_zipcode", selectedAddress.zipcode);
            userInfoObject.put("s_city", selectedAddress.city);
            userInfoObject.put("s_state", selectedAddress.state);
            body.put("user_info", userInfoObject);

            JSONArray productInfoArray = new JSONArray();
            // Walks the fetched items and reads orderProductBeans at the same index, so the
            // adapter's list must keep the fetched order and length; items with hasVariant false
            // are not sent.
            for (int i = 0; i < orderDetailBean.productItems.size(); i++) {
                if (orderDetailBean.productItems.get(i).hasVariant) {
                    JSONObject productObject = new JSONObject();
                    productObject.put("product_id", orderDetailBean.productItems.get(i).productId);
                    productObject.put("item_id", orderDetailBean.productItems.get(i).itemId);

                    JSONObject productOptions = new JSONObject();

                    // Without selections every current option is sent unchanged; otherwise each
                    // option uses the selected variant if one exists for its key. Example: options
                    // {size: M, color: red} with selectedVariants {size: L} gives product_options
                    // {size option id: L, color option id: red}.
                    if (orderProductBeans.get(i).selectedVariants == null) {
                        for (Map.Entry<String, ProductVariant> entry : orderProductBeans.get(i).options.entrySet()) {
                            ProductVariant productOption = entry.getValue();
                            productOptions.put(productOption.optionId, productOption.variantId);

                        }
                    } else {
                        for (Map.Entry<String, ProductVariant> entry : orderProductBeans.get(i).options.entrySet()) {
                            String optionId = entry.getKey();
                            if (orderProductBeans.get(i).selectedVariants.containsKey(optionId)) {
                                ProductVariant selectedVariant = orderProductBeans.get(i).selectedVariants.get(optionId);
                                productOptions.put(selectedVariant.optionId, selectedVariant.variantId);
                            } else {
                                ProductVariant productOption = entry.getValue();
                                productOptions.put(productOption.optionId, productOption.variantId);
                            }
                        }
                    }
                    productObject.put("product_options", productOptions);
                    productInfoArray.put(productObject);
                }
            }
            body.put("product_info", productInfoArray);
        } catch (JSONException je) {
            je.printStackTrace();
        }

        NetworkRequest<JSONObject> request = new NetworkRequest<JSONObject>(this, new NetworkRequest.ResponseListener<JSONObject>() {
            @Override
            public JSONObject parseData(String responseData) throws JSONException {
                JSONObject result = new JSONObject(responseData);
                return result;
            }

            @Override
            public void onResponse(JSONObject response) {
                customProgressDialog.dismiss();
                // A response without "status" reads as 0 and so shows the fallback message.
                int status = JsonUtils.optInt("status", response, 0);
                if (status == 200) {
                    try {
                        // Local broadcast, so only receivers registered in this app process for
                        // "finish_screen" get it.
                        Intent finishScreen = new Intent("finish_screen");
                        LocalBroadcastManager.getInstance(UpdateSizeColorActivity.this).sendBroadcast(finishScreen);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Starts the confirmation screen and finishes this activity.
                    openOrderUpdatedActivity();
                    try {
                        // Tracks the first product's id; any exception here, including an empty
                        // item list, is ignored so it cannot affect the completed update.
                        trackCancleButtonClick(orderId, orderDetailBean.productItems.get(0).productId);
                    } catch (Exception e) {
                    }
                } else {
                    // Unknown codes fall back to the generic message under key 0.
                    if (errorMsgs.containsKey(status)) {
                        showUnableDialog(errorMsgs.get(status));
                    } else {
                        showUnableDialog(errorMsgs.get(0));
                    }
                }

            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                customProgressDialog.dismiss();
                Toast.makeText(UpdateSizeColorActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();

            }
        });
        // The dialog is shown before execute so it covers the whole POST; the body is sent as a
        // JSON string to the edit-order URL.
        customProgressDialog.show();
        request.setRequestMethod(Request.Method.POST);
        request.setBody(body.toString());
        request.execute(ServiceUrls.editOrderUrl);
    }

    /**
     * Passes the fetched expected delivery date as "date", the fetched order id and both source
     * flags from this screen's intent, then posts a "return_filed" event with an empty payload
     * before finishing.
     */
    private void openOrderUpdatedActivity() {
        Intent intent = new Intent(this, OrderUpdatedActivity.class);
        intent.putExtra("date", orderDetailBean.edd);
        intent.putExtra("order_id", orderDetailBean.orderId);
        intent.putExtra("from_order_list", isFromMyOrders);
        intent.putExtra("from_order_details", isFromOrderDetails);
        startActivity(intent);
        EventBus.getInstance().post("return_filed", "");
        finish();
    }

    /**
     * Capitalizes the first character and appends a period when the text has none anywhere. For
     * example, "address invalid" becomes "Address invalid.", while "v1.2 error" only gains a
     * capital. An empty message keeps the layout's default text.
     */
    private void showUnableDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.dialog_edit_order, null, false);
        builder.setView(view);
        if (!"".equalsIgnoreCase(message)) {
            message = message.substring(0, 1).toUpperCase() + message.substring(1);
            if (!message.contains(".")) {
                message = message + ".";
            }
            ((TextView) view.findViewById(R.id.tv_unableToInfo)).setText(message);
        }
        // show() builds and displays the dialog; the OK view is looked up on the shown dialog so
        // its listener can dismiss that same instance.
        final AlertDialog alertDialog = builder.show();
        ((TextView) alertDialog.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Sends a success action with the product as ";id;;", a success flag of "1" and the order id;
     * any exception is swallowed so tracking never interrupts the flow.
     */
    private void trackCancleButtonClick(String orderId, String product_id) {
        try {
            Hashtable data = new Hashtable<String, String>();
            data.put("&&products", ";" + product_id + ";;");
            data.put("myapp.updateSucess", "1");
            data.put("order.purchaseid", orderId);
            OmnitureTrackingHelper.trackAction(UpdateSizeColorActivity.this, "myapp.updateOrderSuccess", data);
        } catch (Exception e) {

        }
    }
}
