/*
 * Turns checkout and payment JSON responses into the app's payment beans. parseMethodBean is the
 * main entry: it reads a few top-level fields, then hands the same checkout object to the
 * bank-offer, payment-method and downtime parsers. Payment methods go through parsePaymentOptions,
 * which builds each option with parsePaymentOption, recurses into nested "options" and attaches
 * installments. The remaining public methods each take a raw response string, read one or two
 * values under its "response" object, and return a fallback (null, "0" or false) when the string
 * cannot be parsed. No state is kept between calls, so the methods can be called in any order.
 */
package com.veldania.parser;

import com.veldania.bean.NotificationSettings;
import com.veldania.bean.cart.BankOffers;
import com.veldania.bean.cart.DowntimeMsg;
import com.veldania.bean.cart.Installment;
import com.veldania.bean.cart.Momoe;
import com.veldania.bean.cart.PaymentFailBean;
import com.veldania.bean.cart.PaymentMethod;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaymentParser {

    /**
     * Builds a map keyed by payment_type_id, holding each entry's title and description from its
     * nested downtime_message object. Returns null, not an empty map, when the response has no
     * downtime_notification_status array, so callers must check for null. Two entries with the
     * same type id leave only the later one in the map, because HashMap.put replaces the earlier
     * value.
     */
    private Map<String, DowntimeMsg> parseDowntimeMessages(JSONObject response) {
        JSONArray jsonArray = JsonUtils.getJsonArray("downtime_notification_status", response);

        if (jsonArray != null) {
            Map<String, DowntimeMsg> downtimeMessages = new HashMap<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = JsonUtils.optJsonObjectAt(i, jsonArray);
                String paymentOptionId = JsonUtils.optString("payment_type_id", jsonObject);

                JSONObject downTimeObject = JsonUtils.getJsonObject("downtime_message", jsonObject);
                DowntimeMsg downtimeMsg = new DowntimeMsg();
                downtimeMsg.title = JsonUtils.optString("message_title", downTimeObject);
                downtimeMsg.message = JsonUtils.optString("message_description", downTimeObject);
                downtimeMessages.put(paymentOptionId, downtimeMsg);
            }
            return downtimeMessages;
        }
        return null;
    }

    /**
     * Reads the "installment" object of one payment option and turns each of its keys into an
     * Installment holding the plan's "installment" and "interest" strings. The LinkedHashMap keeps
     * entries in the order the key iterator returns them. The map is returned even when there is
     * no installment object, in which case it is empty.
     */
    private LinkedHashMap<String, Installment> parseInstallments(JSONObject jsonObject) {
        JSONObject installmentObject = JsonUtils.getJsonObject("installment", jsonObject);
        final LinkedHashMap<String, Installment> emiMap = new LinkedHashMap<>();

        if (installmentObject != null) {
            Iterator<String> keyIterable = installmentObject.keys();
            while (keyIterable.hasNext()) {
                String key = keyIterable.next();
                JSONObject emiEntry = JsonUtils.getJsonObject(key, installmentObject);
                final Installment emi = new Installment();
                emi.name = JsonUtils.optString("installment", emiEntry);
                emi.value = JsonUtils.optString("interest", emiEntry);
                emiMap.put(key, emi);
            }
        }
        return emiMap;
    }

    /**
     * Parse the payment methods; the method with type id 14 is moved to the end of the list
     *
     * @param jsonObject   - Payment record
     * @return - parsed object
     */
    private List<PaymentMethod> parsePaymentMethods(JSONObject jsonObject) {
        try {
            // A missing array and any exception during parsing both end at the empty list returned
            // below, so callers get no partial result. For example, getJSONObject throws when an
            // element is not an object.
            JSONArray arr = JsonUtils.getJsonArray("payment_methods", jsonObject);
            if (arr != null) {
                List<PaymentMethod> methods = new ArrayList<>();
                PaymentMethod codMethod = null;

                for (int i = 0; i < arr.length(); i++) {
                    JSONObject paymentMethodJson = arr.getJSONObject(i);

                    PaymentMethod method = new PaymentMethod();
                    method.name = JsonUtils.optString("payment_method_name", paymentMethodJson);
                    method.response = JsonUtils.optString("payment_method_type_id", paymentMethodJson);
                    List<PaymentOption> options = parsePaymentOptions(paymentMethodJson, "payment_method_options");
                    method.options = options;

                    // The type id is compared as a string. The matching method is held back and
                    // appended after the loop, so every other method keeps its response order and
                    // this one comes last.
                    if ("14".equalsIgnoreCase(method.response)) {
                        codMethod = method;
                    } else {
                        methods.add(method);
                    }
                }
                if (codMethod != null) {
                    methods.add(codMethod);
                }

                return methods;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return Collections.emptyList();
    }

    /**
     * Parses the array under the given key into options. The method calls itself with key
     * "options" for sub-options, so nesting has no fixed depth. A failure inside a nested call is
     * caught there and gives that level an empty list, while the outer loop carries on. A failure
     * at this level, including one thrown by parseInstallments, discards the whole level and
     * returns an empty list.
     */
    private List<PaymentOption> parsePaymentOptions(JSONObject jsonObject, String key) {
        try {
            JSONArray options = JsonUtils.getJsonArray(key, jsonObject);
            if (options != null) {
                List<PaymentOption> paymentOptions = new ArrayList<>();
                for (int i = 0; i < options.length(); i++) {
                    JSONObject optJsonObject = options.getJSONObject(i);
                    PaymentOption paymentOption = parsePaymentOption(optJsonObject);

                    // Both checks use has(), so subOptions and installments stay at whatever
                    // PaymentOption sets by default when the key is absent.
                    if (optJsonObject.has("options")) {
                        paymentOption.subOptions = parsePaymentOptions(optJsonObject, "options");
                    }
                    if (optJsonObject.has("installment")) {
                        LinkedHashMap<String, Installment> emiMap = parseInstallments(optJsonObject);
                        paymentOption.installments = emiMap;
                    }

                    paymentOptions.add(paymentOption);
                }
                return paymentOptions;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return Collections.emptyList();
    }

    /**
     * Return the extracted payment record from JSON
     *
     * @param jsonObject - Checkout response object
     * @return parsed object
     */
    public PaymentMethodBean parseMethodBean(JSONObject jsonObject) {
        PaymentMethodBean paymentMethodBean = new PaymentMethodBean();
        // The float parse has its own try block so that a non-numeric emi_min_amount is only
        // logged and does not stop the rest of the bean from being filled in.
        try {
            String emiMinimumAmount = JsonUtils.optString("emi_min_amount", jsonObject);
            if (AppUtils2.isNotEmpty(emiMinimumAmount)) {
                paymentMethodBean.cashback = Float.parseFloat(emiMinimumAmount);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        paymentMethodBean.message = JsonUtils.optString("cod_error", jsonObject);
        // Each sub-parser catches its own errors. A bad section therefore affects only its own
        // field: bankOffers may be null or empty, paymentMethods may be empty, and
        // downtimeMessages may be null.
        paymentMethodBean.bankOffers = parseBankOffers(jsonObject);
        paymentMethodBean.paymentMethods = parsePaymentMethods(jsonObject);
        paymentMethodBean.downtimeMessages = parseDowntimeMessages(jsonObject);

        return paymentMethodBean;
    }


    /**
     * Parse the bank offer list
     *
     * @param jsonObject JsonObject of the checkout response
     * @return list of bank offers, null when there are none
     */
    public ArrayList<BankOffers> parseBankOffers(JSONObject jsonObject) {
        // The result has three possible states. It is a filled list when the array has entries, an
        // empty list when parsing throws, and null when the array is missing or has length 0.
        try {
            JSONArray jsonArray = JsonUtils.getJsonArray("payment_promotion_messages", jsonObject);
            if (jsonArray != null && jsonArray.length() > 0) {
                ArrayList<BankOffers> promotions = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    BankOffers promotion = new BankOffers();
                    promotion.offerText = JsonUtils.optString("message", jsonArray.getJSONObject(i));
                    promotion.iconUrl = JsonUtils.optString("image_path", jsonArray.getJSONObject(i));
                    promotions.add(promotion);
                }
                return promotions;
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
            return new ArrayList<>();
        }

        return null;
    }

    /**
     * Parse the auto confirm parameter
     *
     * @param jsonString - Checkout response as string
     * @return value of auto confirm
     */
    public String parseAutoConfirm(String jsonString) {
        try {
            // getJSONObject and getString throw when "response" or "auto_confirm" is missing, so
            // every such case falls through to the "0" returned below.
            return new JSONObject(jsonString)
                    .getJSONObject("response")
                    .getString("auto_confirm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0";
    }

    /**
     * Parse the JSON response of Momoe response
     *
     * @param jsonString - Response in string format
     * @return momoe object
     */
    public Momoe parseMomoe(String jsonString) {
        try {
            JSONObject response = new JSONObject(jsonString);
            Momoe momoe = new Momoe();
            JSONObject jsonObject = JsonUtils.getJsonObject("response", response);
            // The value under ref_id goes into "second" and the value under iframe goes into
            // "first". Null is returned only when the string itself cannot be parsed as JSON.
            momoe.second = JsonUtils.optString("ref_id", jsonObject);
            momoe.first = JsonUtils.optString("iframe", jsonObject);
            return momoe;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Parse the JSON response of payment fail response
     *
     * @param jsonString - Response in string format
     * @return payment fail Bean object
     */
    public PaymentFailBean parsePaymentFail(String jsonString) {
        try {
            // All flags and texts come from the nested "response" object. A string that is not
            // valid JSON returns null instead of a bean.
            JSONObject response = new JSONObject(jsonString);
            JSONObject jsonObject = JsonUtils.getJsonObject("response", response);
            PaymentFailBean paymentFailBean = new PaymentFailBean();
            paymentFailBean.showSupport = JsonUtils.optYesNo("change_payment_enabled", jsonObject);
            paymentFailBean.showRetry = JsonUtils.optYesNo("convert_to_cod_enabled", jsonObject);
            paymentFailBean.showCancel = JsonUtils.optYesNo("pay_again_enabled", jsonObject);
            paymentFailBean.description = JsonUtils.optString("display_message", jsonObject);
            paymentFailBean.title = JsonUtils.optString("cod_fees", jsonObject);
            paymentFailBean.errorCode = JsonUtils.optString("pgw_error_message", jsonObject);
            return paymentFailBean;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Parse the response to basic payment option pojo object
     *
     * @param response JsonObject
     * @return PaymentOption POJO Object
     */
    public PaymentOption parsePaymentOption(JSONObject response) {
        // Fills one option from flat keys. A caller such as parsePaymentOptions attaches
        // subOptions and installments afterwards.
        PaymentOption paymentOption = new PaymentOption();
        paymentOption.optionId = JsonUtils.optString("payment_option_id", response);
        paymentOption.gatewayId = JsonUtils.optString("payment_gateway_id", response);
        paymentOption.code = JsonUtils.optString("payment_method_name", response);
        paymentOption.isCod = JsonUtils.optInt("is_cod", response);
        paymentOption.interestRate = JsonUtils.optString("interest_rate", response);
        paymentOption.description = JsonUtils.optString("description", response);
        paymentOption.label = JsonUtils.optString("id", response);
        paymentOption.displayName = JsonUtils.optString("name", response);
        paymentOption.typeId = JsonUtils.optString("payment_type_id", response);
        paymentOption.status = JsonUtils.optString("status", response);
        paymentOption.convertToCodFee = JsonUtils.optInt("convert_to_cod_cod_fee", response);
        paymentOption.bankCode = JsonUtils.optString("m_image_url", response);

        // bankCode prefers m_image_url and falls back to image_url only when the first value
        // counts as empty to AppUtils2.isNotEmpty.
        if (!AppUtils2.isNotEmpty(paymentOption.bankCode)) {
            paymentOption.bankCode = JsonUtils.optString("image_url", response);
        }
        paymentOption.minAmount = JsonUtils.optInt("is_seamless", response);
        paymentOption.maxAmount = JsonUtils.optInt("is_linked", response);
        // minAmount first takes is_seamless and is then replaced by flow_type whenever that key
        // exists. For example, {"is_seamless":1,"flow_type":3} gives 3. The null check is needed
        // because response.has would throw on a null object.
        if (response != null && response.has("flow_type")) {
            paymentOption.minAmount = JsonUtils.optInt("flow_type", response);
        }

        return paymentOption;
    }

    /**
     * Extract the order status from the response
     *
     * @param jsonString Response of order status as string
     * @return the status flag, false when it cannot be read
     */
    public Boolean parseOrderStatus(String jsonString) {
        try {
            // Any missing level (response or order_status_response) or invalid JSON makes
            // getJSONObject or the constructor throw, which leads to the false returned below.
            return JsonUtils.optYesNo("status",
                    new JSONObject(jsonString)
                            .getJSONObject("response")
                            .getJSONObject("order_status_response"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Returns the redirect_url under "response", or null when the string is not valid JSON.
     */
    public String parseRedirectUrl(String response) {
        try {
            JSONObject jobj = new JSONObject(response);
            jobj = JsonUtils.getJsonObject("response", jobj);
            return JsonUtils.optString("redirect_url", jobj);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return null;
    }

    /**
     * Copies the three notification flags as raw strings from "response" into the settings bean.
     * Returns null when the string cannot be parsed.
     */
    public NotificationSettings parseNotificationSettings(final String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            jObj = JsonUtils.getJsonObject("response", jObj);

            NotificationSettings notificationSettings = new NotificationSettings();
            notificationSettings.setWhatsapp(JsonUtils.optString("show_wa_notification", jObj));
            notificationSettings.setSms(JsonUtils.optString("show_sms_notification", jObj));
            notificationSettings.setFacebook(JsonUtils.optString("show_fb_notification", jObj));
            return notificationSettings;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;

    }

    /**
     * Uses getJSONObject, so a missing "response" throws and returns null, just as malformed JSON
     * does.
     */
    public String parseBalance(String response) {
        try {
            JSONObject jObj = new JSONObject(response);
            return JsonUtils.optString("balance", jObj.getJSONObject("response"));
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }
}
