/*
 * Turns the response for opening a return form into one Parcelable object. It holds bank names,
 * sub-reasons and actions, main reason buckets, the order, user details, refund options and the
 * return and replacement flags. parseForm is the only entry point; it passes reason maps to
 * parseReasons and the bucket map to parseStatusBuckets, and each of those builds a fresh list.
 * orderDetail must be parsed before the COD check, because that check reads its paymentId.
 * writeToParcel and the private Parcel constructor must keep the same field order.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.Address;
import com.veldania.bean.myaccount.ReturnReasonBean;
import com.veldania.bean.myaccount.BankNamesBean;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ReturnFormBean implements Parcelable {

    public OrderDetailBean orderDetail;

    public List<BankNamesBean> bankNames;
    /**
     * subReasons and returnActions come from the reasons and actions maps; mainReasons comes from
     * rma_status_bucket.
     */
    public List<ReturnReasonBean> subReasons;
    public List<ReturnReasonBean> returnActions;
    public List<ReturnReasonMain> mainReasons;

    public String userId, firstName, lastName;

    private Address address;

    private String paymentMode;
    /**
     * True only for a COD order whose paymentId is "6"; otherwise it stays false.
     */
    public boolean bankDetailsRequired;
    public boolean refundAllowed;
    public boolean replacementAllowed;
    /**
     * cluesBucksEnabled and prepaid hold the refund_in_cb and refund_in_bank ints from
     * rma_refund_options.
     */
    public int cluesBucksEnabled;
    public int prepaid;

    public String imeiRequired;

    public ReturnFormBean() {
        bankDetailsRequired = false;
    }

    /**
     * Null input gives an empty list. Otherwise each key becomes one entry in key iteration order,
     * with the key as code and its value read as a string (default empty) as name. For example,
     * {"D":"Damaged"} gives code "D" and name "Damaged".
     */
    private List<ReturnReasonMain> parseStatusBuckets(JSONObject sb) {
        List<ReturnReasonMain> statusBucketList = new ArrayList<>();
        if (sb != null) {
            Iterator<String> keys = sb.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    ReturnReasonMain statusBucket = new ReturnReasonMain();
                    String key = keys.next();
                    statusBucket.reasonName = JsonUtils.optString(key, sb, "");
                    statusBucket.reasonCode = key;
                    statusBucketList.add(statusBucket);
                }
            }
        }
        return statusBucketList;
    }

    /**
     * Null input gives an empty list. Each key's object becomes one ReturnReasonBean, but the key
     * itself is not kept, so later code must rely on the copied fields such as propertyId. Unlike
     * the reason parsing in ReturnDetailBean, this also reads show_parcel_received_condition.
     */
    private List<ReturnReasonBean> parseReasons(JSONObject reasons) {
        List<ReturnReasonBean> returnReasonBeanList = new ArrayList<>();
        if (reasons != null) {
            Iterator<String> keys = reasons.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    ReturnReasonBean returnReasonBean = new ReturnReasonBean();
                    String key = keys.next();
                    JSONObject reason = JsonUtils.getJsonObject(key, reasons);
                    // set propertyId , position ...
                    returnReasonBean.propertyId = JsonUtils.optString("property_id", reason, "");
                    returnReasonBean.position = JsonUtils.optString("position", reason, "");
                    returnReasonBean.status = JsonUtils.optString("status", reason, "");
                    returnReasonBean.type = JsonUtils.optString("type", reason, "");
                    returnReasonBean.updateTotalAndInventory = JsonUtils.optString("update_totals_and_inventory", reason, "");
                    returnReasonBean.pictureRequired = JsonUtils.optString("picture_required", reason, "");
                    returnReasonBean.approvalRequired = JsonUtils.optString("approval_required", reason, "");
                    returnReasonBean.scApprovalRequired = JsonUtils.optString("sc_approval_required", reason, "");
                    returnReasonBean.merchantApprovalRequired = JsonUtils.optString("merchant_approval_required", reason, "");
                    returnReasonBean.customerMessage = JsonUtils.optString("customer_message", reason, "");
                    returnReasonBean.property = JsonUtils.optString("property", reason, "");
                    returnReasonBean.imageCapturingRules = JsonUtils.optString("image_capturing_rules", reason, "");
                    returnReasonBean.description = JsonUtils.optString("description", reason, "");
                    returnReasonBean.bucketId = JsonUtils.optString("bucket_id", reason, "");
                    returnReasonBean.showParcelReceivedCondition = JsonUtils.optString("show_parcel_received_condition", reason, "");
                    returnReasonBeanList.add(returnReasonBean);
                }
            }
        }
        return returnReasonBeanList;
    }

    /**
     * Fills this object from the envelope's response object and returns this so the call can be
     * chained.
     */
    public ReturnFormBean parseForm(JSONObject response_object) {

        JSONObject ro = JsonUtils.getJsonObject("response", response_object);

        bankNames = BankNamesBean.parseBankNames(JsonUtils.getJsonArray("bank_names", ro));
        subReasons = parseReasons(JsonUtils.getJsonObject("reasons", ro));
        returnActions = parseReasons(JsonUtils.getJsonObject("actions", ro));

        orderDetail = new OrderDetailBean();
        orderDetail.fromJson(JsonUtils.getJsonObject("order_info", ro), new JSONObject());

        mainReasons = parseStatusBuckets(JsonUtils.getJsonObject("rma_status_bucket", ro));

        // COD Check
        paymentMode = JsonUtils.optString("paymentmode", ro, "");
        imeiRequired = JsonUtils.optString("show_imei_no_option", ro, "");
        // paymentmode is trimmed and compared ignoring case. The order's paymentId must also match
        // before bank details are required.
        if ("COD".equalsIgnoreCase(paymentMode.trim())) {
            if ("6".equalsIgnoreCase(orderDetail.paymentId)) {
                this.bankDetailsRequired = true;
            }
        }

        // user id
        userId = JsonUtils.optString("user_id", JsonUtils.getJsonObject("user_info", ro));
        firstName = JsonUtils.optString("firstname", JsonUtils.getJsonObject("user_info", ro));
        lastName = JsonUtils.optString("lastname", JsonUtils.getJsonObject("user_info", ro));
        cluesBucksEnabled = JsonUtils.optInt("refund_in_cb", JsonUtils.getJsonObject("rma_refund_options", ro));
        prepaid = JsonUtils.optInt("refund_in_bank", JsonUtils.getJsonObject("rma_refund_options", ro));

        // is_returnable drives refundAllowed and is_replaceable drives replacementAllowed.
        JSONObject returnReplObject = JsonUtils.getJsonObject("product_return_replace_flags", ro);
        refundAllowed = JsonUtils.optBoolean("is_returnable", returnReplObject);
        replacementAllowed = JsonUtils.optBoolean("is_replaceable", returnReplObject);

        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor mirrors this sequence; booleans go out as single bytes and the
        // two refund options as ints.
        dest.writeParcelable(orderDetail, flags);
        dest.writeTypedList(bankNames);
        dest.writeTypedList(subReasons);
        dest.writeTypedList(returnActions);
        dest.writeTypedList(mainReasons);
        dest.writeString(userId);
        dest.writeString(firstName);
        dest.writeString(lastName);
        dest.writeParcelable(address, flags);
        dest.writeString(paymentMode);
        dest.writeByte((byte) (bankDetailsRequired ? 1 : 0));
        dest.writeByte((byte) (refundAllowed ? 1 : 0));
        dest.writeByte((byte) (replacementAllowed ? 1 : 0));
        dest.writeInt(cluesBucksEnabled);
        dest.writeInt(prepaid);
        dest.writeString(imeiRequired);
    }

    /**
     * Reads in writeToParcel's order. The default set for bankDetailsRequired is overwritten by
     * the byte read below, where any non-zero value means true.
     */
    private ReturnFormBean(Parcel in) {
        bankDetailsRequired = false;
        orderDetail = in.readParcelable(OrderDetailBean.class.getClassLoader());
        bankNames = in.createTypedArrayList(BankNamesBean.CREATOR);
        subReasons = in.createTypedArrayList(ReturnReasonBean.CREATOR);
        returnActions = in.createTypedArrayList(ReturnReasonBean.CREATOR);
        mainReasons = in.createTypedArrayList(ReturnReasonMain.CREATOR);
        userId = in.readString();
        firstName = in.readString();
        lastName = in.readString();
        address = in.readParcelable(Address.class.getClassLoader());
        paymentMode = in.readString();
        bankDetailsRequired = in.readByte() != 0;
        refundAllowed = in.readByte() != 0;
        replacementAllowed = in.readByte() != 0;
        cluesBucksEnabled = in.readInt();
        prepaid = in.readInt();
        imeiRequired = in.readString();
    }

    public static final Creator<ReturnFormBean> CREATOR = new Creator<ReturnFormBean>() {
        @Override
        public ReturnFormBean createFromParcel(Parcel in) {
            return new ReturnFormBean(in);
        }

        @Override
        public ReturnFormBean[] newArray(int size) {
            return new ReturnFormBean[size];
        }
    };
}
