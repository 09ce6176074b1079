/*
 * Parses an order-list response string into Deal objects. parseOrders reads the JSON, takes the
 * "orders" array inside "response" and maps each element through parseOrder. parseOrder copies
 * order, payment and delivery fields, reads product details from a nested "products" object and
 * sets fixed display colours.
 */
package com.veldania.parser;

import android.graphics.Color;

import com.veldania.bean.home.Deal;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderParser {

    private Deal parseOrder(JSONObject jData) {
        Deal deal = new Deal();

        deal.orderId = JsonUtils.optString("order_id", jData, "");
        deal.orderStatus = JsonUtils.optString("order_status", jData, "");
        deal.orderStatusCode = JsonUtils.optString("order_status_code", jData, "");
        deal.orderType = JsonUtils.optString("order_type", jData, "");
        deal.ndrUrl = JsonUtils.optString("ndr_url", jData, "");


        deal.paymentStatus = JsonUtils.optString("payment_status", jData, "");
        deal.paymentId = JsonUtils.optString("payment_id", jData, "");
        deal.paymentUrl = JsonUtils.optString("payment_url", jData, "");
        // True only when the value is exactly 1; a missing key defaults to 0 and gives false, and
        // refund_flag below follows the same rule.
        deal.showEdd = JsonUtils.optInt("show_edd", jData, 0) == 1;

        deal.eddInTimestamp = JsonUtils.optString("edd_in_timestamp", jData, "");
        deal.edd = JsonUtils.optString("edd", jData, "");
        deal.refundFlag = JsonUtils.optInt("refund_flag", jData, 0) == 1;

        // Matches "unpaid" in any case; for any other status, amountPaid and isUnpaid keep the
        // bean's defaults.
        if ("unpaid".equalsIgnoreCase(deal.paymentStatus)) {
            deal.amountPaid = 0;
            deal.isUnpaid = true;
        }

        deal.notificationText = JsonUtils.optString("notification_text", jData, "");

        // "products" is read as a single object, not an array, so each Deal carries one product's
        // fields.
        JSONObject jProducts = JsonUtils.getJsonObject("products", jData);

        deal.productId = JsonUtils.optString("product_id", jProducts, "");
        deal.thumbnail = JsonUtils.optString("thumbnail", jProducts, "");
        deal.productName = JsonUtils.optString("product_name", jProducts, "");
        deal.productUrl = JsonUtils.optString("product_url", jProducts, "");
        // Title comes from the order object itself, not from products.
        deal.title = JsonUtils.optString("title", jData, "");

        // The same two colours are set whatever the order status; Color.parseColor turns "#rrggbb"
        // into an ARGB int with full alpha.
        deal.statusColor = Color.parseColor("#f1675b");
        deal.textColor = Color.parseColor("#000000");

        return deal;


    }

    /**
     * Returns null instead of an empty list when "orders" is empty, and also when the string is
     * not valid JSON, when "response" or "orders" is missing, or when any single order fails to
     * parse.
     */
    public List<Deal> parseOrders(String response) {
        List<Deal> orders;
        try {
            JSONObject jResponse = new JSONObject(response);
            JSONArray jsonArray = jResponse.getJSONObject("response").getJSONArray("orders");
            if (AppUtils2.isNotEmpty(jsonArray)) {
                orders = new ArrayList<Deal>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Keeps the orders in the same order as the JSON array.
                    orders.add(parseOrder(jsonArray.getJSONObject(i)));
                }
                return orders;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
