/*
 * Turns an order-history JSON response into OrderItemBean objects and lets them travel between
 * Android components as Parcels. parseData walks the "summary" array and the "details" array in
 * step by index, building one bean per summary entry. It calls parseAddress for the shipping
 * address and parseProductBean for each product line. Its later sections overwrite earlier ones:
 * return data, then refund data, then new_refund_data can each replace statusName, and the
 * statusName left at the end picks the stroke and text colors. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order with the same types.
 */
package com.veldania.bean.myaccount;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.myaccount.Address;
import com.veldania.properties.AppConfig;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.AppUtils2;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one order's display data: identifiers, dates formatted for display, status text and
 * colors, products, address, and return/refund details.
 */
public class OrderItemBean implements Parcelable {
	public String orderId;
	public String parentOrderId;
	public String placedDate;
	public String orderDate;
	/**
	 * Seconds value from the first return entry's "timestamp", stored unscaled; stays 0 when there
	 * is no return data.
	 */
	public long timestamp;
	/**
	 * Unix seconds from the summary "timestamp"; it is multiplied by 1000 before being turned into
	 * a Date.
	 */
	public long orderDateTimestamp;
	/**
	 * Counts the product entries added from this order's details object, one per key.
	 */
	public int items = 0;
	public String status;
	public String statusName;
	public ArrayList<OrderProductBean> productItems = new ArrayList<>();
	public String total;
	public String subtotal;
	public String returnId = "";// return id for update return status
	public boolean isReturnAllowed = false;
	public String orderDeliveryDate;
	public int isCancellationAllowed = 0;
	public String cancellationText = "";
	public boolean toShowEddPdd = false;
	public boolean hasReturnData = false;
	/**
	 * Display date text taken from pdd_edd.edd, or the raw pdd_edd.edd1 text as a fallback, and
	 * replaced by the first return's date when return data exists.
	 */
	public String edd;
	public boolean hasRefundData = false;
	// for refund data.
	public String returnStatus;
	public String returnDate;
	public String refundStatus;
	public String refundProcessingDate;
	public String expectedRefundDate;
	public String refundMode;
	public String refundId;
	public String reason;
	/**
	 * Color ints from android.graphics.Color; parseData sets backgroundColor to a fixed value and
	 * derives the stroke and text colors from the final statusName.
	 */
	public int backgroundColor;
	public int strokeColor;
	public int textColor;
	public boolean isECodEligible = false;
	public String eCodPaymentStatus = "";
	public String eCodPaymentUrl = "";
	public boolean isOrderEditable = false;
	public boolean isCbToNeft = false;
	public boolean isNeftEligible = false;
	public boolean isOrderTrackable = false;
	/**
	 * Set when the summary payment_id equals a fixed code, compared ignoring case.
	 */
	public boolean isCODOrder = false;
	public boolean toShowExpected;
	public int wholeSaleFlag;
	public boolean feedbackStatus = true;
	public int retryPayment;
	public boolean flagForQrCode = false;
	public String paidOrderId[];
	public String address;
	public String codFee;
	public String codToPrepaidUrl;
	/**
	 * Not set by parseData; it is only carried through the Parcel.
	 */
	public boolean expanded;
	public ArrayList<OrderPaymentInfo> paymentInfo;
	public String paymentId;
	public String orderIds;
	public String ogi;
	public String doi;
	public int cbUsed;
	public int totalPartialPaidAmount;
	public boolean isShipped;
	public boolean isClone;
	public Address addressBean;
	public String cancellationMessage;
	public String refundAmount;
	/**
	 * Filled only from the new_refund_data section, together with cbToNeftEligibilityAmount.
	 */
	public boolean cbToNeftEligibility;
	public String cbToNeftEligibilityAmount;
    public String pickUpFromMyShippingAddress;
    public String actionDescription;

	/**
	 * Reads fields in exactly the order writeToParcel writes them, since a Parcel has no field
	 * names. A field added or moved on one side must be matched on the other, or every later read
	 * gets the wrong value. Booleans travel as a byte, where any nonzero value means true.
	 */
	protected OrderItemBean(Parcel in) {
		orderId = in.readString();
		parentOrderId = in.readString();
		placedDate = in.readString();
		orderDate = in.readString();
		timestamp = in.readLong();
		orderDateTimestamp = in.readLong();
		items = in.readInt();
		status = in.readString();
		statusName = in.readString();
		// Rebuilds the product list through OrderProductBean.CREATOR; a list written as null comes
		// back as null.
		productItems = in.createTypedArrayList(OrderProductBean.CREATOR);
		total = in.readString();
		subtotal = in.readString();
		returnId = in.readString();
		isReturnAllowed = in.readByte() != 0;
		orderDeliveryDate = in.readString();
		isCancellationAllowed = in.readInt();
		cancellationText = in.readString();
		toShowEddPdd = in.readByte() != 0;
		hasReturnData = in.readByte() != 0;
		edd = in.readString();
		hasRefundData = in.readByte() != 0;
		returnStatus = in.readString();
		returnDate = in.readString();
		refundStatus = in.readString();
		refundProcessingDate = in.readString();
		expectedRefundDate = in.readString();
		refundMode = in.readString();
		refundId = in.readString();
		reason = in.readString();
		backgroundColor = in.readInt();
		strokeColor = in.readInt();
		textColor = in.readInt();
		isECodEligible = in.readByte() != 0;
		eCodPaymentStatus = in.readString();
		eCodPaymentUrl = in.readString();
		isOrderEditable = in.readByte() != 0;
		isCbToNeft = in.readByte() != 0;
		isNeftEligible = in.readByte() != 0;
		isOrderTrackable = in.readByte() != 0;
		isCODOrder = in.readByte() != 0;
		toShowExpected = in.readByte() != 0;
		feedbackStatus = in.readByte() != 0;
		flagForQrCode = in.readByte() != 0;
		wholeSaleFlag = in.readInt();
		retryPayment = in.readInt();
		address = in.readString();
		codFee = in.readString();
		codToPrepaidUrl = in.readString();
		expanded = in.readByte() != 0;
		paymentInfo = in.createTypedArrayList(OrderPaymentInfo.CREATOR);
		paymentId = in.readString();
		orderIds = in.readString();
		ogi = in.readString();
		doi = in.readString();
		cbUsed = in.readInt();
		totalPartialPaidAmount = in.readInt();
		isShipped = in.readByte() != 0;
		isClone = in.readByte() != 0;
		// Uses Address's class loader so the nested Parcelable can be found when the bean is
		// rebuilt.
		addressBean = in.readParcelable(Address.class.getClassLoader());
		cancellationMessage = in.readString();
		refundAmount = in.readString();
		cbToNeftEligibility = in.readByte() != 0;
          cbToNeftEligibilityAmount = in.readString();
          pickUpFromMyShippingAddress = in.readString();
          actionDescription = in.readString();
	}

	/**
	 * Android looks up this public static CREATOR field by name to rebuild beans and arrays of
	 * beans from a Parcel.
	 */
	public static final Creator<OrderItemBean> CREATOR = new Creator<OrderItemBean>() {
		@Override
		public OrderItemBean createFromParcel(Parcel in) {
			return new OrderItemBean(in);
		}

		@Override
		public OrderItemBean[] newArray(int size) {
			return new OrderItemBean[size];
		}
	};

	/**
	 * Used by parseData, which fills the public fields directly.
	 */
	public OrderItemBean() {
	}

	/**
	 * Returns an empty list when data is null or has no "summary" key. When "summary" is present,
	 * "details" must be present as well, or getJSONArray throws JSONException. details[i] must
	 * hold the products of summary[i], because both arrays are read with the same index.
	 */
	public static List<OrderItemBean> parseData(JSONObject data) throws JSONException {
		List<OrderItemBean> orders = new ArrayList<>();
		JSONArray details, cartOrders;
		JSONObject object;
		JSONObject orderIdObject;
		// if null or order does not exist return
		if (data != null && data.has("summary")) {
			cartOrders = data.getJSONArray("summary");
			details = data.getJSONArray("details");
			for (int i = 0; i < cartOrders.length(); i++) {
				OrderItemBean cart = new OrderItemBean();

				object = JsonUtils.optJsonObjectAt(i, cartOrders);
				cart.orderId = JsonUtils.optString("order_id", object, "");
				cart.paidOrderId = JsonUtils.optStringArray("paid_order_id", object);
				cart.parentOrderId = JsonUtils.optString("parent_order_id", object, "");
                cart.cbUsed = NumberUtils.parseIntOrZero(JsonUtils.optString("cb_used", object));
				cart.totalPartialPaidAmount = NumberUtils.parseIntOrZero(JsonUtils.optString("total_partial_paid_amount", object));
				cart.isShipped = JsonUtils.optBoolean("is_shipped", object);
				cart.isClone = JsonUtils.optBoolean("is_clone", object);
				// Besides returning the one-line address text, parseAddress stores the structured
				// Address in cart.addressBean.
				cart.address = parseAddress(cart, JsonUtils.getJsonObject("user_address_info", object));
				cart.codFee = JsonUtils.optString("cod_fee", object);
				cart.codToPrepaidUrl = JsonUtils.optString("ecod_link", object);
				cart.paymentId = JsonUtils.optString("payment_id", object);
				orderIdObject = JsonUtils.getJsonObject("order_data", object);
				// orderIds and doi both take the same DOI value.
				cart.orderIds = JsonUtils.optString("DOI", orderIdObject);

				cart.ogi = JsonUtils.optString("OGI", orderIdObject);
				cart.doi = JsonUtils.optString("DOI", orderIdObject);
				// Formats dates in the device's default time zone. For example, timestamp "86400"
				// becomes Date(86400000), which shows as "Fri, 02 Jan 1970" in a UTC zone.
				SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);
				// The summary timestamp must be numeric seconds; with the "" default,
				// Long.parseLong throws NumberFormatException, which is not caught in this method.
				cart.orderDateTimestamp = Long.parseLong(JsonUtils.optString("timestamp", object, ""));
				cart.orderDate = dateFormat.format(new Date(cart.orderDateTimestamp * 1000));
				cart.placedDate = cart.orderDate;
				cart.status = JsonUtils.optString("status", object, "");
				cart.statusName = JsonUtils.optString("status_name", object, "");
				cart.backgroundColor = Color.parseColor("#ffffff");
				cart.total = JsonUtils.optString("total", object, "");
				cart.subtotal = JsonUtils.optString("subtotal", object, "");
				cart.isCancellationAllowed = JsonUtils.optInt("allow_cancellation", object, 0);
				cart.orderDeliveryDate = JsonUtils.optString("order_delivery_date", object);
				cart.wholeSaleFlag = JsonUtils.optInt("wholeSaleFlag", object, 0);
				cart.isOrderEditable = JsonUtils.optInt("eligible_for_edit", object, 0) == 1;
				cart.isOrderTrackable = JsonUtils.optInt("trackOrderFlag", object, 0) == 1;
				cart.cancellationText = JsonUtils.optString("cancellation_text", object, "");
				cart.toShowEddPdd = JsonUtils.optInt("to_show_edd_pdd", object, 0) != 0;
				cart.isECodEligible = JsonUtils.optBoolean("is_ecod", object, false);
				cart.eCodPaymentStatus = JsonUtils.optString("payment_status", object, "");
				cart.flagForQrCode = JsonUtils.optBoolean("flagForQrCode", object, false);
				LogUtils.logDebugTag("Test1234","Order id" + cart.orderId + " flag = "+cart.flagForQrCode);
				cart.eCodPaymentUrl = JsonUtils.optString("payment_url", object, "");
				cart.isCODOrder = JsonUtils.optString("payment_id", object, "").equalsIgnoreCase("6");
				// A "paid" payment status clears ECod eligibility even when is_ecod was true.
				if (cart.eCodPaymentStatus.equalsIgnoreCase("paid")) {
					cart.isECodEligible = false;
				}

				// The cancellation message is stored only when allow_cancellation is 0 or missing,
				// so it explains why the order cannot be cancelled.
				if (JsonUtils.optInt("allow_cancellation", object, 0) == 0) {
					cart.cancellationMessage = JsonUtils.optString("cancellation_message", object, "");
				}
                try {
					// pdd_edd.edd is read as seconds. getLong throws JSONException when the key is
					// missing and NumberFormatException when the value is not numeric; either case
					// falls back to the edd1 text from the same pdd_edd object, stored without
					// reformatting.
					JSONObject jObj = JsonUtils.getJsonObject("pdd_edd", object,new JSONObject());
					long eddTimeStamp = jObj.getLong("edd") * 1000;
					cart.edd = dateFormat.format(new Date(eddTimeStamp));
				} catch (JSONException | NumberFormatException ignored) {
					cart.edd = JsonUtils.optString("edd1", JsonUtils.getJsonObject("pdd_edd",JsonUtils.optJsonObjectAt(i,cartOrders)));
                }


				// Missing sections default to empty objects, so an absent return_refund_data gives
				// an empty "returns" array and both the return and refund steps are skipped.
				JSONObject refundData = JsonUtils.getJsonObject("return_refund_data", object, new JSONObject());
				JSONObject refundDataResponse = JsonUtils.getJsonObject("response", refundData, new JSONObject());

				JSONArray returnData = JsonUtils.getJsonArray("returns", refundDataResponse, new JSONArray());
				try {
					// Only the first return entry is used. Its seconds timestamp replaces edd, and
					// its customer-facing status replaces statusName. Only NumberFormatException
					// is caught here. A missing key makes getString throw JSONException, which
					// leaves parseData with the fields already set, because the method declares
					// JSONException.
					if(returnData.length() > 0 ) {
						long returnTimeStamp = Long.parseLong(returnData.getJSONObject(0).getString("timestamp")) * 1000;
						cart.edd = dateFormat.format(new Date(returnTimeStamp));
                        cart.hasReturnData = true;
                        cart.returnStatus = returnData.getJSONObject(0).getString("status_customer_facing");
                        cart.statusName = cart.returnStatus;
                        cart.returnId = returnData.getJSONObject(0).getString("return_id");
                        cart.actionDescription = returnData.getJSONObject(0).getString("action_description");
                        JSONArray productArray = returnData.getJSONObject(0).getJSONArray("product");
                        // Only the first returned product's reason is kept; an empty product array
                        // leaves reason null.
                        if (productArray.length() > 0) {
                            cart.reason = productArray.getJSONObject(0).getString("return_reason");
                        }
                        cart.timestamp = Long.parseLong(returnData.getJSONObject(0).getString("timestamp"));
						cart.pickUpFromMyShippingAddress = returnData.getJSONObject(0).getString("pick_up_frm_my_shipping_add");
                    }
				}catch (NumberFormatException ex){
					LogUtils.logException(ex);
				}

				// Taken only when the response has a "0" object whose total_refund parses above
				// zero. The "0.0" default skips a missing amount, while "12.50" enters the branch.
				// statusName is then replaced by the refund status.
				if(refundDataResponse.has("0") && NumberUtils.parseFloatOrZero(JsonUtils.optString("total_refund",JsonUtils.getJsonObject("0",refundDataResponse,new JSONObject()),"0.0")) > 0) {
					JSONObject refundDataObject = JsonUtils.getJsonObject("0", refundDataResponse, new JSONObject());
					cart.refundStatus = JsonUtils.optString("refund_status", refundDataObject, "");
					cart.statusName = cart.refundStatus;
					cart.refundMode = JsonUtils.optString("refund_mode", refundDataObject, "");
					cart.refundAmount = JsonUtils.optString("total_refund", refundDataObject, "");
					cart.refundProcessingDate = JsonUtils.optString("refund_processing_date", refundDataObject, "");
					cart.hasRefundData = true;
					try {
					// refund_processing_date is expected as Unix seconds; if it cannot be parsed,
					// the raw value stored two lines above is replaced with "".
					long refundTimestamp = Long.parseLong(JsonUtils.optString("refund_processing_date", refundDataObject, "") );
					cart.refundProcessingDate = AppUtils2.formatUnixDate(refundTimestamp);
					}catch (NumberFormatException ex){
						cart.refundProcessingDate = "";
					}
				}
				JSONObject dataRefundStatus = JsonUtils.getJsonObject("new_refund_data",object, new JSONObject());
				// error defaults to 1, so this section runs only when an explicit error value
				// other than 1 is present.
				int error = JsonUtils.optInt("error", dataRefundStatus, 1);
				if( error != 1) {

					try {
						JSONObject refeundDataStatus;
						// "message" may be an object, which is converted to an array, or an array;
						// in both cases only element 0 is read.
						Object refundObject = dataRefundStatus.get("message");
						if (refundObject instanceof JSONObject) {
							refeundDataStatus = JsonUtils.toJsonArray((JSONObject)refundObject).getJSONObject(0);
						} else {
							refeundDataStatus = JsonUtils.getJsonArray("message",dataRefundStatus,new JSONArray()).getJSONObject(0);
						}
						cart.refundStatus = JsonUtils.optString("status", refeundDataStatus, "");
                                       cart.cbToNeftEligibility =  JsonUtils.optBoolean("CbtoNeftEligibility",refeundDataStatus,false);
                                       cart.cbToNeftEligibilityAmount = JsonUtils.optString("CbtoNeftEligibileAmount",refeundDataStatus,"");
                                       cart.statusName = JsonUtils.optString("status", refeundDataStatus, "");
                                       cart.refundMode = JsonUtils.optString("refund_mode", refeundDataStatus, "");
                                       cart.refundId = JsonUtils.optString("refund_id", refeundDataStatus, "");
                                       try {
						// A missing or badly formatted expected_refund_date makes parse throw
						// ParseException and leaves expectedRefundDate "".
						SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
							Date expectedRefundDate = dFormat.parse(JsonUtils.optString("expected_refund_date", refeundDataStatus, ""));
							// 6 * 24 * 60 * 60 * 1000 = 518,400,000 ms, which still fits in an
							// int. For example, an expected date of midnight plus 518,400,000 ms
							// gives the cut-off, and once the current time passes it
							// toShowExpected is false. Both branches store the same formatted
							// date.
							long timeStamp = expectedRefundDate.getTime() + (6 * 24 * 60 * 60 * 1000); //adding 6 days to expected refund date
							Date date = new Date();
							if (date.getTime() > timeStamp) {
								cart.toShowExpected = false;
								cart.expectedRefundDate = dateFormat.format(expectedRefundDate);
							} else {
								cart.toShowExpected = true;
								cart.expectedRefundDate = dateFormat.format(expectedRefundDate);
							}
						}catch (NumberFormatException | ParseException ex){
							cart.expectedRefundDate = "";
						}
						try {
							SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
							// Converts a "yyyy-MM-dd HH:mm:ss" value into the same "EEE, dd MMM
							// yyyy" display form as the other dates; an unparseable value becomes
							// "".
							cart.refundProcessingDate = dateFormat.format(dFormat.parse(JsonUtils.optString("refund_processing_date", refeundDataStatus, "")));
						}catch (NumberFormatException | ParseException ex){
							cart.refundProcessingDate = "";
						}
						cart.hasRefundData = true;
					} catch (Exception e) {
						e.printStackTrace();
						cart.refundStatus = "";
                                       cart.statusName = "";
					}

				}
                // statusName here is whatever the last section wrote: the summary status_name, the
                // return status, the refund status or the new refund status. "delivered" is
                // checked before "cancel", case-insensitively, and any other text gets the default
                // color.
                if (cart.statusName.toLowerCase().contains("delivered")) {
					cart.strokeColor = Color.parseColor("#00b36b");
                    cart.textColor = cart.strokeColor;
                } else if (cart.statusName.toLowerCase().contains("cancel")) {
					cart.strokeColor = Color.parseColor("#ff4e33");
                    cart.textColor = cart.strokeColor;
                } else {
					cart.strokeColor = Color.parseColor("#212121");
                    cart.textColor = Color.parseColor("#212121");
                }
				// Whitespace is trimmed and case ignored, so " y " also allows returns; any other
				// value leaves the false default.
				if (( JsonUtils.optString("allow_return", object, "")).trim().equalsIgnoreCase("Y")) {
					cart.isReturnAllowed = true;
				}
				
				cart.retryPayment = JsonUtils.optInt("payment_retry_eligibile", object);
				cart.feedbackStatus = JsonUtils.optBoolean("feedback_status", object, true);

				// Each key of details[i] is one product object, and products are added in the
				// iterator's key order. items therefore ends equal to productItems.size().
				Iterator<String> keys = details.getJSONObject(i).keys();
				cart.productItems.clear();
				for (; keys.hasNext(); ) {
					OrderProductBean orderProductBean = parseProductBean(details.getJSONObject(i).getJSONObject(keys.next()));
					cart.productItems.add(orderProductBean);
					cart.items++;
				}
				orders.add(cart);
			}
		}
		return orders;
	}

	/**
	 * Fills an Address from the s_* fields, stores it on the item, and returns one display line.
	 * For example, "12 Main St", no second line, "Springfield", a state code found in
	 * AppConfig.stateCodes, zip "62701" and a listed country give "12 Main St, Springfield, <state
	 * name> 62701, <country name> Phone: <phone>".
	 */
	private static String parseAddress(OrderItemBean item, JSONObject info) {
		String streetAddress = JsonUtils.optString("s_address", info);
		String streetAddress2 = JsonUtils.optString("s_address_2", info);
		String city = JsonUtils.optString("s_city", info);
		String state = JsonUtils.optString("s_state", info);
		String zipCode = JsonUtils.optString("s_zipcode", info);
		String phoneNo = JsonUtils.optString("s_phone",info);
		String countryCode = JsonUtils.optString("s_country", info);
		Address mAddress = new Address();
		mAddress.address1 = streetAddress;
		mAddress.address2 = streetAddress2;
		mAddress.city = city;
		mAddress.state = state;
		mAddress.zipcode = zipCode;
		mAddress.phone = phoneNo;
		try{
			mAddress.country = AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(state));
		} catch (Exception e){
			e.printStackTrace();
		}
		mAddress.firstName = JsonUtils.optString("s_firstname", info);
		mAddress.lastName = JsonUtils.optString("s_lastname", info);

		item.addressBean = mAddress;

		// The second street line is included only when it is not empty.
		if (AppUtils2.isNotEmpty(streetAddress2)) {
			streetAddress = streetAddress + ", " + streetAddress2 + ", " + city;
		} else {
			streetAddress = streetAddress + ", " + city;
		}
		// A state code found in AppConfig.stateCodes is shown by the name at the same index in
		// stateNames; an unknown code is shown as given.
		if (AppConfig.stateCodes.indexOf(state) >= 0) {
			streetAddress = streetAddress + ", " + AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(state)) + " " + zipCode;
		} else {
			streetAddress = streetAddress + ", " + state + " " + zipCode;
		}
		// Countries follow the same rule: the name at the matching index of countryNames, or the
		// raw code when it is not listed.
		if (AppConfig.countryCodes.indexOf(countryCode) >= 0) {
			streetAddress = streetAddress + ", " + AppConfig.countryNames.get(AppConfig.countryCodes.indexOf(countryCode));
		} else {
			streetAddress = streetAddress + ", " + countryCode;
		}
		streetAddress = streetAddress + " Phone: " + phoneNo;
		return streetAddress;
	}

	/**
	 * Builds one product line. company_id and base_price come from a nested "extra" object, which
	 * defaults to empty when absent. Any exception while reading product_options is logged, and
	 * the product is still returned with the fields set so far.
	 */
	private static OrderProductBean parseProductBean(JSONObject item) {
		OrderProductBean product = new OrderProductBean();
		product.productId = JsonUtils.optString("product_id", item, "");
		product.itemId = JsonUtils.optString("item_id", item, "");
		product.productName = JsonUtils.optString("product_name", item, "");
		product.productImage = JsonUtils.optString("image_path", item, "");
		// Falls back to product_image_path when image_path is missing or blank.
		if(product.productImage == null || "".equalsIgnoreCase(product.productImage.trim()))
		product.productImage = JsonUtils.optString("product_image_path", item, "");
		product.price = JsonUtils.optString("display_subtotal", item, "");
		product.amount = JsonUtils.optString("amount", item, "");
		product.companyId = JsonUtils.optString("company_id", JsonUtils.getJsonObject("extra", item, new JSONObject()), "");
		product.basePrice = JsonUtils.optString("base_price", JsonUtils.getJsonObject("extra", item, new JSONObject()), "");
		product.listPrice = JsonUtils.optString("list_price", item, "");
		product.sellingPrice = JsonUtils.optString("selling_price", item, "");
		product.expectedDelivery = JsonUtils.optString("ship_time", item, "");
		product.cartId = JsonUtils.optString("cart_id", item, "");
		try {
			JSONArray productOptions = JsonUtils.getJsonArray("product_options", item);
			if (productOptions != null) {
				JSONObject productObject;
				for (int j = 0; j < productOptions.length(); j++) {
					productObject = JsonUtils.optJsonObjectAt(productOptions, j);
					if (productObject != null) {
                        // The first option sets variantTxt and later ones are appended with " | ".
                        // For example, two options give "Size: M | Color: Red".
                        if (AppUtils2.isNotEmpty(product.variantTxt)) {
                            product.variantTxt += " | " + JsonUtils.optString("option_name", productObject) + ": " + JsonUtils.optString("variant_name", productObject);
                        } else {
                            product.variantTxt = JsonUtils.optString("option_name", productObject) + ": " + JsonUtils.optString("variant_name", productObject);
                        }
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

           return product;
    }

    /**
     * Returns true only when status is one of the fixed codes in the set. HashSet.add returns
     * false when the value is already present, which marks a match; the added or removed entry
     * does not matter because the set is rebuilt on each call. A null status is simply added, so
     * the result is false.
     */
    public static boolean getOrderStatus(String status) {
        HashSet<String> statusGroup = new HashSet<>();
        statusGroup.add("82");
        statusGroup.add("105");
        statusGroup.add("133");
        statusGroup.add("134");
        statusGroup.add("135");
        statusGroup.add("136");
        statusGroup.add("137");
        statusGroup.add("A");
        if (!statusGroup.add(status)) {
            statusGroup.remove(status);
            return true;
        } else {
            return false;
        }
    }


	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(orderId);
		dest.writeString(parentOrderId);
		dest.writeString(placedDate);
		dest.writeString(orderDate);
		dest.writeLong(timestamp);
		dest.writeLong(orderDateTimestamp);
		dest.writeInt(items);
		dest.writeString(status);
		dest.writeString(statusName);
		dest.writeTypedList(productItems);
		dest.writeString(total);
		dest.writeString(subtotal);
		dest.writeString(returnId);
		dest.writeByte((byte) (isReturnAllowed ? 1 : 0));
		dest.writeString(orderDeliveryDate);
		dest.writeInt(isCancellationAllowed);
		dest.writeString(cancellationText);
		dest.writeByte((byte) (toShowEddPdd ? 1 : 0));
		dest.writeByte((byte) (hasReturnData ? 1 : 0));
		dest.writeString(edd);
		dest.writeByte((byte) (hasRefundData ? 1 : 0));
		dest.writeString(returnStatus);
		dest.writeString(returnDate);
		dest.writeString(refundStatus);
		dest.writeString(refundProcessingDate);
		dest.writeString(expectedRefundDate);
		dest.writeString(refundMode);
		dest.writeString(refundId);
		dest.writeString(reason);
		dest.writeInt(backgroundColor);
		dest.writeInt(strokeColor);
		dest.writeInt(textColor);
		dest.writeByte((byte) (isECodEligible ? 1 : 0));
		dest.writeString(eCodPaymentStatus);
		dest.writeString(eCodPaymentUrl);
		dest.writeByte((byte) (isOrderEditable ? 1 : 0));
		dest.writeByte((byte) (isCbToNeft ? 1 : 0));
		dest.writeByte((byte) (isNeftEligible ? 1 : 0));
		dest.writeByte((byte) (isOrderTrackable ? 1 : 0));
		dest.writeByte((byte) (isCODOrder ? 1 : 0));
		dest.writeByte((byte) (toShowExpected ? 1 : 0));
		dest.writeByte((byte) (feedbackStatus ? 1 : 0));
		dest.writeByte((byte) (flagForQrCode ? 1 : 0));
		dest.writeInt(wholeSaleFlag);
		dest.writeInt(retryPayment);
		dest.writeString(address);
		dest.writeString(codFee);
		dest.writeString(codToPrepaidUrl);
		dest.writeByte((byte) (expanded ? 1 : 0));
		dest.writeTypedList(paymentInfo);
		dest.writeString(paymentId);
		dest.writeString(orderIds);
		dest.writeString(ogi);
		dest.writeString(doi);
		dest.writeInt(cbUsed);
		dest.writeInt(totalPartialPaidAmount);
		dest.writeByte((byte) (isShipped ? 1 : 0));
		dest.writeByte((byte) (isClone ? 1 : 0));
		// Written with the caller's flags and read back with Address's class loader in the
		// constructor.
		dest.writeParcelable(addressBean, flags);
		dest.writeString(cancellationMessage);
		dest.writeString(refundAmount);
		dest.writeByte((byte) (cbToNeftEligibility ? 1 : 0));
           dest.writeString(cbToNeftEligibilityAmount);
           dest.writeString(pickUpFromMyShippingAddress);
           dest.writeString(actionDescription);
	}

}
