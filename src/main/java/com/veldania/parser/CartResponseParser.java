/*
 * Turns a cart JSON response into a CartBean through parseCart, the only public method, which
 * reads cart-level promotion, cashback, clues-bucks, gift-certificate, payment and total fields
 * and hands each nested block to a private helper. parseCart has to set appliedPromotions before
 * it calls parseProducts, because findPromotion matches each product id against that list. It has
 * to compute subtotal and order discount after that call, because parseProducts builds up
 * promotionDiscountTotal. parseProducts also writes preference flags for the VIP gold product and
 * sets partialCashback directly on the cart bean it is given. Nearly every block catches and logs
 * its own exceptions, so a malformed section leaves only its own fields unfilled.
 */
package com.veldania.parser;

import android.content.Context;

import com.veldania.bean.cart.AppliedCoupon;
import com.veldania.bean.cart.BulkDiscountBean;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartMessage;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.CartProductMessageBean;
import com.veldania.bean.cart.CartProductVariantBean;
import com.veldania.bean.cart.GiftCert;
import com.veldania.bean.cart.GiftCertificates;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.Messages;
import com.veldania.bean.cart.PaymentConditionPriceChange;
import com.veldania.bean.cart.Price;
import com.veldania.bean.cart.PriceInfoBean;
import com.veldania.bean.cart.ProductVariantDetailsBean;
import com.veldania.bean.cart.Promotion;
import com.veldania.bean.cart.WholesaleBean;
import com.veldania.bean.PDP.CategoryInfo;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers build it with the default constructor and call parseCart. The two instance fields below
 * carry state from parseProducts back into parseCart, so parses that run at the same time on one
 * instance would share them.
 */
public class CartResponseParser {

    /**
     * Sum of product_promotion_discount.discount_value over the top-level product objects of the
     * current parse. parseProducts resets it to 0, and parseCart adds it to subtotal and
     * orderDiscount once products are parsed. Example: two products with values 30 and 20 give 50.
     */
    private int promotionDiscountTotal = 0;
    /**
     * parseProducts clears this list on each call. A coupon code therefore marks isSelected on
     * only the first product that carries it in each parsed cart.
     */
    private List<String> appliedPromotionCodes = new ArrayList<String>();

    /**
     * Parse applied coupon JSONObject
     */
    private AppliedCoupon parseAppliedCoupon(JSONObject jsonObject) {
        // Codes come from the "cart" array. The list is assigned only after the loop, so an
        // element that fails to read leaves codes as the new bean holds it, as does a missing
        // array.
        AppliedCoupon bean = new AppliedCoupon();
        try {
            JSONArray ja = JsonUtils.getJsonArray("cart", jsonObject);
            if (ja != null) {
                List<String> couponCodes = new ArrayList<String>();
                for (int i = 0; i < ja.length(); i++) {
                    couponCodes.add(ja.getString(i));
                }
                bean.codes = couponCodes;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return bean;
    }

    /**
     * Parse Bulk Discount JSONObject
     */
    private BulkDiscountBean parseBulkDiscount(JSONObject jsonObject) {
        // All three reads share one try, so a failure in an earlier read skips the later ones.
        // description takes the is_product_bulk_discount value and minQuantity takes priority.
        // parseProducts tests this bean with AppUtils2.isNotEmpty to decide how variants are
        // grouped into entries.
        BulkDiscountBean bean = new BulkDiscountBean();
        try {
            bean.priceTiers = parsePriceInfo(JsonUtils.getJsonArray("price_info", jsonObject));
            bean.description = JsonUtils.optString("is_product_bulk_discount", jsonObject);
            bean.minQuantity = JsonUtils.optInt("priority", jsonObject);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return bean;
    }

    /**
     * Parse Cart Level Messages
     */
    private Messages parseMessages(JSONObject jsonObject) {
        Messages bean = new Messages();

        try {
            JSONObject jsonObjectMsg = JsonUtils.getJsonObject("messages", jsonObject);

            if (jsonObjectMsg != null) {
                // parseStringList returns an empty list for a missing key and null only after an
                // exception, so these lists are normally non-null even when the server sends no
                // entries.
                bean.errors = parseStringList(jsonObjectMsg, "E");
                bean.warnings = parseStringList(jsonObjectMsg, "W");
                bean.notices = parseStringList(jsonObjectMsg, "I");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            if (jsonObject.has("coupon_result")) {
                JSONObject couponResult = jsonObject.getJSONObject("coupon_result");

                // Each key under coupon_result is one coupon entry. Only values that are JSON
                // objects are read, and the E array of each is merged into errors. Example:
                // messages.E ["a"] plus coupon_result {"X": {"E": ["expired"]}} yields errors
                // ["a", "expired"].
                Iterator<String> keys = couponResult.keys();

                while (keys.hasNext()) {
                    // The per-key try logs and skips one bad entry while iteration continues with
                    // the next key.
                    try {
                        String key = keys.next();
                        if (couponResult.get(key) instanceof JSONObject) {
                            List<String> couponError = parseStringList((JSONObject) couponResult.get(key), "E");
                            // When the messages block was missing, errors is still null. The first
                            // coupon list then becomes the errors list itself, and later coupon
                            // lists are appended to it.
                            if (bean.errors == null) {
                                bean.errors = couponError;
                            } else {
                                if (couponError != null) {
                                    bean.errors.addAll(couponError);
                                }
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

        return bean;
    }

    /**
     * Parse Products JSONObjects
     */
    private CartBean parseProducts(Context context, CartBean cartBean, JSONArray jsonArray) {
        // Both fields live on the instance between parseCart calls. Without this reset, a second
        // parse would add to the previous subtotal adjustment and would skip coupon codes already
        // seen in the earlier cart.
        promotionDiscountTotal = 0;
        appliedPromotionCodes.clear();
        // parentBean only carries results back: parseCart copies just its products, messageCount
        // and isPrepaid into the real cart bean.
        CartBean parentBean = new CartBean();
        List<CartProductBean> listBeans = new ArrayList<>();
        // Counts gift entries and becomes messageCount. A plain product with stock 0 counts, and
        // so does a variant whose amount parses to 0.
        int gifts = 0;

        // A missing preference yields null, and equalsIgnoreCase(null) returns false, so in that
        // case no product matches.
        String vipGoldPid = PrefsHelper.getString(context, "vip_gold_pid", null);
        // The flag is cleared before the loop so that a cart that no longer holds the VIP gold
        // product turns it off. It is cleared even when the products array is null.
        PrefsHelper.putBoolean(context, "vip_gold_added_to_cart", false);

        try {
            if (jsonArray != null) {
                // Each array element yields one cart entry. An element with a variant array and no
                // bulk discount yields one entry per variant instead.
                for (int k = 0; k < jsonArray.length(); k++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(k);

                    CartProductBean bean = new CartProductBean();

                    bean.productId = JsonUtils.optString("product_id", jsonObject);
                    bean.viewCount = JsonUtils.optInt("cart_product_discount", jsonObject);

                    // The match ignores case. Any match marks the whole returned cart as prepaid
                    // and sets the preference flag back to true.
                    if (bean.productId.equalsIgnoreCase(vipGoldPid)) {
                        parentBean.isPrepaid = true;
                        PrefsHelper.putBoolean(context, "vip_gold_added_to_cart", true);
                    }

                    bean.sellerName = JsonUtils.optString("company_id", jsonObject);

                    // findPromotion does not return null. It gives the first applied promotion
                    // that lists this exact product id, or a new Promotion.
                    bean.promotion = findPromotion(cartBean, bean.productId);

                    // The promotions object holds separate offer blocks, each read by name:
                    // GET_LIKE_GET_DISCOUNT, WISHLIST_PROMOTION, CB_OFFER and LOYALITY_LITE.
                    JSONObject jsonObjectPromotions = JsonUtils.getJsonObject("promotions", jsonObject);

                    JSONObject jsonObjectAddToWishlist = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", jsonObjectPromotions);
                    // discountAmount and badge come from GET_LIKE_GET_DISCOUNT. stockStatus and
                    // slug then take WISHLIST_PROMOTION's discount and message.
                    bean.discountAmount = JsonUtils.optInt("discount", jsonObjectAddToWishlist);
                    bean.badge = JsonUtils.optString("offer_text", jsonObjectAddToWishlist);

                    jsonObjectAddToWishlist = JsonUtils.getJsonObject("WISHLIST_PROMOTION", jsonObjectPromotions);
                    bean.stockStatus = JsonUtils.optInt("discount", jsonObjectAddToWishlist);
                    bean.slug = JsonUtils.optString("message", jsonObjectAddToWishlist);

                    JSONObject jsonObjectCBOffer = JsonUtils.getJsonObject("CB_OFFER", jsonObjectPromotions);
                    bean.orderLimit = JsonUtils.optInt("discount", jsonObjectCBOffer);

                    int codDiscount = JsonUtils.optInt("cod_discount", jsonObjectCBOffer);
                    int preDisCount = JsonUtils.optInt("prepaid_discount", jsonObjectCBOffer);
                    // deliveryTime keeps the smaller of the prepaid and COD discounts. Example:
                    // cod_discount 50 and prepaid_discount 30 give 30.
                    int discountDtl = Math.min(preDisCount, codDiscount);

                    bean.deliveryTime = discountDtl;
                    bean.returnPolicy = JsonUtils.optString("extraPerProductCBCashbackMessage", jsonObjectCBOffer);
                    bean.isFeatured = JsonUtils.optYesNo("partial_cb", jsonObjectCBOffer);

                    // Every write to partialCashback in this parser sets it to true, never back to
                    // false, so one partial-cashback product marks the whole cart.
                    if (bean.isFeatured) {
                        cartBean.partialCashback = true;
                    }

                    JSONObject loyalityLiteObject = JsonUtils.getJsonObject("LOYALITY_LITE", jsonObjectPromotions);
                    // A positive LOYALITY_LITE discount overrides the CB_OFFER values just read
                    // for isFeatured, orderLimit, deliveryTime and returnPolicy, and also sets
                    // isNew. Example: CB_OFFER with discount 20, cod 15 and prepaid 10, then
                    // LOYALITY_LITE with discount 40, cod 25 and prepaid 30, leaves orderLimit 40
                    // and deliveryTime 25.
                    if (JsonUtils.optInt("discount", loyalityLiteObject) > 0) {
                        bean.isNew = true;
                        bean.isFeatured = JsonUtils.optYesNo("partial_cb", loyalityLiteObject);

                        if (bean.isFeatured) {
                            cartBean.partialCashback = true;
                        }

                        bean.orderLimit = JsonUtils.optInt("discount", loyalityLiteObject);
                        codDiscount = JsonUtils.optInt("cod_discount", loyalityLiteObject);
                        preDisCount = JsonUtils.optInt("prepaid_discount", loyalityLiteObject);
                        discountDtl = Math.min(preDisCount, codDiscount);
                        bean.deliveryTime = discountDtl;
                        bean.returnPolicy = JsonUtils.optString("extraPerProductCBCashbackMessage",
                                loyalityLiteObject);
                    }

                    // This check runs before the variant loop below, which uses the same list, so
                    // a product claims its coupon code ahead of its own variants.
                    if (null != bean.promotion) {
                        if (AppUtils2.isNotEmpty(bean.promotion.couponCode)
                                && !appliedPromotionCodes.contains(bean.promotion.couponCode)) {
                            appliedPromotionCodes.add(bean.promotion.couponCode);
                            bean.isSelected = true;
                        }
                    }

                    bean.sku = JsonUtils.optString("name", jsonObject);
                    // min_qty arrives as a string. A value that parses to 0 is raised to 1, so the
                    // quantity floor is not left at 0.
                    bean.minQuantity = NumberUtils.parseIntOrZero(JsonUtils.optString("min_qty", jsonObject));

                    if (bean.minQuantity == 0) {
                        bean.minQuantity = 1;
                    }

                    bean.variantId = JsonUtils.optString("is_cod", jsonObject);
                    bean.sellerId = JsonUtils.optInt("is_servicable", jsonObject);

                    // Whether bulkDiscount is set decides, further down, how the product's
                    // variants are turned into cart entries.
                    if ((jsonObject.has("bulkdiscount_info"))) {
                        bean.bulkDiscount = parseBulkDiscount(JsonUtils.getJsonObject("bulkdiscount_info", jsonObject));
                    }

                    try {
                        // parseWholesale has no try of its own, so a failure inside it lands in
                        // this catch and leaves wholesale and selectedQty unset.
                        if ((jsonObject.has("marketplace_info"))) {
                            JSONObject jsonMarketplaceInfo = jsonObject.getJSONObject("marketplace_info");
                            if (jsonMarketplaceInfo.has("WS")) {
                                bean.wholesale = parseWholesale(jsonMarketplaceInfo.getJSONObject("WS"));
                                // selectedQty starts at the wholesale quantity step. A step of "0"
                                // becomes "1" so the starting quantity is not zero.
                                bean.selectedQty = bean.wholesale.quantityStep;

                                if ("0".equalsIgnoreCase(bean.selectedQty)) {
                                    bean.selectedQty = "1";
                                }
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }

                    try {
                        // stock is parsed from the amount string. It later decides whether a
                        // product without variants counts as a gift.
                        bean.stock = NumberUtils.parseIntOrZero(JsonUtils.optString("amount", jsonObject));
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    bean.quantity = JsonUtils.optInt("quantity", jsonObject);
                    bean.imageUrl = JsonUtils.optString("item_id", jsonObject);
                    bean.price = JsonUtils.optInt("selling_price", jsonObject);

                    try {
                        if (jsonObject.has("price")) {
                            JSONArray priceArray = jsonObject.getJSONArray("price");
                            // parsePrices keeps the tiers read before any bad element, so prices
                            // may hold only some of them.
                            bean.prices = parsePrices(priceArray);
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    bean.couponDiscount = JsonUtils.optInt("product_pre_price_total", jsonObject);
                    bean.offerPrice = JsonUtils.optInt("product_pre_price_total_discount", jsonObject);
                    bean.color = JsonUtils.optString("previous_third_price", jsonObject);

                    try {
                        if (jsonObject.has("shipping")) {
                            // getString throws when per_product_shipping_amt is missing. The catch
                            // logs it and leaves maxOrder unset.
                            bean.maxOrder = NumberUtils.parseIntOrZero(jsonObject.getJSONObject("shipping").getString("per_product_shipping_amt"));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("product_promotion_discount")) {
                            // The chain of getJSONObject calls throws if any level is missing, so
                            // shippingNote is set only when
                            // product_promotion_discount.product_in_cart.valid_till exists.
                            bean.shippingNote = jsonObject.getJSONObject("product_promotion_discount").getJSONObject("product_in_cart").getString("valid_till");
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("product_promotion_discount")) {
                            // This is the only place promotionDiscountTotal grows. It reads the
                            // product-level object, so the variant reads further down do not add
                            // to it. Example: products with discount_value 30 and 20 leave a total
                            // of 50.
                            bean.warrantyMonths = jsonObject.getJSONObject("product_promotion_discount").getInt("discount_value");
                            promotionDiscountTotal += bean.warrantyMonths;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("shipping")) {
                            JSONObject jsonShipping = JsonUtils.getJsonObject("shipping", jsonObject);
                            // weight is the sum of two shipping discount strings. Example:
                            // product_shipping_discount "10" and cart_product_shipping_discount
                            // "5" give 15.
                            bean.weight = NumberUtils.parseIntOrZero(JsonUtils.optString("product_shipping_discount", jsonShipping));
                            int pd = NumberUtils.parseIntOrZero(JsonUtils.optString("cart_product_shipping_discount", jsonShipping));
                            bean.weight = bean.weight + pd;
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("icon_images")) {
                            // parseImages keeps the images read before a non-object element, so
                            // the list may hold only some of them.
                            bean.images = parseImages(jsonObject.getJSONArray("icon_images"));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("messages")) {
                            // Product-level messages become one bulleted string per message type;
                            // see parseProductMessages.
                            bean.productMessage = parseProductMessages(jsonObject.getJSONObject("messages"));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("category")) {
                            // category must be a JSON object. Otherwise getJSONObject throws and
                            // categoryInfo stays unset.
                            bean.categoryInfo = parseCategory(jsonObject.getJSONObject("category"));
                        }
                    } catch (Exception e) {
                        LogUtils.logException(e);
                    }

                    try {
                        if (jsonObject.has("variant")) {
                            // isTaxable marks products that carry a variant array; the else branch
                            // further down sets it to false.
                            bean.isTaxable = true;
                            JSONArray jsonArrayVariant = jsonObject.getJSONArray("variant");
                            try {
                                // variantCount records how many variant objects arrived, however
                                // they are later grouped into entries.
                                bean.variantCount = jsonArrayVariant.length();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // This copy is made once, before the loop. With a bulk discount the
                            // same copy is reused for every variant, so its scalar fields end up
                            // holding the last variant's values, while varientBeans collects each
                            // variant separately.
                            ArrayList<CartProductVariantBean> varientBeans = new ArrayList<>();
                            CartProductBean parentprdBean = new CartProductBean(bean);

                            for (int i = 0; i < jsonArrayVariant.length(); i++) {
                                JSONObject jsonVarient = jsonArrayVariant.getJSONObject(i);
                                CartProductVariantBean variantBean = new CartProductVariantBean();

                                // Without bulk discount every variant becomes its own cart entry
                                if (!AppUtils2.isNotEmpty(bean.bulkDiscount)) {
                                    // A fresh copy for each variant keeps one variant's promotion,
                                    // price and message fields from carrying into the next entry.
                                    parentprdBean = new CartProductBean(bean);
                                }

                                // The variant copy repeats the coupon check. The parent product
                                // already added its code above, so a variant sets isSelected only
                                // for a code that is not yet in the list.
                                parentprdBean.promotion = findPromotion(cartBean, parentprdBean.productId);

                                if (null != parentprdBean.promotion) {
                                    if (AppUtils2.isNotEmpty(parentprdBean.promotion.couponCode)
                                            && !appliedPromotionCodes.contains(parentprdBean.promotion.couponCode)) {
                                        appliedPromotionCodes.add(parentprdBean.promotion.couponCode);
                                        parentprdBean.isSelected = true;
                                    }
                                }

                                // variantName takes the variant's quantity value as a string.
                                variantBean.variantName = JsonUtils.optString("quantity", jsonVarient);

                                // Only separate entries take the variant's own quantity; a bulk
                                // entry keeps the product-level quantity.
                                if (!AppUtils2.isNotEmpty(bean.bulkDiscount)) {
                                    parentprdBean.quantity = JsonUtils.optInt("quantity", jsonVarient);
                                }

                                // The variant's own promotions object is read the same way as the
                                // product's, and its values replace the ones copied onto
                                // parentprdBean.
                                JSONObject jsonObjectProductPrmVariant = JsonUtils.getJsonObject("promotions", jsonVarient);

                                jsonObjectAddToWishlist = JsonUtils.getJsonObject("GET_LIKE_GET_DISCOUNT", jsonObjectProductPrmVariant);
                                parentprdBean.discountAmount = JsonUtils.optInt("discount", jsonObjectAddToWishlist);
                                parentprdBean.badge = JsonUtils.optString("offer_text", jsonObjectAddToWishlist);

                                jsonObjectAddToWishlist = JsonUtils.getJsonObject("WISHLIST_PROMOTION", jsonObjectProductPrmVariant);
                                parentprdBean.stockStatus = JsonUtils.optInt("discount", jsonObjectAddToWishlist);
                                parentprdBean.slug = JsonUtils.optString("message", jsonObjectAddToWishlist);

                                parentprdBean.viewCount = JsonUtils.optInt("cart_product_discount", jsonVarient);
                                jsonObjectCBOffer = JsonUtils.getJsonObject("CB_OFFER", jsonObjectProductPrmVariant);
                                parentprdBean.orderLimit = JsonUtils.optInt("discount", jsonObjectCBOffer);
                                codDiscount = JsonUtils.optInt("cod_discount", jsonObjectCBOffer);
                                preDisCount = JsonUtils.optInt("prepaid_discount", jsonObjectCBOffer);
                                // As at the product level, the smaller of the prepaid and COD
                                // discounts wins.
                                discountDtl = Math.min(preDisCount, codDiscount);
                                parentprdBean.deliveryTime = discountDtl;
                                parentprdBean.returnPolicy = JsonUtils.optString("extraPerProductCBCashbackMessage", jsonObjectCBOffer);
                                parentprdBean.isFeatured = JsonUtils.optYesNo("partial_cb", jsonObjectCBOffer);

                                if (parentprdBean.isFeatured) {
                                    cartBean.partialCashback = true;
                                }
                                JSONObject loyalityLiteObjectOld = JsonUtils.getJsonObject("LOYALITY_LITE", jsonObjectProductPrmVariant);
                                // A positive LOYALITY_LITE discount again overrides the CB_OFFER
                                // values and sets isNew on this entry.
                                if (JsonUtils.optInt("discount", loyalityLiteObjectOld) > 0) {
                                    parentprdBean.isNew = true;
                                    parentprdBean.isFeatured = JsonUtils.optYesNo("partial_cb", loyalityLiteObjectOld);

                                    if (parentprdBean.isFeatured) {
                                        cartBean.partialCashback = true;
                                    }
                                    parentprdBean.orderLimit = JsonUtils.optInt("discount", loyalityLiteObjectOld);
                                    parentprdBean.returnPolicy = JsonUtils.optString("extraPerProductCBCashbackMessage", loyalityLiteObjectOld);
                                    codDiscount = JsonUtils.optInt("cod_discount", loyalityLiteObjectOld);
                                    preDisCount = JsonUtils.optInt("prepaid_discount", loyalityLiteObjectOld);
                                    discountDtl = Math.min(preDisCount, codDiscount);
                                    parentprdBean.deliveryTime = discountDtl;

                                }

                                try {
                                    if (jsonObject.has("icon_images")) {
                                        parentprdBean.images = parseImages(JsonUtils.getJsonArray("icon_images", jsonVarient));
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                try {
                                    if (jsonVarient.has("amount")) {
                                        // code holds the variant's amount string. It is read again
                                        // below to decide whether the entry is a gift.
                                        variantBean.code = JsonUtils.optString("amount", jsonVarient);
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                try {
                                    variantBean.images = (ArrayList<ImageBean>) parseImages(JsonUtils.getJsonArray("icon_images", jsonVarient));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                variantBean.colorName = JsonUtils.optString("item_id", jsonVarient);

                                try {
                                    // Variant prices are parsed inline with the same fields as
                                    // parsePrices. The list is assigned only after the loop, so a
                                    // bad element leaves prices unset for this variant.
                                    if (jsonVarient.has("price")) {
                                        JSONArray jsonArrayPrint = jsonVarient.getJSONArray("price");
                                        List<Price> list = new ArrayList<>();
                                        for (int a = 0; a < jsonArrayPrint.length(); a++) {
                                            Price priceBean = new Price();
                                            JSONObject jsonObjectPrice = jsonArrayPrint.getJSONObject(a);
                                            priceBean.price = JsonUtils.optString("price", jsonObjectPrice);
                                            priceBean.quantity = JsonUtils.optInt("quantity", jsonObjectPrice);
                                            list.add(priceBean);
                                        }
                                        variantBean.prices = list;
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                parentprdBean.sellerId = JsonUtils.optInt("is_serviceable", jsonVarient);
                                parentprdBean.couponDiscount = JsonUtils.optInt("product_pre_price_total", jsonVarient);
                                parentprdBean.offerPrice = JsonUtils.optInt("product_pre_price_total_discount", jsonVarient);

                                try {
                                    if (jsonObject.has("product_promotion_discount")) {
                                        parentprdBean.shippingNote = jsonVarient.getJSONObject
                                                ("product_promotion_discount")
                                                .getJSONObject("product_in_cart")
                                                .getString("valid_till");
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                try {
                                    if (jsonVarient.has("shipping")) {
                                        JSONObject jsonShipping = JsonUtils.getJsonObject("shipping", jsonVarient);
                                        // As for the product, weight sums the two shipping
                                        // discount strings of the variant.
                                        parentprdBean.weight = NumberUtils.parseIntOrZero(JsonUtils.optString("product_shipping_discount", jsonShipping));
                                        int w = NumberUtils.parseIntOrZero(JsonUtils.optString("cart_product_shipping_discount", jsonShipping));
                                        parentprdBean.weight = parentprdBean.weight + w;
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                try {
                                    if (jsonObject.has("product_promotion_discount")) {
                                        parentprdBean.warrantyMonths = jsonVarient.getJSONObject("product_promotion_discount").getInt("discount_value");
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                try {
                                    if (jsonVarient.has("messages")) {
                                        parentprdBean.productMessage = parseProductMessages(jsonVarient.getJSONObject("messages"));
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                // The variant bean is attached before the gift test, so each
                                // separate entry carries its own variant.
                                parentprdBean.variant = variantBean;

                                try {
                                    // An amount that parses to 0 marks the entry as a gift and
                                    // adds one to gifts for each such variant.
                                    if (NumberUtils.parseIntOrZero(variantBean.code) == 0) {
                                        parentprdBean.isGift = true;
                                        gifts++;
                                    } else {
                                        parentprdBean.isGift = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (jsonVarient.has("details")) {
                                        JSONObject detailsJson = jsonVarient.getJSONObject("details");

                                        ProductVariantDetailsBean details = new ProductVariantDetailsBean();

                                        try {
                                            // selected_options_id becomes a map and also a display
                                            // string of "key : value" pairs joined by commas, in
                                            // the order keys() returns them. Example: {"Size":
                                            // "M", "Color": "Red"} can give "Size : M,Color :
                                            // Red".
                                            if (detailsJson.has("selected_options_id")) {
                                                JSONObject selectedJson = detailsJson.getJSONObject("selected_options_id");
                                                HashMap<String, String> selectedAttributes = new HashMap<>();

                                                Iterator<String> iterator = selectedJson.keys();
                                                StringBuilder var = new StringBuilder();

                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();

                                                    var.append(key);
                                                    var.append(" : ");
                                                    var.append(selectedJson.getString(key));

                                                    // The comma is added only when another key follows,
                                                    // so the string has no trailing separator.
                                                    if (iterator.hasNext()) {
                                                        var.append(",");
                                                    }
                                                    selectedAttributes.put(key, selectedJson.getString(key));
                                                }

                                                details.setVariantId(var.toString());
                                                // extras and jsonDetails are two separate
                                                // JSONObjects built from the same map.
                                                parentprdBean.extras = new JSONObject(selectedAttributes);
                                                details.jsonDetails = new JSONObject(selectedAttributes);
                                                details.setSelectedAttributes(selectedAttributes);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.logException(e);
                                        }

                                        try {
                                            // selected_options is formatted the same way. Its
                                            // string goes to the details' product id and to
                                            // deliveryDate, and its map goes to the attributes.
                                            if (detailsJson.has("selected_options")) {
                                                JSONObject selectedJson = detailsJson.getJSONObject("selected_options");
                                                HashMap<String, String> selectedAttributes = new HashMap<>();

                                                Iterator<String> iterator = selectedJson.keys();
                                                StringBuilder var = new StringBuilder();

                                                while (iterator.hasNext()) {
                                                    String key = iterator.next();

                                                    var.append(key);
                                                    var.append(" : ");
                                                    var.append(selectedJson.getString(key));

                                                    if (iterator.hasNext()) {
                                                        var.append(",");
                                                    }
                                                    selectedAttributes.put(key, selectedJson.getString(key));
                                                }

                                                details.setProductId(var.toString());
                                                parentprdBean.deliveryDate = var.toString();
                                                details.setAttributes(selectedAttributes);
                                            }
                                        } catch (Exception e) {
                                            LogUtils.logException(e);
                                        }

                                        // details is attached only when the variant has a details
                                        // object, holding whichever of the two parts parsed.
                                        variantBean.details = details;
                                    }
                                } catch (Exception e) {
                                    LogUtils.logException(e);
                                }

                                // Bulk entries collect variant beans here. Otherwise each copy is
                                // added to the cart list as soon as it is built.
                                if (AppUtils2.isNotEmpty(bean.bulkDiscount)) {
                                    varientBeans.add(variantBean);
                                } else {
                                    listBeans.add(parentprdBean);
                                }
                            }

                            // With bulk discount all variants are kept on a single cart entry
                            if (AppUtils2.isNotEmpty(bean.bulkDiscount)) {
                                parentprdBean.variants = varientBeans;
                                listBeans.add(parentprdBean);
                            }
                        } else {
                            // A product without a variant array is added as it is, with variant
                            // cleared and gift status taken from its stock.
                            bean.isTaxable = false;
                            bean.variant = null;

                            // Stock 0 means gift. Example: a cart of three plain products where
                            // one has amount "0" ends with messageCount 1.
                            if (bean.stock == 0) {
                                bean.isGift = true;
                                gifts++;
                            } else {
                                bean.isGift = false;
                            }

                            listBeans.add(bean);
                        }

                    } catch (Exception e) {
                        // This catch covers both the variant and the plain branch. A failure there
                        // can drop the product, or its remaining variants, while the loop moves on
                        // to the next product.
                        LogUtils.logException(e);
                    }
                }
            }

        } catch (Exception e) {
            // A failure outside the inner tries, such as an element that is not an object, ends
            // the loop here. Products already added are kept.
            LogUtils.logException(e);
        }

        // The results go on a separate bean rather than onto cartBean; parseCart copies these
        // three fields across.
        parentBean.products = listBeans;
        parentBean.messageCount = gifts;

        return parentBean;
    }

    private List<Price> parsePrices(JSONArray jsonArray) {
        // Returns an empty list for a null array. It stops at the first element that is not an
        // object and keeps the prices read before it.
        List<Price> list = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Price bean = new Price();
                    bean.price = JsonUtils.optString("price", jsonObject);
                    bean.quantity = JsonUtils.optInt("quantity", jsonObject);
                    list.add(bean);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return list;
    }

    /**
     * Parse categary
     */
    private CategoryInfo parseCategory(JSONObject jsonObject) {
        // Returns null for a null object. Otherwise it copies the three category ids as strings.
        CategoryInfo bean = null;
        if (jsonObject != null) {
            bean = new CategoryInfo();
            bean.metaCatId = JsonUtils.optString("meta_category_id", jsonObject);
            bean.subCatId = JsonUtils.optString("sub_category_id", jsonObject);
            bean.leafCatId = JsonUtils.optString("leaf_category_id", jsonObject);
        }

        return bean;
    }

    /**
     * Parse Images
     */
    private List<ImageBean> parseImages(JSONArray jsonArray) {
        // url comes from icon_image_path and alt from alt. A null array gives an empty list, and a
        // bad element stops the loop with earlier images kept.
        List<ImageBean> images = new ArrayList<>();
        if (jsonArray != null) {
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    ImageBean bean = new ImageBean();
                    bean.url = JsonUtils.optString("icon_image_path", jsonObject);
                    bean.alt = JsonUtils.optString("alt", jsonObject);
                    images.add(bean);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return images;
    }

    /**
     * Parse product message
     */
    private CartProductMessageBean parseProductMessages(JSONObject jsonObjectMsg) {
        // Each key is handled in its own try, so a value that is not an array is logged while the
        // other keys still parse. The E, I, W and N arrays each become one string of
        // bullet-prefixed lines joined by newlines; other keys are ignored.
        CartProductMessageBean bean = new CartProductMessageBean();
        Iterator<String> iterator = jsonObjectMsg.keys();
        try {
            while (iterator.hasNext()) {
                String key = iterator.next();
                try {
                    JSONArray jsonArray = jsonObjectMsg.getJSONArray(key);

                    if (key.equalsIgnoreCase("E")) {
                        int len = 0;
                        StringBuilder error = new StringBuilder();

                        while (len < jsonArray.length()) {
                            // Error lines are deduplicated by text search: a message already
                            // contained anywhere in the text built so far is skipped. Example:
                            // ["Item unavailable", "Price changed"] becomes "• Item unavailable\n•
                            // Price changed".
                            if (!error.toString().contains(jsonArray.getString(len))) {
                                error.append("\u2022 ");
                                error.append(jsonArray.getString(len));
                                if ((len + 1) < jsonArray.length()) {
                                    error.append("\n");
                                }
                            }
                            len++;
                        }
                        bean.error = error.toString();

                    } else if (key.equalsIgnoreCase("I")) {

                        int len = 0;
                        StringBuilder notice = new StringBuilder();

                        while (len < jsonArray.length()) {
                            notice.append("\u2022 ");
                            notice.append(jsonArray.getString(len));

                            // len is advanced before the check, so the newline goes between lines
                            // and not after the last one.
                            len++;
                            if (len < jsonArray.length()) {
                                notice.append("\n");
                            }
                        }
                        bean.info = notice.toString();
                    } else if (key.equalsIgnoreCase("W")) {
                        int len = 0;
                        StringBuilder warning = new StringBuilder();
                        while (len < jsonArray.length()) {
                            warning.append("\u2022 ");
                            warning.append(jsonArray.getString(len));

                            len++;
                            if (len < jsonArray.length()) {
                                warning.append("\n");
                            }
                        }
                        bean.warning = warning.toString();
                    } else if (key.equalsIgnoreCase("N")) {
                        int len = 0;
                        StringBuilder notice = new StringBuilder();
                        while (len < jsonArray.length()) {
                            notice.append("\u2022 ");
                            notice.append(jsonArray.getString(len));

                            len++;
                            if (len < jsonArray.length()) {
                                notice.append("\n");
                            }
                        }
                        bean.notice = notice.toString();
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return bean;
    }

    /**
     * Parse Price Info
     */
    private List<PriceInfoBean> parsePriceInfo(JSONArray jsonArray) {
        // Returns an empty list for a null array. A non-object element ends the loop and the tiers
        // read so far are kept. Each tier keeps qty_range, price, shipping_charge and lower_limit
        // as strings.
        List<PriceInfoBean> beans = null;
        try {
            beans = new ArrayList<>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    PriceInfoBean bean = new PriceInfoBean();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    bean.quantity = JsonUtils.optString("qty_range", jsonObject);
                    bean.price = JsonUtils.optString("price", jsonObject);
                    bean.shippingCost = JsonUtils.optString("shipping_charge", jsonObject);
                    bean.minQuantity = JsonUtils.optString("lower_limit", jsonObject);
                    beans.add(bean);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return beans;
    }

    /**
     * Find and Return Promotion corresponding to the given productId
     */
    private Promotion findPromotion(CartBean cartBean, String productId) {
        // Scans appliedPromotions in order and returns the first promotion whose
        // applicableProducts contains productId by exact, case-sensitive equality. Null promotions
        // and null product lists are skipped. When nothing matches, or an exception is caught, it
        // returns a new Promotion, so callers can read couponCode without a null check.
        try {
            if (cartBean != null && cartBean.appliedPromotions != null) {
                for (int i = 0; i < cartBean.appliedPromotions.size(); i++) {
                    Promotion promotion = cartBean.appliedPromotions.get(i);
                    if (promotion != null && promotion.applicableProducts != null) {
                        if (promotion.applicableProducts.contains(productId)) {
                            return promotion;
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return new Promotion();
    }

    /**
     * Parse Wholesale info
     */
    private WholesaleBean parseWholesale(JSONObject jsonObject) {
        // An error here propagates to parseProducts, which logs it. A min_qty that parses to 0
        // becomes 1, as at the product level. qty_step stays a string because parseProducts copies
        // it into selectedQty.
        WholesaleBean bean = new WholesaleBean();
        bean.priceTiers = parsePriceInfo(JsonUtils.getJsonArray("price_info", jsonObject));
        bean.productId = JsonUtils.optString("product_id", jsonObject);
        bean.minQuantity = NumberUtils.parseIntOrZero(JsonUtils.optString("min_qty", jsonObject));

        if (bean.minQuantity == 0) {
            bean.minQuantity = 1;
        }

        bean.quantityStep = JsonUtils.optString("qty_step", jsonObject);
        bean.isWholesale = JsonUtils.optString("is_wholesale_product", jsonObject);
        bean.wholesaleType = JsonUtils.optString("wholesale_type", jsonObject);
        bean.priority = JsonUtils.optInt("priority", jsonObject);

        return bean;
    }

    /**
     * Parse JSONArray String to String List
     */
    private List<String> parseStringList(JSONObject jsonObject, String key) {
        // Returns an empty list when the key is missing. It returns null only when reading fails,
        // and then drops any strings already collected.
        try {
            JSONArray jsonArray = JsonUtils.getJsonArray(key, jsonObject);
            List<String> list = new ArrayList<>();
            if (jsonArray != null) {

                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
            }

            return list;
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return null;
    }

    /**
     * Parse promos
     */
    private List<Promotion> parsePromotions(JSONArray jsonArray) {
        // Returns null, not an empty list, when the array is missing or empty. findPromotion
        // accepts a null appliedPromotions.
        List<Promotion> list = null;
        // A bad element stops parsing, but the list keeps the promotions added before it.
        try {
            if (jsonArray != null && jsonArray.length() > 0) {
                list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(parsePromotion(jsonArray.getJSONObject(i)));
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return list;
    }

    /**
     * Parse promo
     */
    private Promotion parsePromotion(JSONObject jsonObject) {
        // All fields are read in one try, so a failure leaves the later ones at their Promotion
        // defaults. applicableProducts is set only from a non-empty array, and findPromotion needs
        // it to match any product.
        Promotion promotion = new Promotion();

        try {
            promotion.couponCode = JsonUtils.optString("coupon_code", jsonObject);
            promotion.message = JsonUtils.optString("message", jsonObject);
            promotion.name = JsonUtils.optString("name", jsonObject);
            promotion.promotionId = JsonUtils.optString("promotion_id", jsonObject);
            promotion.isApplicable = JsonUtils.optInt("is_applicable", jsonObject);
            promotion.promotionDiscount = JsonUtils.optInt("promotion_discount", jsonObject);

            promotion.sor = JsonUtils.optBoolean("sor", jsonObject);
            promotion.singleApplied = JsonUtils.optYesNo("single_applied", jsonObject);


            JSONArray jsonArray = JsonUtils.getJsonArray("applicable_products", jsonObject);

            if (jsonArray != null && jsonArray.length() > 0) {
                List<String> list = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    list.add(jsonArray.getString(i));
                }
                promotion.applicableProducts = list;
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        return promotion;
    }

    /**
     * Parse Segments
     */
    private List<String> parseSegments(JSONArray jsonArray) {
        // Copies each element with optStringAt; a null array gives an empty list.
        List<String> list = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                list.add(JsonUtils.optStringAt(i, jsonArray));
            }
        }

        return list;
    }

    /**
     * Parse Cart
     */
    public CartBean parseCart(Context context, JSONObject jsonObject) {
        // A null or empty JSON object returns a new CartBean with nothing parsed.
        CartBean bean = new CartBean();
        if (jsonObject != null && jsonObject.length() > 0) {
            bean.paymentModes = parseSegments(JsonUtils.getJsonArray("user_segments", jsonObject));

            JSONObject jsonObjectTemp;
            jsonObjectTemp = JsonUtils.getJsonObject("applicable_cart_promotion", jsonObject);
            // Marketplace promotions go to promotions and category promotions to
            // appliedPromotions. appliedPromotions must be set before parseProducts runs, because
            // findPromotion reads it.
            bean.promotions = parsePromotions(JsonUtils.getJsonArray("marketplace", jsonObjectTemp));
            bean.appliedPromotions = parsePromotions(JsonUtils.getJsonArray("categories", jsonObjectTemp));

            jsonObjectTemp = JsonUtils.getJsonObject("user_cashback", jsonObject);
            bean.cashbackMessage = JsonUtils.optString("message", jsonObjectTemp);
            bean.cashbackTitle = JsonUtils.optString("title", jsonObjectTemp);

            jsonObjectTemp = JsonUtils.getJsonObject("happy_hour_widgets", jsonObject);
            bean.happyHourStartTime = JsonUtils.optString("start_time", jsonObjectTemp);
            bean.happyHourEndTime = JsonUtils.optString("end_time", jsonObjectTemp);
            bean.happyHourCbValue = JsonUtils.optString("cb_value", jsonObjectTemp);
            bean.happyHourCbTypeName = JsonUtils.optString("cb_type_name", jsonObjectTemp);
            bean.happyHourShowTimer = JsonUtils.optString("show_timer", jsonObjectTemp);

            // This try wraps the rest of the parse. An exception outside the inner tries stops it
            // and leaves every later field unset, including messages.
            try {
                bean.cartId = JsonUtils.optString("cart_id", jsonObject);
                bean.maxQuantity = JsonUtils.optInt("max_purchase_qty", jsonObject);
                // status holds cb_used, which selects the applied-segregation fallback just below.
                bean.status = JsonUtils.optInt("cb_used", jsonObject);
                bean.cartRewardPoints = JsonUtils.optInt("cart_reward_points", jsonObject);

                jsonObjectTemp = JsonUtils.getJsonObject("clues_bucks_to_be_given", jsonObject);
                bean.cbAwardedOnCod = JsonUtils.optInt("cb_awarded_on_cod", jsonObjectTemp);
                // jsonObjectTemp decides where the clues-bucks totals come from: the applicable
                // segregation when present, otherwise the applied segregation if cb_used is above
                // 0. Example: cb_used 1 with no applicable block reads the totals and
                // cb_redemption_config from the applied block.
                jsonObjectTemp = JsonUtils.getJsonObject("clues_bucks_applicable_segregation", jsonObject);

                if (bean.status > 0 && jsonObjectTemp == null) {
                    jsonObjectTemp = JsonUtils.getJsonObject("clues_bucks_applied_segregation", jsonObject);
                    // In that fallback, the applied amounts are also stored separately in the
                    // appliedSegregation fields.
                    bean.appliedSegregationNonCbPlus = JsonUtils.optInt("applied_non_cb_plus", jsonObjectTemp);
                    bean.appliedSegregationCbPlus = JsonUtils.optInt("applied_cb_plus", jsonObjectTemp);
                }

                bean.totalAppliedCluesBucks = JsonUtils.optInt("total_applied_cluesbucks", jsonObjectTemp);
                bean.nonCbPlusTotal = JsonUtils.optInt("non_cb_plus_total", jsonObjectTemp);
                bean.totalCbPlus = JsonUtils.optInt("total_cb_plus", jsonObjectTemp);
                bean.appliedNonCbPlus = JsonUtils.optInt("applied_non_cb_plus", jsonObjectTemp);
                bean.appliedCbPlus = JsonUtils.optInt("applied_cb_plus", jsonObjectTemp);

                // cb_redemption_config is read from inside the chosen segregation object, not from
                // the top level.
                JSONObject jsonObjectConfig = JsonUtils.getJsonObject("cb_redemption_config", jsonObjectTemp);
                bean.redemptionPercent = JsonUtils.optInt("percent", jsonObjectConfig);
                bean.redemptionMaxCap = JsonUtils.optInt("max_cap", jsonObjectConfig);

                try {
                    // parseProducts runs here, before subtotal and orderDiscount are computed
                    // below, because it fills promotionDiscountTotal. It also sets partialCashback
                    // on bean directly.
                    if (jsonObject.has("products")) {
                        CartBean cartBeanTemp = parseProducts(context, bean, JsonUtils.getJsonArray("products", jsonObject));

                        bean.products = cartBeanTemp.products;
                        bean.messageCount = cartBeanTemp.messageCount;
                        bean.isPrepaid = cartBeanTemp.isPrepaid;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                try {
                    if (jsonObject.has("gift_certificates")) {
                        JSONObject jsonObjectGC = JsonUtils.getJsonObject("gift_certificates", jsonObject);
                        // Gift certificates sit one level down, in a gift_certificates array
                        // inside the gift_certificates object. Both code and id are required:
                        // getString throws when either is missing, and the catch then leaves
                        // giftCertificates unset for the whole cart.
                        if (jsonObjectGC != null && jsonObjectGC.has("gift_certificates")) {
                            JSONArray jsonArrayGiftCerts = JsonUtils.getJsonArray("gift_certificates", jsonObjectGC);
                            List<GiftCert> giftCerts = new ArrayList<>();

                            if (jsonArrayGiftCerts != null) {
                                for (int i = 0; i < jsonArrayGiftCerts.length(); i++) {
                                    JSONObject object = jsonArrayGiftCerts.getJSONObject(i);
                                    GiftCert giftCertBean = new GiftCert();
                                    giftCertBean.certCode = object.getString("code");
                                    giftCertBean.certValue = object.getString("id");
                                    giftCerts.add(giftCertBean);
                                }
                            }

                            GiftCertificates giftCertificatesBean = new GiftCertificates();
                            giftCertificatesBean.giftCertificates = giftCerts;
                            giftCertificatesBean.amountUsed = JsonUtils.optInt("amount_used", jsonObjectGC);
                            bean.giftCertificates = giftCertificatesBean;
                        }
                    }

                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                bean.codFee = JsonUtils.optInt("cod_fee", jsonObject);
                bean.savings = JsonUtils.optInt("cod_applicable_fee", jsonObject);

                try {
                    // priceChange is built only when in_invalid_cod_coupons exists, and holds its
                    // strings in order.
                    if (jsonObject.has("payment_condition_price_change")) {
                        JSONObject jsonPaymentPrice = jsonObject.getJSONObject("payment_condition_price_change");
                        if (jsonPaymentPrice.has("in_invalid_cod_coupons")) {
                            JSONArray jsonArrayList = jsonPaymentPrice.getJSONArray("in_invalid_cod_coupons");
                            List<String> invalidCondition = new ArrayList<>();
                            for (int i = 0; i < jsonArrayList.length(); i++) {
                                invalidCondition.add(jsonArrayList.getString(i));
                            }

                            PaymentConditionPriceChange priceChange = new PaymentConditionPriceChange();
                            priceChange.conditions = invalidCondition;
                            bean.priceChange = priceChange;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                try {
                    if (jsonObject.has("applied_coupon")) {
                        bean.appliedCoupon = parseAppliedCoupon(jsonObject.getJSONObject("applied_coupon"));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                try {
                    // Each cart message keeps message, type and module. A non-object element
                    // aborts the loop, so cartMessages stays unset.
                    if (jsonObject.has("cart_messages")) {
                        JSONArray jsonArray = JsonUtils.getJsonArray("cart_messages", jsonObject);
                        if (jsonArray != null) {
                            List<CartMessage> carMessages = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject messageObject = jsonArray.getJSONObject(i);
                                CartMessage messageBean = new CartMessage();
                                messageBean.message = JsonUtils.optString("message", messageObject);
                                messageBean.type = JsonUtils.optString("type", messageObject);
                                messageBean.module = JsonUtils.optString("module", messageObject);
                                carMessages.add(messageBean);
                            }
                            bean.cartMessages = carMessages;
                        }
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // hasOrderDiscount uses the raw order_discount, before the shipping and promotion
                // adjustments applied to orderDiscount below.
                bean.hasOrderDiscount = (JsonUtils.optInt("order_discount", jsonObject) != 0);
                bean.totalShipping = NumberUtils.parseIntOrZero(JsonUtils.optString("total_shipping", jsonObject));
                bean.isGiftWrap = "1".equals(JsonUtils.optString("is_cod", jsonObject));
                bean.withoutDiscountTotal = NumberUtils.parseIntOrZero(JsonUtils.optString("without_discount_total", jsonObject));

                // version changes only when without_payment_condition_total is non-empty;
                // otherwise it keeps the CartBean's starting value.
                if (AppUtils2.isNotEmpty(JsonUtils.optString("without_payment_condition_total", jsonObject))) {
                    bean.version = NumberUtils.parseIntOrZero(JsonUtils.optString("without_payment_condition_total", jsonObject));
                }

                bean.orderDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("order_discount", jsonObject));
                bean.totalLikeDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("total_like_discount", jsonObject));
                // Product promotion discounts are added back on top of the reported subtotal
                bean.subtotal = NumberUtils.parseIntOrZero(JsonUtils.optString("subtotal", jsonObject)) + promotionDiscountTotal;
                bean.total = JsonUtils.optInt("total", jsonObject);

                try {
                    // The cart-wide product shipping discount moves from orderDiscount to
                    // shippingDiscount. Example: shipping_discount 40,
                    // total_cart_product_shipping_discount 50 and order_discount 200 give
                    // shippingDiscount 90 and orderDiscount 150 at this point.
                    if (jsonObject.has("shipping")) {
                        JSONObject jsonShipping = JsonUtils.getJsonObject("shipping", jsonObject);
                        bean.shippingDiscount = NumberUtils.parseIntOrZero(JsonUtils.optString("shipping_discount", jsonShipping));
                        int ed = NumberUtils.parseIntOrZero(JsonUtils.optString("total_cart_product_shipping_discount", jsonShipping));
                        bean.shippingDiscount = bean.shippingDiscount + ed;
                        bean.orderDiscount = bean.orderDiscount - ed;
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }

                // Product promotion discounts are then added to orderDiscount. Continuing the
                // example with promotionDiscountTotal 30, orderDiscount ends at 180, and a
                // reported subtotal of 1000 has already been raised to 1030.
                bean.orderDiscount = bean.orderDiscount + promotionDiscountTotal;
                // Messages are parsed last, so an earlier uncaught exception in this try leaves
                // messages unset.
                bean.messages = parseMessages(jsonObject);

            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
        return bean;
    }
}
