/*
 * Lets the user change the shipping address and product options of an existing order and send them
 * to the edit-order endpoint. onCreate reads the order id, sets up an empty product adapter and
 * calls loadOrderDetail, whose result fills the adapter and the address text. The edit link opens
 * the address book for result (request 111), and the update button passes the adapter's products
 * to submitChanges. That method checks that something changed, builds a JSON body and POSTs it;
 * status 200 opens OrderUpdatedActivity, and any other status shows a message from unableMessages.
 * An EventBus "finish_this_page" event also closes the screen.
 */
package com.veldania.activities.order;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.veldania.R;
import com.veldania.activities.AddressBookActivity;
import com.veldania.activities.BaseActivity;
import com.veldania.adapter.myaccount.EditOrderAdapter;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.order.OrderDetailBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.network.TokenRequester;
import com.veldania.properties.AppConfig;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.AppUtils;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOrderActivity extends BaseActivity {

    /**
     * Both flags come from the starting intent and are passed on unchanged to
     * OrderUpdatedActivity.
     */
    private boolean fromOrderDetails;
    private boolean fromOrderList;
    private OrderDetailBean orderDetail;
    private EditOrderAdapter productAdapter;
    private String orderId;
    private LoadingDialog progressDialog;
    /**
     * Null until an address is chosen; submitChanges sets it to the original address when nothing
     * new was picked.
     */
    private Address selectedAddress;
    private TextView addressText;
    /**
     * Maps a server status code to the text shown when an edit is refused; key 0 is the fallback
     * for unknown codes.
     */
    private HashMap<Integer, String> unableMessages;

    /**
     * Reads "order_info" and "shipments", each treated as an empty object when missing, into an
     * OrderDetailBean; a JSON error returns null, and onSuccess then does nothing, so the spinner
     * keeps showing. A network error closes the screen.
     */
    private void loadOrderDetail() {
        TokenRequester<OrderDetailBean> request = new TokenRequester<>(this, new TokenRequester.Listener<OrderDetailBean>() {
            @Override
            public OrderDetailBean parseResponse(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    JSONObject orderInfo = JsonUtils.getJsonObject("order_info", object, new JSONObject());
                    JSONObject shipment = JsonUtils.getJsonObject("shipments", object, new JSONObject());
                    OrderDetailBean bean = new OrderDetailBean();
                    bean.fromJson(orderInfo,shipment);
                    return bean;
                } catch (JSONException e) {
                    LogUtils.logException(e);
                }
                return null;
            }

            @Override
            public void onSuccess(OrderDetailBean orderDetailBean) {

                if (orderDetailBean == null) {
                    return;
                }

                // The content stays hidden until the order detail arrives, since the update and
                // edit actions need orderDetail.
                findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);

                orderDetail = orderDetailBean;
                productAdapter.setProducts(orderDetail.products);
                addressText.setText(formatAddress(orderDetail.shippingAddress));
            }

            @Override
            public void onError(VolleyError error) {
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                Toast.makeText(EditOrderActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
                LogUtils.logException(error);
                finish();
            }
        });

        request.setUseTokenParams(true);
        String email = PrefsHelper.getString(this, "email", "");
        String userId = PrefsHelper.getString(this, "user_id", "");
        request.fetch(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(email) + "&user_id=" + userId + "&order_id=" + orderId);

    }

    /**
     * Builds a multi-line text from phone and name, then any non-empty lines; city and zip are
     * joined, so "Pune" and "411001" give "Pune-411001". The state code is looked up in the
     * parallel AppConfig lists; an unknown code gives index -1, the lookup throws, the error is
     * logged and the state is left out.
     */
    private String formatAddress(Address address) {
        String text = "Phone: " + address.phone + "\n" + address.firstName + " " + address.lastName + "\n";
        if (AppUtils2.isNotEmpty(address.address1)) {
            text += address.address1 + "\n";
        }
        if (AppUtils2.isNotEmpty(address.address2)) {
            text += address.address2 + "\n";
        }
        if (AppUtils2.isNotEmpty(address.city) && AppUtils2.isNotEmpty(address.zipcode)) {
            text += address.city + "-" + address.zipcode + "\n";
        } else if (AppUtils2.isNotEmpty(address.city)) {
            text += address.city + "\n";
        } else if (AppUtils2.isNotEmpty(address.zipcode)) {
            text += address.zipcode + "\n";
        }
        if (AppUtils2.isNotEmpty(address.state)) {
            try {
                text += AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(address.state)) + ", ";
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return text;
    }

    private void onUpdateClick(View v) {
        submitChanges(productAdapter.getProducts());
    }

    private void onEditClick(View v) {
        openAddressBook();
    }

    private static void onUnableDialogOkClick(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /**
     * Passes the address chosen earlier if there is one, otherwise the order's shipping address,
     * so orderDetail must be loaded before this runs without a prior choice.
     */
    private void openAddressBook() {
        Intent intent = new Intent(this, AddressBookActivity.class);
        if (selectedAddress != null) {
            intent.putExtra("extra_address", selectedAddress);
        } else {
            intent.putExtra("extra_address", orderDetail.shippingAddress);
        }
        intent.putExtra("orderId", orderId);
        intent.putExtra("extra_is_from_edit_order", true);
        startActivityForResult(intent, 111);
    }

    /**
     * Passes the order date, id and the two origin flags, posts "return_filed" so listening
     * screens can react, and closes this screen.
     */
    private void openOrderUpdated() {
        Intent intent = new Intent(this, OrderUpdatedActivity.class);
        intent.putExtra("date", orderDetail.orderDateText);
        intent.putExtra("order_id", orderDetail.orderId);
        intent.putExtra("from_order_list", fromOrderList);
        intent.putExtra("from_order_details", fromOrderDetails);
        startActivity(intent);
        EventBus.getInstance().post("return_filed", "");
        finish();
    }

    /**
     * Returns if the activity is gone. A non-empty message gets its first letter upper-cased and a
     * period only when it has none anywhere, so "address invalid" becomes "Address invalid."; an
     * empty message keeps the layout's own text.
     */
    private void showUnableMessage(String msg) {

        if(!AppUtils2.isContextAlive(this)){
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = View.inflate(this, R.layout.dialog_edit_order, null);
        builder.setView(dialogView);

        if (!"".equalsIgnoreCase(msg)) {
            msg = msg.substring(0, 1).toUpperCase() + msg.substring(1);
            String message;
            if(!msg.contains(".")){
                message = msg + ".";
            }else{
                message = msg;
            }
            TextView textView = (TextView) dialogView.findViewById(R.id.tv_unableToInfo);
            textView.setText(message);
        }

        final AlertDialog dialog = builder.show();

        // The OK view is looked up on the shown dialog, and its listener is attached only if the
        // view exists.
        View textView = (TextView) dialog.findViewById(R.id.tv_ok);
        if (textView != null) {
            textView.setOnClickListener(v -> onUnableDialogOkClick(dialog, v));
        }
    }

    /**
     * A new address counts as a change only when it differs from the original; otherwise the
     * original is used, so the body always carries an address. Any product with a non-empty
     * variantsById map also counts. With neither, a toast asks for changes and nothing is sent.
     */
    private void submitChanges(List<OrderProductBean> products) {

        boolean isChange = false;
        if (AppUtils2.isNotEmpty(selectedAddress) && !selectedAddress.equals(orderDetail.shippingAddress)) {
            isChange = true;
        } else {
            selectedAddress = orderDetail.shippingAddress;
            isChange = false;
        }

        if (AppUtils2.isNotEmpty(products)) {
            for (int i = 0; i < products.size(); i++) {
                if (AppUtils2.isNotEmpty(products.get(i).variantsById) && products.get(i).variantsById.size() > 0) {
                    isChange = true;
                }
            }
        }

        if (!isChange) {
            Toast.makeText(EditOrderActivity.this, "Please make some changes..!!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject object = new JSONObject();
        String userId = PrefsHelper.getString(EditOrderActivity.this, "user_id", "");
        try {
            object.put("platform", "A");
            object.put("order_id", orderId);
            object.put("user_id", userId);

            JSONObject userInfo = new JSONObject();
            // profile_id is added only when the address has an id, as for an address picked from
            // the book.
            if (selectedAddress.id != null) {
                object.put("profile_id", selectedAddress.id);
            }
            userInfo.put("s_phone", selectedAddress.phone);
            userInfo.put("s_firstname", selectedAddress.firstName);
            userInfo.put("s_lastname", selectedAddress.lastName);
            userInfo.put("s_address", selectedAddress.address1);
            userInfo.put("s_address_2", selectedAddress.address2);
            userInfo.put("s_zipcode", selectedAddress.zipcode);
            userInfo.put("s_city", selectedAddress.city);
            userInfo.put("s_state", selectedAddress.state);
            object.put("user_info", userInfo);

            JSONArray productInfo = new JSONArray();

            // Walks the order's products by index and reads the adapter's product at the same
            // index, so both lists must be in the same order and the adapter list at least as
            // long.
            for (int i = 0; i < orderDetail.products.size(); i++) {
                JSONObject stItemInfo = new JSONObject();
                // Only products that have options are sent; the others are left out of
                // product_info entirely.
                if (orderDetail.products.get(i).hasOptions) {
                    stItemInfo.put("product_id", orderDetail.products.get(i).productId);
                    stItemInfo.put("item_id", orderDetail.products.get(i).itemId);
                    JSONObject productOptions = new JSONObject();
                    // With no changes, every original option goes as optionId mapped to variantId.
                    if (products.get(i).variantsById == null) {
                        for (Map.Entry<String, ProductVariant> ent : products.get(i).variantMap.entrySet()) {
                            ProductVariant productVariant = ent.getValue();
                            productOptions.put(productVariant.optionId, productVariant.variantId);
                        }
                    } else {
                        // A changed option takes the place of the original one
                        for (Map.Entry<String, ProductVariant> ent : products.get(i).variantMap.entrySet()) {
                            // Only options present in the original variantMap are sent, so an
                            // option id that appears only in variantsById is never added.
                            String optionId = ent.getKey();
                            if (products.get(i).variantsById.containsKey(optionId)) {
                                ProductVariant productVariant = products.get(i).variantsById.get(optionId);
                                if (productVariant != null) {
                                    productOptions.put(productVariant.optionId, productVariant.variantId);
                                }
                            } else {
                                ProductVariant productVariant = ent.getValue();
                                if (productVariant != null) {
                                    productOptions.put(productVariant.optionId, productVariant.variantId);
                                }
                            }
                        }
                    }
                    stItemInfo.put("product_options", productOptions);
                    productInfo.put(stItemInfo);
                }
            }

            object.put("product_info", productInfo);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        TokenRequester<JSONObject> request = new TokenRequester<>(EditOrderActivity.this, new TokenRequester.Listener<JSONObject>() {
            @Override
            public JSONObject parseResponse(String json) throws JSONException {
                return new JSONObject(json);
            }

            @Override
            public void onSuccess(JSONObject response) {
                progressDialog.dismiss();
                // A missing status reads as 0, which maps to the general message; 5003 gives the
                // in-transit text, and an unlisted code such as 4000 falls back to key 0.
                int status = JsonUtils.optInt("status", response, 0);
                if (status == 200) {
                    openOrderUpdated();
                } else {
                    if (unableMessages.containsKey(status)) {
                        showUnableMessage(unableMessages.get(status));
                    } else {
                        showUnableMessage(unableMessages.get(0));
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                progressDialog.dismiss();
                Toast.makeText(EditOrderActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }
        });

        // The dialog is shown before the request starts and is dismissed in both callbacks.
        progressDialog.show();
        request.setMethod(Request.Method.POST);
        request.setRequestBody(object.toString());
        request.fetch(ServiceUrls.editOrderUrl);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a successful result for request 111 is handled; the returned address is kept for
        // submitChanges and shown through its toString.
        if (resultCode == RESULT_OK && requestCode == 111) {
            selectedAddress = intent.getParcelableExtra("extra_address");
            if (selectedAddress != null) {
                addressText.setText(selectedAddress.toString());
            }
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The transparent status bar is applied before super.onCreate and setContentView.
        AppUtils.setTransparentStatusBar(EditOrderActivity.this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        setupDrawerToolbar("Modify Order");

        orderId = getIntent().getStringExtra("order_id");
        fromOrderList = getIntent().getBooleanExtra("from_order_list", false);
        fromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);
        setActionBarTitle("Order Id: " + orderId);
        getToolbar().setSubtitleTextColor(Color.parseColor("#222222"));
        getToolbar().setSubtitleTextAppearance(this, R.style.SubtitleStyle);

        RecyclerView recyclerView = findViewById(R.id.rv_productList);
        // The adapter starts empty and gets its products when loadOrderDetail succeeds.
        productAdapter = new EditOrderAdapter(new ArrayList<>());
        recyclerView.setAdapter(productAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadOrderDetail();

        findViewById(R.id.btn_update).setOnClickListener(this::onUpdateClick);
        findViewById(R.id.tv_edit).setOnClickListener(this::onEditClick);

        addressText = findViewById(R.id.tv_address);

        progressDialog = new LoadingDialog(this);

        // Codes 5003 and 5128 share the same in-transit message, and key 0 serves every status
        // that is not listed.
        unableMessages = new HashMap<>();
        unableMessages.put(0, "Sorry we are unable to update your order.");//General
        unableMessages.put(5003, "The request to modify your order can not be processed as it is already in transit.");//Transit
        unableMessages.put(5014, "Due to some error, we couldn't process your request.\u00A0Please try again after some time.");//error
        unableMessages.put(5128, "The request to modify your order can not be processed as it is already in transit.");
        unableMessages.put(5127, "Please enter 10 digit mobile number.");//Invalid phone
        unableMessages.put(5129, "This address is not serviceable. Please enter a different address.");//Not serviceable
        unableMessages.put(5125, "This order can not be modified because shipping amount has been changed.");//Shipping
        unableMessages.put(3107, "This option is unavailable on this product. Please select a different option.");//Product option not available
        unableMessages.put(5126, "Cash On Delivery is not available on the phone number provided. Please try another number.");//COD

        // Removes any listener already registered for this key before adding this one, so the
        // event finishes this screen.
        EventBus.getInstance().unregister("finish_this_page");
        EventBus.getInstance().register("finish_this_page", new EventListener() {
            @Override
            protected void onEvent(Object event) {
                finish();
            }
        });

    }
}
