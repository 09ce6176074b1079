/*
 * Turns a cart JSON response into a CartBean by reading cart-level totals, loyalty-point splits,
 * coupons, gift certificates and messages, and by turning the products array into CartProductBean
 * entries. getCartBeanFromResponse drives the parse. It reads promotions first, because
 * getCartProductArray matches each product against cartBean.categoryPromotion through
 * getPromotionCode. getCartProductArray then fills a separate CartBean whose list and counters are
 * copied back. Two instance fields are shared between the calls and reset by getCartProductArray:
 * totalSellerDiscount and coupons. Because of that, one parser instance should not parse two carts
 * at the same time. Most sections have their own try/catch, so a malformed section is logged and
 * skipped while the rest of the cart is still filled.
 */
package com.veldania.parser;

import android.content.Context;

import com.veldania.bean.ImageBean;
import com.veldania.bean.PDP.CategoryInfo;
import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartMessage;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.GiftCertificates;
import com.veldania.bean.cart.Messages;
import com.veldania.bean.cart.PaymentConditionPriceChange;
import com.veldania.bean.cart.Price;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.ProductVariantDetailsBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.WholesaleBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Cart response parser class.
 */
public class CartJsonParser {

    /**
     * Running sum of product-level product_promotion_discount.discount_value for the last products
     * array parsed. getCartBeanFromResponse adds it to subTotal and totalDiscount after the
     * products are parsed, so it must be read only after getCartProductArray has run.
     */
    int totalSellerDiscount = 0;
	public final String TAG = CartJsonParser.class.getName();
	/**
	 * getCartProductArray clears this list on each call. A coupon code therefore flags isShowCoupon
	 * only on the first product or variant that carries it in each parsed cart.
	 */
	private List<String> coupons = new ArrayList<String>();

	/*
	 * This method will return cart response bean.
	 */
	public CartBean getCartBeanFromResponse(Context context,
			JSONObject jsonObject) {
		// Builds the cart bean field by field from the response. A null or empty response returns
		// a bare CartBean with default values. Any exception escaping the outer try also leaves
		// every later field at its default.
		CartBean cartBean = new CartBean();
		if (jsonObject != null && jsonObject.length() > 0) {
			// Promotions are parsed before the products on purpose. getCartProductArray looks up
			// each product_id in cartBean.categoryPromotion, so reversing this order would leave
			// every product without its category promotion.
			cartBean.segment = parseSegment(JsonUtils.getJsonArray("user_segments",jsonObject));
			JSONObject jobject = JsonUtils.getJsonObject("applicable_cart_promotion", jsonObject);
			cartBean.marketPlacePromotion=parsePromotion(JsonUtils.getJsonArray("marketplace",jobject));
			cartBean.categoryPromotion=parsePromotion(JsonUtils.getJsonArray("categories",jobject));
			JSONObject userCashback = JsonUtils.getJsonObject("user_cashback", jsonObject);
			cartBean.cashbackMsg = JsonUtils.optString("message",userCashback);
			cartBean.cashbackMsgTitle = JsonUtils.optString("title",userCashback);
			// The happy-hour values are kept as raw strings, including the times and show_timer.
			// Nothing is converted here.
			JSONObject happyHour = JsonUtils.getJsonObject("happy_hour_widgets", jsonObject);
			cartBean.startTime = JsonUtils.optString("start_time", happyHour);
			cartBean.endTime = JsonUtils.optString("end_time", happyHour);
			cartBean.cbValue = JsonUtils.optString("cb_value", happyHour);
			cartBean.cbTypeName = JsonUtils.optString("cb_type_name", happyHour);
			cartBean.showTimer = JsonUtils.optString("show_timer", happyHour);
			try {
				cartBean.cartId = JsonUtils.optString("cart_id",jsonObject);
				cartBean.maxPurchaseQty = JsonUtils.optInt("max_purchase_qty",jsonObject);
				cartBean.cbUsed = JsonUtils.optInt("cb_used",jsonObject);
				cartBean.cartRewardPoints = JsonUtils.optInt("cart_reward_points", jsonObject);
				// The COD reward points come from inside the clues_bucks_to_be_given object, not
				// from the top level.
				cartBean.cartRewardPointsCod = JsonUtils.optInt("cb_awarded_on_cod", JsonUtils.getJsonObject("clues_bucks_to_be_given",jsonObject));
				JSONObject cluesSegregation = JsonUtils.getJsonObject("clues_bucks_applicable_segregation", jsonObject);
				// Fallback: when some points were used (cb_used > 0) and there is no applicable
				// segregation object, the applied segregation object is read instead. Its applied
				// values are also copied into the TY fields. Example: with cb_used 40 and only
				// clues_bucks_applied_segregation present, appliedCbTY and appliedCbPlusTY come
				// from that object.
				if(cartBean.cbUsed > 0 && cluesSegregation==null) {
					 cluesSegregation = JsonUtils.getJsonObject("clues_bucks_applied_segregation", jsonObject);
					 cartBean.appliedCbTY 		= JsonUtils.optInt("applied_non_cb_plus", cluesSegregation);
					 cartBean.appliedCbPlusTY 	= JsonUtils.optInt("applied_cb_plus", cluesSegregation);
				}
				// These reads use whichever segregation object was chosen above. In the fallback
				// case the totals and applied values also come from the applied segregation.
				cartBean.totalAppliedCB = JsonUtils.optInt("total_applied_cluesbucks", cluesSegregation);
				cartBean.totalCb = JsonUtils.optInt("non_cb_plus_total", cluesSegregation);
				cartBean.totalCbPlus 	= JsonUtils.optInt("total_cb_plus", cluesSegregation);
				cartBean.appliedCb = JsonUtils.optInt("applied_non_cb_plus", cluesSegregation);
				cartBean.appliedCbPlus = JsonUtils.optInt("applied_cb_plus", cluesSegregation);
				// The redemption config is nested inside the chosen segregation object, so percent
				// and max_cap follow the same fallback.
				JSONObject cbRedemptionConfig = JsonUtils.getJsonObject("cb_redemption_config", cluesSegregation);
				cartBean.percent = JsonUtils.optInt("percent", cbRedemptionConfig);
				cartBean.max = JsonUtils.optInt("max_cap", cbRedemptionConfig);
				try {
					if (jsonObject.has("products")) {
						// This call also resets totalSellerDiscount and the coupons list. Only the
						// product list, the out-of-stock count and the VIP gold flag are copied
						// back from the returned bean. It may already have set cartBean.isPartial
						// directly.
						CartBean custemCartBean = getCartProductArray(context, cartBean,JsonUtils.getJsonArray("products",
								jsonObject));
						cartBean.cartProductList = custemCartBean.cartProductList;
						cartBean.outOfStockCount = custemCartBean.outOfStockCount;
						cartBean.hasVipGoldProduct = custemCartBean.hasVipGoldProduct;
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				//gift certificate code
				try {
					if (jsonObject.has("gift_certificates")) {
						JSONObject jsonObj = JsonUtils.getJsonObject("gift_certificates", jsonObject);
						// The inner object must hold an array under the same key. getString throws
						// when code or id is missing, and that discards the whole certificate list
						// rather than a single entry.
						if (jsonObj.has("gift_certificates")) {
							JSONArray giftCertificateArray = JsonUtils.getJsonArray("gift_certificates",jsonObj);
							List<GiftCert> giftCertificateList = new ArrayList<>();
							for (int i = 0; i < giftCertificateArray.length(); i++) {
								JSONObject obj = giftCertificateArray.getJSONObject(i);
								GiftCert giftCert = new GiftCert();
								giftCert.code = obj.getString("code");
								giftCert.id = obj.getString("id");
								giftCertificateList.add(giftCert);
							}
							GiftCertificates giftCertificates = new GiftCertificates();
							giftCertificates.giftCerts = giftCertificateList;
							giftCertificates.amountUsed = JsonUtils.optInt("amount_used", jsonObj);
							cartBean.giftCertificates = giftCertificates;
						}
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				// end gift certificate code
				
				// COD and prepay fees
				cartBean.codFee					= JsonUtils.optInt("cod_fee", jsonObject);
				cartBean.codApplicableFee		= JsonUtils.optInt("cod_applicable_fee",jsonObject);
				//end COD and prepay fees
				try {
					if (jsonObject.has("payment_condition_price_change")) {
						JSONObject jsonObj = jsonObject.getJSONObject("payment_condition_price_change");
						// Only the in_invalid_cod_coupons list is kept. The
						// PaymentConditionPriceChange is created only when that array is present.
						if (jsonObj.has("in_invalid_cod_coupons")) {
							JSONArray invalidCodCouponArray = jsonObj.getJSONArray("in_invalid_cod_coupons");
							List<String> invalidCodCouponList = new ArrayList<>();
							for (int i = 0; i < invalidCodCouponArray.length(); i++) {
								invalidCodCouponList.add(invalidCodCouponArray.getString(i));
							}
							PaymentConditionPriceChange paymentConditionPriceChange = new PaymentConditionPriceChange();
							paymentConditionPriceChange.invalidCodCoupons = invalidCodCouponList;
							cartBean.paymentConditionPriceChange = paymentConditionPriceChange;
						}
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}

				try {
					if (jsonObject.has("applied_coupon")) {
						JSONObject jsonObj = jsonObject.getJSONObject("applied_coupon");
						cartBean.appliedCoupon = getAppliedCoupons(jsonObj);
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}
				try {
					// Each message keeps its message, type and module strings. A bad entry aborts
					// the loop, and then cartMessages stays unset.
					if (jsonObject.has("cart_messages")) {
						JSONArray cartMessageArray =JsonUtils.getJsonArray("cart_messages",jsonObject);
						if (cartMessageArray != null) {
							List<CartMessage> cartMessageList = new ArrayList<>();
							for (int i = 0; i < cartMessageArray.length(); i++) {
								JSONObject object = cartMessageArray.getJSONObject(i);
								CartMessage message = new CartMessage();
								message.message = JsonUtils.optString("message",
										object);
								message.type = JsonUtils.optString("type", object);
								message.module = JsonUtils.optString("module",
										object);
								cartMessageList.add(message);
							}
							cartBean.cartMessages = cartMessageList;
						}
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}

				// order_discount is read twice. Here any non-zero value sets the flag. Below, the
				// same key is parsed as the numeric totalDiscount.
				cartBean.orderDiscount = JsonUtils.optInt("order_discount",jsonObject) != 0;
				cartBean.totalShipping = NumberUtils.parseIntOrZero(JsonUtils.optString("total_shipping",jsonObject));
				// COD counts as available only for the exact string "1". Any other value,
				// including "true", gives false.
				cartBean.isCODAvailable = "1".equals(JsonUtils.optString("is_cod",jsonObject));
				cartBean.withoutDiscountTotal = NumberUtils.parseIntOrZero(JsonUtils.optString("without_discount_total",jsonObject));
				
				// withoutPaymentConditionTotal is written only when the string is non-empty.
				// Otherwise it keeps the CartBean default.
				if(AppUtils2.isNotEmpty(JsonUtils.optString("without_payment_condition_total",jsonObject)))
					cartBean.withoutPaymentConditionTotal = NumberUtils.parseIntOrZero(JsonUtils.optString("without_payment_condition_total",jsonObject));
				
				cartBean.totalDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("order_discount",jsonObject));
				cartBean.totalLikeDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("total_like_discount",jsonObject));
				cartBean.subTotal = NumberUtils.parseIntOrZero(JsonUtils.optString("subtotal",jsonObject));
				// Seller discounts from the products are added back onto the subtotal. Example:
				// subtotal "1000" with product discounts of 50 and 30 gives subTotal 1080.
				cartBean.subTotal += totalSellerDiscount;				
				cartBean.total = JsonUtils.optInt("total",jsonObject);
				try {
					if (jsonObject.has("shipping")) {
						JSONObject shippingObj = JsonUtils.getJsonObject("shipping",jsonObject);
						// The cart-level shipping_discount is combined with
						// total_cart_product_shipping_discount, and the same product part is then
						// taken out of totalDiscount. Example: shipping_discount 20, product
						// shipping 15 and order_discount 100 give shippingDiscount 35 and
						// totalDiscount 85 before seller discounts are added.
						cartBean.shippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("shipping_discount",shippingObj));
						int cartProductShippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString(
								"total_cart_product_shipping_discount", shippingObj));
						cartBean.shippingDiscount += cartProductShippingDiscount;
						cartBean.totalDiscount -= cartProductShippingDiscount;
					}
				} catch (Exception e) {
					LogUtils.logException(e);
				}

				// The seller discount total is added last, after the shipping adjustment.
				// Continuing the example, 85 plus 80 gives totalDiscount 165.
				cartBean.totalDiscount += totalSellerDiscount;
				// Top-level messages and coupon_result errors are merged into one Messages bean.
				cartBean.messages = getCartMessages(jsonObject);
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return cartBean;
	}

	/*
	 * This method will return CartProduct array conversion to bean.
	 */
	public CartBean getCartProductArray(Context context, CartBean cartBean, JSONArray productArray) {

		// Reset the shared state so values from a previous cart do not leak into this one. The
		// coupon de-duplication below depends on the list starting empty.
		totalSellerDiscount = 0;
		coupons.clear();
        CartBean cartBeanObj = new CartBean();
		int outOfStockCount = 0;
		List<CartProductBean> catProductlist = new ArrayList<CartProductBean>();
		// The stored VIP gold product id is compared with each product_id. The flag in prefs is
		// cleared first so that it reflects only this cart.
		String vip_gold_pid = PrefsHelper.getString(context, "vip_gold_pid",null);
		PrefsHelper.putBoolean(context, "vip_gold_added_to_cart", false);
		// A null array yields an empty list and an out-of-stock count of 0.
		if (productArray != null) {
			try {
				for (int i = 0; i < productArray.length(); i++) {
					JSONObject jobj = productArray.getJSONObject(i);

					CartProductBean bean = new CartProductBean();

					bean.product_id = JsonUtils.optString("product_id",jobj);
					bean.cartProductDiscount = JsonUtils.optInt("cart_product_discount",jobj);

					// Any matching product marks the returned bean and sets the prefs flag to
					// true. The match ignores case.
					if(bean.product_id.equalsIgnoreCase(vip_gold_pid)){
                        cartBeanObj.hasVipGoldProduct = true;
                        PrefsHelper.putBoolean(context, "vip_gold_added_to_cart", true);
                    }

					bean.company_id = JsonUtils.optString("company_id", jobj);
					// Looks up a category promotion for this product in the cart bean filled
					// earlier. If no promotion matches, an empty Promotion comes back.
					bean.promotion = getPromotionCode(cartBean,bean.product_id);
					JSONObject promotionJSOn = JsonUtils.getJsonObject("promotions", jobj);
					JSONObject likeObj = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", promotionJSOn);
					bean.likeDiscountValue = JsonUtils.optInt("discount",likeObj);
					bean.likeDiscountTitle = JsonUtils.optString("offer_text",likeObj);
					JSONObject wishListObj = JsonUtils.getJsonObject("WISHLIST_PROMOTION", promotionJSOn);
					bean.wishlistDiscount = JsonUtils.optInt("discount",wishListObj);
					bean.wishlistDiscountTitle = JsonUtils.optString("message", wishListObj);

					final JSONObject JsonCbObj = JsonUtils.getJsonObject("CB_OFFER", promotionJSOn);
					bean.vipClubDiscount = JsonUtils.optInt("discount", JsonCbObj);
					int codDiscount = JsonUtils.optInt("cod_discount", JsonCbObj);
					int prePaidDiscount = JsonUtils.optInt("prepaid_discount", JsonCbObj);
					// The COD CB discount is the smaller of the cod and prepaid values. Example:
					// cod_discount 50 and prepaid_discount 30 give 30. Equal values give the cod
					// value.
					if(prePaidDiscount < codDiscount){
						bean.vipClubDiscountCod = prePaidDiscount;
					}else{
						bean.vipClubDiscountCod = codDiscount;
					}
					bean.vipClubDiscountMsg =	JsonUtils.optString("extraPerProductCBCashbackMessage", JsonCbObj);
					// A partial CB flag on any product also marks the whole cart as partial. The
					// caller's cartBean is changed directly.
					bean.isPartial 	= JsonUtils.optYesNo("partial_cb", JsonCbObj);
					if(bean.isPartial)
						cartBean.isPartial = true;


					//vip loyalty

					final JSONObject loyaltyPromo = JsonUtils.getJsonObject("LOYALITY_LITE", promotionJSOn);

					// A positive LOYALITY_LITE discount replaces the CB_OFFER values read above:
					// the discount, the COD discount, the message and the partial flag.
					if( JsonUtils.optInt("discount",loyaltyPromo)>0){
						bean.vipClubDiscountLite = true;
						bean.isPartial = JsonUtils.optYesNo("partial_cb", loyaltyPromo);
						if(bean.isPartial)
							cartBean.isPartial = true;

						bean.vipClubDiscount = JsonUtils.optInt("discount", loyaltyPromo);
						codDiscount = JsonUtils.optInt("cod_discount", loyaltyPromo);
						prePaidDiscount = JsonUtils.optInt("prepaid_discount", loyaltyPromo);
						if(prePaidDiscount < codDiscount){
							bean.vipClubDiscountCod = prePaidDiscount;
						}else{
							bean.vipClubDiscountCod = codDiscount;
						}
						bean.vipClubDiscountMsg =	JsonUtils.optString("extraPerProductCBCashbackMessage", loyaltyPromo);
					}


					//end vip loyalty

					if (bean.promotion != null && AppUtils2.isNotEmpty(bean.promotion.couponCode) && !coupons.contains(bean.promotion.couponCode)) {
						coupons.add(bean.promotion.couponCode);
						bean.isShowCoupon = true;
					}
					bean.name = JsonUtils.optString("name",jobj);
					// A missing, zero or unparsable min_qty becomes 1, so the minimum quantity is
					// always at least 1.
					bean.min_qty = NumberUtils.parseIntOrZero(JsonUtils.optString("min_qty",jobj));
					if(bean.min_qty == 0)
						bean.min_qty = 1;
					bean.is_cod = JsonUtils.optString("is_cod",jobj);
					bean.isServiceable = JsonUtils.optInt("is_servicable",jobj);
					if(jobj.has("bulkdiscount_info")) {
						bean.bulkdiscount_info = getBulkDiscountObject(JsonUtils.getJsonObject("bulkdiscount_info", jobj));
					}

					try {
						if (jobj.has("marketplace_info")) {
							JSONObject marketplace_info = jobj.getJSONObject("marketplace_info");
							// Only the WS entry of marketplace_info is used. A qty_step of "0"
							// becomes "1", and any other string is copied unchanged.
							if(marketplace_info.has("WS")) {
								JSONObject ws_info = marketplace_info.getJSONObject("WS");
								bean.marketplace_info = getWholesaleBean(ws_info);
								String quantity = bean.marketplace_info.qty_step;
								if("0".equalsIgnoreCase(quantity))
									quantity = "1";
								bean.qty_step = quantity;
							}
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}

					try {
						// The amount is parsed leniently. In the no-variant case below, an amount
						// of 0 means out of stock.
						bean.amount = NumberUtils.parseIntOrZero(JsonUtils.optString("amount",jobj));
					} catch (Exception e) { LogUtils.logException(e); }

					bean.quantity = JsonUtils.optInt("quantity", jobj);
					bean.item_id = JsonUtils.optString("item_id", jobj);
					bean.sellingPrice = JsonUtils.optInt("selling_price",jobj);
					
					try {
						if(jobj.has("price")) {
							JSONArray priceArray = jobj.getJSONArray("price");
							bean.priceList = getCartProductPriceList(priceArray);
						}
					} catch (Exception e) {LogUtils.logException(e);}
					
					bean.productPrePriceTotal = JsonUtils.optInt("product_pre_price_total",jobj);
					bean.productPrePriceTotalDiscount = JsonUtils.optInt("product_pre_price_total_discount", jobj);
					bean.previousThirdPrice = JsonUtils.optString("previous_third_price", jobj);

					try {
						if(jobj.has("shipping")) {
							JSONObject shipping = jobj.getJSONObject("shipping");
							// getString throws when per_product_shipping_amt is missing. The catch
							// then leaves shippingAmount at its default.
							bean.shippingAmount = NumberUtils.parseIntOrZero(shipping.getString("per_product_shipping_amt"));
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}

					try {
						// The valid-till date and the discount amount are read in separate try
						// blocks, so a missing valid_till does not stop the amount from being
						// read.
						if(jobj.has("product_promotion_discount")) {
							JSONObject jsm = jobj.getJSONObject("product_promotion_discount");
							JSONObject js = jsm.getJSONObject("product_in_cart");
							bean.sellerDiscountValidTill = js.getString("valid_till");
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}

					try {
						if(jobj.has("product_promotion_discount")) {
							JSONObject jsm = jobj.getJSONObject("product_promotion_discount");
							bean.sellerDiscountAmount = jsm.getInt("discount_value");
							// Only product-level seller discounts feed the cart total. The
							// variant-level values read further down are stored on the variant
							// copy but not added here.
							totalSellerDiscount += bean.sellerDiscountAmount;
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}


					try {
						if(jobj.has("shipping")) {
							JSONObject shippingObj = JsonUtils.getJsonObject("shipping", jobj);
							// The per-product shipping discount is the sum of
							// product_shipping_discount and cart_product_shipping_discount.
							// Example: 10 and 5 give 15.
							bean.shippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("product_shipping_discount", shippingObj));
							int cartProductShippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("cart_product_shipping_discount", shippingObj));
							bean.shippingDiscount += cartProductShippingDiscount;
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}
					try {
						if (jobj.has("icon_images")) {
							JSONArray imageArray = jobj.getJSONArray("icon_images");
							bean.iconImageList = getImageList(imageArray);
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}
					try {
						if (jobj.has("messages")) {
							JSONObject jsm = jobj.getJSONObject("messages");
							bean.cartProductMessageBean = getMessages(jsm);
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}
					try {
						if (jobj.has("category")) {
							JSONObject jsm = jobj.getJSONObject("category");
							bean.categoryInfo = getCategoryInfo(jsm);
						}
					} catch (Exception e) { LogUtils.logException(e);}

					try {
						// Without a variant array the product goes into the list as is. It is out
						// of stock exactly when its parsed amount is 0.
						if(!jobj.has("variant")) {
							bean.hasVariant = false;
							bean.cartProductVariantBean = null;
							if(bean.amount == 0) {
								bean.isOutOfStock = true;
								outOfStockCount++;
							}else{
								bean.isOutOfStock = false;
							}
							catProductlist.add(bean);
							// Skip the variant handling below, because this product has already
							// been added.
							continue;
						} else {
							bean.hasVariant = true;
							final JSONArray array = jobj.getJSONArray("variant");
                            try {
                                bean.variantSize = array.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
							ArrayList<CartProductVariantBean> variantArray = new ArrayList<>();
							// The first copy of the product is reused for every variant when
							// bulkdiscount_info is non-empty. In that case later variants
							// overwrite its fields, so the last variant's values remain.
							CartProductBean cpb = new CartProductBean(bean);
							for (int j = 0; j < array.length(); j++) {
								JSONObject variant = array.getJSONObject(j);
								CartProductVariantBean variantBean = new CartProductVariantBean();

								// Without bulk discount info, each variant gets a fresh copy of
								// the product and becomes its own list entry.
								if(!AppUtils2.isNotEmpty(bean.bulkdiscount_info))
									cpb = new CartProductBean(bean);

								cpb.promotion = getPromotionCode(cartBean,cpb.product_id);
								// Uses the same once-per-cart coupon rule as the product level, so
								// a variant shows the coupon only if no earlier product or variant
								// already did.
								if (cpb.promotion != null && AppUtils2.isNotEmpty(cpb.promotion.couponCode) && !coupons.contains(cpb.promotion.couponCode)) {
									coupons.add(cpb.promotion.couponCode);
									cpb.isShowCoupon = true;
								}
								variantBean.quantity = JsonUtils.optString("quantity",variant);
								// In bulk mode the product-level quantity is kept. Each variant's
								// quantity is still stored as a string on its variant bean.
								if(!AppUtils2.isNotEmpty(bean.bulkdiscount_info))
									cpb.quantity = JsonUtils.optInt("quantity",variant);

								final JSONObject promotions = JsonUtils.getJsonObject("promotions",variant);
								final JSONObject JsonLikeObj = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", promotions);

								cpb.likeDiscountValue = JsonUtils.optInt("discount",JsonLikeObj);
								cpb.likeDiscountTitle = JsonUtils.optString("offer_text",JsonLikeObj);

								final JSONObject JWishListObj = JsonUtils.getJsonObject("WISHLIST_PROMOTION", promotions);

								cpb.wishlistDiscount = JsonUtils.optInt("discount",JWishListObj);
								cpb.wishlistDiscountTitle = JsonUtils.optString("message",JWishListObj);

								cpb.cartProductDiscount = JsonUtils.optInt("cart_product_discount",variant);

								final JSONObject variantCbObj = JsonUtils.getJsonObject("CB_OFFER", promotions);
								cpb.vipClubDiscount = JsonUtils.optInt("discount", variantCbObj);
								codDiscount = JsonUtils.optInt("cod_discount", variantCbObj);
								prePaidDiscount = JsonUtils.optInt("prepaid_discount", variantCbObj);
								if(prePaidDiscount < codDiscount){
									cpb.vipClubDiscountCod= prePaidDiscount;
								}else{
									cpb.vipClubDiscountCod= codDiscount;
								}
								cpb.vipClubDiscountMsg = JsonUtils.optString("extraPerProductCBCashbackMessage", variantCbObj);
								cpb.isPartial 	= JsonUtils.optYesNo("partial_cb", variantCbObj);
								if(cpb.isPartial)
									cartBean.isPartial = true;

								//vip loyalty
								final JSONObject variantLoyaltyPromo = JsonUtils.getJsonObject("LOYALITY_LITE", promotions);
								// As at the product level, a positive LOYALITY_LITE discount on
								// the variant replaces its CB_OFFER values.
								if( JsonUtils.optInt("discount",variantLoyaltyPromo)>0){
									cpb.vipClubDiscountLite = true;
									cpb.isPartial = JsonUtils.optYesNo("partial_cb", variantLoyaltyPromo);
									if(cpb.isPartial)
										cartBean.isPartial = true;

									cpb.vipClubDiscount = JsonUtils.optInt("discount", variantLoyaltyPromo);
									cpb.vipClubDiscountMsg =	JsonUtils.optString("extraPerProductCBCashbackMessage", variantLoyaltyPromo);

									codDiscount = JsonUtils.optInt("cod_discount", variantLoyaltyPromo);
									prePaidDiscount = JsonUtils.optInt("prepaid_discount", variantLoyaltyPromo);
									if(prePaidDiscount < codDiscount){
										cpb.vipClubDiscountCod = prePaidDiscount;
									}else{
										cpb.vipClubDiscountCod = codDiscount;
									}
								}


								//end vip loyalty


								try {
									if (jobj.has("icon_images")) {
										final JSONArray jsa = JsonUtils.getJsonArray("icon_images", variant);
										cpb.iconImageList = getImageList(jsa);
									}
								} catch (Exception e) {
									LogUtils.logException(e);
								}
								try {
									if (variant.has("amount")) {
										variantBean.amount = JsonUtils.optString("amount", variant);
									}
								} catch (Exception e) { LogUtils.logException(e); }
								try {
									// The variant's own icon_images are always read into
									// imageList, regardless of the check above.
									variantBean.imageList = (ArrayList) getImageList(JsonUtils.getJsonArray("icon_images",variant));
								} catch (Exception e) {
                                    e.printStackTrace();
                                }

								variantBean.itemId = JsonUtils.optString("item_id", variant);

								try {
									if(variant.has("price")) {
										final JSONArray priceArray = variant.getJSONArray("price");
										List<Price> list = new ArrayList<Price>();
										// The variant's price tiers are built inline, with the
										// same fields as getCartProductPriceList.
										for (int k=0; k < priceArray.length(); k++) {
											Price price = new Price();
											final JSONObject priceObject = priceArray.getJSONObject(k);
											price.price = JsonUtils.optString("price", priceObject);
											price.quantity = JsonUtils.optInt("quantity", priceObject);
											list.add(price);
										}
										variantBean.price = list;
									}
								} catch (Exception e) { LogUtils.logException(e);}


								cpb.isServiceable = JsonUtils.optInt("is_serviceable",variant);
								cpb.productPrePriceTotal= JsonUtils.optInt("product_pre_price_total",variant);
								cpb.productPrePriceTotalDiscount= JsonUtils.optInt("product_pre_price_total_discount",variant);

								try {
									if(jobj.has("product_promotion_discount")) {
										JSONObject obj1 = variant.getJSONObject("product_promotion_discount");
										JSONObject obj2 = obj1.getJSONObject("product_in_cart");
										cpb.sellerDiscountValidTill = obj2.getString("valid_till");
									}
								} catch (Exception e) {
									LogUtils.logException(e);
								}

                                try {
                                    if(variant.has("shipping")) {
                                        JSONObject shippingObj = JsonUtils.getJsonObject("shipping", variant);
                                        cpb.shippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("product_shipping_discount", shippingObj));
                                        int cartProductShippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("cart_product_shipping_discount", shippingObj));
                                        cpb.shippingDiscount += cartProductShippingDiscount;
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

								try {
									if(jobj.has("product_promotion_discount")) {
										JSONObject obj = variant.getJSONObject("product_promotion_discount");
										cpb.sellerDiscountAmount = obj.getInt("discount_value");
									}
								} catch (Exception e) {
									LogUtils.logException(e);
								}

								try {
									if(variant.has("messages")) {
										final JSONObject jsm = variant.getJSONObject("messages");
										cpb.cartProductMessageBean = getMessages(jsm);
									}
								} catch (Exception e) { LogUtils.logException(e); }
								cpb.cartProductVariantBean = variantBean;

								try {
									// Stock is judged per variant from the variant amount string.
									// A missing or non-numeric amount counts as 0. Every
									// zero-amount variant adds to outOfStockCount, even in bulk
									// mode where the variants share one list entry.
									if(NumberUtils.parseIntOrZero(variantBean.amount) == 0) {
										cpb.isOutOfStock = true;
										outOfStockCount++;
									} else {
										cpb.isOutOfStock = false;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								try {
									if (variant.has("details")) {
										final JSONObject jsonDetails = variant.getJSONObject("details");
										ProductVariantDetailsBean productVariantDetailsBean = new ProductVariantDetailsBean();
										try {
											// The selected option ids are kept in three forms: a
											// map, a JSONObject and a display string. Example:
											// {"color":"12","size":"4"} becomes "color : 12,size :
											// 4", with the key order taken from the JSON iterator.
											if (jsonDetails.has("selected_options_id")) {
												final JSONObject options = jsonDetails.getJSONObject("selected_options_id");
												HashMap<String, String> idsMap = new HashMap<String, String>();
												Iterator<String> keys = options.keys();
												final StringBuilder sb = new StringBuilder();
												while (keys.hasNext()) {
													String key = keys.next();
													sb.append(key).append(" : ").append(options.getString(key));
													if (keys.hasNext()) {
														sb.append(",");
													}
													idsMap.put(key, options.getString(key));
												}
												productVariantDetailsBean.setSelectedOptionsId(sb.toString());
												cpb.selectedOptionsId = new JSONObject(idsMap);
                                                productVariantDetailsBean.selectedOptionsIdJson = new JSONObject(idsMap);
												productVariantDetailsBean.setSelectedOptionsIds(idsMap);
											}
										} catch (Exception e) {
											LogUtils.logException(e);
										}

										try {
											// The selected option names go through the same
											// key-to-string join. The joined string is also stored
											// on the product copy for display.
											if (jsonDetails.has("selected_options")) {
												final JSONObject options = jsonDetails.getJSONObject("selected_options");
												HashMap<String, String> idsMap = new HashMap<String, String>();
												Iterator<String> keys = options.keys();
												final StringBuilder sb = new StringBuilder();
												while (keys.hasNext()) {
													String key = keys.next();
													sb.append(key).append(" : ").append(options.getString(key));
													if (keys.hasNext()) {
														sb.append(",");
													}
													idsMap.put(key, options.getString(key));
												}
												productVariantDetailsBean.setSelectedOptions(sb.toString());
												cpb.selectedOptions = sb.toString();
												productVariantDetailsBean.setSelected_options(idsMap);
											}
										} catch (Exception e) {
											LogUtils.logException(e);
										}
										variantBean.variantDetails = productVariantDetailsBean;
									}
								} catch (Exception e) {
									LogUtils.logException(e);
								}
								// In bulk mode the variants are collected under one product.
								// Otherwise each variant's product copy is added right away.
								if(AppUtils2.isNotEmpty(bean.bulkdiscount_info)) {
									variantArray.add(variantBean);
								} else {
									catProductlist.add(cpb);
								}
							}

							// Bulk mode adds the single shared product once after the loop,
							// carrying all of its variant beans.
							if(AppUtils2.isNotEmpty(bean.bulkdiscount_info)) {
								cpb.cartProductVariantList = variantArray;
								catProductlist.add(cpb);
							}
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}

				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}

		// The returned bean carries only these fields plus hasVipGoldProduct. The caller copies
		// them into its own CartBean.
		cartBeanObj.cartProductList = catProductlist;
		cartBeanObj.outOfStockCount = outOfStockCount;
		return cartBeanObj;
	}

	/*
	 * This method will parse segment list from JsonArray.
	 */
	private List<String> parseSegment(JSONArray jsonArray)
	{
		// A null array gives an empty list. Each element is read by index through
		// JsonUtils.optStringAt.
		List<String> segmentList=new ArrayList<String>();
		if(jsonArray!=null)
		{	for(int i = 0; i < jsonArray.length();++i)
			{
				segmentList.add(JsonUtils.optStringAt(i, jsonArray));
			}
		}
		return segmentList;
	}

	private CategoryInfo getCategoryInfo(JSONObject jsonObject){
		CategoryInfo categoryInfo;
		// A null category object gives null, not an empty CategoryInfo.
		if(jsonObject!=null){
			categoryInfo=new CategoryInfo();
			categoryInfo.metaCatId =JsonUtils.optString("meta_category_id", jsonObject);
			categoryInfo.subCatId =JsonUtils.optString("sub_category_id", jsonObject);
			categoryInfo.leafCatId =JsonUtils.optString("leaf_category_id", jsonObject);
			return categoryInfo;
		}
		return null;

	}
	public BulkDiscountBean getBulkDiscountObject(JSONObject object) {
		// Always returns a bean. If parsing fails partway, the fields read so far are kept.
		BulkDiscountBean bulkDiscountBean = new BulkDiscountBean();
		try {
			bulkDiscountBean.price_info = getPriceInfoList(JsonUtils.getJsonArray("price_info",object));
			bulkDiscountBean.is_product_bulk_discount =JsonUtils.optString("is_product_bulk_discount", object);
			bulkDiscountBean.priority =JsonUtils.optInt("priority", object);
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return bulkDiscountBean;
	}

	public WholesaleBean getWholesaleBean(JSONObject object) {
		WholesaleBean wholesaleBean = new WholesaleBean();
		// Reads the wholesale tier prices and settings. As with the product, a zero or missing
		// min_qty becomes 1.
		wholesaleBean.price_info = getPriceInfoList(JsonUtils.getJsonArray("price_info",object));
		wholesaleBean.product_id = JsonUtils.optString("product_id", object);
		wholesaleBean.min_qty =  NumberUtils.parseIntOrZero(JsonUtils.optString("min_qty",object));
		if(wholesaleBean.min_qty == 0)
			wholesaleBean.min_qty = 1;
		wholesaleBean.qty_step = JsonUtils.optString("qty_step", object);
		wholesaleBean.is_wholesale_product =JsonUtils.optString("is_wholesale_product", object);
		wholesaleBean.wholesale_type = JsonUtils.optString("wholesale_type", object);
		wholesaleBean.priority = JsonUtils.optInt("priority",object);
		return wholesaleBean;
	}

	/*
	 * This method will return CartProduct Price list.
	 */
	public List<Price> getCartProductPriceList(JSONArray priceArray) {
		// A null array gives an empty list. A bad element stops the loop, and the prices read
		// before it are kept.
		List<Price> priceList = new ArrayList<Price>();
		if(priceArray != null) {
			try {
				for (int i = 0; i < priceArray.length(); ++i) {
					JSONObject jsonObject = priceArray.getJSONObject(i);
					Price price = new Price();
					price.price = JsonUtils.optString("price",jsonObject);
					price.quantity = JsonUtils.optInt("quantity",jsonObject);
					priceList.add(price);
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return priceList;
	}

	public List<PriceInfoBean> getPriceInfoList(JSONArray array) {
		List<PriceInfoBean> list = null;
		try {
			// The list is created before the null check, so a null array yields an empty list. A
			// failure partway returns the entries parsed so far.
			list = new ArrayList<PriceInfoBean>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					PriceInfoBean bean = new PriceInfoBean();
					JSONObject jSONObject = array.getJSONObject(i);
					bean.quantity =JsonUtils.optString("qty_range", jSONObject);
					bean.price = JsonUtils.optString("price", jSONObject);
					bean.shippingCost = JsonUtils.optString("shipping_charge", jSONObject);
					bean.minQuantity =JsonUtils.optString("lower_limit", jSONObject);
					list.add(bean);
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return list;
	}

	/*
	 * This method will return ImageBean list.
	 */
	public List<ImageBean> getImageList(JSONArray urlArray) {
		// Each image maps icon_image_path to url and alt to alt. A null array gives an empty list.
		List<ImageBean> iconImageList = new ArrayList<ImageBean>();
		if (urlArray != null) {
			try {
				for (int i = 0; i < urlArray.length(); ++i) {
					JSONObject jsonObject = urlArray.getJSONObject(i);
					ImageBean imageBean = new ImageBean();
					imageBean.url = JsonUtils.optString("icon_image_path",jsonObject);
					imageBean.alt = JsonUtils.optString("alt", jsonObject);
					iconImageList.add(imageBean);
				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
		return iconImageList;
	}

	/*
	 * This method will return Applied coupon List.
	 */
	public AppliedCoupon getAppliedCoupons(JSONObject jobj) {
		// Only the cart array of coupon codes is read. If it is absent, appliedCoupons.cart is
		// left unset.
		AppliedCoupon appliedCoupons = new AppliedCoupon();
		try {
			JSONArray cartArray = JsonUtils.getJsonArray("cart",jobj);
			if (cartArray != null) {
				List<String> cartList = new ArrayList<String>();
				for (int i = 0; i < cartArray.length(); ++i) {
					cartList.add(cartArray.getString(i));
				}
				appliedCoupons.cart = cartList;
			}
		}

		catch (Exception e) {
			LogUtils.logException(e);
		}
		return appliedCoupons;
	}

	/*
	 * This method will return Cart Product Discount Messages.
	 */
	public CartProductMessageBean getMessages(JSONObject obj) {
		// Each key E, I, W or N (in any case) becomes a bullet list joined by newlines. Example: I
		// ["Free gift","Ships today"] gives "• Free gift\n• Ships today". Other keys are ignored,
		// and a failing key is logged without stopping the others.
		CartProductMessageBean bean = new CartProductMessageBean();
		if(obj!=null){
			Iterator<String> iterator =obj.keys();
			try {
				while (iterator!=null&&iterator.hasNext()){
					String key=iterator.next();
					try {
						JSONArray array=obj.getJSONArray(key);
						// Error lines are de-duplicated by substring. A line is skipped when its
						// text already occurs anywhere in the string built so far, not just as an
						// exact earlier line.
						if(key.equalsIgnoreCase("E")){
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<array.length();++i){
								String str=array.getString(i);
								if(!sb.toString().contains(str)){
									sb.append("\u2022 "+array.getString(i));
									if(i+1<array.length())
										sb.append("\n");
								}
							}
							bean.errors=sb.toString();
						}
						else if(key.equalsIgnoreCase("I")){
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<array.length();++i){
								sb.append("\u2022 "+array.getString(i));
								if(i+1<array.length())
									sb.append("\n");
							}
							bean.info=sb.toString();
						}
						else if(key.equalsIgnoreCase("W")){
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<array.length();++i){
								sb.append("\u2022 "+array.getString(i));
								if(i+1<array.length())
									sb.append("\n");
							}
							bean.warnings=sb.toString();
						}
						else if(key.equalsIgnoreCase("N")){
							StringBuilder sb=new StringBuilder();
							for(int i=0;i<array.length();++i){
								sb.append("\u2022 "+array.getString(i));
								if(i+1<array.length())
									sb.append("\n");
							}
							bean.notice=sb.toString();
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}

				}
			} catch (Exception e) {
				LogUtils.logException(e);
			}

		}
		return bean;
	}

    /*
	 * This method will return Cart messages list.
	 */
	private List<String> parseMessage(JSONObject jsonObject, String jsonArrayTag) {
		// Returns an empty list when the tag is absent and null when reading fails. Callers that
		// merge into the result must handle both cases.
		try {
			JSONArray jsonArray = JsonUtils.getJsonArray(jsonArrayTag, jsonObject);
			List<String> errorList = new ArrayList<String>();
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					errorList.add(jsonArray.getString(i));
				}
			}
			return errorList;
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return null;
	}

	/*
	 * This method will return cart message bean.
	 */
	public Messages getCartMessages(JSONObject jsonObject) {
		Messages cartMessages = new Messages();
		try {
			JSONObject cart_messageObj = JsonUtils.getJsonObject("messages",jsonObject);
			if (cart_messageObj != null) {
				cartMessages.errors = parseMessage(cart_messageObj, "E");
				cartMessages.info = parseMessage(cart_messageObj, "I");
				cartMessages.warnings = parseMessage(cart_messageObj, "W");

			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		try {
			// Errors from every object-valued entry of coupon_result are appended. Example:
			// messages.E ["x"] and coupon_result {"C1":{"E":["y"]}} give errors ["x","y"].
			if (jsonObject.has("coupon_result")) {
				JSONObject coupon_resultObj = jsonObject.getJSONObject("coupon_result");
				Iterator<String> iterator = coupon_resultObj.keys();
				while (iterator.hasNext()) {
					try {
						String key = (String) iterator.next();
						if (coupon_resultObj.get(key) instanceof JSONObject) {

							List<String> errorList = parseMessage((JSONObject) coupon_resultObj.get(key), "E");

							// If no top-level errors were parsed, the first coupon error list is
							// used as the errors list itself. Later lists are added to it.
							if (cartMessages.errors == null) {
								cartMessages.errors = errorList;
							} else {
								cartMessages.errors.addAll(errorList);
							}
						}
					} catch (Exception e) {
						LogUtils.logException(e);
					}
				}
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}

		return cartMessages;
	}

	private List<Promotion> parsePromotion(JSONArray array){
		List<Promotion> promotions=null;
		try{
			// A null or empty array returns null, not an empty list. getPromotionCode checks for
			// this null.
			if(array!=null&&array.length()>0){
				promotions= new ArrayList<Promotion>();
				for(int i=0;i<array.length();++i){
					promotions.add(parsePromotionValue(array.getJSONObject(i)));
				}
			}
		}catch(Exception e){
			LogUtils.logException(e);
		}
		return promotions;
	}

	private Promotion parsePromotionValue(JSONObject jSONObject){
		// A failure partway returns the promotion with only the fields read before it.
		Promotion promotion=new Promotion();
		try {
			promotion.couponCode= JsonUtils.optString("coupon_code", jSONObject);
			promotion.message= JsonUtils.optString("message", jSONObject);
			promotion.name= JsonUtils.optString("name", jSONObject);
			promotion.promotionId= JsonUtils.optString("promotion_id", jSONObject);
			promotion.isApplicable= JsonUtils.optInt("is_applicable", jSONObject);
			promotion.promotionDiscount= JsonUtils.optInt("promotion_discount", jSONObject);
			promotion.sor = JsonUtils.optBoolean("sor", jSONObject);
			promotion.singleApplied = JsonUtils.optYesNo("single_applied", jSONObject);
			JSONArray array=JsonUtils.getJsonArray("applicable_products", jSONObject);
			// applicableProducts stays unset when the array is absent or empty. Such a promotion
			// can never match a product in getPromotionCode.
			if(array!=null&&array.length()>0){
				List<String> list=new ArrayList<String>();
				for(int i=0;i<array.length();++i){
					list.add(array.getString(i));
				}
				promotion.applicableProducts=	list;
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
		return promotion;
	}

	/**
	 * Returns the first category promotion whose applicableProducts contains productId, checked in
	 * list order. A product listed under two promotions therefore gets the earlier one.
	 */
	private Promotion getPromotionCode(CartBean bean,String productId) {
		try {
			if (bean != null && bean.categoryPromotion != null) {
				for (int i = 0; i < bean.categoryPromotion.size(); i++) {
					Promotion current = bean.categoryPromotion.get(i);
					if (current != null && current.applicableProducts != null) {
						if (current.applicableProducts.contains(productId))
							return current;
					}
				}
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		// When nothing matches, an empty Promotion is returned instead of null, so callers get an
		// object with no coupon code.
		return new Promotion();
	}
}
