/*
 * Builds the model of one product return from a server JSON reply and carries it between Android
 * components as a Parcelable. parseReturnFromData walks the reply's "response" object and fills
 * the order details, pickup name and address, status history, comments, returned products, reason,
 * action, refund entries and images, then returns the same instance. Its private helpers append to
 * the list fields. writeToParcel and the Parcel constructor must visit the fields in one fixed
 * order. Because the lists are only appended to, parsing should run once on a fresh instance.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.order.ReturnProductBean;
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

public class ReturnDetailBean implements Parcelable{

    public OrderDetailBean orderDetailItem;
    /**
     * The lists start empty so the parse helpers can append to them directly; the Parcel
     * constructor replaces each one with a list built from the parcel.
     */
    public List<StatusItem> statusList = new ArrayList<>();
    public String statusId;
    public String statusDesc;
    public String mode;
    public String orderId;
    public String returnId;
    public String itemId;
    public String userId;
    public String ticketId;
    public String expectedReturnDate;
    /**
     * Created up front because parseReturnFromData fills its fields in place, and only when at
     * least one returned product was parsed; otherwise it keeps its default field values.
     */
    public ReturnReasonBean returnReason = new ReturnReasonBean();
    /**
     * Stays null until parseReturnFromData creates it from the reply's actions object.
     */
    public ReturnReasonBean actionItem;
    public String returnShipped;
    public String returnCreatedOn;
    public String orderStatus;

    public List<UploadedImages> imageUrls = new ArrayList<>();

    /**
     * Set true only when return_refund_data.status, after trimming, equals "success" ignoring
     * case; this flag gates the loop over refund entries.
     */
    public boolean hasRefundData = false;

    public List<ReturnProductBean> returnProductList = new ArrayList<>();
    public List<Comment> commentList = new ArrayList<>();

    public List<RefundInfo> refundInfoList = new ArrayList<>();

    /**
     * These are set only by parseReturnFromData.
     */
    public String username;
    public String address;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order must match the read order in the Parcel constructor. orderStatus comes
		// after the lists even though it is declared earlier.
		dest.writeParcelable(this.orderDetailItem, flags);
		dest.writeTypedList(this.statusList);
		dest.writeString(this.statusId);
		dest.writeString(this.statusDesc);
		dest.writeString(this.mode);
		dest.writeString(this.orderId);
		dest.writeString(this.returnId);
		dest.writeString(this.itemId);
		dest.writeString(this.userId);
		dest.writeString(this.ticketId);
		dest.writeString(this.expectedReturnDate);
		dest.writeParcelable(this.returnReason, flags);
		// A null actionItem is written as a null marker, and readParcelable at the matching step
		// returns null, so an instance that was never parsed still round-trips.
		dest.writeParcelable(this.actionItem, flags);
		dest.writeString(this.returnShipped);
		dest.writeString(this.returnCreatedOn);
		dest.writeTypedList(this.imageUrls);
		dest.writeByte(this.hasRefundData ? (byte) 1 : (byte) 0);
		dest.writeTypedList(this.returnProductList);
		dest.writeTypedList(this.commentList);
		dest.writeTypedList(this.refundInfoList);
		dest.writeString(this.orderStatus);
		dest.writeString(this.username);
		dest.writeString(this.address);
	}

	public ReturnDetailBean() {
	}

	/**
	 * Reads each value at the same position writeToParcel wrote it; the class loaders passed to
	 * readParcelable resolve the parcelled class names.
	 */
	protected ReturnDetailBean(Parcel in) {
		this.orderDetailItem = in.readParcelable(OrderDetailBean.class.getClassLoader());
		this.statusList = in.createTypedArrayList(StatusItem.CREATOR);
		this.statusId = in.readString();
		this.statusDesc = in.readString();
		this.mode = in.readString();
		this.orderId = in.readString();
		this.returnId = in.readString();
		this.itemId = in.readString();
		this.userId = in.readString();
		this.ticketId = in.readString();
		this.expectedReturnDate = in.readString();
		this.returnReason = in.readParcelable(ReturnReasonBean.class.getClassLoader());
		this.actionItem = in.readParcelable(ReturnReasonBean.class.getClassLoader());
		this.returnShipped = in.readString();
		this.returnCreatedOn = in.readString();
		this.imageUrls = in.createTypedArrayList(UploadedImages.CREATOR);
		this.hasRefundData = in.readByte() != 0;
		this.returnProductList = in.createTypedArrayList(ReturnProductBean.CREATOR);
		this.commentList = in.createTypedArrayList(Comment.CREATOR);
		this.refundInfoList = in.createTypedArrayList(RefundInfo.CREATOR);
		this.orderStatus = in.readString();
		this.username = in.readString();
		this.address = in.readString();
	}

	public static final Parcelable.Creator<ReturnDetailBean> CREATOR = new Parcelable.Creator<ReturnDetailBean>() {
		@Override
		public ReturnDetailBean createFromParcel(Parcel source) {
			return new ReturnDetailBean(source);
		}

		@Override
		public ReturnDetailBean[] newArray(int size) {
			return new ReturnDetailBean[size];
		}
	};

	/**
	 * Reads returnObject.response into this instance and returns it, so the call can be chained
	 * after new. Lists are appended to and never cleared, so a second call on the same instance
	 * doubles their entries. Scalar fields are overwritten, except mode, which keeps its old value
	 * when neither refund flag is Y.
	 */
	public ReturnDetailBean parseReturnFromData(JSONObject returnObject){
        JSONObject returnDataObject = JsonUtils.getJsonObject("response", returnObject);
        orderDetailItem = new OrderDetailBean();

        orderDetailItem.parseJSONData(JsonUtils.getJsonObject("order_info", returnDataObject), new JSONObject());
        // The empty-object fallbacks give the optString lookups below a source to read their ""
        // defaults from when a section is missing.
        JSONObject returnInfoObject = JsonUtils.getJsonObject("return_info", returnDataObject, new JSONObject());
        JSONObject addressObject = JsonUtils.getJsonObject("pickup_address", returnInfoObject, new JSONObject());
        // username is s_firstname, one space, then s_lastname; with both names missing it is a
        // single space.
        username = JsonUtils.optString("s_firstname", addressObject, "");
        username += ' ' + JsonUtils.optString("s_lastname", addressObject, "");
        // address is s_address, a newline, then s_address_2, s_city and s_state joined with no
        // separator, a newline, "Pincode: " and s_zipcode; for example, A, B, C, D, E give
        // "A\nBCD\nPincode: E".
        address = JsonUtils.optString("s_address", addressObject, "") + '\n';
        address += JsonUtils.optString("s_address_2", addressObject, "") + JsonUtils.optString("s_city", addressObject, "")
                + JsonUtils.optString("s_state", addressObject, "") + "\nPincode: " + JsonUtils.optString("s_zipcode", addressObject, "");
        // statusDesc comes from the response level, while statusId below comes from return_info.
        statusDesc = JsonUtils.optString("returnstatus", returnDataObject, "");

        statusId = JsonUtils.optString("status", returnInfoObject, "");
        orderId = JsonUtils.optString("order_id", returnInfoObject, "");
        returnId = JsonUtils.optString("return_id", returnInfoObject, "");
        userId = JsonUtils.optString("user_id", returnInfoObject, "");
        ticketId = JsonUtils.optString("ticket_id", returnInfoObject, "");
        orderStatus = JsonUtils.optString("customer_facing_name", JsonUtils.getJsonObject("order_status_text", returnDataObject));
        parseStatusList(JsonUtils.getJsonArray("statuslist", returnDataObject, new JSONArray()));
        // refund_in_ac is tested first, so when both flags are Y the mode is the account refund;
        // when neither is Y, mode is not assigned.
        if("Y".equalsIgnoreCase(JsonUtils.optString("refund_in_ac", returnInfoObject, ""))){
            mode = "Refund in Account";
        }
        else if("Y".equalsIgnoreCase(JsonUtils.optString("refund_in_cb", returnInfoObject, ""))){
            mode = "Refund in CluesBucks";
        }

        // return_info.action holds a key into response.actions; for example, action "4" selects
        // actions["4"]. A missing action yields the key "".
        JSONObject actionObject = JsonUtils.getJsonObject(JsonUtils.optString("action", returnInfoObject, ""),
                JsonUtils.getJsonObject("actions", returnDataObject));
        // actionItem and returnReason are filled from the same fourteen keys, each defaulting to
        // "".
        actionItem = new ReturnReasonBean();
        actionItem.propertyId = JsonUtils.optString("property_id", actionObject, "");
        actionItem.position = JsonUtils.optString("position", actionObject, "");
        actionItem.status = JsonUtils.optString("status", actionObject, "");
        actionItem.type = JsonUtils.optString("type", actionObject, "");
        actionItem.updateTotalAndInventory = JsonUtils.optString("update_totals_and_inventory", actionObject, "");
        actionItem.pictureRequired = JsonUtils.optString("picture_required", actionObject, "");
        actionItem.approvalRequired = JsonUtils.optString("approval_required", actionObject, "");
        actionItem.scApprovalRequired = JsonUtils.optString("sc_approval_required", actionObject, "");
        actionItem.merchantApprovalRequired = JsonUtils.optString("merchant_approval_required", actionObject, "");
        actionItem.customerMessage = JsonUtils.optString("customer_message", actionObject, "");
        actionItem.property = JsonUtils.optString("property", actionObject, "");
        actionItem.imageCapturingRules = JsonUtils.optString("image_capturing_rules", actionObject, "");
        actionItem.description = JsonUtils.optString("description", actionObject, "");
        actionItem.bucketId = JsonUtils.optString("bucket_id", actionObject, "");

        JSONArray commentsArray = JsonUtils.getJsonArray("commentlist", returnDataObject, new JSONArray());
        for(int i=0; i<commentsArray.length(); i++) {
            JSONObject commentObject = JsonUtils.optJsonObjectAt(i, commentsArray);
            // A new formatter is needed for each comment because applyPattern below switches it to
            // the display pattern, which could not parse the next timestamp.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            // Defaults to now, so a missing or unparseable timestamp shows the current time
            // instead of failing the comment.
            Date date = new Date();
            try {
                date = format.parse(JsonUtils.optString("timestamp", commentObject, ""));
            } catch (ParseException e) {
                LogUtils.logException(e);
            }
            // Reformats the parsed time from "yyyy-MM-dd HH:mm:ss" to "HH:mm dd MMM yyyy" with
            // English month names. Both patterns use the default time zone, so the clock time is
            // unchanged.
            format.applyPattern("HH:mm dd MMM yyyy");
            Comment comment = new Comment(JsonUtils.optString("id", commentObject, ""),
                    JsonUtils.optString("comment", commentObject, ""), format.format(date));
            commentList.add(comment);
        }
		// items maps group keys to objects whose values are the returned products;
		// parseProductInfo flattens both levels into returnProductList.
		JSONObject productsObject = JsonUtils.getJsonObject("items",returnInfoObject,new JSONObject());
        parseProductInfo(productsObject);
		// Keeps only the order products whose productId matches a returned product, ignoring case,
		// in the order of the order list. An order product that matches two returned products is
		// added twice; with no returned products the list ends up empty.
		List<ProductItem> productItems = new ArrayList<>();
		for(int i=0; i<orderDetailItem.productItems.size(); i++){
			for(int j=0; j<returnProductList.size(); j++){
				if(orderDetailItem.productItems.get(i).productId.equalsIgnoreCase(returnProductList.get(j).productId)){
					productItems.add(orderDetailItem.productItems.get(i));
				}
			}
		}
		// Clearing and refilling keeps the same list object inside orderDetailItem instead of
		// assigning a new one.
		orderDetailItem.productItems.clear();
		orderDetailItem.productItems.addAll(productItems);

        // Only the first returned product's reason key is looked up in response.reasons, so one
        // reason stands for the whole return.
        if (!returnProductList.isEmpty()) {
            JSONObject reasonObject = JsonUtils.getJsonObject(returnProductList.get(0).reasonIndex,
                    JsonUtils.getJsonObject("reasons", returnDataObject, new JSONObject()));
            returnReason.propertyId = JsonUtils.optString("property_id", reasonObject, "");
            returnReason.position = JsonUtils.optString("position", reasonObject, "");
            returnReason.status = JsonUtils.optString("status", reasonObject, "");
            returnReason.type = JsonUtils.optString("type", reasonObject, "");
            returnReason.updateTotalAndInventory = JsonUtils.optString("update_totals_and_inventory", reasonObject, "");
            returnReason.pictureRequired = JsonUtils.optString("picture_required", reasonObject, "");
            returnReason.approvalRequired = JsonUtils.optString("approval_required", reasonObject, "");
            returnReason.scApprovalRequired = JsonUtils.optString("sc_approval_required", reasonObject, "");
            returnReason.merchantApprovalRequired = JsonUtils.optString("merchant_approval_required", reasonObject, "");
            returnReason.customerMessage = JsonUtils.optString("customer_message", reasonObject, "");
            returnReason.property = JsonUtils.optString("property", reasonObject, "");
            returnReason.imageCapturingRules = JsonUtils.optString("image_capturing_rules", reasonObject, "");
            returnReason.description = JsonUtils.optString("description", reasonObject, "");
            returnReason.bucketId = JsonUtils.optString("bucket_id", reasonObject, "");
        }

        // The raw flag is replaced by display text; any value other than Y, including a missing
        // one, gives the pickup text.
        returnShipped = JsonUtils.optString("cust_will_send_product", returnInfoObject, "");
        if ("Y".equalsIgnoreCase(returnShipped)) {
            returnShipped = "Customer will send product";
        } else {
            returnShipped = "VeldaNia will pick up product";
        }

		// Starts empty so that a non-numeric timestamp leaves "" after the exception is caught.
		returnCreatedOn = "";
		try {
			// The timestamp is in seconds and Date takes milliseconds, hence the multiply by 1000;
			// for example, 1500000000 becomes 1500000000000. A missing value parses as 0 and
			// formats time zero.
			long dateLong = Long.parseLong(JsonUtils.optString("timestamp", returnInfoObject, "0"));
			returnCreatedOn = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(dateLong * 1000));
		} catch (NumberFormatException e){
			LogUtils.logException(e);
		}

        if("success".equalsIgnoreCase(JsonUtils.optString("status", JsonUtils.getJsonObject("return_refund_data", returnDataObject, new JSONObject()), "").trim())){
            hasRefundData = true;
        }
        if(hasRefundData){
            JSONObject refundDataObject = JsonUtils.getJsonObject("response", JsonUtils.getJsonObject("return_refund_data", returnDataObject, new JSONObject()), new JSONObject());
            Iterator<String> iteratorKey = refundDataObject.keys();
            while (iteratorKey.hasNext()) {
                String key = iteratorKey.next();
                // Only keys that parse as non-negative integers count as refund entries; for
                // example, keys "0", "1" and "status" give two entries.
                if(parseInt(key.trim()) >=0) {
                    JSONObject data = JsonUtils.getJsonObject(key, refundDataObject, new JSONObject());
                    refundInfoList.add(parseRefundInfo(data));
                }
            }
        }

		JSONArray imageArray = JsonUtils.getJsonArray("imagelist", returnDataObject, new JSONArray());
		if (imageArray.length() > 0) {
            for (int i=0; i<imageArray.length(); i++) {
				UploadedImages uploadedImages = new UploadedImages();
				// Each imagelist entry becomes one UploadedImages with its id and image fields,
				// each "" when absent.
				uploadedImages.id = JsonUtils.optString("id", JsonUtils.optJsonObjectAt(i, imageArray), "");
				uploadedImages.url = JsonUtils.optString("image", JsonUtils.optJsonObjectAt(i, imageArray), "");
				imageUrls.add(uploadedImages);
			}
		}

        return this;
    }

    /**
     * Returns -1 for null, non-numeric or out-of-int-range text, so a caller treats -1 and every
     * other negative value as not an index; for example, "12" gives 12, while "abc" and
     * "99999999999" give -1.
     */
    private int parseInt(String string){
        if(string == null){
            return -1;
        }
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Unlike the rest of the parser, this uses the throwing getJSONObject, getString and
     * getJSONArray. Any missing product, amount, product_id, price, item_id, reason or
     * product_options field therefore ends the whole walk at the catch, and products added before
     * that stay in returnProductList. The returned string is always "".
     */
    private String parseProductInfo(JSONObject dataObject){
        try {
            Iterator<String> keys = dataObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject data = dataObject.getJSONObject(key);
                Iterator<String> iteratorKey = data.keys();
                while (iteratorKey.hasNext()) {
                    ReturnProductBean item = new ReturnProductBean();
                    String productKey = iteratorKey.next();
                    JSONObject productData = data.getJSONObject(productKey);
                    item.setName(productData.getString("product"));
                    item.setQuantity(productData.getString("amount"));
                    item.setProductId(productData.getString("product_id"));
                    item.setPrice(productData.getString("price"));
					item.setItemId(productData.getString("item_id"));
					item.reasonIndex = productData.getString("reason");
                    JSONArray productDetailsOptions = productData.getJSONArray("product_options");
                    // Each option_name maps to its variant_name; a repeated option name keeps only
                    // its last variant.
                    HashMap<String, String> optionMap = new HashMap<>();
                    for(int optionIndex = 0; optionIndex < productDetailsOptions.length(); optionIndex++){
                        JSONObject jsonObject = productDetailsOptions.getJSONObject(optionIndex);
                        optionMap.put(JsonUtils.optString("option_name", jsonObject, ""), JsonUtils.optString("variant_name", jsonObject, ""));
                    }
                    item.setOptions(optionMap);
                    returnProductList.add(item);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }

    /**
     * Appends one StatusItem per array entry in array order, taking status as id and description
     * as desc.
     */
    private void parseStatusList(JSONArray jsonArray){
        for(int i=0; i<jsonArray.length(); i++){
            StatusItem statusItem = new StatusItem();
            statusItem.id = JsonUtils.optString("status", JsonUtils.optJsonObjectAt(i, jsonArray));
            statusItem.desc = JsonUtils.optString("description", JsonUtils.optJsonObjectAt(i, jsonArray));
            statusList.add(statusItem);
        }
    }

    /**
     * Copies the refund entry's fields as strings, "" when absent. refund_processing_date is read
     * as seconds, like the return timestamp: a missing value formats time zero, and a non-numeric
     * one leaves refundProcessingDate unassigned.
     */
    private RefundInfo parseRefundInfo(JSONObject item){
        RefundInfo info = new RefundInfo();
        info.refundId = JsonUtils.optString("refund_id", item, "");
        info.pgwRefund = JsonUtils.optString("pgw_refund", item, "");
        info.cbRefund = JsonUtils.optString("cb_refund", item, "");
        info.gcRefund = JsonUtils.optString("gc_refund", item, "");
        info.graceCb = JsonUtils.optString("grace_cb", item, "");
        info.otherRefund = JsonUtils.optString("other_refund", item, "");
        info.slaHours = JsonUtils.optString("sla_hours", item, "");
        info.totalRefund = JsonUtils.optString("total_refund", item, "");
        info.refundInitDate = JsonUtils.optString("refund_initiated_date", item, "");
        info.paymentMode = JsonUtils.optString("payment_mode", item, "");
        info.paymentId = JsonUtils.optString("payment_id", item, "");
        info.codRefundInCb = JsonUtils.optString("cod_refund_in_cb", item, "");
        info.fullRefundInCb = JsonUtils.optString("full_refund_in_cb", item, "");
        info.manualRefund = JsonUtils.optString("manual_refund", item, "");
        info.refundMode = JsonUtils.optString("refund_mode", item, "");
        try {
            long dateLong = Long.parseLong(JsonUtils.optString("refund_processing_date", item, "0"));
            info.refundProcessingDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(dateLong * 1000));
        } catch (NumberFormatException e){
            LogUtils.logException(e);
        }
        info.refundStatus = JsonUtils.optString("refund_status", item, "");
        info.completeDate = JsonUtils.optString("completion_date", item, "");
		// partialRefund is true unless refund_mode is Y ignoring case, so a missing refund_mode
		// counts as partial.
		info.partialRefund = !"Y".equalsIgnoreCase(JsonUtils.optString("refund_mode", item, ""));
        return info;
    }
}
