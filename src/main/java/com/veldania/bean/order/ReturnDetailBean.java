/*
 * Turns a return-details JSON response into one Parcelable object and carries that object between
 * Android components. The object holds the order, the returned products, the status history,
 * comments, reasons, refunds and uploaded images. parseResponse is the entry point: it fills
 * scalar fields directly and delegates to parseStatusList, parseProducts and parseRefund, which
 * append into lists the no-argument constructor creates. parseProducts must run before the
 * filtering of orderDetail.products and before the reason lookup, because both read
 * returnProducts. writeToParcel and the private Parcel constructor must handle the fields in
 * exactly the same sequence.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.ReturnReasonBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReturnDetailBean implements Parcelable {
    /**
     * Built from order_info in parseResponse; after parsing, its products list holds only the
     * order products that were returned.
     */
    public OrderDetailBean orderDetail;

    // this is status list
    private List<StatusItem> statusList;

    /**
     * First and last name from pickup_address joined by one space, so with both missing it is a
     * single space.
     */
    public String customerName;
    public String pickupAddress;

    private String status;
    /**
     * returnStatus comes from the response root, and orderId and returnId come from return_info.
     * refundMode is a display label and stays null on a fresh object when neither refund flag is
     * "Y".
     */
    public String returnStatus, refundMode, orderId, returnId;
    private String reservedText;

    public String userId, ticketId;

    private String auxText;

    /**
     * returnReason is created in the constructor and only filled when at least one returned
     * product exists; actionReason is replaced on each parse.
     */
    public ReturnReasonBean returnReason, actionReason; // reasons list

    /**
     * Once parsing finishes this holds one of two display sentences chosen from
     * cust_will_send_product, not the raw flag.
     */
    public String pickupMethod; // customer or seller

    /**
     * Return creation day formatted as "EEE, dd MMM yyyy"; empty when the timestamp is not
     * numeric.
     */
    public String returnDate;

    public List<UploadedImages> uploadedImages;

    /**
     * Set true only when return_refund_data.status is "success"; nothing here sets it back to
     * false, and refunds are parsed only while it is true.
     */
    private boolean refundSuccess;

    /**
     * Products the return covers, appended by parseProducts; each entry's refundMode holds the
     * product id used to filter orderDetail.products.
     */
    public List<ReturnProductBean> returnProducts;

    private List<Comment> comments; //comment list

    public List<RefundInfo> refunds;

    public String customerFacingName;

    /**
     * Creates every list up front because the parse helpers append to them instead of assigning. A
     * second parseResponse call therefore adds to the entries already present.
     */
    public ReturnDetailBean() {
        statusList = new ArrayList<>();
        returnReason = new ReturnReasonBean();
        uploadedImages = new ArrayList<>();
        refundSuccess = false;
        returnProducts = new ArrayList<>();
        comments = new ArrayList<>();
        refunds = new ArrayList<>();
    }

    /**
     * Returns the integer value of s, or -1 when s is null or not an integer, so "2" gives 2 while
     * "status" and null give -1. A real "-3" is also negative, and the caller treats it the same
     * way.
     */
    private int parseIntOrNegative(String s) {
        if (s == null) {
            return -1;
        }
        try { return Integer.parseInt(s); } catch(NumberFormatException nfe) {
            return -1;
        }
    }

    /**
     * Reads items as an object of groups, each group an object of products, and appends one
     * ReturnProductBean per product. Any missing key or wrong type stops the whole walk at that
     * point: products already added stay, the rest are skipped, and the exception is logged. The
     * returned string is always empty.
     */
    private String parseProducts(JSONObject j) {
        try {
            for (Iterator<String> it = j.keys(); it.hasNext();) {
                String key = it.next();
                JSONObject productList = j.getJSONObject(key);
                for (Iterator<String> i = productList.keys(); i.hasNext();) {
                    String productKey = i.next();
                    ReturnProductBean returnProductBean = new ReturnProductBean();
                    JSONObject product = productList.getJSONObject(productKey);
                    // The setters receive the fields as written here: product into returnStatus,
                    // amount into returnType, product_id into refundMode, price into
                    // returnReasonName, item_id into trackingNumber and reason into comment.
                    returnProductBean.setReturnStatus(product.getString("product"));
                    returnProductBean.setReturnType(product.getString("amount"));

                    // order product id
                    returnProductBean.setRefundMode(product.getString("product_id"));
                    returnProductBean.setReturnReasonName(product.getString("price"));

                    returnProductBean.setTrackingNumber(product.getString("item_id"));

                    returnProductBean.comment = product.getString("reason");
                    JSONArray poArray = product.getJSONArray("product_options");

                    // Maps option_name to variant_name; a repeated option name keeps only the last
                    // variant, and missing fields become empty strings.
                    HashMap<String, String> imeiList = new HashMap<>();
                    for (int a = 0; a < poArray.length(); a++) {
                        JSONObject v = poArray.getJSONObject(a);
                        String optionName = JsonUtils.optString("option_name", v, "");
                        String imei = JsonUtils.optString("variant_name", v, "");
                        imeiList.put(optionName, imei);
                    }
                    returnProductBean.setImages(imeiList);
                    returnProducts.add(returnProductBean);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }

    /**
     * Copies each refund field as a string defaulting to empty, so an absent amount shows up as ""
     * rather than failing.
     */
    private RefundInfo parseRefund(JSONObject r) {
        RefundInfo refundInfo = new RefundInfo();
        refundInfo.refundId = JsonUtils.optString("refund_id", r, "");
        refundInfo.pgwRefund = JsonUtils.optString("pgw_refund", r, "");
        refundInfo.cbRefund = JsonUtils.optString("cb_refund", r, "");
        refundInfo.gcRefund = JsonUtils.optString("gc_refund", r, "");
        refundInfo.graceCb = JsonUtils.optString("grace_cb", r, "");
        refundInfo.otherRefund = JsonUtils.optString("other_refund", r, "");
        refundInfo.slaHours = JsonUtils.optString("sla_hours", r, "");
        refundInfo.totalRefund = JsonUtils.optString("total_refund", r, "");
        refundInfo.refundInitiatedDate = JsonUtils.optString("refund_initiated_date", r, "");
        refundInfo.paymentMode = JsonUtils.optString("payment_mode", r, "");
        refundInfo.paymentId = JsonUtils.optString("payment_id", r, "");
        refundInfo.codRefundInCb = JsonUtils.optString("cod_refund_in_cb", r, "");
        refundInfo.fullRefundInCb = JsonUtils.optString("full_refund_in_cb", r, "");
        refundInfo.manualRefund = JsonUtils.optString("manual_refund", r, "");
        refundInfo.refundMode = JsonUtils.optString("refund_mode", r, "");

        try {
            // The value is in seconds and Date takes milliseconds, so 86400 becomes 86,400,000 ms,
            // one day after the epoch. A missing value defaults to "0" and formats as the epoch
            // day. A non-numeric value leaves processingDate unset.
            long ts = Long.parseLong(JsonUtils.optString("refund_processing_date", r, "0"));
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            refundInfo.processingDate = sdf.format(new Date(ts * 1000));
        }catch (NumberFormatException nfe) {
            LogUtils.logException(nfe);
        }

        refundInfo.refundStatus = JsonUtils.optString("refund_status", r, "");
        refundInfo.completionDate = JsonUtils.optString("completion_date", r, "");
        // True for anything other than "Y" in any case, including a missing refund_mode.
        refundInfo.isRefundModeNotY = !"Y".equalsIgnoreCase(JsonUtils.optString("refund_mode", r, ""));
        return refundInfo;
    }

    /**
     * Appends one StatusItem per array element, reading status and description from the element at
     * the same index.
     */
    private void parseStatusList(JSONArray sl) {
        for (int i = 0; i < sl.length(); i++) {
            StatusItem statusItem = new StatusItem();
            statusItem.status = JsonUtils.optString("status", JsonUtils.optJsonObjectAt(i, sl));
            statusItem.description = JsonUtils.optString("description", JsonUtils.optJsonObjectAt(i, sl));
            statusList.add(statusItem);
        }
    }

    /**
     * Fills this object from a response envelope and returns it, so the call can be chained onto
     * the constructor. Each section below reads its own part of the response object and falls back
     * to an empty object or array where a default is passed.
     */
    public ReturnDetailBean parseResponse(JSONObject ro) {
        JSONObject ja = JsonUtils.getJsonObject("response", ro);

        orderDetail = new OrderDetailBean();
        orderDetail.fromJson(JsonUtils.getJsonObject("order_info", ja), new JSONObject());

        JSONObject returnInfoObject = JsonUtils.getJsonObject("return_info", ja, new JSONObject());

        // pickup address data
        JSONObject pickupAddressObject = JsonUtils.getJsonObject("pickup_address", returnInfoObject, new JSONObject());
        customerName = JsonUtils.optString("s_firstname", pickupAddressObject, "");
        customerName += " " + JsonUtils.optString("s_lastname", pickupAddressObject, "");
        // s_address_2, s_city and s_state are concatenated with no separator, so a city "Pune" and
        // state "MH" come out as "PuneMH" on the middle line.
        pickupAddress = JsonUtils.optString("s_address", pickupAddressObject, "") + "\n"
                + JsonUtils.optString("s_address_2", pickupAddressObject, "") + JsonUtils.optString("s_city", pickupAddressObject, "") + ""
                + JsonUtils.optString("s_state", pickupAddressObject, "") + "\n"
                + "Pincode: " + JsonUtils.optString("s_zipcode", pickupAddressObject, "");

        returnStatus = JsonUtils.optString("returnstatus", ja, "");
        status = JsonUtils.optString("status", returnInfoObject, "");
        orderId = JsonUtils.optString("order_id", returnInfoObject, "");
        returnId = JsonUtils.optString("return_id", returnInfoObject, "");
        userId = JsonUtils.optString("user_id", returnInfoObject, "");
        ticketId = JsonUtils.optString("ticket_id", returnInfoObject, "");

        // This read uses the two-argument optString, so its fallback for a missing key comes from
        // JsonUtils, not from an explicit empty default.
        customerFacingName = JsonUtils.optString("customer_facing_name", JsonUtils.getJsonObject("order_status_text", ja));

        //status_list (array)
        parseStatusList(JsonUtils.getJsonArray("statuslist", ja, new JSONArray()));

        // refund_in_ac is checked first, so when both flags are "Y" the account label wins.
        if ("Y".equalsIgnoreCase(JsonUtils.optString("refund_in_ac", returnInfoObject, ""))) {
            refundMode = "Refund in Account";
        } else if ("Y".equalsIgnoreCase(JsonUtils.optString("refund_in_cb", returnInfoObject, ""))) {
            refundMode = "Refund in ExampleBucks";
        }

        // reason bean of the return's action
        JSONObject action = JsonUtils.getJsonObject(JsonUtils.optString("action", returnInfoObject, ""), JsonUtils.getJsonObject("actions", ja));
        actionReason = new ReturnReasonBean();
        actionReason.propertyId = JsonUtils.optString("property_id", action, "");
        actionReason.position = JsonUtils.optString("position", action, "");
        actionReason.status = JsonUtils.optString("status", action, "");
        actionReason.type = JsonUtils.optString("type", action, "");
        actionReason.updateTotalAndInventory = JsonUtils.optString("update_totals_and_inventory", action, "");
        actionReason.pictureRequired = JsonUtils.optString("picture_required", action, "");
        actionReason.approvalRequired = JsonUtils.optString("approval_required", action, "");
        actionReason.scApprovalRequired = JsonUtils.optString("sc_approval_required", action, "");
        actionReason.merchantApprovalRequired = JsonUtils.optString("merchant_approval_required", action, "");
        actionReason.customerMessage = JsonUtils.optString("customer_message", action, "");
        actionReason.property = JsonUtils.optString("property", action, "");
        actionReason.imageCapturingRules = JsonUtils.optString("image_capturing_rules", action, "");
        actionReason.description = JsonUtils.optString("description", action, "");
        actionReason.bucketId = JsonUtils.optString("bucket_id", action, "");

        JSONArray commentList = JsonUtils.getJsonArray("commentlist", ja, new JSONArray());

        for (int j = 0; j < commentList.length(); j++) {
            JSONObject comment = JsonUtils.optJsonObjectAt(j, commentList);

            // A new formatter is made for each comment. It first parses the server timestamp and
            // is then switched to the display pattern.
            SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // If the timestamp is missing or malformed, the parse fails and the comment shows the
            // current time instead.
            Date date = new Date();
            try {
                date = input.parse(JsonUtils.optString("timestamp", comment, ""));
            } catch (ParseException pe) {
                LogUtils.logException(pe);
            }

            // The display pattern puts the time before the date, so a comment made at 14:05
            // renders as "14:05 dd MMM yyyy" with a short English month name.
            input.applyPattern("HH:mm dd MMM yyyy");
            Comment comments = new Comment(JsonUtils.optString("id", comment, ""), JsonUtils.optString("comment", comment, ""), input.format(date));
            this.comments.add(comments);
        }

        // this contains the products on which the return is initiated
        JSONObject items = JsonUtils.getJsonObject("items", returnInfoObject, new JSONObject());
        parseProducts(items);

        List<OrderProductBean> piList = new ArrayList<>();

        // this loop keeps only the returned products in orderDetail.products
        for (int i = 0; i < orderDetail.products.size(); i++) {
            for (int j = 0; j < returnProducts.size(); j++) {
                //place each productInfo in piList if it has a corresponding returnProduct
                if (orderDetail.products.get(i).productId.equalsIgnoreCase(returnProducts.get(j).refundMode)) {
                    piList.add(orderDetail.products.get(i));
                }
            }
        }
        // The list is cleared and refilled in place rather than replaced, so any other holder of
        // the same list sees the filtered products.
        orderDetail.products.clear();
        orderDetail.products.addAll(piList);

        // Only the first returned product's reason code is looked up in the reasons map. A return
        // spanning products with different reasons shows the first one's details.
        if (!returnProducts.isEmpty()) {
            // reasons list
            JSONObject reasons = JsonUtils.getJsonObject(returnProducts.get(0).comment, JsonUtils.getJsonObject("reasons", ja, new JSONObject()));
            // set propertyId , position ...
            returnReason.propertyId = JsonUtils.optString("property_id", reasons, "");
            returnReason.position = JsonUtils.optString("position", reasons, "");
            returnReason.status = JsonUtils.optString("status", reasons, "");
            returnReason.type = JsonUtils.optString("type", reasons, "");
            returnReason.updateTotalAndInventory = JsonUtils.optString("update_totals_and_inventory", reasons, "");
            returnReason.pictureRequired = JsonUtils.optString("picture_required", reasons, "");
            returnReason.approvalRequired = JsonUtils.optString("approval_required", reasons, "");
            returnReason.scApprovalRequired = JsonUtils.optString("sc_approval_required", reasons, "");
            returnReason.merchantApprovalRequired = JsonUtils.optString("merchant_approval_required", reasons, "");
            returnReason.customerMessage = JsonUtils.optString("customer_message", reasons, "");
            returnReason.property = JsonUtils.optString("property", reasons, "");
            returnReason.imageCapturingRules = JsonUtils.optString("image_capturing_rules", reasons, "");
            returnReason.description = JsonUtils.optString("description", reasons, "");
            returnReason.bucketId = JsonUtils.optString("bucket_id", reasons, "");
        }

        // pickup
        // Y = customer sends the product, otherwise it is picked up
        if ("Y".equalsIgnoreCase(pickupMethod = JsonUtils.optString("cust_will_send_product", returnInfoObject, ""))) {
            // The raw flag assigned inside the condition is overwritten in both branches.
            pickupMethod = "Customer will send product";
        } else {
            pickupMethod = "ExampleMart will pick up product";
        }

        // date parsing
        returnDate = "";
        // returnDate was reset to empty just above, so a non-numeric timestamp leaves it empty
        // instead of keeping a value from an earlier call.
        try {
            long ts = Long.parseLong(JsonUtils.optString("timestamp", returnInfoObject, "0"));
            SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
            returnDate = sdf.format(new Date(ts*1000));
        } catch (NumberFormatException nfe) {
            LogUtils.logException(nfe);
        }

        /**
         * parsing refund data
         */

         JSONObject refundData = JsonUtils.getJsonObject("return_refund_data", ja, new JSONObject());
         // status is trimmed before the case-insensitive compare, so " Success " also counts.
         if ("success".equalsIgnoreCase(JsonUtils.optString("status", refundData, "").trim())) {
             refundSuccess = true;
         }

         if (refundSuccess) {
             JSONObject refund = JsonUtils.getJsonObject("response", refundData, new JSONObject());
             // Only keys that parse as non-negative integers are refund entries: "0" and "1" are
             // read, while a key such as "count" is skipped. Entries are added in the iteration
             // order of the keys.
             for (Iterator<String> refundKeys = refund.keys(); refundKeys.hasNext();) {
                 String nextKey = refundKeys.next();
                 if (parseIntOrNegative(nextKey.trim()) >= 0) {
                     refunds.add(parseRefund(JsonUtils.getJsonObject(nextKey, refund, new JSONObject())));
                 }
             }
         }

        // Each element yields its id and image URL, each empty when absent.
        JSONArray imageList = JsonUtils.getJsonArray("imagelist", ja, new JSONArray());
        if (imageList.length() > 0) {
            for (int a = 0; a < imageList.length(); a++) {
                UploadedImages uploadedImages = new UploadedImages();
                uploadedImages.imageId = JsonUtils.optString("id", JsonUtils.optJsonObjectAt(a, imageList), "");
                uploadedImages.imageUrl = JsonUtils.optString("image", JsonUtils.optJsonObjectAt(a, imageList), "");
                this.uploadedImages.add(uploadedImages);
            }
        }
        return this;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side without the
     * other misaligns every later read. The list assignments made before the reads are replaced by
     * the lists read from the parcel.
     */
    private ReturnDetailBean(Parcel in) {
        refundSuccess = false;
        returnProducts = new ArrayList<>();
        comments = new ArrayList<>();
        refunds = new ArrayList<>();
        orderDetail = in.readParcelable(OrderDetailBean.class.getClassLoader());
        statusList = in.createTypedArrayList(StatusItem.CREATOR);
        status = in.readString();
        returnStatus = in.readString();
        refundMode = in.readString();
        orderId = in.readString();
        returnId = in.readString();
        reservedText = in.readString();
        userId = in.readString();
        ticketId = in.readString();
        auxText = in.readString();
        returnReason = in.readParcelable(ReturnReasonBean.class.getClassLoader());
        actionReason = in.readParcelable(ReturnReasonBean.class.getClassLoader());
        pickupMethod = in.readString();
        returnDate = in.readString();
        uploadedImages = in.createTypedArrayList(UploadedImages.CREATOR);
        refundSuccess = in.readByte() != 0;
        returnProducts = in.createTypedArrayList(ReturnProductBean.CREATOR);
        comments =in.createTypedArrayList(Comment.CREATOR);
        refunds = in.createTypedArrayList(RefundInfo.CREATOR);
        customerFacingName = in.readString();
        customerName = in.readString();
        pickupAddress = in.readString();
    }

    public static final Creator<ReturnDetailBean> CREATOR = new Creator<ReturnDetailBean>() {
        @Override
        public ReturnDetailBean createFromParcel(Parcel in) {
            return new ReturnDetailBean(in);
        }

        @Override
        public ReturnDetailBean[] newArray(int size) {
            return new ReturnDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(orderDetail, flags);
        dest.writeTypedList(statusList);
        dest.writeString(status);
        dest.writeString(returnStatus);
        dest.writeString(refundMode);
        dest.writeString(orderId);
        dest.writeString(returnId);
        dest.writeString(reservedText);
        dest.writeString(userId);
        dest.writeString(ticketId);
        dest.writeString(auxText);
        dest.writeParcelable(returnReason, flags);
        dest.writeParcelable(actionReason, flags);
        dest.writeString(pickupMethod);
        dest.writeString(returnDate);
        dest.writeTypedList(uploadedImages);
        // The boolean travels as a byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte((byte) (refundSuccess ? 1 : 0));
        dest.writeTypedList(returnProducts);
        dest.writeTypedList(comments);
        dest.writeTypedList(refunds);
        dest.writeString(customerFacingName);
        dest.writeString(customerName);
        dest.writeString(pickupAddress);
    }
}
