/*
 * Holds one order's detail screen data, filled from two JSON objects: one for the order itself and
 * one for its shipment status. parseJSONData reads amounts, flags, dates, address, products,
 * return and refund data and reason codes into public fields, using parseRefundInfo for each
 * refund entry, then picks the status text to show. getOrderItemBean copies a subset of these
 * fields into an OrderItemBean. The Parcel constructor and writeToParcel must read and write
 * fields in the same order and with the same types.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.Address;
import com.veldania.properties.AppConfig;
import com.veldania.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.veldania.utils.JsonUtils.optBoolean;
import static com.veldania.utils.JsonUtils.optInt;
import static com.veldania.utils.JsonUtils.getJsonArray;
import static com.veldania.utils.JsonUtils.getJsonObject;
import static com.veldania.utils.JsonUtils.optJsonObjectAt;
import static com.veldania.utils.JsonUtils.getLong;
import static com.veldania.utils.JsonUtils.optString;
import static com.veldania.utils.JsonUtils.optStringArray;
import static com.veldania.utils.AppUtils2.isNotEmpty;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.AppUtils2;

/**
 * Bean class of "Order Details" API
 */
public class OrderDetailBean implements Parcelable {

    public String orderStatus, orderStatusAdmin, orderStatusName, newStatusName, statusMsg;//Order Header body
    /**
     * Parsed from status_changed_date in the status object as a long; if that value is missing or
     * not numeric, the exception is swallowed and the field keeps its earlier value, 0 on a new
     * bean.
     */
    public long statusChangedDate;
    public String firstName, lastName;
    /**
     * Starts as true, but parseJSONData always overwrites it: true only when the status object has
     * a "0" key.
     */
    public boolean toShowShipping = true;//Order information body
    public String statusDesc, orderId, parentOrderId, companyId, userId;
    /**
     * Most amounts are kept as the raw JSON strings, defaulting to "0" when absent; subtotal alone
     * is read as an int.
     */
    public String total;
    public int subtotal;
    public String discount, cluesBucksRedeemed;
    public int cb, cbPlus;
    public String shippingCharge, giftWrapCharge;
    /**
     * Seconds since the epoch, as sent; display code multiplies by 1000, so "1500" becomes a Date
     * at 1,500,000 ms.
     */
    public long timestamp;
    /**
     * parseJSONData never assigns this, so it stays 0 after parsing; it is still parceled and
     * copied by getOrderItemBean.
     */
    public int items = 0;//Order Header body
    /**
     * placedDate and edd hold display text in the "EEE, dd MMM yyyy" pattern; orderDeliveryDate is
     * the raw string from the JSON.
     */
    public String placedDate, orderDeliveryDate, edd;
    /**
     * Kept as the int from allow_cancellation rather than a boolean; getOrderItemBean and the
     * parcel pass the int through unchanged.
     */
    public int isCancellationAllowed = 0;
    public boolean isParentOrder;
    public String cancellationText = "";
    public boolean isReturnAllowed = false;//Order Header body
    public String paymentMethod, paymentId;//Order Header body
    public boolean isOrderEditable = false, isOrderTrackable = false; //Order Header body
    /**
     * Set at the end of parseJSONData from the order status name, a return status or a refund
     * status, in that order of precedence.
     */
    public String statusToShow = "";//Order Header body
    public String statusDescToShow = "";//Order Header body
    public boolean isCodOrder = false;
    public boolean isCbToNeft = false, isNeftEligible = true;
    public boolean feedbackStatus = true;
    public int downloadInvoice;//Order Header body
    /**
     * paidOrderId, downloadInvoice and isClone are not written to the parcel, so a bean rebuilt
     * from a Parcel holds their defaults; doi and ogi are parceled.
     */
    public String paidOrderId[], doi, ogi;
    public boolean isClone = false;
    public long totalProductPrice;
    public String giftCardRedeemed, codFee, emiFee, codToPrepaidUrl;

    //shipping details body
    public int paymentRetryEligibile;
    /**
     * sAddress holds the shipping address as separate fields, while shippingAddress is the same
     * data joined into one multi-line string for display.
     */
    public Address sAddress;
    public String shippingAddress = "";
    public boolean isServicable = false;
    public String email, phone;

    //shipping tracking body
    public String carrierName = "", trackingNumber = "";//Shipment information
    /**
     * parseJSONData appends to this list, so the bean must start empty for the list to hold only
     * this order's products.
     */
    public List<OrderProductBean> productItems = new ArrayList<>();

    //Return & Refund
    public String returnId, returnStatus, returnDate;
    /**
     * refundInfo comes from the "0" entry of the return_refund_data response; refundInfoList comes
     * from the new_refund_data message array and stays null unless that block reports no error.
     */
    public RefundInfo refundInfo;
    public List<RefundInfo> refundInfoList;
    public boolean hasReturnData = false;
    public boolean hasRefundData = false;
    /**
     * Filled from the reasons array as id and text pairs; like productItems it is only appended
     * to.
     */
    public ArrayList<ReasonItem> reasonList = new ArrayList<>();

    //Default status for order item
    public boolean toShowEddPdd = false, isECodEligible = false;
    public String eCodPaymentStatus = "", eCodPaymentUrl = "";

    /**
     * Read with optInt, so a non-integer or missing value yields whatever default that helper
     * returns.
     */
    public int totalPartialPaidAmount;

    public OrderDetailBean() {
    }

    /**
     * Parse JSONObject and create object of {@link OrderDetailBean}
     *
     * @param orderObj  JSONObject which contain order data
     * @param statusObj JSONObject which contain shipment data
     * @return Order Object
     */
    public OrderDetailBean parseJSONData(JSONObject orderObj, JSONObject statusObj) {
        // parseJSONData writes into this bean and returns it; a second call on the same bean
        // appends again to shippingAddress, productItems and reasonList, so call it once per new
        // instance.
        codToPrepaidUrl = optString("ecod_link", orderObj);
        if (orderObj.has("show_download_invoice"))
            downloadInvoice = optInt("show_download_invoice", orderObj);
        parentOrderId = optString("parent_order_id", orderObj);
        totalPartialPaidAmount = optInt("total_partial_paid_amount", orderObj);
        paymentRetryEligibile = optInt("payment_retry_eligibile", orderObj);
        orderId = optString("order_id", orderObj, "0");
        total = optString("total", orderObj, "0");
        discount = optString("discount", orderObj, "0");
        cluesBucksRedeemed = optString("cb_used", orderObj, "0");
        cb = optInt("cluesbucks", orderObj);
        cbPlus = optInt("cluesbucks_plus", orderObj);
        giftCardRedeemed = optString("gc_used", orderObj, "0");
        shippingCharge = optString("shipping_cost", orderObj, "0");
        emiFee = optString("emi_fee", orderObj, "0");
        giftWrapCharge = optString("gifting_charge", orderObj, "0");
        codFee = optString("cod_fee", orderObj, "0");
        subtotal = optInt("subtotal", orderObj, 0);
        toShowEddPdd = optInt("to_show_edd_pdd", orderObj, 0) != 0;
        // Set by comparing payment_id with the literal "6", ignoring case; any other or missing
        // value leaves it false.
        isCodOrder = optString("payment_id", orderObj, "").equalsIgnoreCase("6");
        firstName = optString("firstname", orderObj, "");
        lastName = optString("lastname", orderObj, "");
        // Missing blocks fall back to empty JSONObjects, so the lookups below just yield their
        // defaults and do not throw.
        JSONObject return_refund_data = getJsonObject("return_refund_data", orderObj, new JSONObject());
        JSONObject return_refund_response = getJsonObject("response", return_refund_data, new JSONObject());
        statusDesc = optString("status_defination", return_refund_response, "");
        try {
            // A non-numeric timestamp is logged and leaves both timestamp and placedDate
            // unchanged; a missing one becomes "0" and is formatted as epoch zero.
            timestamp = Long.parseLong(optString("timestamp", orderObj, "0"));
            placedDate = (new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US)).format(new Date(timestamp * 1000));
        } catch (NumberFormatException ne) {
            LogUtils.logException(ne);
        }
        JSONArray returns = getJsonArray("returns", return_refund_response, new JSONArray());
        if (returns.length() > 0) {
            // Only the first element of returns is used, as the latest return.
            JSONObject latest_ret = optJsonObjectAt(0, returns);
            returnId = optString("return_id", latest_ret, "");
            returnStatus = optString("status_customer_facing", latest_ret, "");
            // Parsed as a double and truncated, so "1500.7" gives 1500 seconds; a non-numeric
            // string throws NumberFormatException out of this method, since nothing here catches
            // it.
            long returnTimestamp = (long) Double.parseDouble(optString("timestamp", latest_ret, "0.0"));
            returnDate = (new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH)).format(new Date(returnTimestamp * 1000));
            hasReturnData = true;
        }
        // The refund entry sits under the string key "0" of the response object, not in an array.
        if (return_refund_response.has("0")) {
            hasRefundData = true;
            refundInfo = parseRefundInfo(getJsonObject("0", return_refund_response, new JSONObject()));
        }
        JSONObject new_refund_data = getJsonObject("new_refund_data", orderObj, new JSONObject());
        // A missing error key defaults to 1, so the list is built only when the server sends an
        // error value other than 1, e.g. 0.
        if (optInt("error", new_refund_data, 1) != 1) {
            hasRefundData = true;
            refundInfoList = new ArrayList<>();
            JSONArray new_refund_response = getJsonArray("message", new_refund_data, new JSONArray());
            for (int i = 0; i < new_refund_response.length(); i++) {
                try {
                    // A bad array element is printed and skipped; the other entries are still
                    // parsed.
                    RefundInfo refundInfo = parseRefundInfo(new_refund_response.getJSONObject(i));
                    refundInfoList.add(refundInfo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

        orderDeliveryDate = optString("order_delivery_date", orderObj);
        isCancellationAllowed = optInt("allow_cancellation", orderObj, 0);//Order Header body
        isOrderTrackable = optInt("trackOrderFlag", orderObj, 0) == 1;//Order Header body
        cancellationText = optString("cancellation_text", orderObj, "");
        // Only a trimmed, case-insensitive "Y" enables returns; the default "N" and any other
        // value leave it false.
        if (optString("allow_return", orderObj, "N").trim().equalsIgnoreCase("Y"))
            isReturnAllowed = true;//Order Header body
        JSONObject pmethod = getJsonObject("payment_method", orderObj, new JSONObject());
        paymentMethod = optString("method", pmethod, "");
        // The payment method name may arrive under either "method" or "paymentMethod"; the second
        // is tried only when the first is empty.
        if ("".equalsIgnoreCase(paymentMethod))
            paymentMethod = optString("paymentMethod", pmethod, "");
        paymentId = optString("payment_id", pmethod, "");
        orderStatus = optString("status", orderObj, "");//Order Header body
        orderStatusName = optString("order_status", statusObj, "");//Order Header body
        orderStatusAdmin = optString("order_status_admin", statusObj, "");
        statusMsg = optString("status_msg", statusObj, "");//Order Header body
        //Shipment info
        if (statusObj.has("0")) {
            toShowShipping = true;
            carrierName = optString("carrier_name", statusObj, "");
            JSONObject shipmentInfoObj = getJsonObject("0", statusObj, new JSONObject());
            // A top-level carrier name that is empty or the literal text "null" is replaced by the
            // "carrier" value of the nested shipment object.
            if ("".equalsIgnoreCase(carrierName) || "null".equalsIgnoreCase(carrierName))
                carrierName = optString("carrier", shipmentInfoObj, "");
            trackingNumber = optString("tracking_number", shipmentInfoObj, "");
        } else
            toShowShipping = false;
        //Customer information
        sAddress = new Address();
        email = optString("email", orderObj, "");
        phone = optString("s_phone", orderObj, "");
        // The same s_phone value is stored both on the bean and on the structured address.
        sAddress.phone = optString("s_phone", orderObj, "");

        try {
            statusChangedDate = Long.parseLong(optString("status_changed_date", statusObj, ""));
        } catch (Exception ex) {
        }


        sAddress.id = optString("profile_id", orderObj, "");
        sAddress.firstName = optString("s_firstname", orderObj, "");
        sAddress.lastName = optString("s_lastname", orderObj, "");
        String address1 = optString("s_address", orderObj, "");
        sAddress.address1 = optString("s_address", orderObj, "");
        sAddress.address2 = optString("s_address_2", orderObj, "");
        // Address lines that are blank after trimming are left out of shippingAddress, so no empty
        // line appears.
        if (!address1.trim().isEmpty())
            shippingAddress += address1 + "\n";
        address1 = optString("s_address_2", orderObj, "");
        if (!address1.trim().isEmpty())
            shippingAddress += address1 + "\n";
        sAddress.city = optString("s_city", orderObj, "");
        sAddress.state = optString("s_state", orderObj, "");
        // The city is always appended with ", " even when it is empty, e.g. "12 Main\n" then
        // "Town, ".
        shippingAddress += optString("s_city", orderObj, "") + ", ";
        try {
            // Maps the state code to a display name by finding its position in stateCodes and
            // reading the same position in stateNames; if that lookup throws, the raw s_state text
            // is appended instead.
            shippingAddress += "\n" + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(optString("s_state", orderObj, "")))
                    + ", ";
        } catch (Exception e) {
            shippingAddress += "\n" + optString("s_state", orderObj, "") + ", ";
        }
        // Result for address "12 Main", no second line, city "Town", zip "123": "12 Main\nTown,
        // \n<state name>, Pincode -123".
        shippingAddress += "Pincode -" + optString("s_zipcode", orderObj, "");
        sAddress.zipcode = optString("s_zipcode", orderObj, "");
        try {
            // items may arrive as an object keyed by id or as an array; each shape is handled, and
            // anything else adds no products.
            if (orderObj.has("items") && orderObj.get("items") instanceof JSONObject) {
                JSONObject orderItems = getJsonObject("items", orderObj, new JSONObject());
                Iterator<String> itrt = orderItems.keys();
                while (itrt.hasNext()) {//Product information
                    try {
                        JSONObject orderItem = orderItems.getJSONObject(itrt.next());
                        OrderProductBean productBean = new OrderProductBean();
                        productBean.parseOrderObject(orderItem);
                        productItems.add(productBean);
                    } catch (JSONException e) {
                        // In the object shape, a bad entry is logged and skipped and the loop goes
                        // on.
                        LogUtils.logException(e);
                    }
                }

            } else if (orderObj.has("items") && orderObj.get("items") instanceof JSONArray) {
                JSONArray orderItems = getJsonArray("items", orderObj, new JSONArray());
                for (int i = 0; i < orderItems.length(); i++) {
                    OrderProductBean productBean = new OrderProductBean();
                    // In the array shape, a JSONException on one element reaches the outer catch
                    // and stops the rest of the loop.
                    productBean.parseOrderObject(orderItems.getJSONObject(i));
                    productItems.add(productBean);
                }
            }

        } catch (JSONException e) {
            LogUtils.logException(e);
        }

        JSONArray reasons = getJsonArray("reasons", orderObj, new JSONArray());
        for (int i = 0; i < reasons.length(); i++) {
            ReasonItem reasonItem = new ReasonItem();
            // Each reason is read with the two-argument optString, so missing keys yield that
            // helper's default.
            reasonItem.id = optString("reason_id", optJsonObjectAt(i, reasons));
            reasonItem.reason = optString("reason", optJsonObjectAt(i, reasons));
            reasonList.add(reasonItem);
        }
        // ECOD
        eCodPaymentUrl = optString("payment_url", orderObj, "");
        eCodPaymentStatus = optString("payment_status", orderObj, "");
        isECodEligible = optBoolean("is_ecod", orderObj, false);
        // A payment status of "paid", in any case, overrides is_ecod and turns ECOD eligibility
        // off.
        if (eCodPaymentStatus.equalsIgnoreCase("paid"))
            isECodEligible = false;

        isOrderEditable = optInt("eligible_for_edit", orderObj, 0) == 1;
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
        try {
            // Any failure in reading order_delivery_info or edd is caught below and leaves edd
            // null, as does an edd of 0.
            JSONObject orderDelObj = getJsonObject("order_delivery_info", orderObj);
            long eddEpoch = getLong("edd", orderDelObj, 0);
            if (eddEpoch != 0)
                edd = displayFormat.format(new Date(eddEpoch * 1000));
            else
                edd = null;

        } catch (Exception ignored) {
            edd = null;
        }

        // Precedence: a non-empty returnStatus replaces the order status name, and a non-empty
        // refund status replaces both; e.g. "Delivered", "Returned", "Refunded" shows "Refunded".
        statusToShow = orderStatusName;
        if (isNotEmpty(returnStatus))
            statusToShow = returnStatus;
        if (isNotEmpty(refundInfo) && isNotEmpty(refundInfo.refundStatus))
            statusToShow = refundInfo.refundStatus;

        feedbackStatus = optBoolean("feedback_status", orderObj, true);
        paidOrderId = optStringArray("paid_order_id", orderObj);
        // order_data is read with the two-argument getJsonObject, so DOI and OGI depend on that
        // helper's behaviour when the block is absent.
        JSONObject order_data = getJsonObject("order_data", orderObj);
        doi = optString("DOI", order_data);
        ogi = optString("OGI", order_data);
        isClone = optBoolean("is_clone", orderObj, false);
        return this;
    }

    /**
     * Builds one RefundInfo from a refund JSON object; string fields default to "" and the two
     * dates are turned into display text with fallbacks.
     */
    private RefundInfo parseRefundInfo(JSONObject jsonObject) {
        RefundInfo refundItem = new RefundInfo();
        refundItem.refundId = optString("refund_id", jsonObject, "");
        refundItem.pgwRefund = optString("pgw_refund", jsonObject, "");
        refundItem.cbRefund = optString("cb_refund", jsonObject, "");
        refundItem.gcRefund = optString("gc_refund", jsonObject, "");
        refundItem.graceCb = optString("grace_cb", jsonObject, "");
        refundItem.otherRefund = optString("other_refund", jsonObject, "");
        refundItem.slaHours = optString("sla_hours", jsonObject, "");
        refundItem.totalRefund = optString("total_refund", jsonObject, "");
        refundItem.refundInitDate = optString("refund_initiated_date", jsonObject, "");
        refundItem.paymentMode = optString("payment_mode", jsonObject, "");
        refundItem.paymentId = optString("payment_id", jsonObject, "");
        refundItem.codRefundInCb = optString("cod_refund_in_cb", jsonObject, "");
        refundItem.fullRefundInCb = optString("full_refund_in_cb", jsonObject, "");
        refundItem.manualRefund = optString("manual_refund", jsonObject, "");
        refundItem.refundMode = optString("refund_mode", jsonObject, "");
        refundItem.UTR = optString("UTR_number", jsonObject, "");
        refundItem.statusCode = optString("status_code", jsonObject, "");
        refundItem.cbsToNeftEligible = optBoolean("CbtoNeftEligibility", jsonObject, false);
        refundItem.cbtoNeftEligibileAmount = optInt("CbtoNeftEligibileAmount", jsonObject, 0);
        String sladate = "";
        try {
            SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            SimpleDateFormat apiFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // A missing expected_refund_date parses "" and throws ParseException, which leaves
            // expectedRefundDate "" and toShowExpected at its default.
            Date d = apiFormat.parse(optString("expected_refund_date", jsonObject, ""));

            // expected date plus 5 days
            long dateDiff = d.getTime() + 432000000L;

            // dateDiff adds 432,000,000 ms (5 × 24 × 3600 × 1000) to the expected date;
            // toShowExpected is true until the current time passes that point, and the date text
            // is the same in both branches.
            if (System.currentTimeMillis() > dateDiff) {
                refundItem.toShowExpected = false;
                sladate = displayFormat.format(d);
                refundItem.expectedRefundDate = sladate;
            } else {
                refundItem.toShowExpected = true;
                sladate = displayFormat.format(d);
                refundItem.expectedRefundDate = sladate;
            }
        } catch (NumberFormatException | ParseException _ne) {
            refundItem.expectedRefundDate = sladate;
        }
        try {
            // First treats the value as epoch seconds; a missing value becomes "0" and is
            // formatted as epoch zero, not left empty.
            long processingTimestamp = Long.parseLong(optString("refund_processing_date", jsonObject, "0"));
            refundItem.refundProcessingDate = (new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US)).format(new Date(processingTimestamp * 1000));
        } catch (NumberFormatException _ne) {
            // Non-numeric values are tried as "yyyy-MM-dd HH:mm:ss" text; if that fails too, the
            // date becomes "".
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
                Date date = simpleDateFormat.parse(optString("refund_processing_date", jsonObject, ""));
                refundItem.refundProcessingDate = displayFormat.format(date);
            } catch (NumberFormatException | ParseException ne) {
                refundItem.refundProcessingDate = "";
            }
        }
        refundItem.refundStatus = optString("refund_status", jsonObject, "");
        // Falls back to the generic "status" key when refund_status is empty or absent.
        if (refundItem.refundStatus.equalsIgnoreCase(""))
            refundItem.refundStatus = optString("status", jsonObject, "");
        refundItem.completeDate = optString("completion_date", jsonObject, "");
        // Any refund_mode other than "Y" in any case, including an empty one, marks the refund as
        // partial.
        refundItem.partialRefund = !"Y".equalsIgnoreCase(optString("refund_mode", jsonObject, ""));
        return refundItem;
    }

    /**
     * Copies the summary fields into an OrderItemBean; only refundInfo is used, never
     * refundInfoList.
     */
    public OrderItemBean getOrderItemBean() {
        OrderItemBean orderItemBean = new OrderItemBean();
        orderItemBean.status = orderStatus;
        orderItemBean.statusName = orderStatusName;
        orderItemBean.orderId = orderId;
        orderItemBean.placedDate = placedDate;
        orderItemBean.timestamp = timestamp;
        orderItemBean.items = items;
        // The cast hands over the same list object, so changes through either bean are seen by
        // both; a list that is not an ArrayList would throw ClassCastException here.
        orderItemBean.productItems = (ArrayList<OrderProductBean>) productItems;
        orderItemBean.total = total;
        orderItemBean.isCODOrder = isCodOrder;
        orderItemBean.subtotal = String.valueOf(subtotal);
        orderItemBean.returnId = returnId;
        orderItemBean.isReturnAllowed = isReturnAllowed;
        orderItemBean.isCancellationAllowed = isCancellationAllowed;
        orderItemBean.orderDeliveryDate = orderDeliveryDate;
        orderItemBean.hasReturnData = hasReturnData;
        orderItemBean.hasRefundData = hasRefundData;
        orderItemBean.returnStatus = returnStatus;
        orderItemBean.returnDate = returnDate;
        orderItemBean.eCodPaymentStatus = eCodPaymentStatus;
        orderItemBean.eCodPaymentUrl = eCodPaymentUrl;
        orderItemBean.isECodEligible = isECodEligible;
        orderItemBean.edd = edd;
        orderItemBean.isOrderEditable = isOrderEditable;
        orderItemBean.cancellationText = cancellationText;
        orderItemBean.isNeftEligible = isNeftEligible;
        orderItemBean.isCbToNeft = isCbToNeft;
        // Without refundInfo only refundStatus and refundProcessingDate are set to "";
        // expectedRefundDate and refundMode keep OrderItemBean's defaults.
        if (refundInfo != null) {
            orderItemBean.refundStatus = refundInfo.refundStatus;
            orderItemBean.refundProcessingDate = refundInfo.refundProcessingDate;
            orderItemBean.expectedRefundDate = refundInfo.expectedRefundDate;
            orderItemBean.refundStatus = refundInfo.refundStatus;
            orderItemBean.refundMode = refundInfo.refundMode;
        } else {
            orderItemBean.refundStatus = "";
            orderItemBean.refundProcessingDate = "";
        }
        return orderItemBean;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
     * a field in one method without the other shifts every later read.
     */
    protected OrderDetailBean(Parcel in) {
        orderStatus = in.readString();
        orderStatusAdmin = in.readString();
        orderStatusName = in.readString();
        newStatusName = in.readString();
        statusMsg = in.readString();
        statusChangedDate = in.readLong();
        firstName = in.readString();
        lastName = in.readString();
        // Booleans travel as one byte, with any non-zero value read as true.
        toShowShipping = in.readByte() != 0;
        statusDesc = in.readString();
        orderId = in.readString();
        isParentOrder = in.readByte() != 0;
        parentOrderId = in.readString();
        companyId = in.readString();
        userId = in.readString();
        total = in.readString();
        subtotal = in.readInt();
        discount = in.readString();
        cluesBucksRedeemed = in.readString();
        cb = in.readInt();
        cbPlus = in.readInt();
        shippingCharge = in.readString();
        giftWrapCharge = in.readString();
        timestamp = in.readLong();
        items = in.readInt();
        orderDeliveryDate = in.readString();
        isCancellationAllowed = in.readInt();
        cancellationText = in.readString();
        isReturnAllowed = in.readByte() != 0;
        paymentMethod = in.readString();
        paymentId = in.readString();
        isOrderEditable = in.readByte() != 0;
        isOrderTrackable = in.readByte() != 0;
        statusToShow = in.readString();
        statusDescToShow = in.readString();
        isCodOrder = in.readByte() != 0;
        isCbToNeft = in.readByte() != 0;
        isNeftEligible = in.readByte() != 0;
        feedbackStatus = in.readByte() != 0;
        paymentRetryEligibile = in.readInt();
        // Nested Parcelables need their own class loader to be rebuilt; a null written by
        // writeParcelable comes back as null.
        sAddress = in.readParcelable(Address.class.getClassLoader());
        shippingAddress = in.readString();
        isServicable = in.readByte() != 0;
        email = in.readString();
        phone = in.readString();
        totalProductPrice = in.readLong();
        giftCardRedeemed = in.readString();
        codFee = in.readString();
        emiFee = in.readString();
        carrierName = in.readString();
        trackingNumber = in.readString();
        // createTypedArrayList returns a new ArrayList, or null when a null list was written, as
        // can happen for refundInfoList.
        productItems = in.createTypedArrayList(OrderProductBean.CREATOR);
        returnId = in.readString();
        returnStatus = in.readString();
        returnDate = in.readString();
        refundInfo = in.readParcelable(RefundInfo.class.getClassLoader());
        refundInfoList = in.createTypedArrayList(RefundInfo.CREATOR);
        hasReturnData = in.readByte() != 0;
        hasRefundData = in.readByte() != 0;
        placedDate = in.readString();
        reasonList = in.createTypedArrayList(ReasonItem.CREATOR);
        edd = in.readString();
        toShowEddPdd = in.readByte() != 0;
        isECodEligible = in.readByte() != 0;
        eCodPaymentStatus = in.readString();
        eCodPaymentUrl = in.readString();
        codToPrepaidUrl = in.readString();
        totalPartialPaidAmount = in.readInt();
        doi = in.readString();
        ogi = in.readString();
    }

    /**
     * Writes fields in the order the Parcel constructor reads them; downloadInvoice, paidOrderId,
     * isClone, orderStatus-independent fields like statusDesc are included only as listed here.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderStatus);
        dest.writeString(orderStatusAdmin);
        dest.writeString(orderStatusName);
        dest.writeString(newStatusName);
        dest.writeString(statusMsg);
        dest.writeLong(statusChangedDate);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeByte((byte) (toShowShipping ? 1 : 0));
        dest.writeString(statusDesc);
        dest.writeString(orderId);
        dest.writeByte((byte) (isParentOrder ? 1 : 0));
        dest.writeString(parentOrderId);
        dest.writeString(companyId);
        dest.writeString(userId);
        dest.writeString(total);
        dest.writeInt(subtotal);
        dest.writeString(discount);
        dest.writeString(cluesBucksRedeemed);
        dest.writeInt(cb);
        dest.writeInt(cbPlus);
        dest.writeString(shippingCharge);
        dest.writeString(giftWrapCharge);
        dest.writeLong(timestamp);
        dest.writeInt(items);
        dest.writeString(orderDeliveryDate);
        dest.writeInt(isCancellationAllowed);
        dest.writeString(cancellationText);
        dest.writeByte((byte) (isReturnAllowed ? 1 : 0));
        dest.writeString(paymentMethod);
        dest.writeString(paymentId);
        dest.writeByte((byte) (isOrderEditable ? 1 : 0));
        dest.writeByte((byte) (isOrderTrackable ? 1 : 0));
        dest.writeString(statusToShow);
        dest.writeString(statusDescToShow);
        dest.writeByte((byte) (isCodOrder ? 1 : 0));
        dest.writeByte((byte) (isCbToNeft ? 1 : 0));
        dest.writeByte((byte) (isNeftEligible ? 1 : 0));
        dest.writeByte((byte) (feedbackStatus ? 1 : 0));
        dest.writeInt(paymentRetryEligibile);
        dest.writeParcelable(sAddress, flags);
        dest.writeString(shippingAddress);
        dest.writeByte((byte) (isServicable ? 1 : 0));
        dest.writeString(email);
        dest.writeString(phone);
        dest.writeLong(totalProductPrice);
        dest.writeString(giftCardRedeemed);
        dest.writeString(codFee);
        dest.writeString(emiFee);
        dest.writeString(carrierName);
        dest.writeString(trackingNumber);
        // writeTypedList records a null list as null, so a missing refundInfoList survives the
        // round trip as null instead of an empty list.
        dest.writeTypedList(productItems);
        dest.writeString(returnId);
        dest.writeString(returnStatus);
        dest.writeString(returnDate);
        dest.writeParcelable(refundInfo, flags);
        dest.writeTypedList(refundInfoList);
        dest.writeByte((byte) (hasReturnData ? 1 : 0));
        dest.writeByte((byte) (hasRefundData ? 1 : 0));
        dest.writeString(placedDate);
        dest.writeTypedList(reasonList);
        dest.writeString(edd);
        dest.writeByte((byte) (toShowEddPdd ? 1 : 0));
        dest.writeByte((byte) (isECodEligible ? 1 : 0));
        dest.writeString(eCodPaymentStatus);
        dest.writeString(eCodPaymentUrl);
        dest.writeString(codToPrepaidUrl);
        dest.writeInt(totalPartialPaidAmount);
        dest.writeString(doi);
        dest.writeString(ogi);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable so Android can rebuild beans and arrays of beans from a Parcel.
     */
    public static final Creator<OrderDetailBean> CREATOR = new Creator<OrderDetailBean>() {
        @Override
        public OrderDetailBean createFromParcel(Parcel in) {
            return new OrderDetailBean(in);
        }

        @Override
        public OrderDetailBean[] newArray(int size) {
            return new OrderDetailBean[size];
        }
    };
}
