/*
 * Holds one order's details for display. fromJson fills the fields from a detail object and a
 * separate status object, deriving flags, formatted dates, a multi-line address and a display
 * status, and it calls parseRefund for each refund record. toItemBean copies a subset into an
 * OrderItemBean under different field names. writeToParcel and the Parcel constructor carry the
 * full state between Android components and must handle the same fields in the same order.
 * fromJson mutates and returns this instance; fullAddress and products are appended to, so a
 * second call on the same instance adds to their earlier contents.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.Address;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.text.DateFormat;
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

public class OrderDetailBean implements Parcelable {
	public String bankDetails;
	public boolean supportEnabled;
	public boolean outOfStock;

	public String status;
	private String adminOrderStatus;
	public String orderStatus;
	private String statusLabel;
	private String statusMessage;
	private long statusChangedDate;
	public String firstName;
	public String lastName;
	/**
	 * Starts true, but fromJson sets it from whether the status object has a "0" entry.
	 */
	public boolean hasCarrier = true;
	public String statusDefinition;
	public String orderId;
	private boolean isRefunded;
	public String parentOrderId;
	private String paymentMode;
	private String deliveryNote;
	public String total;
	public int subtotal;
	private String discount;
	public String cbUsed;
	public int cluesbucks;
	public int cluesbucksPlus;
	public String shippingCost;
	private String giftingCharge;
	private long timestamp;
	/**
	 * Not set by fromJson, so it keeps 0 unless a parceled value restores it; toItemBean passes it
	 * on as quantity.
	 */
	private int itemCount = 0;
	public String deliveryDate;
	public int allowCancellation = 0;
	public String cancellationText = "";
	public boolean allowReturn = false;
	public String paymentMethod;
	public String paymentId;
	public boolean eligibleForEdit = false;
	public boolean trackOrder = false ;
	/**
	 * Derived at the end of fromJson from the order, return and refund statuses.
	 */
	public String displayStatus = "";
	private String statusNote = "";
	public boolean isCod = false;
	public boolean isCancelled = false;
	public boolean isPayable = true;
	public boolean feedbackEnabled = true;
	public boolean isClone = false;
	public int paymentRetryEligible;
	public Address shippingAddress;
	public String fullAddress = "";
	private boolean isRefundable = false;
	public String email;
	public String phone;
	private long updatedAt = 0;
	public String gcUsed = "";
	public String codFee = "";
	public String emiFee = "";
	public String carrierName = "";
	public String trackingNumber = "";
	public List<OrderProductBean> products = new ArrayList<>();
	public String returnId;
	public String returnStatus;
	public String returnDate;
	/**
	 * Filled from a refund object stored under key "0" of the return data.
	 */
	public RefundInfo refundInfo;
	/**
	 * Filled from new_refund_data messages; it stays null until such data is parsed.
	 */
	public List<RefundInfo> refunds;
	public boolean hasReturn = false;
	public boolean hasRefund = false;
	public String orderDateText;
	public String deliveryHeading;
	public String deliverySubHeading;
	public String deliveryClassColor;
	public ArrayList<ReasonItem> reasons = new ArrayList<>();
	public String estimatedDeliveryDate;
	private boolean showEddPdd = false; //Show EDD PDD
	public int downloadInvoiceFlag; //download invoice flag
	public boolean isEcod = false;
	public String paymentStatus = "";
	public int partialPaidAmount;
	public String paymentUrl = "";
	public String ecodLink;
	public String[] paidOrderIds;
	public String orderDataDoi;
	public String orderDataOgi;

	/**
	 * Copies selected values into a new OrderItemBean whose field names differ from the source
	 * names, so readers of the result must follow this mapping. For example, the order status text
	 * lands in courierName, the total in trackingUrl, and the subtotal, turned into a string, in
	 * invoiceUrl. The products list is shared by reference, not copied, so a change to either
	 * bean's list shows in the other.
	 */
	public OrderItemBean toItemBean() {
		OrderItemBean exchangeOrder = new OrderItemBean();
		exchangeOrder.awbNumber = status;
		exchangeOrder.courierName = orderStatus;
		exchangeOrder.orderId = orderId;
		exchangeOrder.paymentStatus = orderDateText;
		exchangeOrder.createdTime = timestamp;
		exchangeOrder.quantity = itemCount;
		// The cast does not copy the list. It succeeds while products holds an ArrayList, which
		// both the field initializer and the Parcel constructor provide.
		exchangeOrder.products = (ArrayList<OrderProductBean>) products;
		exchangeOrder.trackingUrl = total;
		exchangeOrder.isCod = isCod;
		exchangeOrder.invoiceUrl = String.valueOf(subtotal);
		exchangeOrder.notes = returnId;
		exchangeOrder.isCancellable = allowReturn;
		exchangeOrder.returnCount = allowCancellation;
		exchangeOrder.returnReason = deliveryDate;
		exchangeOrder.isExchangeable = hasReturn;
		exchangeOrder.hasReturns = hasRefund;
		exchangeOrder.exchangeReason = returnStatus;
		exchangeOrder.pickupDate = returnDate;
		exchangeOrder.paymentMode = paymentStatus;
		exchangeOrder.deliveryMode = paymentUrl;
		exchangeOrder.isCodOrder = isEcod;
		exchangeOrder.cancelReason = estimatedDeliveryDate;
		exchangeOrder.isGift = eligibleForEdit;
		exchangeOrder.statusLabel = cancellationText; // new key getting cancellation_text
		exchangeOrder.isPrepaid = isPayable;

		exchangeOrder.isInsured = isCancelled;

		// Without refund data, pickupSlot and pickupAddress are set to empty strings, while
		// refundMode and refundStatus keep whatever OrderItemBean starts them with.
		if(refundInfo != null) {
			exchangeOrder.pickupSlot = refundInfo.refundStatus;
			exchangeOrder.pickupAddress = refundInfo.processingDate;
			exchangeOrder.refundMode = refundInfo.expectedDate;
			exchangeOrder.pickupSlot = refundInfo.refundStatus;
			exchangeOrder.refundStatus = refundInfo.refundMode;
		} else {
			exchangeOrder.pickupSlot = "";
			exchangeOrder.pickupAddress = "";
		}

		return exchangeOrder;
	}

	/**
	 * Reads keys from detailContent and from the separate status object. Most reads supply a
	 * fallback as the last argument, and nested objects fall back to empty JSONObjects, so a
	 * sparse response turns later lookups into defaults.
	 */
	public OrderDetailBean fromJson(JSONObject detailContent, JSONObject status) {

		ecodLink = JsonUtils.optString("ecod_link",detailContent);
		// downloadInvoiceFlag is only touched when the key exists; otherwise it keeps its previous
		// value, 0 on a new instance.
		if(detailContent.has("show_download_invoice"))
		downloadInvoiceFlag = JsonUtils.optInt("show_download_invoice",detailContent);
		deliveryHeading = JsonUtils.optString("deliveryHeading",detailContent);
		deliverySubHeading = JsonUtils.optString("deliverySubHeading",detailContent);
		deliveryClassColor = JsonUtils.optString("deliveryClassColor",detailContent);
		parentOrderId = JsonUtils.optString("parent_order_id", detailContent);
		partialPaidAmount = JsonUtils.optInt("total_partial_paid_amount", detailContent);
		paymentRetryEligible = JsonUtils.optInt("payment_retry_eligibile", detailContent);

		// Money amounts are kept as strings defaulting to "0". The exceptions are cluesbucks,
		// cluesbucksPlus and subtotal, which are read as ints.
		orderId = JsonUtils.optString("order_id", detailContent, "0");
		total = JsonUtils.optString("total", detailContent, "0");
		discount = JsonUtils.optString("discount", detailContent, "0");
		cbUsed = JsonUtils.optString("cb_used", detailContent, "0");
		cluesbucks = JsonUtils.optInt("cluesbucks", detailContent);
		cluesbucksPlus = JsonUtils.optInt("cluesbucks_plus", detailContent);
		gcUsed = JsonUtils.optString("gc_used", detailContent, "0");
		shippingCost = JsonUtils.optString("shipping_cost", detailContent, "0");
		emiFee = JsonUtils.optString("emi_fee", detailContent, "0");
		giftingCharge = JsonUtils.optString("gifting_charge", detailContent, "0");
		codFee = JsonUtils.optString("cod_fee", detailContent, "0");
		subtotal = JsonUtils.optInt("subtotal", detailContent, 0);
		// Any non-zero to_show_edd_pdd counts as true: 2 gives true, while 0 or an absent key
		// gives false.
		showEddPdd = JsonUtils.optInt("to_show_edd_pdd", detailContent, 0) != 0 ? true : false;
		// isCod is decided only by payment_id equalling "6", case ignored; any other value, or
		// none, gives false. The paymentId field further down comes from the nested payment_method
		// object instead.
		isCod = JsonUtils.optString("payment_id", detailContent, "").equalsIgnoreCase("6") ? true : false;

		firstName = JsonUtils.optString("firstname", detailContent, "");
		lastName = JsonUtils.optString("lastname", detailContent, "");

		// Return and refund data sit two levels deep, under return_refund_data and then response.
		// The empty-object fallbacks at both levels make returnData empty rather than absent when
		// either level is missing.
		JSONObject returnData = JsonUtils.getJsonObject("response", JsonUtils.getJsonObject("return_refund_data", detailContent, new JSONObject()), new JSONObject());
		statusDefinition = JsonUtils.optString("status_defination", returnData, "");

		try {
			// The timestamp is epoch seconds, hence the multiply by 1000: 1000 becomes a Date at
			// 1,000,000 ms. If it is not a whole number, the exception is logged, timestamp keeps
			// its prior value and orderDateText is left unset.
			timestamp = Long.parseLong(JsonUtils.optString("timestamp", detailContent, "0"));
			orderDateText = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(timestamp * 1000));
		} catch (NumberFormatException e) {
			LogUtils.logException(e);
		}

		JSONArray returns = JsonUtils.getJsonArray("returns", returnData, new JSONArray());
		// Only the first return entry is used; the others in the array are ignored.
		if (returns.length() > 0) {
			JSONObject objReturns = JsonUtils.optJsonObjectAt(0, returns);
			returnId = JsonUtils.optString("return_id", objReturns, "");
			returnStatus = JsonUtils.optString("status_customer_facing", objReturns, "");
			String re = JsonUtils.optString("timestamp", objReturns, "0.0");
			// The cast binds before the multiply, so fractional seconds are dropped: "1700.9"
			// becomes 1700 and then 1,700,000 ms.
			returnDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.ENGLISH).format(new Date((long) Double.parseDouble(re) * 1000));
			hasReturn = true;
		}

		// A refund object under the key "0" fills the single refundInfo, which also drives
		// displayStatus below.
		if (returnData.has("0")) {
			hasRefund = true;
			refundInfo = parseRefund(JsonUtils.getJsonObject("0", returnData, new JSONObject()));
		}

		//new refund data
		JSONObject newRefundDate = JsonUtils.getJsonObject("new_refund_data", detailContent, new JSONObject());
		// Refunds are read only when error is present and not 1. With the key absent, the default
		// of 1 skips the block and refunds stays null.
		int errorExist = JsonUtils.optInt("error", newRefundDate, 1);

		// Each entry of message becomes one RefundInfo. An entry that is not an object is printed
		// and skipped without stopping the loop.
		if (errorExist != 1) {
			hasRefund = true;
			refunds = new ArrayList<>();
			// This local JSONArray named refundInfo hides the field within the block, so the
			// refundInfo field set above is untouched here.
			JSONArray refundInfo = JsonUtils.getJsonArray("message", newRefundDate, new JSONArray());
			for (int i = 0; i < refundInfo.length(); i++) {
				try {
					JSONObject objRefundData = refundInfo.getJSONObject(i);
					RefundInfo refundData = parseRefund(objRefundData);
					refunds.add(refundData);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}


		deliveryDate = JsonUtils.optString("order_delivery_date", detailContent);
		allowCancellation = JsonUtils.optInt("allow_cancellation", detailContent, 0);
		trackOrder = JsonUtils.optInt("trackOrderFlag",detailContent,0)==1;
		cancellationText = JsonUtils.optString("cancellation_text", detailContent, "");
		// allowReturn becomes true when either allow_return or allow_replace is "Y" after
		// trimming, case ignored. Otherwise it keeps its current value, false on a new instance.
		if (JsonUtils.optString("allow_return", detailContent, "N").trim().equalsIgnoreCase("Y") ||
				JsonUtils.optString("allow_replace", detailContent, "N").trim().equalsIgnoreCase("Y")) {
			allowReturn = true;
		}

		JSONObject jsonPaymentObject = JsonUtils.getJsonObject("payment_method", detailContent, new JSONObject());
		paymentMethod = JsonUtils.optString("method", jsonPaymentObject, "");
		// When method is missing or empty, the alternative key paymentMethod is tried.
		if ("".equalsIgnoreCase(paymentMethod)) {
			paymentMethod = JsonUtils.optString("paymentMethod", jsonPaymentObject, "");
		}
		paymentId = JsonUtils.optString("payment_id", jsonPaymentObject, "");

		// status comes from detailContent, while orderStatus, adminOrderStatus and statusMessage
		// come from the separate status object.
		this.status = JsonUtils.optString("status", detailContent, "");
		orderStatus = JsonUtils.optString("order_status", status, "");
        adminOrderStatus = JsonUtils.optString("order_status_admin", status, "");
		statusMessage = JsonUtils.optString("status_msg",status, "");

		// A "0" entry in the status object marks carrier tracking data. carrierName falls back to
		// the carrier inside that entry when the top-level value is empty or the literal text
		// "null".
		if (status.has("0")) {
			hasCarrier = true;
			carrierName = JsonUtils.optString("carrier_name", status, "");
			JSONObject jsonTracking = JsonUtils.getJsonObject("0", status, new JSONObject());
			if ("".equalsIgnoreCase(carrierName) || "null".equalsIgnoreCase(carrierName)) {
				carrierName = JsonUtils.optString("carrier", jsonTracking, "");
			}
			trackingNumber = JsonUtils.optString("tracking_number", jsonTracking, "");
		} else {
			hasCarrier = false;
		}


		// Address
		shippingAddress = new Address();
		// The same s_phone value fills both phone and the shipping address phone.
		email = JsonUtils.optString("email", detailContent, "");
		phone = JsonUtils.optString("s_phone", detailContent, "");
		shippingAddress.phone = JsonUtils.optString("s_phone", detailContent, "");
		// Any failure here is ignored, including the empty-string fallback when the key is absent,
		// and statusChangedDate keeps its prior value, 0 on a new instance.
		try {
			statusChangedDate = Long.parseLong(JsonUtils.optString("status_changed_date", status, ""));
		} catch (Exception e) {
		}

		// Address
		shippingAddress.id = JsonUtils.optString("profile_id", detailContent, "");
		shippingAddress.firstName = JsonUtils.optString("s_firstname", detailContent, "");
		shippingAddress.lastName= JsonUtils.optString("s_lastname", detailContent, "");
		String sAddress1 = JsonUtils.optString("s_address", detailContent, "");
		shippingAddress.address1 = JsonUtils.optString("s_address", detailContent, "");
		shippingAddress.address2 = JsonUtils.optString("s_address_2", detailContent, "");

		// fullAddress is appended to, never reset. It is built from the address lines, each ending
		// in a newline and skipped when blank, then "city, ", a newline, the state name and ", ",
		// then "Pincode -" and the zip. For s_address "A", an empty s_address_2, city "C", state
		// "S" with no name found and zip "Z", it reads "A\nC, \nS, Pincode -Z".
		if (!sAddress1.trim().isEmpty()) {
			fullAddress += sAddress1 + "\n";
		}
		String sAddress2 = JsonUtils.optString("s_address_2", detailContent, "");
		if (!sAddress2.trim().isEmpty()) {
			fullAddress += sAddress2 + "\n";
		}
		shippingAddress.city = JsonUtils.optString("s_city", detailContent, "");
		shippingAddress.state = JsonUtils.optString("s_state", detailContent, "");
		fullAddress += JsonUtils.optString("s_city", detailContent, "") + ", ";

		try{
			// The state code is looked up by position in AppConfig.stateCodes, and the name at the
			// same index of AppConfig.stateNames is used. If that lookup throws, the raw s_state
			// value is appended instead.
			fullAddress += "\n" + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(JsonUtils.optString("s_state", detailContent, "")))
					+ ", ";
		}catch (Exception e){
			fullAddress += "\n" + JsonUtils.optString("s_state", detailContent, "") + ", ";
		}

		fullAddress += "Pincode -" + JsonUtils.optString("s_zipcode", detailContent, "");
		shippingAddress.zipcode = JsonUtils.optString("s_zipcode", detailContent, "");

		// Product detail
		{
			try {
				// items may be an object keyed by product id or an array; any other type, or no
				// key at all, leaves products unchanged.
				if (detailContent.has("items") && detailContent.get("items") instanceof JSONObject) {
					JSONObject jsonProducts = JsonUtils.getJsonObject("items", detailContent, new JSONObject());
					Iterator<String> itr = jsonProducts.keys();
					while (itr.hasNext()) {
						// In the object form, a bad entry is logged and skipped and the rest still
						// parse. In the array form below, one failing entry ends the loop through
						// the outer catch, keeping the products added before it.
						try {
							String productId = itr.next();
							JSONObject jsonProduct = jsonProducts.getJSONObject(productId);
							OrderProductBean product = new OrderProductBean();
							product.parseProduct(jsonProduct);
							products.add(product);
						} catch (JSONException e) {
							LogUtils.logException(e);
						}
					}
				} else if (detailContent.has("items") && detailContent.get("items") instanceof JSONArray) {
					JSONArray jsonProducts = JsonUtils.getJsonArray("items", detailContent, new JSONArray());
					for (int i = 0; i < jsonProducts.length(); i++) {
						OrderProductBean product = new OrderProductBean();
						product.parseProduct(jsonProducts.getJSONObject(i));
						products.add(product);
					}
				}
			} catch (JSONException e) {
				LogUtils.logException(e);
			}
		}

		// Each reasons entry becomes a ReasonItem holding its reason_id and reason text, in array
		// order.
		JSONArray reasonArray = JsonUtils.getJsonArray("reasons", detailContent, new JSONArray());
		for (int i = 0; i < reasonArray.length(); i++) {
			ReasonItem reason = new ReasonItem();
			reason.reasonId = JsonUtils.optString("reason_id", JsonUtils.optJsonObjectAt(i, reasonArray));
			reason.reasonText = JsonUtils.optString("reason", JsonUtils.optJsonObjectAt(i, reasonArray));
			reasons.add(reason);
		}

		paymentUrl = JsonUtils.optString("payment_url", detailContent, "");
		paymentStatus = JsonUtils.optString("payment_status", detailContent, "");
		isEcod = JsonUtils.optBoolean("is_ecod", detailContent, false);

		// Because a paid status overrides is_ecod, isEcod ends up true only when is_ecod is true
		// and payment_status is not "paid", case ignored.
		if (paymentStatus.equalsIgnoreCase("paid")) {
			isEcod = false;
		}

		eligibleForEdit = JsonUtils.optInt("eligible_for_edit", detailContent,0)==1;

		DateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
		try {
			// edd is epoch seconds inside order_delivery_info. A value of 0, a missing value or
			// any exception leaves estimatedDeliveryDate null; otherwise it is formatted like the
			// order date.
			long jsonObjectEDD = JsonUtils.getLong("edd", JsonUtils.getJsonObject("order_delivery_info", detailContent), 0L );
			if (jsonObjectEDD != 0) {
				estimatedDeliveryDate = formatter.format(new Date(jsonObjectEDD * 1000));
			} else {
				estimatedDeliveryDate = null;
			}
		} catch (Exception e) {
			estimatedDeliveryDate = null;
		}

		// Refund status takes precedence over return status, which takes precedence over order status
		displayStatus = orderStatus;
		if (AppUtils2.isNotEmpty(returnStatus)) {
			displayStatus = returnStatus;
		}
		// The refundInfo check runs first and && stops there, so refundInfo.refundStatus is read
		// only when that check passes.
		if (AppUtils2.isNotEmpty(refundInfo) && AppUtils2.isNotEmpty(refundInfo.refundStatus)) {
			displayStatus = refundInfo.refundStatus;
		}

		feedbackEnabled = JsonUtils.optBoolean("feedback_status", detailContent,true);
		paidOrderIds = JsonUtils.optStringArray("paid_order_id", detailContent);
		JSONObject orderData = JsonUtils.getJsonObject("order_data", detailContent);
		orderDataDoi = JsonUtils.optString("DOI", orderData);
		orderDataOgi = JsonUtils.optString("OGI", orderData);

		isClone = JsonUtils.optBoolean("is_clone", detailContent,false);

		return this;
	}

	/**
	 * Builds one RefundInfo from a refund object; it is used both for the single refund under key
	 * "0" and for each entry of new_refund_data. Most fields are strings defaulting to empty, the
	 * NEFT eligibility fields are a boolean and an int, and dates are turned into the "EEE, dd MMM
	 * yyyy" display form.
	 */
	private RefundInfo parseRefund(JSONObject refundObject) {
		RefundInfo refundData = new RefundInfo();
		refundData.refundId = JsonUtils.optString("refund_id", refundObject, "");
		refundData.pgwRefund = JsonUtils.optString("pgw_refund", refundObject, "");
		refundData.cbRefund = JsonUtils.optString("cb_refund", refundObject, "");
		refundData.gcRefund = JsonUtils.optString("gc_refund", refundObject, "");
		refundData.graceCb = JsonUtils.optString("grace_cb", refundObject, "");
		refundData.otherRefund = JsonUtils.optString("other_refund", refundObject, "");
		refundData.slaHours = JsonUtils.optString("sla_hours", refundObject, "");
		refundData.totalRefund = JsonUtils.optString("total_refund", refundObject, "");
		refundData.refundInitiatedDate = JsonUtils.optString("refund_initiated_date", refundObject, "");
		refundData.paymentMode = JsonUtils.optString("payment_mode", refundObject, "");
		refundData.paymentId = JsonUtils.optString("payment_id", refundObject, "");
		refundData.codRefundInCb = JsonUtils.optString("cod_refund_in_cb", refundObject, "");
		refundData.fullRefundInCb = JsonUtils.optString("full_refund_in_cb", refundObject, "");
		refundData.manualRefund = JsonUtils.optString("manual_refund", refundObject, "");
		refundData.refundMode = JsonUtils.optString("refund_mode", refundObject, "");
		refundData.utrNumber = JsonUtils.optString("UTR_number", refundObject, "");
		refundData.statusCode = JsonUtils.optString("status_code", refundObject, "");
		refundData.cbToNeftEligible = JsonUtils.optBoolean("CbtoNeftEligibility", refundObject, false);
		refundData.cbToNeftAmount = JsonUtils.optInt("CbtoNeftEligibileAmount", refundObject, 0);

		try {
			DateFormat formatterDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
			// expected_refund_date must be in "yyyy-MM-dd" form. If it is missing or in another
			// form, parsing throws, expectedDate becomes an empty string and isWithinSla keeps its
			// default.
			Date expectedRefundDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(JsonUtils.optString("expected_refund_date", refundObject, ""));
			long greenDate = expectedRefundDate.getTime() + 432000000; // 5Days = 432000 x 1000
			// isWithinSla stays true until the current time passes the expected date plus five
			// days. The date is counted from its midnight in the device's default time zone. The
			// formatted expectedDate is the same in both branches.
			if (System.currentTimeMillis() > greenDate) {
				refundData.isWithinSla = false;
				refundData.expectedDate = formatterDate.format(expectedRefundDate);
			} else {
				refundData.isWithinSla = true;
				refundData.expectedDate = formatterDate.format(expectedRefundDate);
			}
		} catch (NumberFormatException | ParseException ignored) {
			refundData.expectedDate = "";
		}
		try {
			// refund_processing_date is first taken as epoch seconds, and an absent key yields
			// "0", which formats as the epoch start. A non-numeric value falls through to the
			// "yyyy-MM-dd HH:mm:ss" form; if that also fails, processingDate is empty.
			long date = Long.parseLong(JsonUtils.optString("refund_processing_date", refundObject, "0"));
			refundData.processingDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).format(new Date(date * 1000));
		} catch (NumberFormatException e) {
			try {
				refundData.processingDate = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US).
						format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).
								parse(JsonUtils.optString("refund_processing_date", refundObject, "")));
			} catch (NumberFormatException | ParseException ex) {
				refundData.processingDate = "";
			}
		}
		refundData.refundStatus = JsonUtils.optString("refund_status", refundObject, "");
		// An empty refund_status falls back to the generic status key.
		if (refundData.refundStatus.equalsIgnoreCase("")) {
			refundData.refundStatus = JsonUtils.optString("status", refundObject, "");
		}
		refundData.completionDate = JsonUtils.optString("completion_date", refundObject, "");
		// isRefundModeNotY is true for any refund_mode other than "Y", case ignored, including an
		// absent one.
		refundData.isRefundModeNotY = !"Y".equalsIgnoreCase(JsonUtils.optString("refund_mode", refundObject, ""));
		return refundData;
	}

	/**
	 * No-argument constructor for an instance that fromJson then fills.
	 */
	public OrderDetailBean() {
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in the Parcel constructor, field for
		// field; adding, removing or reordering a field on one side without the other shifts every
		// later value. Booleans travel as single bytes, 1 for true.
		dest.writeString(status);
		dest.writeString(adminOrderStatus);
		dest.writeString(orderStatus);
		dest.writeString(statusLabel);
		dest.writeString(statusMessage);
		dest.writeLong(statusChangedDate);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeByte((byte) (hasCarrier ? 1 : 0));
		dest.writeString(statusDefinition);
		dest.writeString(orderId);
		dest.writeByte((byte) (isRefunded ? 1 : 0));
		dest.writeString(parentOrderId);
		dest.writeString(paymentMode);
		dest.writeString(deliveryNote);
		dest.writeString(total);
		dest.writeInt(subtotal);
		dest.writeString(discount);
		dest.writeString(cbUsed);
		dest.writeInt(cluesbucks);
		dest.writeInt(cluesbucksPlus);
		dest.writeString(shippingCost);
		dest.writeString(giftingCharge);
		dest.writeLong(timestamp);
		dest.writeInt(itemCount);
		dest.writeString(deliveryDate);
		dest.writeInt(allowCancellation);
		dest.writeString(cancellationText);
		dest.writeByte((byte) (allowReturn ? 1 : 0));
		dest.writeString(paymentMethod);
		dest.writeString(paymentId);
		dest.writeByte((byte) (eligibleForEdit ? 1 : 0));
		dest.writeByte((byte) (trackOrder ? 1 : 0));
		dest.writeString(displayStatus);
		dest.writeString(statusNote);
		dest.writeByte((byte) (isCod ? 1 : 0));
		dest.writeByte((byte) (isCancelled ? 1 : 0));
		dest.writeByte((byte) (isPayable ? 1 : 0));
		dest.writeByte((byte) (feedbackEnabled ? 1 : 0));
		dest.writeInt(paymentRetryEligible);
		dest.writeParcelable(shippingAddress, flags);
		dest.writeString(fullAddress);
		dest.writeByte((byte) (isRefundable ? 1 : 0));
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeLong(updatedAt);
		dest.writeString(gcUsed);
		dest.writeString(codFee);
		dest.writeString(emiFee);
		dest.writeString(carrierName);
		dest.writeString(trackingNumber);
		// writeTypedList writes a marker for a null list, so refunds, which is null unless new
		// refund data was parsed, comes back as null.
		dest.writeTypedList(products);
		dest.writeString(returnId);
		dest.writeString(returnStatus);
		dest.writeString(returnDate);
		dest.writeParcelable(refundInfo, flags);
		dest.writeTypedList(refunds);
		dest.writeByte((byte) (hasReturn ? 1 : 0));
		dest.writeByte((byte) (hasRefund ? 1 : 0));
		dest.writeString(orderDateText);
		dest.writeTypedList(reasons);
		dest.writeString(estimatedDeliveryDate);
		dest.writeByte((byte) (showEddPdd ? 1 : 0));
		dest.writeByte((byte) (isEcod ? 1 : 0));
		dest.writeString(paymentStatus);
		dest.writeString(paymentUrl);
		dest.writeString(ecodLink);
		dest.writeInt(partialPaidAmount);
		dest.writeString(orderDataDoi);
		dest.writeString(orderDataOgi);
		dest.writeString(deliveryHeading);
		dest.writeString(deliverySubHeading);
		dest.writeString(deliveryClassColor);
		dest.writeString(bankDetails);
		dest.writeByte((byte) (supportEnabled ? 1 : 0));
		dest.writeByte((byte) (outOfStock ? 1 : 0));
	}

	/**
	 * Required by Parcelable: recreates beans through the Parcel constructor and makes arrays for
	 * bulk unparceling.
	 */
	public static final Parcelable.Creator<OrderDetailBean> CREATOR = new Parcelable.Creator<OrderDetailBean>() {
		@Override
		public OrderDetailBean createFromParcel(Parcel source) {
			return new OrderDetailBean(source);
		}

		@Override
		public OrderDetailBean[] newArray(int size) {
			return new OrderDetailBean[size];
		}
	};

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them. Nested objects use their own
	 * class loaders or CREATOR fields. products and reasons come back as new ArrayLists, which
	 * keeps the cast in toItemBean valid.
	 */
	OrderDetailBean(Parcel in) {

		status = in.readString();
		adminOrderStatus = in.readString();
		orderStatus = in.readString();
		statusLabel = in.readString();
		statusMessage = in.readString();
		statusChangedDate = in.readLong();
		firstName = in.readString();
		lastName = in.readString();
		hasCarrier = in.readByte() != 0;
		statusDefinition = in.readString();
		orderId = in.readString();
		isRefunded = in.readByte() != 0;
		parentOrderId = in.readString();
		paymentMode = in.readString();
		deliveryNote = in.readString();
		total = in.readString();
		subtotal = in.readInt();
		discount = in.readString();
		cbUsed = in.readString();
		cluesbucks =in.readInt();
		cluesbucksPlus = in.readInt();
		shippingCost = in.readString();
		giftingCharge = in.readString();
		timestamp = in.readLong();
		itemCount = in.readInt();
		deliveryDate = in.readString();
		allowCancellation = in.readInt();
		cancellationText = in.readString();
		allowReturn = in.readByte() != 0;
		paymentMethod = in.readString();
		paymentId = in.readString();
		eligibleForEdit = in.readByte() != 0;
		trackOrder = in.readByte() != 0;
		displayStatus = in.readString();
		statusNote = in.readString();
		isCod = in.readByte() != 0;
		isCancelled = in.readByte() != 0;
		isPayable = in.readByte() != 0;
		feedbackEnabled = in.readByte() != 0;
		paymentRetryEligible = in.readInt();
		shippingAddress = in.readParcelable(Address.class.getClassLoader());
		fullAddress = in.readString();
		isRefundable = in.readByte() != 0;
		email = in.readString();
		phone = in.readString();
		updatedAt = in.readLong();
		gcUsed = in.readString();
		codFee = in.readString();
		emiFee = in.readString();
		carrierName = in.readString();
		trackingNumber = in.readString();
		products = in.createTypedArrayList(OrderProductBean.CREATOR);
		returnId = in.readString();
		returnStatus = in.readString();
		returnDate = in.readString();
		refundInfo = in.readParcelable(RefundInfo.class.getClassLoader());
		refunds  = in.createTypedArrayList(RefundInfo.CREATOR);
		hasReturn = in.readByte() != 0;
		hasRefund = in.readByte() != 0;
		orderDateText = in.readString();
		reasons = in.createTypedArrayList(ReasonItem.CREATOR);
		estimatedDeliveryDate = in.readString();
		showEddPdd = in.readByte() != 0;
		isEcod = in.readByte() != 0;
		paymentStatus = in.readString();
		paymentUrl = in.readString();
		ecodLink = in.readString();
		partialPaidAmount = in.readInt();
		orderDataDoi = in.readString();
		orderDataOgi = in.readString();
		deliveryHeading = in.readString();
		deliverySubHeading = in.readString();
		deliveryClassColor = in.readString();
		bankDetails = in.readString();
		supportEnabled = in.readByte() != 0;
		outOfStock = in.readByte() != 0;
	}
}
