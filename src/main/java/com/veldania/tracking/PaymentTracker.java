/*
 * Reports checkout outcomes to several analytics back ends, built from the products, coupons and
 * totals in a CartBean. On success, trackCheckoutSuccess sums values over the products, opens a
 * conversion pixel URL and sends a page event. It then calls sendOrderDetails for a MoEngage JSON
 * event, buildProductMaps for the AppsFlyerTracker events, trackAffiliateOrder and
 * logFirebasePurchase. trackAffiliateOrder fetches the child order, and its callback runs
 * sendOrderSuccessEvents, which writes into the map array returned by buildProductMaps and then
 * reads it back. The class has no fields, so all shared data passes through parameters and that
 * array. Most steps catch and print their own exceptions so later steps still run.
 */
package com.veldania.tracking;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.CakeConversionLauncher;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ChildOrder;
import com.veldania.bean.cart.PaymentMethodBean;
import com.veldania.listener.GenericItemListener;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.CartPaymentApi;
import com.veldania.utils.network.UrlOpener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no fields, so one instance can serve any number of checkouts; the suppressed warnings come
 * from the raw Map arrays passed between buildProductMaps and sendOrderSuccessEvents.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class PaymentTracker {
	
	// ==================== Public API ==========================

	public void trackCheckoutSuccess(Activity activity, CartBean data, String skuCode, String orderId, 
			String bank, String gatewayName, GenericItemListener<ChildOrder> listener) {
		// A null cart sends nothing, and a null product list at the next check also skips every
		// event below.
		if (data == null) {
			return;
		}
		try {
			if (data.products != null) {
				StringBuilder couponString = new StringBuilder();
				// Each code is followed by a comma and the trailing one is kept, so codes A and B
				// give "A,B,".
				if (data.appliedCoupon != null && data.appliedCoupon.codes != null) {
					for (String couponCode: data.appliedCoupon.codes) {
						couponString.append(couponCode).append(",");
					}
				}
				// shipping is the sum of each product's maxOrder and is sent only as the Firebase
				// SHIPPING value; value sums averageOfferPrice over the products.
				int shipping = 0;
				int value = 0;
				StringBuilder merchentDiscountStr = new StringBuilder();
				JSONArray sellerArr = new JSONArray();
				for (int i = 0; i < data.products.size(); i++) {
					String productId = data.products.get(i).productId;
					int offerPrice = data.products.get(i).discountPercent;
					int mrp = data.products.get(i).mrp;		// Quantity
					int maxOrder = data.products.get(i).maxOrder;
					int mrpQuantity = data.products.get(i).mrp;
					shipping += data.products.get(i).maxOrder;

					
					JSONObject sellerObject = new JSONObject();
					sellerObject.put("product", data.products.get(i).sku);
					sellerObject.put("quantity", data.products.get(i).price);
					sellerObject.put("price", data.products.get(i).discountPercent);
					sellerObject.put("sku", skuCode);
					sellerArr.put(i, sellerObject);
					

					int averageOfferPrice;
					try {
						// averageOfferPrice is maxOrder times mrp plus each price tier's parsed
						// price times its quantity; maxOrder 2, mrp 3 and tiers ("50", 2) and
						// ("100", 1) give 6 + 100 + 100 = 206.
						int priceOfferPrice = 0;
						for (int priceCount = 0; priceCount < data.products.get(i).prices.size(); priceCount++) {
							int rate = NumberUtils.parseIntOrZero(data.products.get(i).prices.get(priceCount).price);
							priceOfferPrice += rate * data.products.get(i).prices.get(priceCount).quantity ; 
						}
						averageOfferPrice = data.products.get(i).maxOrder * data.products.get(i).mrp + priceOfferPrice;
						value += averageOfferPrice;
					} catch (Exception e) {
						e.printStackTrace();
						// If the tier loop throws, for example on a null prices list, this product
						// adds nothing to value and contributes 0 to the merchant string.
						averageOfferPrice = 0;
					}

					// Only products with a positive warrantyMonths are listed, each as
					// seller|productId|warrantyMonths|averageOfferPrice followed by a comma.
					if (data.products.get(i).warrantyMonths > 0) {
						merchentDiscountStr.append(data.products.get(i).sellerName).append("|")
						.append(data.products.get(i).productId).append("|")
						.append(data.products.get(i).warrantyMonths).append("|")
						.append(averageOfferPrice).append(",");
					}
				}
				// Worked example: value 206 plus totalShipping 40 gives 246. This total
				// becomes af_revenue and the Firebase VALUE.
				int totalValue = value + data.totalShipping;

				// Conversion pixel with the product ids, prices and quantities of the order
				try {
					// At least one product is required so that each substring below, which drops
					// the trailing comma, never gets a negative end index.
					if (AppUtils2.isNotEmpty(data) && AppUtils2.isNotEmpty(data.products) && data.products.size() > 0) {
						int size = data.products.size();
						StringBuilder productIds = new StringBuilder();
						StringBuilder productPrices = new StringBuilder();
						StringBuilder productQuantities = new StringBuilder();
						for (int i = 0; i < size; i++) {
							// The pid list uses productId, the cost list discountPercent and the
							// qty list mrp, in product order, so two products give "p1,p2".
							productIds.append(data.products.get(i).productId).append(",");
							productPrices.append(data.products.get(i).discountPercent).append(",");
							productQuantities.append(data.products.get(i).mrp).append(",");
						}
						try {
							UrlOpener.openUrl("https://px.c1exchange.com/pubpixel/YOUR_PUBLISHER_ID?al=scl&ch=A&pid="
									+ productIds.substring(0, productIds.length() - 1) + "&cost="
									+ productPrices.substring(0, productPrices.length() - 1) + "&qty="
									+ productQuantities.substring(0, productQuantities.length() - 1), activity, false);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Locale.ENGLISH keeps the month abbreviation in English on any device locale; the
				// cohort is today's date as day, short month and four-digit year.
				SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
				Calendar calendar = Calendar.getInstance();
				new AnalyticsTracker.PageEventBuilder().setPurchaseId(orderId).setCardType(bank)
						.setPaymentMethod(gatewayName).setPageType("Purchase Page")
						.setPage("Home:Checkout:Success").setMetaCategory("Checkout").setSubCategory("Checkout:Success")
						.setLeafCategory("Checkout:Success").addCartProducts(data.products)
						.setPurchaseCohort(AppUtils2.isNotEmpty(sdf.format(calendar.getTime())) ? sdf.format(calendar.getTime()) : "")
						.setCouponCode(couponString.toString()).setMerchantDiscount(merchentDiscountStr.toString())
						.track(activity);
				// bank is passed as sendOrderDetails' orderId and gatewayName as its paymentCode,
				// so purchase_mode becomes COD only when gatewayName is "61".
				sendOrderDetails(activity, data, "Order Successful", bank, gatewayName);
				// buildProductMaps must run before trackAffiliateOrder, because its returned maps
				// are what the fetch callback later fills with af_content or af_meta_id and reads
				// back.
				Map[] productArray = buildProductMaps(activity, data, totalValue, orderId);
				try {
					trackAffiliateOrder(activity, data, totalValue, productArray, orderId, listener);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Firebase receives the total including totalShipping, plus the summed shipping
				// and the comma-terminated coupon string.
				logFirebasePurchase(activity, totalValue, shipping, couponString.toString(), orderId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void trackCheckoutFailure(Activity activity, CartBean data, String skuCode, String orderId, 
			String bank, String gatewayName) {
		String DATE_FORMAT = "dd-MMM-yyyy";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
			Calendar calendar = Calendar.getInstance();
			// An empty cart or a null product list sends neither the page event nor the order
			// details.
			if (!AppUtils2.isNotEmpty(data) || data.products == null) {
				return;
			}
			String email = PrefsHelper.getString(activity, "email", "");
			// Unlike the success path, the purchase id here is skuCode and the event set is
			// event18.
			new AnalyticsTracker.PageEventBuilder().setPurchaseId(skuCode).setCardType(bank)
					.setPaymentMethod(gatewayName).setPage("Home:Checkout:Failure").setMetaCategory("Checkout")
					.setSubCategory("Checkout:Failure").setLeafCategory("Checkout:Failure").setEvents("event18")
					.setEmail(email)
					.setPurchaseCohort(AppUtils2.isNotEmpty(sdf.format(calendar.getTime())) ? sdf.format(calendar.getTime()) : "")
					.addOrderProducts(data.products)
					.track(activity);
			// skuCode goes into order_id and orderId is read as the payment code, so purchase_mode
			// is COD only when orderId is "61".
			sendOrderDetails(activity, data, "Order Fail", skuCode, orderId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// childOrder must be non-null, because its fields are read without a check;
	// sendOrderSuccessEvents calls this only after checking childOrder.
	public void trackOrderSuccessCategory(Activity activity, String orderId,
			ChildOrder childOrder) {
		// order_success_category with meta_id, meta_name, leaf_id, sub_category_id, payment_method, order_id
		com.moengage.core.Properties properties = new com.moengage.core.Properties();
		properties.addAttribute("meta_id", childOrder.status);
		properties.addAttribute("meta_name", childOrder.courier);
		properties.addAttribute("leaf_id", childOrder.date);
		properties.addAttribute("sub_category_id", childOrder.invoiceNo);
		properties.addAttribute("payment_method", childOrder.trackingId);
		properties.addAttribute("order_id", orderId);
		MoEngageTracker.sendMoeEvent("order_success_category", properties, activity);
	}

	public void trackAffiliateOrder(final Activity activity, final CartBean bean, final int value,
								final Map<String, Object>[] productArray, final String orderId, final GenericItemListener<ChildOrder> listener) {
		
		// Maps an id, looked up by item comment or child order id, to an offer id; any miss or
		// empty result falls back to "15" in sendOrderSuccessEvents.
		final HashMap<String, String> slugIDs = new HashMap<String, String>();
		slugIDs.put("453","1");
		slugIDs.put("59031","1");
		slugIDs.put("85","3");
		slugIDs.put("368","4");
		slugIDs.put("460","5");
		slugIDs.put("337","6");
		slugIDs.put("87","7");
		slugIDs.put("89","8");
		slugIDs.put("282","9");
		slugIDs.put("5926","10");
		slugIDs.put("480","11");
		slugIDs.put("633","12");
		slugIDs.put("34572","13");
		slugIDs.put("40442","14");
		slugIDs.put("628","18");
		slugIDs.put("32644","19");

        // Every per-order event is sent from this callback, which receives the fetched child order
        // and a type code.
        CartPaymentApi api = new CartPaymentApi();
        api.fetchChildOrder(activity, orderId, (childOrder, type) ->
                sendOrderSuccessEvents(listener, slugIDs, activity, productArray, orderId, bean, childOrder, type));
	}

	// Sends one link event named by ref; any failure is printed and ignored.
	public void trackPageView(Activity activity, String ref) {
		try {
			AnalyticsTracker.LinkEventBuilder linkEvent = new AnalyticsTracker.LinkEventBuilder();
			linkEvent.setLinkName(ref).trackLink(activity); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void trackPaymentStep(Activity activity, PaymentMethodBean paymentMethodBean, CartBean cartBean) {
		try {
			// Nothing is tracked unless payment methods are present, while a null cartBean still
			// sends the event with no products and an empty warranty string.
			if (paymentMethodBean == null || paymentMethodBean.paymentMethods == null) {
				return;
			}
			AnalyticsTracker.PageEventBuilder pageEvent = new AnalyticsTracker.PageEventBuilder();
			String email = PrefsHelper.getString(activity, "email", "");

			// Warranty availed
			StringBuilder warrantyAvailedStr = new StringBuilder();
			if (cartBean != null && cartBean.products != null) {
				for (int i = 0; i < cartBean.products.size(); i++) {
					// Entries are seller|productId|warrantyMonths, each followed by a comma;
					// unlike the success path they carry no price.
					if (cartBean.products.get(i).warrantyMonths > 0) {
						warrantyAvailedStr.append(cartBean.products.get(i).sellerName).append("|")
						.append(cartBean.products.get(i).productId).append("|")
						.append(cartBean.products.get(i).warrantyMonths).append(",");
					}
				}
			}

			AppUtils2.isNotEmpty("");
			pageEvent.setPageCodeName("")
			.setPage("Home:Checkout:Payment")
			.setMetaCategory("Checkout")
			.setSubCategory("Checkout:Payment")
			.setLeafCategory("Checkout:Payment")
			.setPageType("Checkout:Step 4").setEvents("event3")
			.setEmail(email)
			.addOrderProducts(cartBean != null ? cartBean.products : null)
			.setMerchantDiscount(warrantyAvailedStr.toString())
			.track(activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	// ==================== Helper Methods ==========================

	private void sendOrderSuccessEvents(GenericItemListener<ChildOrder> listener, HashMap<String, String> slugIDs,
			Activity activity, Map[] productArray, String orderId, CartBean bean,
			ChildOrder childOrder, int type) {
		// Only type 0 with a non-null order is handled; the listener is notified first and must be
		// non-null, and childOrder.items must be non-null for the next check.
		if (type == 0 && childOrder != null) {
			listener.onResult(childOrder, 0);
			if (childOrder.items.size() > 0) {
				int itemCount = 0;
				for (ChildOrder.OrderItem orderItem : childOrder.items) {
					// The offer id is looked up by the item's comment and becomes "15" when
					// missing or empty.
					String offerid="15";
					try{
						offerid=slugIDs.get(orderItem.comment);
						if(!AppUtils2.isNotEmpty(offerid)){
							offerid="15";
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					// A conversion is sent only when an affiliateReqId is stored, with the stored
					// affiliateofferid defaulting to "15".
					if (PrefsHelper.getString(activity, "affiliateReqId", null) != null) {
						CakeConversionLauncher.sendConversion(activity, PrefsHelper.getString(activity, "affiliateReqId", null), orderItem.name,
								PrefsHelper.getString(activity, "affiliateofferid", "15"), "" + orderItem.value, offerid);
					}
					try {
						// itemCount walks productArray alongside the order items; with more items
						// than maps the index error is caught and printed, and counting continues.
						if (productArray.length > 0) {
							productArray[itemCount].put("af_content", orderItem.comment);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					itemCount++;
				}
			} else {
				// With no items, at most one conversion is sent for the whole order, using
				// bean.total and an offer id looked up by childOrder.orderId.
				if (PrefsHelper.getString(activity, "affiliateReqId", null) != null) {
					String offerid="";
					try {
						offerid = slugIDs.get(childOrder.orderId);
						if (!AppUtils2.isNotEmpty(offerid)) {
							offerid = "15";
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					CakeConversionLauncher.sendConversion(activity, PrefsHelper.getString(activity, "affiliateReqId", null), orderId,
							PrefsHelper.getString(activity, "affiliateofferid", "15"), "" + bean.total, offerid);
				}
				try {
					if (productArray.length > 0) {
						// With no items, the only key added is af_meta_id on the first map.
						productArray[0].put("af_meta_id", childOrder.orderId);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			Map<String, Object> prodArray = new HashMap<>();
			try {
				// Rebuilds parallel arrays from the maps; null maps are skipped, leaving null or 0
				// at that index, and keys are matched ignoring case, so af_content and af_meta_id
				// are not copied.
				String[] af_content_id = new String[productArray.length];
				int[] af_price = new int[productArray.length];
				int[] af_quantity = new int[productArray.length];

				for (int i = 0; i < productArray.length; i++) {
					Map singlerecord = productArray[i];
					if (singlerecord == null) {
						continue;
					}
					Iterator it = singlerecord.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry pairs = (Map.Entry) it.next();
						if (((String) pairs.getKey()).equalsIgnoreCase("af_content_id")) {

							af_content_id[i] = pairs.getValue().toString();
						} else if (((String) pairs.getKey()).equalsIgnoreCase("af_price")) {

							// A value that does not parse as an int jumps to the catch, so none of
							// the three arrays are put, but the keys below are still added and the
							// event is sent.
							af_price[i] = Integer.parseInt(pairs.getValue().toString());
						} else if (((String) pairs.getKey()).equalsIgnoreCase("af_quantity")) {

							af_quantity[i] = Integer.parseInt(pairs.getValue().toString());
						}
					}
				}
				prodArray.put("af_content_id", af_content_id);
				prodArray.put("af_price", af_price);
				prodArray.put("af_quantity", af_quantity);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
			prodArray.put("af_order_id", orderId);
			prodArray.put("af_currency", "INR");
			prodArray.put("af_content_type", "Product");
			// Revenue here comes from childOrder.quantity, not from the value summed in
			// trackCheckoutSuccess.
			prodArray.put("af_revenue", childOrder.quantity);
			AppsFlyerTracker.trackEvent(activity, "Checkout Successful - Category", prodArray);
			trackOrderSuccessCategory(activity, orderId, childOrder);
		}
	}

	private void logFirebasePurchase(Activity activity, int value, int shipping, String couponString, String orderId) {
		try {
			FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
			Bundle firebaseParams = new Bundle();
			firebaseParams.putString(FirebaseAnalytics.Param.COUPON, couponString);
			firebaseParams.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
			// VALUE is put as an int, while SHIPPING is converted to a string before it is put.
			firebaseParams.putInt(FirebaseAnalytics.Param.VALUE, value);
			firebaseParams.putString(FirebaseAnalytics.Param.SHIPPING, "" + shipping);
			firebaseParams.putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId);				
			mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.PURCHASE, firebaseParams);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	// Returns an empty array if the product list is null, or an array whose slots from a failing
	// product on stay null; sendOrderSuccessEvents skips those nulls.
	private Map[] buildProductMaps(Activity activity, CartBean bean, int value, String orderId) {
		Map[] productArray = new Map[0];
		try {
			int productSize = bean.products.size();
			Map afParams = new HashMap<String, Object>();
			afParams.put("af_order_id", orderId);
			afParams.put("af_currency", "INR");
			productArray = new Map[productSize];
			String[] af_content_id = new String[productSize];
			int[] af_price = new int[productSize];
			int[] af_quantity = new int[productSize];
			for (int i = 0; i < productSize; i++) {
				Map prodRecords = new HashMap<String, Object>();
				af_content_id[i] = bean.products.get(i).productId;
				// Integer division drops the fraction, so offerPrice 250 and mrp 3 give 83; an mrp
				// of 0 throws, the outer catch ends the method and none of the events are sent.
				af_price[i] = (bean.products.get(i).offerPrice / bean.products.get(i).mrp);
				af_quantity[i] = bean.products.get(i).mrp;
				//Map with 1 entry for each product
				prodRecords.put("af_content_id",
						bean.products.get(i).productId);
				prodRecords.put("af_price",
						(bean.products.get(i).offerPrice / bean.products.get(i).mrp));
				prodRecords.put("af_quantity",
						bean.products.get(i).mrp);

				//Building the array
				productArray[i] = prodRecords;
				String productId          =bean.products.get(i).productId;
				int offerPrice				=bean.products.get(i).discountPercent;
				int quantity				=bean.products.get(i).mrp;
				}
			afParams.put("af_content_id", af_content_id);
			afParams.put("af_price", af_price);
			afParams.put("af_quantity", af_quantity);

			// Page_view_new is sent before af_revenue is added; the same map is then changed, so
			// Checkout Successful and Purchase_7Days carry the revenue.
			AppsFlyerTracker.trackEvent(activity, "Page_view_new", afParams);
			afParams.put("af_revenue", value);
			AppsFlyerTracker.trackEvent(activity, "Checkout Successful", afParams);
                /*
                 * Adding Purchase_7Days Event
                 */
			try {
				// The window is 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms, which fits in an int,
				// and is measured from the stored new_install_time, defaulting to 0.
				long currentTime = System.currentTimeMillis();
				long installtime = PrefsHelper.getLong(activity, "new_install_time", 0L);
				if (AppUtils2.isNotEmpty(currentTime) && AppUtils2.isNotEmpty(installtime)
						&& currentTime - installtime <= 7 * 24 * 60 * 60 * 1000) {
					AppsFlyerTracker.trackEvent(activity, "Purchase_7Days", afParams);
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return productArray;
	}

	// Sends one MoEngage event whose product fields are pipe-joined lists in product order; a null
	// cart or product list sends nothing.
	private void sendOrderDetails(Activity activity, CartBean data, String eventName, String orderId, String paymentCode) {
		try {
			JSONObject jsonObject = new JSONObject();
			if (data == null || data.products == null) {
				return;
			}
			StringBuilder productName = new StringBuilder();
			StringBuilder finalPrice = new StringBuilder();
			StringBuilder productNames = new StringBuilder();
			StringBuilder productQuantities = new StringBuilder();
			StringBuilder productImages = new StringBuilder();
			for (CartProductBean productsBean : data.products) {
				// The first value starts the builder and each later one is prefixed with "|", so
				// skus A and B give "A|B".
				if (productName.length() == 0) {
					productName = new StringBuilder(productsBean.sku);
				} else {
					productName.append("|").append(productsBean.sku);
				}
				if (finalPrice.length() == 0) {
					finalPrice = new StringBuilder("" + productsBean.offerPrice);
				} else {
					finalPrice.append("|").append(productsBean.discountPercent);
				}
				if (productNames.length() == 0) {
					productNames = new StringBuilder(productsBean.productId);
				} else {
					productNames.append("|").append(productsBean.productId);
				}
				if (productQuantities.length() == 0) {
					productQuantities = new StringBuilder("" + productsBean.mrp);
				} else {
					productQuantities.append("|").append(productsBean.mrp);
				}
				// Products without images are skipped, so the image list can have fewer entries
				// than the product list.
				if (productsBean.images != null && productsBean.images.size() > 0) {
					if (productImages.length() == 0) {
						productImages = new StringBuilder(productsBean.images.get(0).url);
					} else {
						productImages.append("|").append(productsBean.images.get(0).url);
					}
				}
			}
			jsonObject.put("order_id", orderId);
			jsonObject.put("product_name", "" + productName);
			jsonObject.put("price", finalPrice.toString());
			jsonObject.put("product_id", productNames.toString());
			jsonObject.put("quantity", productQuantities.toString());
			jsonObject.put("product_image", productImages.toString());
			jsonObject.put("currency", "INR");
			// data.userId is sent as order_address_pin only when it is not empty.
			if(AppUtils2.isNotEmpty(data.userId))
				jsonObject.put("order_address_pin", data.userId);
			jsonObject.put("cart_amount", data.total);
			jsonObject.put("purchase_amount", data.total);
			StringBuilder strCoupons = new StringBuilder();
			if (data.appliedCoupon != null && data.appliedCoupon.codes != null) {
				for (String couponCode : data.appliedCoupon.codes) {
					if (strCoupons.length() == 0) {
						strCoupons = new StringBuilder(couponCode);
					} else {
						strCoupons.append(", ").append(couponCode);
					}
				}
			}
			// JSONObject.put replaces the earlier "yes", so the field carries the joined codes,
			// such as "A, B"; the amount is shipping plus wishlistCount.
			if (AppUtils2.isNotEmpty(strCoupons.toString())) {
				jsonObject.put("coupon_code_applied", "yes");
				jsonObject.put("coupon_code_applied", strCoupons.toString());
				jsonObject.put("coupon_code_applied_amount", data.shipping + data.wishlistCount);
			} else {
				jsonObject.put("coupon_code_applied", "no");
			}
			// The current time is passed in whole seconds, dividing milliseconds by 1000.
			jsonObject.put("purchase_date", AppUtils2.formatUnixDate(System.currentTimeMillis() / 1000L));
			// "61" is the only payment code sent as COD, compared ignoring case; any other value,
			// including null, is Prepaid.
			if ("61".equalsIgnoreCase(paymentCode)) {
				jsonObject.put("purchase_mode", "COD");
			} else {
				jsonObject.put("purchase_mode", "Prepaid");
			}
			MoEngageTracker.sendMoeEventWithJson(eventName, jsonObject, activity);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
