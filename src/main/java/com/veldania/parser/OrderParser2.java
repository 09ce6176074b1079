/*
 * Converts an order-history JSON payload into OrderItemBean objects, one per entry of the
 * "summary" array, each paired with the object at the same index in "details" whose values are its
 * products. For each order it copies header fields, formats Unix-second timestamps with one "EEE,
 * dd MMM yyyy" US-locale formatter, and then lets the first return entry, a positive refund entry
 * and "new_refund_data" overwrite statusName in that order before the status colors are chosen
 * from it. formatAddress stores an Address bean on the order and returns a one-line address built
 * from AppConfig's parallel code and name lists, and parseProduct fills each product. Separate
 * methods read a total count and a list of return reasons.
 */
package com.veldania.parser;

import android.graphics.Color;

import com.veldania.bean.myaccount.Address;
import com.veldania.bean.order.OrderItemBean;
import com.veldania.bean.order.OrderProductBean;
import com.veldania.bean.order.ReasonItem;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;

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

public class OrderParser2 {
	/**
	 * Parse list of orders from JSONObject
	 */
	public List<OrderItemBean> parseOrderItems(JSONObject payload) throws JSONException {
		List<OrderItemBean> orderItems = new ArrayList<OrderItemBean>();

		// A payload without "summary" yields an empty list. When "summary" is present, "details"
		// must also exist and hold at least as many entries, or getJSONArray/getJSONObject throws
		// a JSONException that this method passes on.
		if (null != payload && payload.has("summary")) {
			JSONArray array = payload.getJSONArray("summary");
			JSONArray info = payload.getJSONArray("details");

			for (int i = 0; i < array.length(); i++) {
				OrderItemBean order = new OrderItemBean();
				JSONObject source = JsonUtils.optJsonObjectAt(i, array);

				order.deliveryHeading = JsonUtils.optString("deliveryHeading", source);
				order.deliverySubHeading = JsonUtils.optString("deliverySubHeading", source);
				order.deliveryClassColor = JsonUtils.optString("deliveryClassColor", source);
				
				order.orderId = JsonUtils.optString("order_id", source, "");
				order.paidOrderId = JsonUtils.optString("paid_order_id", source);
				order.giftMessage = AppUtils2.isNotEmpty(order.paidOrderId) ? order.paidOrderId : null; // the ids that paid part of a COD order
				order.parentOrderId = JsonUtils.optString("parent_order_id", source, "");
				order.totalItems = NumberUtils.parseIntOrZero(JsonUtils.optString("cb_used", source)) ;
				order.returnedItems = NumberUtils.parseIntOrZero(JsonUtils.optString("total_partial_paid_amount", source));
				order.isShipped = JsonUtils.optBoolean("is_shipped", source);
				order.isClone = JsonUtils.optBoolean("is_clone", source);
				// Besides returning the one-line text, formatAddress also sets
				// order.shippingAddress.
				order.deliveryAddress = formatAddress(order, JsonUtils.getJsonObject("user_address_info", source));
				order.estimatedDate = JsonUtils.optString("cod_fee", source);
				order.ecodLink = JsonUtils.optString("ecod_link", source);
				order.couponCode = JsonUtils.optString("payment_id", source);

				JSONObject orderData = JsonUtils.getJsonObject("order_data", source);
				order.doi = JsonUtils.optString("DOI", orderData);
				order.ogi = JsonUtils.optString("OGI", orderData);
				order.doiText = JsonUtils.optString("DOI", orderData);

				// One formatter per order is reused for the order date, expected delivery and
				// refund dates below.
				SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy", Locale.US);

				// The timestamp is Unix seconds; if it is not a decimal number, parseLong throws a
				// NumberFormatException that nothing here catches, ending the whole parse.
				order.createdTime = Long.parseLong(JsonUtils.optString("timestamp", source, ""));
				// Seconds are scaled to milliseconds for Date, e.g. 1700000000 becomes
				// 1700000000000.
				order.orderDate = order.placedDate = sdf.format(new Date(order.createdTime * 1000));
				order.paymentMode = JsonUtils.optString("status", source, "");
				order.awbNumber = order.paymentMode;
				order.statusName = JsonUtils.optString("status_name", source, "");
				order.statusDescription = JsonUtils.optString("deliveryHeading", source, "");
				order.statusBackgroundColor = Color.parseColor("#ffffff");
				order.trackingUrl = JsonUtils.optString("total", source, "");
				order.subtotal = JsonUtils.optString("subtotal", source, "");
				order.returnCount = JsonUtils.optInt("allow_cancellation", source, 0);
				order.orderDeliveryDate = JsonUtils.optString("order_delivery_date", source);
				order.rating = JsonUtils.optInt("wholeSaleFlag", source, 0);
				order.isGift = JsonUtils.optInt("eligible_for_edit", source, 0)==1;
	            order.trackOrderFlag = JsonUtils.optInt("trackOrderFlag", source, 0)==1;
	            order.statusLabel = JsonUtils.optString("cancellation_text", source, "");
				order.isRefundable = JsonUtils.optInt("to_show_edd_pdd", source, 0) !=0;
				order.isCodOrder=JsonUtils.optBoolean("is_ecod", source, false);
				order.paymentStatus=JsonUtils.optString("payment_status", source, "");
				order.isPromoted=JsonUtils.optBoolean("flagForQrCode", source, false);
				order.deliveryMode=JsonUtils.optString("payment_url", source, "");
				// isCod is true only when payment_id equals "6", ignoring case.
				order.isCod =
						JsonUtils.optString("payment_id", source, "").equalsIgnoreCase("6");

				// A "paid" payment status turns isCodOrder off even when is_ecod was true.
				if(order.paymentStatus.equalsIgnoreCase("paid")){
					order.isCodOrder=false;
				}

				// trackingStatus is filled only when cancellation is not allowed, i.e.
				// allow_cancellation is 0 or absent.
				if (JsonUtils.optInt("allow_cancellation", source, 0) == 0) {
					order.trackingStatus = JsonUtils.optString("cancellation_message", source, "");
				}

				// getLong throws JSONException when "edd" is missing or not numeric; the fallback
				// then stores the raw "edd1" string instead of a formatted date.
				try {
					JSONObject pdd_edd = JsonUtils.getJsonObject("pdd_edd", source, new JSONObject());
					long l = pdd_edd.getLong("edd") * 1000;
					order.expectedDeliveryDate = sdf.format(new Date(l));
				} catch (JSONException | NumberFormatException e) {
					JSONObject edd = JsonUtils.getJsonObject("pdd_edd", JsonUtils.optJsonObjectAt(i, array));
					order.expectedDeliveryDate = JsonUtils.optString("edd1", edd);
				}

				// Each level defaults to an empty object or array, so a missing level leaves the
				// return block below with nothing to do.
				JSONObject return_refund_data = JsonUtils.getJsonObject("return_refund_data", source, new JSONObject());
				JSONObject response = JsonUtils.getJsonObject("response", return_refund_data, new JSONObject());
				JSONArray jsonArray = JsonUtils.getJsonArray("returns", response, new JSONArray());

				// Only the first return entry is used
				long timestamp;
				// When a return exists it replaces expectedDeliveryDate and statusName. Only
				// NumberFormatException is caught; a missing key makes getString throw a
				// JSONException that leaves parseOrderItems, and fields set before the failure
				// keep their values.
				try {
					if (jsonArray.length() > 0) {
						timestamp = Long.parseLong(jsonArray.getJSONObject(0).getString("timestamp")) * 1000;
						order.expectedDeliveryDate = sdf.format(new Date(timestamp));
						order.isExchangeable = true;
						order.statusName = jsonArray.getJSONObject(0).getString("status_customer_facing");
						order.returnStatus = jsonArray.getJSONObject(0).getString("status_customer_facing");
						order.returnId = jsonArray.getJSONObject(0).getString("return_id");
						order.supportPhone = jsonArray.getJSONObject(0).getString("action_description");
						JSONArray productArray = jsonArray.getJSONObject(0).getJSONArray("product");
						// With an empty product array refundReference is left unset.
						if(productArray.length()!=0)
							order.refundReference = productArray.getJSONObject(0).getString("return_reason");
						order.returnTimestamp = Long.parseLong(jsonArray.getJSONObject(0).getString("timestamp"));
						order.shippingName = jsonArray.getJSONObject(0).getString("pick_up_frm_my_shipping_add");
					}
				} catch (NumberFormatException e) {
					LogUtils.logException(e);
				}

				// Refund entry with a positive total refund
				if (response.has("0")) {
					JSONObject refundEntry = JsonUtils.getJsonObject("0", response, new JSONObject());
					// total_refund is parsed as a float and the block runs only above zero, e.g.
					// "150.5" enters while "0.0" does not.
					if (NumberUtils.parseFloatOrZero(JsonUtils.optString("total_refund", refundEntry, "0.0")) > 0) {
						refundEntry = JsonUtils.getJsonObject("0", response, new JSONObject());

                        // statusName now takes refund_status, replacing any value set from the
                        // return entry.
                        order.pickupDate = JsonUtils.optString("refund_status", refundEntry, "");
                        order.statusName= JsonUtils.optString("refund_status", refundEntry, "");
                        order.refundStatus = JsonUtils.optString("refund_mode", refundEntry, "");

                        order.totalRefund = JsonUtils.optString("total_refund", refundEntry, "");

                        long refundDate = 0;
                        // hasReturns is set before the date is parsed, so it stays true even when
                        // the date is unusable.
                        order.hasReturns = true;
                        try {
                            // Here refund_processing_date is read as Unix seconds; a non-numeric
                            // value leaves refundProcessedDate empty.
                            refundDate = Long.parseLong(JsonUtils.optString("refund_processing_date", refundEntry, ""));
                            order.refundProcessedDate = AppUtils2.formatUnixDate(refundDate);
                        } catch (NumberFormatException e) {
                            order.refundProcessedDate = "";
                        }
                    }
				}

				JSONObject newRefundData = JsonUtils.getJsonObject("new_refund_data", source, new JSONObject());
				// "error" defaults to 1, so the block runs only when the payload sends an error
				// value other than 1, such as 0.
				if (JsonUtils.optInt("error", newRefundData, 1) != 1) {
					// get throws JSONException when "message" is absent; this line is outside the
					// try, so that exception leaves the method.
					Object value = newRefundData.get("message");
					JSONObject object = null;
					try {

						// "message" may be an object, converted to an array through
						// JsonUtils.toJsonArray, or already an array; either way only its first
						// element is used, and an empty array throws into the catch below.
						if(value instanceof JSONObject){
							object = JsonUtils.toJsonArray((JSONObject)(newRefundData.get("message"))).getJSONObject(0);
						}else{
							object = JsonUtils.getJsonArray("message", newRefundData, new JSONArray()).getJSONObject(0);
						}

						order.pickupDate = JsonUtils.optString("status", object, "");

                        order.isCancelRequested=JsonUtils.optBoolean("CbtoNeftEligibility", object, false);
                        order.cbToNeftEligibleAmount = JsonUtils.optString("CbtoNeftEligibileAmount", object, "");

						order.statusName= JsonUtils.optString("status", object, "");
						order.refundStatus = JsonUtils.optString("refund_mode", object, "");
						order.refundId = JsonUtils.optString("refund_id", object, "");

						// Expected_Refund_Date
						Date date1;
						try {
							date1 = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(JsonUtils.optString("expected_refund_date", object, ""));

							if (null != date1) {
								long currentTime = System.currentTimeMillis();
								long nTime = date1.getTime();
								// Six days of grace after the expected refund date
								long extRef = 6 * 24 * 60 * 60 * 1000;

								nTime = nTime + extRef;
								// The refund counts as late only once now is past the expected
								// date plus six days; both branches store the expected date,
								// formatted, in refundMode.
								if (currentTime > nTime) {
									order.refundOnTime = false;
									order.refundMode = sdf.format(date1);
								} else {
									order.refundOnTime = true;
									order.refundMode = sdf.format(date1);
								}
							}
						} catch (NumberFormatException e) {
							order.refundMode = "";
						} catch (ParseException e) {
							order.refundMode = "";
						}

						// Refund Processed On
						try {
							// In this block refund_processing_date is a "yyyy-MM-dd HH:mm:ss"
							// string rather than Unix seconds, and it overwrites any value set
							// from the older refund entry.
							date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(JsonUtils.optString("refund_processing_date", object, ""));
							if (null != date1) {
								order.refundProcessedDate = sdf.format(date1);
							}
						} catch (NumberFormatException e) {
							order.refundProcessedDate = "";
						} catch (ParseException e) {
							order.refundProcessedDate = "";
						}
						
						order.hasReturns = true;
					} catch (Exception e) {
						e.printStackTrace();
						order.pickupDate = "";
						order.statusName = "";
					}
				}

				/*
				 * Delivered -> green, cancelled -> red, otherwise dark grey
				 */
				if (order.statusName.toLowerCase().contains("delivered")) {
					// Matching is by lowercase substring, and "delivered" is tested before
					// "cancel", so a status containing both is green. statusName must be non-null
					// here.
					order.statusLabelColor = order.statusColor = Color.parseColor("#00b36b");
				} else if (order.statusName.toLowerCase().contains("cancel")) {
					order.statusLabelColor = order.statusColor = Color.parseColor("#ff4e33");
				} else {
					order.statusColor = Color.parseColor("#212121");
					order.statusLabelColor = Color.parseColor("#212121");
				}

				// Either allow_return or allow_replace equal to "Y", trimmed and ignoring case,
				// sets isCancellable; otherwise it keeps the bean's default.
				if (JsonUtils.optString("allow_return", source, "").trim().equalsIgnoreCase("Y") || JsonUtils.optString("allow_replace", source, "").trim().equalsIgnoreCase("Y")) {
					order.isCancellable = true;
				}

                order.reviewCount =  JsonUtils.optInt("payment_retry_eligibile", source);
                order.isVisible = JsonUtils.optBoolean("feedback_status", source, true);

				// details[i] belongs to summary[i] by position, and each of its keys maps to one
				// product object, taken in the iteration order of JSONObject.keys().
				JSONObject arrayInner = info.getJSONObject(i);
				@SuppressWarnings("unchecked")
				Iterator<String> productKeys = arrayInner.keys();

				// Parse all products
				order.products.clear();
				// products is cleared first, but productCount is only incremented, so it counts on
				// top of whatever value the bean starts with.
				while (productKeys.hasNext()) {
					JSONObject object = info.getJSONObject(i);
					OrderProductBean product = parseProduct(object.getJSONObject(productKeys.next()));
					order.products.add(product);
					order.productCount++;
				}
				orderItems.add(order);
			}
		}
		return orderItems;
	}

    public int parseTotalCount(JSONObject jsonObject) {
        // total_count is read as a string and converted with NumberUtils.parseIntOrZero.
        String result = JsonUtils.optString("total_count", jsonObject);
        return NumberUtils.parseIntOrZero(result);
    }

	/**
	 * Stores the shipping address on the order and returns it as one line of text
	 */
	private String formatAddress(OrderItemBean orderItem, JSONObject jsonObject){
		String address = JsonUtils.optString("s_address", jsonObject);
		String address2 = JsonUtils.optString("s_address_2", jsonObject);
		String city = JsonUtils.optString("s_city", jsonObject);
		String state = JsonUtils.optString("s_state", jsonObject);
		String zipcode = JsonUtils.optString("s_zipcode", jsonObject);
		String phone = JsonUtils.optString("s_phone", jsonObject);
		String country = JsonUtils.optString("s_country", jsonObject);
		Address addressBean= new Address();
		addressBean.address1 = address;
		addressBean.address2 = address2;
		addressBean.city = city;
		addressBean.state = state;
		addressBean.zipcode = zipcode;
		addressBean.phone = phone;
		try{
			// stateCode receives the stateNames entry at the state's position in stateCodes. An
			// unknown state gives index -1, get throws, the exception is printed and stateCode
			// stays unset.
			addressBean.stateCode = AppConfig.stateNames.get(AppConfig.stateCodes.indexOf(state));
		} catch (Exception e){
			e.printStackTrace();
		}
		
		addressBean.firstName = JsonUtils.optString("s_firstname", jsonObject);
		addressBean.lastName = JsonUtils.optString("s_lastname", jsonObject);
		orderItem.shippingAddress = addressBean;

		// If address2 available, set comma after it otherwise not
		String addressSplit = "";
		// e.g. "12 Main St" with an empty address2 and city "Springfield" gives "12 Main St,
		// Springfield"; with address2 "Flat 4" it gives "12 Main St, Flat 4, Springfield".
		if (AppUtils2.isNotEmpty(address2)) {
			addressSplit = address + ", " + address2 + ", " + city;
		} else {
			addressSplit = address + ", " + city;
		}

		/*
		 * Use the state name when the state code is known, otherwise the raw value
		 */
		int stateIndex = AppConfig.stateCodes.indexOf(state);
		// stateCodes and stateNames are parallel lists, so a found code is shown as its name,
		// followed by the zipcode.
		if (stateIndex >= 0) {
			addressSplit = addressSplit + ", " + AppConfig.stateNames.get(stateIndex) + " " + zipcode;
		} else {
			addressSplit = addressSplit + ", " + state + " " + zipcode;
		}

		/*
		 * Add country to address
		 */
		int countryIndex = AppConfig.countryCodes.indexOf(country);
		// countryCodes and countryNames are used as parallel lists in the same way; an unmatched
		// value is appended as sent.
		if (countryIndex >= 0) {
			addressSplit = addressSplit + ", " + AppConfig.countryNames.get(countryIndex);
		} else {
			addressSplit = addressSplit + ", " + country;
		}

		/*
		 * Add phone to address
		 */
		addressSplit = addressSplit + " Phone: " + phone;

		// e.g. "12 Main St, Springfield, <state name> 12345, <country> Phone: 123".
		return addressSplit;
	}

	/**
	 * Parse Order Product
	 */
	private OrderProductBean parseProduct(JSONObject jsonObject) {
		OrderProductBean product = new OrderProductBean();

		product.productId = JsonUtils.optString("product_id", jsonObject, "");
		product.itemId = JsonUtils.optString("item_id", jsonObject, "");

		product.productName = JsonUtils.optString("product_name", jsonObject, "");

		product.imagePath = JsonUtils.optString("image_path", jsonObject, "");
		// A blank or missing image_path falls back to product_image_path.
		if(product.imagePath == null || "".equalsIgnoreCase(product.imagePath.trim()))
		{
			product.imagePath = JsonUtils.optString("product_image_path", jsonObject, "");
		}
		product.displaySubtotal = JsonUtils.optString("display_subtotal", jsonObject, "");
		product.amount = JsonUtils.optString("amount", jsonObject, "");

		JSONObject extra = JsonUtils.getJsonObject("extra", jsonObject);

		// Without "extra", companyId, basePrice and the return flags keep their defaults.
		if (null != extra) {
			product.companyId = JsonUtils.optString("company_id", extra, "");
			product.basePrice = JsonUtils.optString("base_price", extra, "");

			 // Handle Return
			 JSONObject returnRefundObject =	JsonUtils.getJsonObject("product_return_replace_flags", extra);
			 boolean isReturnable= JsonUtils.optBoolean("is_returnable", returnRefundObject);
			 boolean isReplaceable= JsonUtils.optBoolean("is_replaceable", returnRefundObject);
				 
			// Either flag makes the product returnable.
			if (isReturnable || isReplaceable) {
				 product.isReturnable = true;
			 }
			 
			 // Handle refund
			 JSONObject returns = JsonUtils.getJsonObject("returns", extra);
			if ( returns != null) {
				Iterator <String> iterator = returns.keys();
				while (iterator.hasNext()) {
					JSONObject retObj = JsonUtils.getJsonObject(iterator.next(), returns);
					// isReturnEligible becomes true when any return entry's integer amount is at
					// least the product amount, e.g. a return of 499 against amount "499".
					if(JsonUtils.optInt("amount", retObj) >= NumberUtils.parseIntOrZero(product.amount)) {
						product.isReturnEligible = true;
					}
				}
			}
		} 

		product.listPrice = JsonUtils.optString("list_price", jsonObject, "");

		product.sellingPrice = JsonUtils.optString("selling_price", jsonObject, "");

		product.shipTime = JsonUtils.optString("ship_time", jsonObject, "");

		product.cartId = JsonUtils.optString("cart_id", jsonObject, "");

		// Any exception while building the summary is logged, and the pairs joined so far are
		// kept.
		try {
			JSONArray p_options = JsonUtils.getJsonArray("product_options", jsonObject);

			if (null != p_options) {
				for (int j = 0; j < p_options.length(); j++) {
					JSONObject j_object = JsonUtils.optJsonObjectAt(p_options, j);
					if (null != j_object) {
						// Pairs are joined with " | ", e.g. "Size: M | Color: Red"; null entries
						// are skipped.
						if (AppUtils2.isNotEmpty(product.optionSummary)) {
							product.optionSummary = product.optionSummary + " | " + JsonUtils.optString("option_name", j_object) + ": " + JsonUtils.optString("variant_name", j_object);
						} else {
							product.optionSummary = JsonUtils.optString("option_name", j_object) + ": " + JsonUtils.optString("variant_name", j_object);
						}
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		return product;
	}

    public ArrayList<ReasonItem> parseReasons(JSONObject payload) {
        ArrayList<ReasonItem> items = new ArrayList<>();

        // A missing "reasons" array gives an empty list; each element becomes one ReasonItem
        // holding its id and text.
        JSONArray jsonArray = JsonUtils.getJsonArray("reasons", payload, new JSONArray());
        for (int i = 0; i < jsonArray.length(); i++) {
            ReasonItem item = new ReasonItem();
            item.reasonId = JsonUtils.optString("reason_id", JsonUtils.optJsonObjectAt(i, jsonArray));
            item.reasonText = JsonUtils.optString("reason", JsonUtils.optJsonObjectAt(i, jsonArray));
            items.add(item);
        }

        return items;
    }
}
