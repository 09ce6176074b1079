/*
 * Turns a payment-details JSON string into OrderPaymentInfo entries, one per element of
 * response.payment_details. Each entry gets a display name built from the gateway type, option
 * name and last four card digits, plus an amount and a formatted creation time. The sum of all
 * amounts is stored only on the first entry. The literal "[]" returns null; every other case
 * without entries, including any exception, returns an empty list.
 */
package com.veldania.parser;

import com.veldania.bean.myaccount.OrderPaymentInfo;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentInfoParser {

    public ArrayList<OrderPaymentInfo> parsePaymentInfo(String informationOut) {

        try {
            // Callers must handle both null (for "[]") and an empty list (for all other failures).
            if ("[]".equalsIgnoreCase(informationOut)) {
                return null;
            }

            JSONObject payload = new JSONObject(informationOut);
            // get throws when "response" is absent, and that is caught below, returning an empty
            // list; a non-object "response" also yields an empty list.
            if (payload.get("response") instanceof JSONObject) {
                JSONArray array = JsonUtils.getJsonArray("payment_details", payload.getJSONObject("response"));
                if (array != null && array.length() > 0) {
                    ArrayList<OrderPaymentInfo> orderPaymentInfoList = new ArrayList<>();
                    OrderPaymentInfo orderPaymentInfo;
                    int totalAmt = 0;
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject json = JsonUtils.optJsonObjectAt(i, array);

                        orderPaymentInfo = new OrderPaymentInfo();
                        orderPaymentInfo.id = JsonUtils.optString("payment_type_id", json);
                        orderPaymentInfo.cardNumber = JsonUtils.optString("card_number", json);
                        orderPaymentInfo.paymentType = JsonUtils.optString("pgw_type", json);
                        orderPaymentInfo.paymentName = JsonUtils.optString("pgw_option_name", json);
                        orderPaymentInfo.udfPaymentType = JsonUtils.optString("udf_payment_type", json);

                        // e.g. type "Card" with option "Visa" becomes "Card (Visa)"; names that
                        // are equal ignoring case stay unchanged.
                        if (orderPaymentInfo.paymentName != null && !orderPaymentInfo.paymentName.equalsIgnoreCase(orderPaymentInfo.paymentType)) {
                            // If both not same then only append
                            orderPaymentInfo.paymentName = orderPaymentInfo.paymentType + " (" + orderPaymentInfo.paymentName + ")";
                        }

                        // Length above 3 guarantees four characters for substring, e.g. "12345678"
                        // appends " xxxx 5678".
                        if (AppUtils2.isNotEmpty(orderPaymentInfo.cardNumber) && orderPaymentInfo.cardNumber.length() > 3) {
                            String lastFourDigits = orderPaymentInfo.cardNumber.substring(orderPaymentInfo.cardNumber.length() - 4);
                            orderPaymentInfo.paymentName += " xxxx "+lastFourDigits;
                        }

                        int amt = NumberUtils.parseIntOrZero(JsonUtils.optString("payment_received_amt", json));
                        totalAmt += amt;
                        orderPaymentInfo.paymentAmount = amt;

                        orderPaymentInfo.imageUrl = JsonUtils.optString("pay_option_m_image", json);

                        // Date
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy, hh:mm a", Locale.US);
                        // created_timestamp is in seconds; a missing value defaults to 0 and still
                        // formats as the epoch.
                        long timestamp = JsonUtils.getLong("created_timestamp", json, 0L);
                        try {
                            orderPaymentInfo.paymentDate = sdf.format(new Date(timestamp * 1000L));
                        } catch (Exception e) {
                            LogUtils.logException(e);
                        }
                        orderPaymentInfoList.add(orderPaymentInfo);
                    }
                    // The list is non-empty here, so the first entry can carry the total, e.g.
                    // amounts 300 and 200 store 500.
                    orderPaymentInfoList.get(0).totalAmount = totalAmt;
                    return orderPaymentInfoList;
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return new ArrayList<>();
    }
}
