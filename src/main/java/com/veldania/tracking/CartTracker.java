/*
 * Static helpers report cart, checkout, wishlist and OTP actions to several analytics back ends:
 * AnalyticsTracker page and link builders, AppsFlyerTracker events, MoEngage events and user
 * attributes, and Firebase Analytics events. Public methods take screen models (CartBean,
 * CartProductBean, WishlistBean, PaymentOption) and fan out to the private helpers. trackCartView
 * ends with syncCartItems and then trackBeginCheckout, and trackAddToCart ends with logCartEvent.
 * trackMoveToWishlist calls trackWishlistItem for each item and then logCartEvent. No state is
 * kept between calls; the methods only read AnalyticsTracker.previousPageName,
 * AppConfig.pendingReferrer and the stored "email" preference. Most methods catch every exception
 * and log it, so a tracking failure does not reach the calling screen.
 */
package com.veldania.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.HomeActivity;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.PaymentOption;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.fragments.plp.ProductListFragment;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;
import com.veldania.utils.network.UrlOpener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no fields or instance state, and every method is static, so calls can come in any order from
 * any screen.
 */
public class CartTracker {

    /**
     * Sends Firebase BEGIN_CHECKOUT in INR, with the same amount as text under both VALUE and
     * PRICE. trackCartView passes the summed product prices, e.g. 749 becomes "749". A null
     * activity sends nothing.
     */
    private static void trackBeginCheckout(Activity activity, int amount) {

        try {
            if (activity != null) {
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
                Bundle bundle = new Bundle();
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
                bundle.putString(FirebaseAnalytics.Param.VALUE, amount + "");
                bundle.putString(FirebaseAnalytics.Param.PRICE, amount + "");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Builds one Firebase item bundle with quantity fixed at "1" and the given name, id and price.
     * It logs ADD_TO_CART when isCartEvent is true and ADD_TO_WISHLIST otherwise. Both branches
     * put the same VALUE, so only the event name differs. trackAddToCart passes true and
     * trackMoveToWishlist passes false.
     */
    private static void logCartEvent(Context context, String productName, String productId, String price, boolean isCartEvent) {
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.QUANTITY, "1");
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, "INR");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productId);
            if (isCartEvent) {
                bundle.putString(FirebaseAnalytics.Param.VALUE, price);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_CART, bundle);
            } else {
                bundle.putString(FirebaseAnalytics.Param.VALUE, price);
                firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ADD_TO_WISHLIST, bundle);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Sends one MoEngage "add_to_wishlist" JSON event for a single item. The empty-string
     * concatenation turns a null name into the text "null" rather than leaving the key out.
     * product_image is added only when both the image and its url are non-null. A context that is
     * not an Activity fails the cast and ends in the catch block.
     */
    private static void trackWishlistItem(WishlistBean wishlistBean, Context context) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("product_name", ""+wishlistBean.productName);
            jsonObject.put("price", wishlistBean.price);
            jsonObject.put("product_id", wishlistBean.productId);
            if (wishlistBean.image != null) {
                ImageBean imageBean = wishlistBean.image;
                if (imageBean.url != null)
                    jsonObject.put("product_image", imageBean.url);
            }
            MoEngageTracker.sendMoeEventWithJson("add_to_wishlist", jsonObject, (Activity) context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in Add_to_Wishlist Tracking");
        }
    }

    /**
     * Sends a link event named "API issue" whose product info is the API name with "AC-" in front,
     * e.g. api "cart" gives "AC-cart".
     */
    public static void trackApiIssue(Context context, String api) {

        try {
            new AnalyticsTracker.LinkEventBuilder().

                    setLinkName("API issue").
                    setProductInfo("AC-" + api)
                    .trackLink(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in trackOutOfStockAction Tracking");
        }
    }

    /**
     * Finds the product whose id matches productId, ignoring case, in the cart returned after the
     * add, and copies it. That copy is reported to the link tracker, AppsFlyer and Firebase. If
     * nothing matches, the bean stays freshly constructed. The isNotEmpty check then decides
     * whether the link and AppsFlyer events run, while logCartEvent at the end runs in either
     * case.
     */
    public static void trackAddToCart(CartBean model, Context context, String pageType, String prevPageName, String productId, String prevTitle) {

        try {
            CartProductBean cartProductBean = new CartProductBean();
            // The inner try means a null products list or a null product id only ends the search,
            // keeping the default bean, instead of skipping all tracking below.
            try {
                if (AppUtils2.isNotEmpty(model))
                    for (int i = 0; i < model.products.size(); i++) {
                        // The loop stops at the first match, so with duplicate ids the earliest
                        // product in the cart is reported.
                        if (model.products.get(i).productId.equalsIgnoreCase(productId)) {
                            cartProductBean = new CartProductBean(model.products.get(i));
                            break;

                        }
                    }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AnalyticsTracker.LinkEventBuilder linkEventBuilder = new AnalyticsTracker.LinkEventBuilder();
            if (AppUtils2.isNotEmpty(cartProductBean)) {
                try {
                    // When the add comes from a ProductListFragment shown inside HomeActivity, the
                    // page name recorded by AnalyticsTracker replaces the caller's prevPageName,
                    // but only if that name is non-empty. Any failure here keeps the caller's
                    // value.
                    if (context instanceof HomeActivity && AppUtils2.getCurrentFragment((Activity) context) instanceof ProductListFragment && AppUtils2.isNotEmpty(AnalyticsTracker.previousPageName))
                        prevPageName = AnalyticsTracker.previousPageName;
                } catch (Exception e) {
                    e.printStackTrace();

                }
                try {
                    linkEventBuilder.setLinkName("Cart Additions").addProduct(cartProductBean)
                            .setEvents("scAdd").setPageType(prevPageName).trackLink(context);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
                // One map feeds both AppsFlyer events below, so the plain and "- UTM" events
                // always carry identical values.
                Map<String, Object> eventValues = new HashMap<>();
                eventValues.put("af_content_id", cartProductBean.productId);
                eventValues.put("price", cartProductBean.offerPrice);
                eventValues.put("Qty", cartProductBean.mrp);
                eventValues.put("af_content_type", "Product");
                AppsFlyerTracker.trackEvent(context, "Product Added to Cart", eventValues);
                // The extra "- UTM" event fires only when the pending referrer equals one of the
                // three abandon campaign codes, ignoring case. pendingReferrer must be non-null
                // here; otherwise the outer catch ends the method and the Firebase event is not
                // sent.
                if (AppConfig.pendingReferrer.equalsIgnoreCase("AND_CRM_PdpAbandon") || AppConfig.pendingReferrer.equalsIgnoreCase("AND_CRM_CartAbandon")
                        || AppConfig.pendingReferrer.equalsIgnoreCase("AND_CRM_OrderAbandon")) 
                    AppsFlyerTracker.trackEvent(context, "Product Added to Cart - UTM", eventValues);
            }
            // Runs even when no matching product was found, and uses the sku as the Firebase item
            // name.
            logCartEvent(context, cartProductBean.sku, cartProductBean.productId, cartProductBean.offerPrice + "", true);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in Addtocart Tracking");
        }
    }

    /**
     * Acts only when from equals "cart", ignoring case; a null from throws and ends in the catch
     * block. In order, it sends the promotion page info, an AppsFlyer "Cart Screen" event with a
     * tracking pixel, one page event, the MoEngage cart attribute and Firebase begin-checkout.
     * Each inner try keeps its own failure from stopping the later steps.
     */
    public static void trackCartView(Activity context, CartBean model, String from, boolean isCrossSellProducts, boolean isOneStep) {
        try {
            if (!from.equalsIgnoreCase("cart"))
                return;
            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder();


            // Adds offered and applied promotions, each null list counting as zero. For example, 2
            // offered and 1 applied give "CartPromotion:true|3". A null model leaves the count at
            // 0 and gives "CartPromotion:false".
            int totalPromotions = 0;
            try {
                if (model != null)
                    totalPromotions = (model.promotions == null ? 0 : model.promotions.size()) + (model.appliedPromotions == null ? 0 : model.appliedPromotions.size());
                if (totalPromotions > 0)
                    pageEventBuilder.setPageInfo("CartPromotion:true|" + totalPromotions);
                else
                    pageEventBuilder.setPageInfo("CartPromotion:false");

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stored email defaults to an empty string and is sent as the page event's email.
            String userId = PrefsHelper.getString(context, "email", "");
            StringBuilder sepProduct = new StringBuilder();
            // An integer sum of product prices, e.g. 499 + 250 = 749, later passed to
            // trackBeginCheckout. It stays 0 for an empty cart, and keeps any partial sum if the
            // loop throws partway.
            int totalAmount = 0;

            // a failure while collecting cart items must not stop the page tracking below
            try {

                if (AppUtils2.isNotEmpty(model) && AppUtils2.isNotEmpty(model.products) && model.products.size() > 0) {
                    int count = model.products.size();
                    Map<String, Object> afEventValues = new HashMap<>();
                    afEventValues.put("af_currency", "INR");
                    // Holds one map per product, in cart order, which AppsFlyer receives under the
                    // "product" key.
                    Map[] allEvents = new Map[count];
                    StringBuilder pid = new StringBuilder();
                    StringBuilder cost = new StringBuilder();
                    StringBuilder qty = new StringBuilder();
                    for (int i = 0; i < count; i++) {
                        Map<String, Object> productValues = new HashMap<>();
                        productValues.put("af_content_id", model.products.get(i).productId);
                        productValues.put("af_price", model.products.get(i).price);
                        productValues.put("af_quantity", model.products.get(i).mrp);
                        allEvents[i] = productValues;
                        totalAmount = totalAmount + model.products.get(i).price;
                        // Each product adds a value plus a trailing comma to the three pixel
                        // lists: the id, discountPercent for cost and mrp for qty.
                        pid.append(model.products.get(i).productId).append(",");
                        cost.append(model.products.get(i).discountPercent).append(",");
                        qty.append(model.products.get(i).mrp).append(",");
                        // A product with positive warrantyMonths adds "seller|productId|months,"
                        // to sepProduct, e.g. "S|P1|12,", which later goes to setMerchantDiscount.
                        // trackReviewCheckout and trackPaymentCheckout build the same text.
                        if (model.products.get(i).warrantyMonths > 0)
                            sepProduct.append(model.products.get(i).sellerName).append("|").append(model.products.get(i).productId).append("|").append(model.products.get(i).warrantyMonths).append(",");

                    }
                    afEventValues.put("product", allEvents);
                    AppsFlyerTracker.trackEvent(context, "Cart Screen", afEventValues);
                    // count is above zero in this branch, so each builder holds at least one comma
                    // and cutting the last character cannot go out of range.
                    try {
                        // tracking pixel with the comma separated ids, costs and quantities, trailing comma cut off
                        UrlOpener.openUrl("https://px.c1exchange.com/pubpixel/PUBLISHER_ID?al=scl&ch=A&pid=" + pid.substring(0, pid.length() - 1) + "&cost=" + cost.substring(0, cost.length() - 1) + "&qty=" + qty.substring(0, qty.length() - 1), context, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // isOneStep takes precedence over isCrossSellProducts. The page type below also
            // depends only on isOneStep.
            if (isOneStep)
                pageEventBuilder.setPage("Home:Checkout:Cart One Step");
            else if (isCrossSellProducts) {
                pageEventBuilder.setPage("Home:Checkout:Cart Content New");
            } else
                pageEventBuilder.setPage("Home:Checkout:Cart Content");


            // A null model or product list is replaced by an empty list, so addOrderProducts
            // always receives a list here.
            pageEventBuilder.setMetaCategory("Checkout").setSubCategory("Checkout:Cart Content").setLeafCategory("Checkout:Cart Content")
                    .setPageType(isOneStep ? "Checkout:Payment:oneStep" : "Checkout:Cart Page").setEvents("scView").setEmail(userId).

                    addOrderProducts(model != null && model.products != null ? model.products : new ArrayList<CartProductBean>())
                    .setMerchantDiscount(sepProduct.toString()).
                    track(context);
            // Runs after the page event, so a failure in syncCartItems is caught inside it and
            // cannot stop the page tracking.
            syncCartItems(model, context);

            // Still sends begin-checkout with value "0" when the cart is empty or the product loop
            // failed early.
            trackBeginCheckout(context, totalAmount);


        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Reads model.products without null checks: a null model or product list throws, and the catch
     * block sends nothing. It derives three yes/no flags from the cart and reports them with the
     * review page event and an AppsFlyer event.
     */
    public static void trackReviewCheckout(Activity context, CartBean model, PaymentOption paymentOption, boolean isNewCheckout) {
        StringBuilder sepProduct = new StringBuilder();
        try {
            // codValue becomes 1 when model.version is positive, and is sent through setCodCompany
            // as "Yes" or "No".
            int codValue = 0;
            if (model.version > 0)
                codValue = 1;
            int oppvalue = 0;
            int containPreOnly = 0;

            // The flags only ever change from 0 to 1, so one matching product is enough. Any
            // positive maxOrder sets oppvalue, and any variantId equal to "0" sets containPreOnly.
            // A product with a null variantId throws.
            for (int i = 0; i < model.products.size(); i++) {
                if (model.products.get(i).maxOrder > 0)
                    oppvalue = 1;

                if (model.products.get(i).variantId.equalsIgnoreCase("0"))
                    containPreOnly = 1;

                if (model.products.get(i).warrantyMonths > 0)
                    sepProduct.append(model.products.get(i).sellerName).append("|").append(model.products.get(i).productId).append("|").append(model.products.get(i).warrantyMonths).append(",");

            }

            AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder();
            String email = PrefsHelper.getString(context, "email", "");

            // "Review New" needs all three: isNewCheckout, a non-null payment option and its
            // non-null optionId. Anything else gives "Review".
            if (isNewCheckout && paymentOption != null && paymentOption.optionId != null)
                pageEventBuilder.setPage("Home:Checkout:Review New");
            else
                pageEventBuilder.setPage("Home:Checkout:Review");

            pageEventBuilder.setMetaCategory("Checkout").setSubCategory("Checkout:Review").setLeafCategory("Checkout:Review")
                    .setPageType("Checkout:Step 3").setEvents("event12").
                    setEmail(email).addOrderProducts(model.products)
                    .setShippingCompany(oppvalue == 0 ? "No" : "Yes")
                    .setPrepaidCompany(containPreOnly == 0 ? "No" : "Yes")
                    .setCodCompany(codValue == 0 ? "No" : "Yes")
                    .setMerchantDiscount(sepProduct.toString()).
                    track(context);

            // Reached only if the page event did not throw, and sends an empty value.
            AppsFlyerTracker.trackEventWithValue(context, "Checkout Initiated", "");


        } catch (Exception e) {
            e.printStackTrace();
            
        }
    }

    /**
     * Joins each product's sku, offerPrice, productId and mrp into four pipe-separated strings in
     * cart order, e.g. skus A and B give "A|B". These go to MoEngage "checkout_clicked" with the
     * cart totals and coupon details. Nothing is sent when the model or its product list is null.
     */
    public static void trackCheckoutClicked(Context context, CartBean model) {
        try {
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            if (model != null && model.products != null) {

                StringBuilder names = new StringBuilder();
                StringBuilder prices = new StringBuilder();
                StringBuilder product_ids = new StringBuilder();
                StringBuilder qtys = new StringBuilder();

                for (CartProductBean mCartProductBeanList : model.products) {
                    // The first item starts a fresh builder instead of appending, so the joined
                    // text has no leading separator; the three blocks below follow the same
                    // pattern.
                    if (names.length() == 0)
                        names = new StringBuilder(mCartProductBeanList.sku);
                    else
                        names.append("|").append(mCartProductBeanList.sku);

                    if (prices.length() == 0)
                        prices = new StringBuilder(mCartProductBeanList.offerPrice + "");
                    else
                        prices.append("|").append(mCartProductBeanList.offerPrice);

                    if (product_ids.length() == 0)
                        product_ids = new StringBuilder(mCartProductBeanList.productId);
                    else
                        product_ids.append("|").append(mCartProductBeanList.productId);


                    if (qtys.length() == 0)
                        qtys = new StringBuilder(mCartProductBeanList.mrp + "");
                    else
                        qtys.append("|").append(mCartProductBeanList.mrp);
                }


                properties.addAttribute("product_name", names + "");
                properties.addAttribute("price", prices.toString());
                properties.addAttribute("product_id", product_ids.toString());
                properties.addAttribute("quantity", qtys.toString());
                // Both amount attributes carry model.total.
                properties.addAttribute("cart_amount", model.total);
                properties.addAttribute("purchase_amount", model.total);
                StringBuilder code = new StringBuilder();
                // Applied coupon codes are joined with a trailing comma, e.g. "SAVE10,". The "yes"
                // branch and its amount, taken from model.shipping, are used whenever the joined
                // text is non-empty.
                if (model.appliedCoupon != null && model.appliedCoupon.codes != null) {

                    for (String couponcode : model.appliedCoupon.codes) {
                        code.append(couponcode).append(",");
                    }


                }
                if (AppUtils2.isNotEmpty(code.toString())) {
                    properties.addAttribute("coupon_code_applied", "yes");
                    properties.addAttribute("coupon_code_applied_value", code.toString());
                    properties.addAttribute("coupon_code_applied_amount", model.shipping);
                } else {
                    properties.addAttribute("coupon_code_applied", "no");
                }
                
                // The context must be an Activity, or the cast throws and the event is reported to
                // the crash log instead.
                MoEngageTracker.sendMoeEvent("checkout_clicked", properties, (Activity) context);


            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in Begin_Checkout Tracking");
        }
    }

    /**
     * Sends MoEngage "view_cart_page" with the item count and total only for a non-empty cart.
     * "mature" is "yes" from a total of 600 up, e.g. 600 gives "yes" and 599 gives "no". There is
     * no try/catch, so any exception reaches the caller.
     */
    public static void trackViewCartPage(Activity activity, CartBean model) {
        if (model != null && model.products != null && model.products.size() > 0) {

            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            properties.addAttribute("cart_items_count", model.products.size());
            properties.addAttribute("cart_total", model.total);

            if (model.total >= 600)
                properties.addAttribute("mature", "yes");
            else
                properties.addAttribute("mature", "no");

            MoEngageTracker.sendMoeEvent("view_cart_page", properties, activity);


        }
    }

    /**
     * Sends one link event covering all items, with an app click of "Title|Clicked|Add to
     * Wishlist". AppsFlyer and Firebase receive only the first item, and MoEngage receives one
     * event per item. An empty list throws at get(0) after the link event has already gone out,
     * which skips the rest.
     */
    public static void trackMoveToWishlist(List<WishlistBean> beans, Context context, String Title) {

        try {
            new AnalyticsTracker.LinkEventBuilder().setLinkPageName("Product move to wishlist").setLinkName("Product move to wishlist").

                    addWishlistProducts(beans).setEvents("event45").setAppClick(Title + "|" + "Clicked" + "|" + "Add to Wishlist")
                    .trackLink(context);


            WishlistBean model = beans.get(0);

            // The inner try keeps an AppsFlyer failure from stopping the MoEngage and Firebase
            // events below.
            try {

                Map<String, Object> eventV = new HashMap<String, Object>();
                eventV.put("af_price", model.price);
                // The content id here comes from itemId, while trackWishlistItem sends productId.
                eventV.put("af_content_id", model.itemId);
                eventV.put("af_content", model.productName);
                eventV.put("af_currency", "INR");
                eventV.put("af_content_type", "Product Favorited");
                eventV.put("af_quantity", 1);
                AppsFlyerTracker.trackEvent(context, "af_add_to_wishlist", eventV);
            } catch (Exception e) {
                e.printStackTrace();
            }

            
            for (WishlistBean wishlistBean :
                    beans) {
                trackWishlistItem(wishlistBean, context);
            }
            // isCartEvent is false, so Firebase logs ADD_TO_WISHLIST for the first item only.
            logCartEvent(context, model.productName, model.itemId, model.price, false);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in trackMoveToWishlistProductAction Tracking");
        }
    }


    /**
     * Records the state "offline page" with a single context entry.
     */
    public static void trackOfflinePageOpen(Activity activity) {
        try {
            Map<String, Object> contextdata = new HashMap<>();
            contextdata.put("myapp.homenotification", "offline page open");
            AnalyticsTracker.trackState(activity, "offline page", contextdata);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends link event "event44" carrying the single out-of-stock product.
     */
    public static void trackProductOutOfStock(Context context, CartProductBean model) {

        try {
            new AnalyticsTracker.LinkEventBuilder().setLinkName("Product out of stock").

                    addProduct(model).setEvents("event44")
                    .trackLink(context);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in trackOutOfStockAction Tracking");

        }
    }

    /**
     * Sends the payment page event only when a payment option with a non-null optionId is given. A
     * null model is allowed; unlike trackCartView, it passes null rather than an empty list to
     * addOrderProducts.
     */
    public static void trackPaymentCheckout(Activity context, PaymentOption paymentOption, CartBean model) {
        try {

            if (paymentOption != null && paymentOption.optionId != null) {
                AnalyticsTracker.PageEventBuilder pageEventBuilder = new AnalyticsTracker.PageEventBuilder();
                String email = PrefsHelper.getString(context, "email", "");
                StringBuilder sepProduct = new StringBuilder();
                if (model != null && model.products != null)
                    for (int i = 0; i < model.products.size(); i++) {
                        if (model.products.get(i).warrantyMonths > 0)
                            sepProduct.append(model.products.get(i).sellerName).append("|").append(model.products.get(i).productId).append("|").append(model.products.get(i).warrantyMonths).append(",");
                    }
                // The page code name is set to an empty string.
                pageEventBuilder.setPageCodeName("").
                        setPage("Home:Checkout:Payment New").
                        setMetaCategory("Checkout")
                        .setSubCategory("Checkout:Payment")
                        .setLeafCategory("Checkout:Payment")
                        .setPageType("Checkout:Step 4")
                        .setEvents("event3")
                        .setEmail(email)
                        .addOrderProducts(model != null ? model.products : null)
                        .setMerchantDiscount(sepProduct.toString())
                        .track(context);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Stores the cart in MoEngage user attribute "itemsInCart" as a JSON array string. Each entry
     * maps price to "amount", sku to "product" and discountPercent to "price", with an empty
     * seoName. A null model or product list leaves the attribute unchanged, while an empty list
     * writes "[]".
     */
    private static void syncCartItems(CartBean model, Context context) {
        if (context == null) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray();
            if (model != null && model.products != null) {
                for (int index = 0; index < model.products.size(); index++) {

                    CartProductBean productBean = model.products.get(index);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("amount", productBean.price);
                    jsonObject.put("productId", productBean.productId);
                    jsonObject.put("product", productBean.sku);
                    jsonObject.put("seoName", "");
                    jsonObject.put("price", productBean.discountPercent);
                    jsonArray.put(jsonObject);
                }
                com.moe.pushlibrary.MoEHelper.getInstance(context).setUserAttribute("itemsInCart", jsonArray.toString());
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Records the coupon apply tap as app click "CO3|Clicked|Applied Coupon".
     */
    public static void trackApplyCoupon(Activity context) {
        try {
            new AnalyticsTracker.LinkEventBuilder().
                    setAppClick("CO3"
                            + "|" + "Clicked" + "|" + "Applied Coupon")
                    .setLinkName("CO3 Apply Coupon")
                    .trackLink(context);
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends one link event for all removed products. MoEngage "remove_from_cart" then gets only
     * the first product, and is skipped for a null or empty list.
     */
    public static void trackProductRemove(Context context, List<CartProductBean> cartProductBeans) {
        try {
            new AnalyticsTracker.LinkEventBuilder().setLinkPageName("Product Remove")
                    .setLinkName("Product Remove")
                    .addProducts(cartProductBeans)
                    .setEvents("scRemove").trackLink(context);


            if (cartProductBeans != null && cartProductBeans.size() > 0) {


                CartProductBean model = cartProductBeans.get(0);
                com.moengage.core.Properties properties = new com.moengage.core.Properties();
                properties.addAttribute("product_name", model.sku + "");
                properties.addAttribute("price", model.offerPrice);
                properties.addAttribute("quantity", model.mrp);
                properties.addAttribute("product_id", model.productId);
                MoEngageTracker.sendMoeEvent("remove_from_cart", properties, (Activity) context);

            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in trackRemoveProductAction Tracking");
        }
    }

    /**
     * cartBean must be non-null. Its products are read before trackLink runs, so a null bean
     * throws and nothing is sent.
     */
    public static void trackResendOtp(Activity context, CartBean cartBean) {
        try {
            new AnalyticsTracker.LinkEventBuilder().setLinkPageName("Checkout:Resend OTP")
                    .setLinkName("Checkout:Resend OTP")
                    .setEvents("event36").addProducts(cartBean.products)
                    .trackLink(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the view-all-coupons tap under the same "CO3" app click prefix as trackApplyCoupon.
     */
    public static void trackViewAllCoupons(Activity context) {
        try {
            new AnalyticsTracker.LinkEventBuilder().
                    setAppClick("CO3" + "|" + "Clicked" + "|" + "View All Coupons")
                    .setLinkName("CO3 View All")
                    .trackLink(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends link event "event37" for a wrong OTP entry; no product data is attached.
     */
    public static void trackWrongOtp(Context context) {
        try {
            new AnalyticsTracker.LinkEventBuilder().setLinkPageName("Checkout:Wrong OTP")
                    .setLinkName("Checkout:Wrong OTP")
                    .setEvents("event37").trackLink(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
