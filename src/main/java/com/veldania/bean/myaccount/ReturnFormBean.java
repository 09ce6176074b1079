/*
 * Builds the data for a return request form from a JSON response and carries it between Android
 * components as a Parcelable. parseReturnFromData reads everything under the "response" object:
 * bank names, reason and action lists, order details, status buckets, payment flags, user names
 * and refund options. Two private helpers turn keyed JSON objects into lists. The parcel
 * constructor and writeToParcel must move the fields in the same order, because a Parcel is read
 * back by position, and CREATOR connects that constructor to the framework.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.BankNamesBean;
import com.veldania.bean.myaccount.Address;
import com.veldania.bean.order.OrderDetailBean;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ReturnFormBean implements Parcelable{
    public List<ReturnReasonBean> returnReason;
    public List<ReturnReasonBean> returnActions;
    public List<ReturnReasonMain> reasonsMain;
    public OrderDetailBean orderDetailItem;
    public List<BankNamesBean> bankNames;
    public String userId, fName, lName, paymentMode;
    public boolean isCod = false;
    public Address address;
    /**
     * Kept as the raw string from "show_imei_no_option", read with "" as the fallback, not turned
     * into a boolean.
     */
    public String showImeiNoOption;
    /**
     * Both come from the "rma_refund_options" object through optInt and stay plain ints.
     */
    public int refund_in_cb, refund_in_bank;

    public ReturnFormBean(){
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * here without the same change there shifts every later read. Nested objects are rebuilt
     * through their own CREATOR or class loader.
     */
    protected ReturnFormBean(Parcel in) {
        super();
        this.orderDetailItem = in.readParcelable(OrderDetailBean.class.getClassLoader());
        this.bankNames = in.createTypedArrayList(BankNamesBean.CREATOR);
        this.returnReason = in.createTypedArrayList(ReturnReasonBean.CREATOR);
        this.returnActions = in.createTypedArrayList(ReturnReasonBean.CREATOR);
        this.reasonsMain = in.createTypedArrayList(ReturnReasonMain.CREATOR);
        this.userId = in.readString();
        this.fName = in.readString();
        this.lName = in.readString();
        this.address = in.readParcelable(Address.class.getClassLoader());
        paymentMode = in.readString();
        // isCod travels as one byte, 1 for true and 0 for false.
        isCod = in.readByte() != 0;
        this.showImeiNoOption = in.readString();
        this.refund_in_cb = in.readInt();
        this.refund_in_bank = in.readInt();
    }

    /**
     * Fills this instance in place and returns it, so it can be chained as new
     * ReturnFormBean().parseReturnFromData(json). Every value is looked up under the "response"
     * object of mainJson. address is never assigned here, so it keeps whatever it held before the
     * call.
     */
    public ReturnFormBean parseReturnFromData(JSONObject mainJson){
        JSONObject responseJson = JsonUtils.getJsonObject("response", mainJson);
        this.bankNames = BankNamesBean.parseBankNames(JsonUtils.getJsonArray("bank_names", responseJson));
        this.returnReason =  parseReturnReasons(JsonUtils.getJsonObject("reasons", responseJson));
        this.returnActions = parseReturnReasons(JsonUtils.getJsonObject("actions", responseJson));
        // A fresh OrderDetailBean replaces any previous one and is parsed from "order_info", with
        // an empty JSONObject as the second argument.
        this.orderDetailItem = new OrderDetailBean();
        this.orderDetailItem.fromJson(JsonUtils.getJsonObject("order_info", responseJson),new JSONObject());
        this.reasonsMain = parseMainReasons(JsonUtils.getJsonObject("rma_status_bucket", responseJson));
        this.paymentMode = JsonUtils.optString("paymentmode", responseJson, "");
        this.showImeiNoOption = JsonUtils.optString("show_imei_no_option", responseJson, "");

        // isCod is only set to true here and never reset, so an instance whose flag is already
        // true stays true. It turns true only when paymentMode, trimmed and ignoring case, is
        // "COD" and the order's paymentId equals "6". For example, "cod " with paymentId "6"
        // qualifies, but "COD" with paymentId "5" does not.
        if("COD".equalsIgnoreCase(this.paymentMode.trim()) && "6".equalsIgnoreCase(this.orderDetailItem.paymentId)){
            this.isCod = true;
        }
        // The "user_info" and "rma_refund_options" objects are looked up again for each field read
        // from them.
        this.userId = JsonUtils.optString("user_id", JsonUtils.getJsonObject("user_info", responseJson));
        this.fName = JsonUtils.optString("firstname", JsonUtils.getJsonObject("user_info", responseJson));
        this.lName = JsonUtils.optString("lastname", JsonUtils.getJsonObject("user_info", responseJson));
        this.refund_in_cb = JsonUtils.optInt("refund_in_cb", JsonUtils.getJsonObject("rma_refund_options", responseJson));
        this.refund_in_bank = JsonUtils.optInt("refund_in_bank", JsonUtils.getJsonObject("rma_refund_options", responseJson));
        return this;
    }

    /**
     * Turns a flat object that maps bucket id to label into a list, in the object's key iteration
     * order. For example, {"3":"Damaged"} yields one entry with bucketId "3" and reason "Damaged".
     * A null object gives an empty list, never null.
     */
    private List<ReturnReasonMain> parseMainReasons(JSONObject bucketJson){
        List<ReturnReasonMain> returnReasonMains = new ArrayList<>();
        if(bucketJson != null) {
            Iterator<String> bucketKeys = bucketJson.keys();
            if(bucketKeys!=null) {
                while (bucketKeys.hasNext()) {
                    ReturnReasonMain reasonMain = new ReturnReasonMain();
                    String bucketKey = bucketKeys.next();
                    reasonMain.reason = JsonUtils.optString(bucketKey, bucketJson,"");
                    reasonMain.bucketId = bucketKey;
                    returnReasonMains.add(reasonMain);
                }
            }
        }
        return returnReasonMains;
    }

    /**
     * Each key of reasonsJson names a nested object whose fields are copied as strings, with "" as
     * the fallback. The key itself is not stored, so bucketId comes from the nested "bucket_id". A
     * null input yields an empty list. The method is used for both the "reasons" and the "actions"
     * objects.
     */
    private List<ReturnReasonBean> parseReturnReasons(JSONObject reasonsJson){
        List<ReturnReasonBean> returnReasons = new ArrayList<>();
        if(reasonsJson != null) {
            Iterator<String> keys = reasonsJson.keys();
            if(keys != null){
                while (keys.hasNext()) {
                    ReturnReasonBean reasonBean = new ReturnReasonBean();
                    String keyValue = keys.next();
                    JSONObject reasonObject = JsonUtils.getJsonObject(keyValue, reasonsJson);
                    reasonBean.propertyId = JsonUtils.optString("property_id", reasonObject, "");
                    reasonBean.position = JsonUtils.optString("position", reasonObject, "");
                    reasonBean.status = JsonUtils.optString("status", reasonObject, "");
                    reasonBean.type = JsonUtils.optString("type", reasonObject, "");
                    reasonBean.updateTotalAndInventory = JsonUtils.optString("update_totals_and_inventory", reasonObject, "");
                    reasonBean.pictureRequired = JsonUtils.optString("picture_required", reasonObject, "");
                    reasonBean.approvalRequired = JsonUtils.optString("approval_required", reasonObject, "");
                    reasonBean.scApprovalRequired = JsonUtils.optString("sc_approval_required", reasonObject, "");
                    reasonBean.merchantApprovalRequired = JsonUtils.optString("merchant_approval_required", reasonObject, "");
                    reasonBean.customerMessage = JsonUtils.optString("customer_message", reasonObject, "");
                    reasonBean.property = JsonUtils.optString("property", reasonObject, "");
                    reasonBean.imageCapturingRules = JsonUtils.optString("image_capturing_rules", reasonObject, "");
                    reasonBean.description = JsonUtils.optString("description", reasonObject, "");
                    reasonBean.bucketId = JsonUtils.optString("bucket_id", reasonObject,"");
                    reasonBean.showParcelReceivedCondition = JsonUtils.optString("show_parcel_received_condition", reasonObject,"");
                    returnReasons.add(reasonBean);
                }
            }
        }
        return returnReasons;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract the parcel constructor reads back, so both must change
        // together.
        dest.writeParcelable(this.orderDetailItem, flags);
        dest.writeTypedList(this.bankNames);
        dest.writeTypedList(this.returnReason);
        dest.writeTypedList(this.returnActions);
        dest.writeTypedList(this.reasonsMain);
        dest.writeString(this.userId);
        dest.writeString(this.fName);
        dest.writeString(this.lName);
        dest.writeParcelable(this.address, flags);
        dest.writeString(this.paymentMode);
        dest.writeByte(this.isCod ? (byte) 1 : (byte) 0);
        dest.writeString(this.showImeiNoOption);
        dest.writeInt(this.refund_in_cb);
        dest.writeInt(this.refund_in_bank);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Used by the framework, and by typed-list reads, to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ReturnFormBean> CREATOR = new Parcelable.Creator<ReturnFormBean>() {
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
