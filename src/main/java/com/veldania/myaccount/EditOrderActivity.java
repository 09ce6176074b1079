/*
 * Lets the user change the shipping address and product options of one existing order and send the
 * change to the server. onCreate reads the order id from the intent and loads the order details,
 * which fill the product list adapter and the address text and set orderDetailBean. The edit link
 * opens the address book for a result, and the update button builds a JSON POST from the chosen
 * address and the adapter's variant selections. Both buttons read orderDetailBean, so they rely on
 * the load having finished. The server's status code picks either the order-updated screen or an
 * error dialog.
 */
package com.veldania.myaccount;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.veldania.activities.VeldaniaBaseActivity;
import com.veldania.adapter.myaccount.EditOrderAdapter;
import com.veldania.bean.myaccount.OrderDetailBean;
import com.veldania.bean.myaccount.OrderProductBean;
import com.veldania.bean.myaccount.ProductVariant;
import com.veldania.bean.myaccount.Address;
import com.veldania.eventbus.EventBus;
import com.veldania.eventbus.EventListener;
import com.veldania.network.NetworkRequest;
import com.veldania.utils.CommonUtils;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.view.LoadingDialog;
import com.veldania.properties.ServiceUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOrderActivity extends VeldaniaBaseActivity {

    /**
     * Request code for the address book; onActivityResult reacts only when this code comes back
     * together with RESULT_OK.
     */
    private static final int REQUEST_CODE = 111;
    /**
     * Event name other screens can post on the shared EventBus to close this screen; the listener
     * is registered at the end of onCreate.
     */
    public static final String FINISH_THIS_PAGE = "finish_this_page";

    private LoadingDialog customProgressDialog;
    private TextView tvAddress;
    private String orderId;
    /**
     * User-facing messages keyed by the server's numeric status; key 0 is the fallback for any
     * status with no entry of its own.
     */
    private HashMap<Integer, String> errorMsgs;
    /**
     * Stays null until fetchOrderDetails succeeds; updateOrder and openEditAddressActivity
     * dereference it, so it also serves as the original order for change detection.
     */
    private OrderDetailBean orderDetailBean;
    private EditOrderAdapter editOrderItemsAdapter;
    /**
     * Null until the address book returns an address; updateOrder compares it with the order's
     * original shipping address.
     */
    private Address selectedAddress;
    /**
     * This flag and the next are only forwarded to OrderUpdatedActivity, unchanged.
     */
    private boolean isFromMyOrders;
    private boolean isFromOrderDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // change status bar color
        CommonUtils.changeStatusBarColor(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_order);

        setToolBar("Modify Order");

        orderId = getIntent().getStringExtra("order_id");
        isFromMyOrders = getIntent().getBooleanExtra("from_order_list", false);
        isFromOrderDetails = getIntent().getBooleanExtra("from_order_details", false);

        setActionBarSubtitle("Order Id: " + orderId);
        getToolbar().setSubtitleTextColor(Color.parseColor("#222222"));
        getToolbar().setSubtitleTextAppearance(this, R.style.SubtitleStyle);

        RecyclerView recyclerView = findViewById(R.id.rv_productList);

        // Starts empty; fetchOrderDetails replaces its list once the order arrives.
        editOrderItemsAdapter = new EditOrderAdapter(new ArrayList<OrderProductBean>());

        recyclerView.setAdapter(editOrderItemsAdapter);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The request is started before tvAddress and customProgressDialog are assigned below; its
        // callback uses tvAddress, so it relies on the response arriving after onCreate has
        // returned.
        fetchOrderDetails();

        findViewById(R.id.btn_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the adapter's current list, whose items carry any variants the user
                // picked in the rows.
                updateOrder(editOrderItemsAdapter.getProductBeanList());
            }
        });

        findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditAddressActivity();
            }
        });

        tvAddress = findViewById(R.id.tv_address);

        customProgressDialog = new LoadingDialog(this);

        errorMsgs = new HashMap<>();
        // Used when a status is 0 (including a missing status, which optInt defaults to 0) or has
        // no entry in this map.
        errorMsgs.put(0, "Sorry we are unable to update your order.");
        errorMsgs.put(5003, "The request to modify your order can not be processed as it is already in transit.");
        errorMsgs.put(5014, "Due to some error, we couldn't process your request.\u00A0Please try again after some time.");
        errorMsgs.put(5128, "The request to modify your order can not be processed as it is already in transit.");
        errorMsgs.put(5127, "Please enter 10 digit mobile number.");
        errorMsgs.put(5129, "This address is not serviceable. Please enter a different address.");
        errorMsgs.put(5125, "This order can not be modified because shipping amount has been changed.");
        errorMsgs.put(3107, "This option is unavailable on this product. Please select a different option.");
        errorMsgs.put(5126, "Cash On Delivery is not available on the phone number provided. Please try another number.");

        // The event is created before the listener is registered, so a post from another screen
        // finishes this activity.
        EventBus.getInstance().createEvent(FINISH_THIS_PAGE);
        EventBus.getInstance().register(FINISH_THIS_PAGE, new EventListener() {

            @Override
            protected void onEvent(Object data) {
                finish();
            }
        });
    }

    private void openEditAddressActivity() {

        Intent intent = new Intent(EditOrderActivity.this, AddressBookActivity.class);

        // Pre-fills the address book with the last address picked here, or else the order's
        // original shipping address.
        if (selectedAddress != null)
            intent.putExtra("extra_address", selectedAddress);
        else
            intent.putExtra("extra_address", orderDetailBean.sAddress);

        intent.putExtra("orderId", orderId);
        // Tells AddressBookActivity it was opened to choose an order address, so it can return the
        // choice via RESULT_OK with "extra_address".
        intent.putExtra("extra_is_from_edit_order", true);

        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the request code and RESULT_OK must match; a cancelled address book leaves
        // selectedAddress unchanged.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            selectedAddress = data.getParcelableExtra("extra_address");

            tvAddress.setText(selectedAddress.toString());

            finish();
        }
    }

    private void showUnableDialog(String msg) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_edit_order, null, false);
        builder.setView(view);
        // An empty message keeps whatever text the dialog layout already has.
        if (!"".equalsIgnoreCase(msg)) {
            // capitalize the first letter and make sure the message ends as a sentence
            String message = msg.substring(0, 1).toUpperCase() + msg.substring(1);
            if (!message.contains(".")) {
                message = message + ".";
            }
            ((TextView) view.findViewById(R.id.tv_unableToInfo)).setText(message);
        }
        // The OK view is looked up on the shown dialog, since its view only exists after show().
        final AlertDialog dialog = builder.show();
        ((TextView) dialog.findViewById(R.id.tv_ok)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Sends an edit request only when something changed; otherwise it shows a toast and returns
     * without any network call.
     */
    private void updateOrder(List<OrderProductBean> productBeanList2s) {

        List<OrderProductBean> productBeanList2 = productBeanList2s;
        boolean isDataModified = false;

        // A picked address that equals the original does not count as a change; in either fallback
        // branch selectedAddress becomes the original, so the payload below always has an address.
        if (AppUtils2.isNotEmpty(selectedAddress)) {
            if (!selectedAddress.equals(orderDetailBean.sAddress)) {
                isDataModified = true;
            } else {
                selectedAddress = orderDetailBean.sAddress;
            }
        } else {
            selectedAddress = orderDetailBean.sAddress;
        }

        if (AppUtils2.isNotEmpty(productBeanList2)) {
            // Any product with at least one selected variant marks the order as modified, even if
            // the selection matches the current option.
            for (int j = 0; j < productBeanList2.size(); j++) {
                if (AppUtils2.isNotEmpty(productBeanList2.get(j).selectedVariants) &&
                        productBeanList2.get(j).selectedVariants.size() > 0) {
                    isDataModified = true;
                }
            }
        }

        if (!isDataModified) {
            Toast.makeText(EditOrderActivity.this, "Please make some changes..!!", Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject editOrderJson = new JSONObject();

        // Taken from stored preferences; an empty id is sent as is if none is stored.
        String userId = PrefsHelper.getString(EditOrderActivity.this, "user_id", "");

        try {
            editOrderJson.put("platform", "A");
            editOrderJson.put("order_id", orderId);
            editOrderJson.put("user_id", userId);

            JSONObject userInfoJson = new JSONObject();

            // profile_id is only sent when the address has an id; the full address fields below
            // are sent either way.
            if(selectedAddress.id != null) {
                editOrderJson.put("profile_id", selectedAddress.id);
            }

            userInfoJson.put("s_phone", selectedAddress.phone);
            userInfoJson.put("s_firstname", selectedAddress.firstName);
            userInfoJson.put("s_lastname", selectedAddress.lastName);
            userInfoJson.put("s_address", selectedAddress.address1);
            userInfoJson.put("s_address_2", selectedAddress.address2);
            userInfoJson.put("s_zipcode", selectedAddress.zipcode);
            userInfoJson.put("s_city", selectedAddress.city);
            userInfoJson.put("s_state", selectedAddress.state);

            editOrderJson.put("user_info", userInfoJson);

            JSONArray prouductJsonArray = new JSONArray();

            // Walks the order's products and reads the adapter list at the same index, so both
            // lists must be in the same order and the adapter list at least as long. Products
            // without variants are left out of product_info.
            for (int i = 0; i < orderDetailBean.productItems.size(); i++) {
                JSONObject productJson = new JSONObject();
                if (orderDetailBean.productItems.get(i).hasVariant) {
                    productJson.put("product_id", orderDetailBean.productItems.get(i).productId);
                    productJson.put("item_id", orderDetailBean.productItems.get(i).itemId);

                    JSONObject productOptionsJson = new JSONObject();

                    // With no selection, every current option is sent unchanged, so the server
                    // receives the full option set for that product.
                    if (productBeanList2.get(i).selectedVariants == null) {
                        Iterator it2 = productBeanList2.get(i).options.entrySet().iterator();
                        while (it2.hasNext()) {
                            Map.Entry<String, ProductVariant> pair = (Map.Entry) it2.next();
                            ProductVariant productVariants = pair.getValue();
                            productOptionsJson.put(productVariants.optionId, productVariants.variantId);
                        }
                    } else {
                        // Each option key takes the selected variant if there is one, else the
                        // current one. For example options size→(option 7, variant 12) and
                        // colour→(9, 30) with selection size→(7, 14) give {"7":14,"9":30}.
                        Iterator it = productBeanList2.get(i).options.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, ProductVariant> pair = (Map.Entry) it.next();
                            String key = pair.getKey();
                            if (productBeanList2.get(i).selectedVariants.containsKey(key)) {
                                ProductVariant productVariants = productBeanList2.get(i).selectedVariants.get(key);
                                productOptionsJson.put(productVariants.optionId, productVariants.variantId);
                            } else {
                                ProductVariant productVariants = pair.getValue();
                                productOptionsJson.put(productVariants.optionId, productVariants.variantId);
                            }
                        }
                    }

                    productJson.put("product_options", productOptionsJson);

                    prouductJsonArray.put(productJson);
                }
            }

            editOrderJson.put("product_info", prouductJsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        NetworkRequest<JSONObject> networkRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<JSONObject>() {

            @Override
            public JSONObject parseData(String data) throws JSONException {
                return new JSONObject(data);
            }

            @Override
            public void onResponse(JSONObject response) {

                customProgressDialog.dismiss();

                // Reads "status" from the body; a missing status becomes 0 and so shows the
                // generic message.
                int code = JsonUtils.optInt("status", response, 0);

                // 200 is the only status treated as success.
                if (code == 200) {
                    openOrderUpdatedActivity();
                } else {
                    if (errorMsgs.containsKey(code)) {
                        showUnableDialog(errorMsgs.get(code));
                    } else {
                        showUnableDialog(errorMsgs.get(0));
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                LogUtils.logException(error);
                // Transport or HTTP errors get a generic toast and leave the user on this screen
                // to try again.
                customProgressDialog.dismiss();
                Toast.makeText(EditOrderActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
            }
        });

        // The dialog is shown before execute so it covers the whole request; each callback above
        // dismisses it.
        customProgressDialog.show();
        networkRequest.setRequestMethod(Request.Method.POST);
        networkRequest.setBody(editOrderJson.toString());
        networkRequest.execute(ServiceUrls.editOrderUrl);
    }

    private void fetchOrderDetails() {

        NetworkRequest<OrderDetailBean> networkRequest = new NetworkRequest<>(this, new NetworkRequest.ResponseListener<OrderDetailBean>() {

            @Override
            public OrderDetailBean parseData(String data) throws JSONException {

                try {
                    JSONObject response = new JSONObject(data);
                    // Missing "order_info" or "shipments" objects fall back to empty objects
                    // instead of failing the parse.
                    JSONObject orderJsonObject = JsonUtils.getJsonObject("order_info", response, new JSONObject());
                    JSONObject shippingInfoJsonObject = JsonUtils.getJsonObject("shipments", response, new JSONObject());
                    OrderDetailBean orderDetailBean = new OrderDetailBean();
                    orderDetailBean.parseJSONData(orderJsonObject, shippingInfoJsonObject);
                    return orderDetailBean;
                } catch (JSONException exception) {
                    LogUtils.logException(exception);
                }

                // Reached only when parsing threw; onResponse then ignores the null.
                return null;
            }

            @Override
            public void onResponse(OrderDetailBean response) {

                // On a null result the loading indicator stays visible and the content stays
                // hidden.
                if (response == null)
                    return;

                findViewById(R.id.ll_main).setVisibility(View.VISIBLE);
                findViewById(R.id.pb_loading).setVisibility(View.GONE);

                orderDetailBean = response;

                editOrderItemsAdapter.setProductBeanList(orderDetailBean.productItems);

                // Shows the formatted original address; a later pick from the address book uses
                // Address.toString instead.
                tvAddress.setText(getText(orderDetailBean.sAddress));
            }

            @Override
            public void onError(VolleyError error) {
                findViewById(R.id.pb_loading).setVisibility(View.GONE);
                Toast.makeText(EditOrderActivity.this, "Something went wrong...!!", Toast.LENGTH_LONG).show();
                LogUtils.logException(error);
                // Without order details the screen cannot work, so it closes after the error
                // toast.
                finish();
            }
        });

        // Both the email, encoded with Uri.encode, and the user id come from preferences, while
        // the user id and order id are appended without encoding.
        networkRequest.setSecureRequest(true);

        String email = PrefsHelper.getString(EditOrderActivity.this, "email", "");
        String userId = PrefsHelper.getString(EditOrderActivity.this, "user_id", "");

        networkRequest.execute(ServiceUrls.trackingOrderUrl + "&email_id=" + Uri.encode(email) + "&user_id=" + userId + "&order_id=" + orderId);
    }

    /**
     * Builds the multi-line address text: phone, name, address lines, then city and zipcode joined
     * by "-" when both exist, else whichever one is present, and finally the state name.
     */
    private String getText(Address address) {

        String phoneNo = "Phone: " + address.phone + "\n";

        String name = phoneNo + address.firstName + " " + address.lastName + "\n";

        // Empty address lines are skipped so no blank lines appear.
        if (AppUtils2.isNotEmpty(address.address1)) {
            name = name + address.address1 + "\n";
        }

        if (AppUtils2.isNotEmpty(address.address2)) {
            name = name + address.address2 + "\n";
        }

        if (AppUtils2.isNotEmpty(address.city) && AppUtils2.isNotEmpty(address.zipcode)) {
            name = name + address.city + "-" + address.zipcode + "\n";
        } else if (AppUtils2.isNotEmpty(address.city)) {
            name = name + address.city + "\n";
        } else if (AppUtils2.isNotEmpty(address.zipcode)) {
            name = name + address.zipcode + "\n";
        }

        if (AppUtils2.isNotEmpty(address.state)) {
            // Maps the state code to a display name through two parallel lists in AppConfig; any
            // exception from this lookup is logged and the state is left out.
            try {
                name = name + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(address.state)) + ", ";
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }

        return name;
    }

    private void openOrderUpdatedActivity() {

        Intent intent = new Intent(EditOrderActivity.this, OrderUpdatedActivity.class);

        intent.putExtra("date", orderDetailBean.edd);
        intent.putExtra("order_id", orderDetailBean.orderId);
        intent.putExtra("from_order_list", isFromMyOrders);
        intent.putExtra("from_order_details", isFromOrderDetails);

        startActivity(intent);

        // Posts "return_filed" with an empty payload before finishing, for whichever listeners
        // registered that event name.
        EventBus.getInstance().post("return_filed", "");

        // Finishing removes this screen from the back stack, so going back from the confirmation
        // does not return to the edit form.
        finish();
    }
}
