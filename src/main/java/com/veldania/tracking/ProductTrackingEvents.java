/*
 * Sends product-page events to Firebase Analytics, Adobe Target, AppsFlyer, MoEngage and the app's
 * AnalyticsTracker and GoogleTracker wrappers. Each static method builds a map, Bundle or MoEngage
 * Properties from the product and cart beans and hands it to one or more trackers; the class keeps
 * no state of its own and only reads saved preferences. trackProductView is the main path: it
 * builds the Adobe page-state data from the breadcrumb, the location preferences and the stock
 * flag, then fires AppsFlyer, MoEngage, the Target mbox and the MoEngage user attributes, and ends
 * with the Firebase view_item event. Every method except trackShopMore and trackProductShare
 * catches its own exceptions, directly or through trackEvent, so those calls do not pass tracking
 * failures to the caller.
 */
package com.veldania.tracking;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.adobe.mobile.Target;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.analytics.GoogleTracker;
import com.veldania.adapter.pdp.ComboProductAdapter;
import com.veldania.analytics.AnalyticsTracker;
import com.veldania.analytics.AppsFlyerTracker;
import com.veldania.analytics.MoEngageTracker;
import com.veldania.bean.cart.CartBean;
import com.veldania.bean.cart.CartProductBean;
import com.veldania.bean.pdp.ProductInfoBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class ProductTrackingEvents {

    /**
     * Logs the Firebase view_item event; trackProductView calls it last, and ITEM_CATEGORY is
     * filled from the fabric field rather than a category field.
     */
    private static void logViewItem(Activity activity, ProductInfoBean productInfoBean) {

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, productInfoBean.productId);
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, productInfoBean.productName);
            bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, productInfoBean.fabric);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.VIEW_ITEM, bundle);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    // Sends the product page mbox request to Adobe Target
    private static void sendPdpMbox(String[] splitBreadcrumb, ProductInfoBean productInfoBean, String sellingPrice, String exactMRP) {

        try {
            HashMap<String, Object> map = new HashMap<>();

            // The breadcrumb array must hold at least three entries and images at least one.
            // Otherwise indexing throws, the catch logs the exception and no Target request is
            // sent.
            map.put("entity.id", productInfoBean.productId);
            map.put("entity.categoryId", productInfoBean.metaCategory);
            map.put("entity.name", productInfoBean.productName);
            map.put("entity.pageURL", productInfoBean.websiteLink);
            map.put("entity.price", sellingPrice);
            map.put("entity.metacat", splitBreadcrumb[0]);
            map.put("entity.subcat", splitBreadcrumb[1]);
            map.put("entity.leafcat", splitBreadcrumb[2]);
            map.put("entity.mrp", exactMRP);
            map.put("entity.discount", "N/A");
            map.put("entity.thumbURL", productInfoBean.images[0]);
            // True when mrp is zero or below, for example an mrp of 0 gives true.
            map.put("entity.OOS_Status", productInfoBean.mrp <= 0);
            map.put("entity.platform", "A-APP");
            Target.loadRequest(Target.createRequest("app_pdp_mbox", null, map), null);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Fires two events for one tap: an AnalyticsTracker action carrying the product in the ";id"
     * products syntax, then an AppsFlyer add-to-cart event whose quantity comes from the cart bean
     * and whose product data comes from the product info bean.
     */
    public static void trackBuyViaWhatsapp(Activity activity, CartProductBean productbean, ProductInfoBean productInfoBean) {
        try {
            Map productSkuAttributes = new HashMap<>();
            productSkuAttributes.put("buyviawhatsapp", 1);
            productSkuAttributes.put("&&products", ";" + productbean.productId);

            AnalyticsTracker.trackAction(activity, "Buy via Whatsapp", productSkuAttributes);

            Map<String, Object> eventValues = new HashMap<>();
            eventValues.put("af_content_id", productbean.productId);
            // Price is whatever AppUtils2.minPositive returns for these three fields of the
            // product info bean.
            eventValues.put("price", AppUtils2.minPositive(productInfoBean.categoryId, productInfoBean.rating, productInfoBean.reviewsCount));
            eventValues.put("Qty", productbean.quantity);
            eventValues.put("af_content_type", "Product");
            AppsFlyerTracker.trackEvent(activity, "Product Added to Cart", eventValues);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackExtendedBuyNow(Activity activity) {
        try {
            Hashtable<String, Object> map = new Hashtable<>();
            map.put("buy_now_type", "Extended buy now");
            AnalyticsTracker.trackFirebaseEvent(activity, "Extended buy now", map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackWarrantyAdded(Activity activity) {
        trackEvent(activity, "myapp.warranty", "Extended warranty added");
    }

    /**
     * Sends the cashback block view with its state (0 when the block is first loaded).
     */
    public static void trackCashbackView(Activity activity, int state) {
        try {
            Hashtable<String, Object> map = new Hashtable<>();
            map.put("myapp.cashbackview", state);
            AnalyticsTracker.trackFirebaseEvent(activity, "Cashback View", map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPromotionClick(Activity activity, String link) {
        trackEvent(activity, "myapp.promotionclick", link);
    }

    /**
     * The adapter's combo code is sent under the buy_now_type key, the same key
     * trackExtendedBuyNow uses, but under the event name Combo Block.
     */
    public static void trackComboSelection(Activity activity, ComboProductAdapter comboAdapter) {
        try {
            Hashtable<String, Object> map = new Hashtable<>();
            map.put("buy_now_type", comboAdapter.getComboCode());
            AnalyticsTracker.trackFirebaseEvent(activity, "Combo Block", map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same string is used as both the action name and the single map key, so
     * trackWarrantyAdded sends the action myapp.warranty with myapp.warranty mapped to its text.
     */
    public static void trackEvent(Activity activity, String event_string, String event_value) {
        try {
            Hashtable<String, Object> productVariables = new Hashtable<>();
            productVariables.put(event_string, event_value);
            AnalyticsTracker.trackAction(activity, event_string, productVariables);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    /**
     * Sends MoEngage add_to_cart using the cart line for this product when one exists, plus
     * category and brand fields from the product info bean.
     */
    public static void trackAddToCart(CartBean mCartBean, Context context, ProductInfoBean productInfoBean) {

        try {
            // Starts as a blank bean so the event is still sent when the cart is empty or holds no
            // matching line; its fields then keep their defaults.
            CartProductBean productbean = new CartProductBean();
            // Its own try means a failed cart lookup still falls through to sending the event with
            // the blank bean.
            try {
                if (AppUtils2.isNotEmpty(mCartBean)) {
                    for (int i = 0; i < mCartBean.products.size(); i++) {
                        // Matching ignores case and stops at the first matching line; that line is
                        // copied through the CartProductBean constructor.
                        if (mCartBean.products.get(i).productId.equalsIgnoreCase(productInfoBean.productId)) {
                            productbean = new CartProductBean(mCartBean.products.get(i));
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            com.moengage.core.Properties properties = new com.moengage.core.Properties();
            // String concatenation turns a null sku into the text "null" instead of passing null.
            properties.addAttribute("product_name", "" + productbean.sku);
            properties.addAttribute("quantity", productbean.quantity);
            properties.addAttribute("price", productbean.price);
            properties.addAttribute("product_id", productbean.productId);
            properties.addAttribute("category_id", productInfoBean.metaCategory);
            properties.addAttribute("category_name", productInfoBean.firstCategorySeoName);
            properties.addAttribute("leaf_id", productInfoBean.lastCategoryId);
            properties.addAttribute("leaf_name", productInfoBean.lastCategorySeoName);
            properties.addAttribute("brand", productInfoBean.brand);
            if (AppUtils2.isNotEmpty(productInfoBean.images)) {
                String[] imgurl = productInfoBean.images;
                if (imgurl.length > 0)
                    properties.addAttribute("product_image", imgurl[0]);
            }

            // The cast requires an Activity; any other Context throws ClassCastException, which
            // the outer catch logs to Crashlytics.
            MoEngageTracker.sendMoeEvent("add_to_cart", properties, (Activity) context);

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.logCrashlytics("Exception in Addtocart Tracking");
        }
    }


    /**
     * Has no try, so any exception from the bean fields or MoEngage reaches the caller.
     */
    public static void trackShopMore(Activity activity, ProductInfoBean productInfoBean) {
        com.moengage.core.Properties properties = new com.moengage.core.Properties();
        properties.addAttribute("product_id", productInfoBean.productId);
        properties.addAttribute("price", AppUtils2.minPositive(productInfoBean.categoryId, productInfoBean.rating, productInfoBean.reviewsCount));
        properties.addAttribute("product_name", productInfoBean.productName);
        properties.addAttribute("category_id", productInfoBean.metaCategory);
        properties.addAttribute("leaf_id", productInfoBean.lastCategoryId);
        properties.addAttribute("category_name", productInfoBean.firstCategorySeoName);

        // The sub-category name and id are added only when AppUtils2.isNotEmpty accepts the second
        // category name; leaf fields are sent either way.
        if (AppUtils2.isNotEmpty(productInfoBean.secondCategorySeoName)) {
            properties.addAttribute("sub_category_name", productInfoBean.secondCategorySeoName);
            properties.addAttribute("sub_category_Id", productInfoBean.secondCategoryId);

        }
        properties.addAttribute("leaf_name", productInfoBean.lastCategorySeoName);
        MoEngageTracker.sendMoeEvent("shop_more", properties, activity);
    }


    /**
     * The caller supplies the map key and its int value, and the event name is fixed as
     * personalize_ab. Failures go only to the debug log.
     */
    public static void trackPersonalizeAb(Activity activity, String event_string, int event_value) {
        try {
            Hashtable<String, Object> map = new Hashtable<>();
            map.put(event_string, event_value);
            AnalyticsTracker.trackFirebaseEvent(activity, "personalize_ab", map, true);

        } catch (Exception e) {
            LogUtils.logDebug(e.toString());
        }
    }

    /**
     * isdm false sends SBoffers and true sends DMoffers under the same myapp.reco key.
     */
    public static void trackProductShare(Activity activity, boolean isdm) {
        Map<String, Object> productAttributes = new Hashtable<>();
        if (!isdm)
            productAttributes.put("myapp.reco", "SBoffers");
        else
            productAttributes.put("myapp.reco", "DMoffers");

        AnalyticsTracker.trackFirebaseEvent(activity, "Product detail share tapped", productAttributes, true);
    }


    public static void trackPincodeCheck(Activity activity) {
        try {
            Map<String, Object> productAttributes = new Hashtable<>();
            productAttributes.put("myapp.homenotification", "Pincode Delivery Check");
            // Sent under the same event name as trackProductShare; only the attribute key and
            // value differ.
            AnalyticsTracker.trackFirebaseEvent(activity, "Product detail share tapped", productAttributes, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackPriceCut(Activity activity, int cut) {
        try {
            Hashtable<String, Object> map = new Hashtable<>();
            map.put("myapp.PriceCut", cut);
            AnalyticsTracker.trackFirebaseEvent(activity, "Price Cut", map, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A true stockstatus is reported as out of stock. sellingPrice and exactMRP are used only for
     * the Target mbox.
     */
    public static void trackProductView(Activity activity, ProductInfoBean productInfoBean, boolean stockstatus, String sellingPrice, String exactMRP) {
        // A null bean returns before anything is sent, including the Firebase view_item event.
        if (productInfoBean == null) {
            return;
        }
        String breadcrumb = "";
        try {

            if (productInfoBean.breadcrumb != null) {
                // Collapses triple slashes, so "Men///Shirts///Casual" becomes "Men/Shirts/Casual"
                // and the screen is "ProductDetail/Men/Shirts/Casual". A null breadcrumb stays
                // empty and no screen is tracked.
                breadcrumb = productInfoBean.breadcrumb.replaceAll("///", "/");

                GoogleTracker.trackScreen(activity, "ProductDetail/" + breadcrumb);
            }
            LogUtils.logCrashlytics("Product details fragment onStart | Product: " + productInfoBean.productName);

            Hashtable products = new Hashtable<>();
            // The inner try lets the view continue without these keys if they cannot be stored.
            try {
                products.put("prod.id", productInfoBean.productId);
                LogUtils.logCrashlytics("Product details | Product ID: " + productInfoBean.productId);
                products.put("prod.breadcrumb", breadcrumb);
            } catch (Exception e) {

            }

            try {
                String auto_loc_pin = PrefsHelper.getString(activity, "pinCodeForZone", "");
                String current_zone = PrefsHelper.getString(activity, "currentZone", "0000");
                // A saved pin code marks the zone as Manual, otherwise Auto; with neither
                // preference saved the value is "0000|Auto".
                if (auto_loc_pin.length() > 0)
                    products.put("Loc.Attr", current_zone + "|Manual");
                else
                    products.put("Loc.Attr", current_zone + "|Auto");

            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                if (productInfoBean.productZone != null)
                    products.put("Loc.PrZone", productInfoBean.productZone);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            products.put("a.action", "product view");
            products.put("prod.viewed", 1);

            // "Men/Shirts/Casual" becomes "Men:Shirts:Casual" and is split on colons into
            // {"Men","Shirts","Casual"} before AppUtils2.buildHierarchy.
            breadcrumb = breadcrumb.replace("/", ":");

            String[] splitBreadcrumb = AppUtils2.buildHierarchy(breadcrumb.split(":"));

            try {
                // Each deeper level is stored only when every level above it is present and
                // non-null, up to four levels, each under a Prop key and a Level key.
                if (splitBreadcrumb.length > 0 && splitBreadcrumb[0] != null) {
                    products.put("cat.metaLevProp", splitBreadcrumb[0]);
                    products.put("cat.metaLevel", splitBreadcrumb[0]);
                    if (splitBreadcrumb.length > 1 && splitBreadcrumb[1] != null) {
                        products.put("cat.subLevProp", splitBreadcrumb[1]);
                        products.put("cat.subLevel", splitBreadcrumb[1]);
                        if (splitBreadcrumb.length > 2 && splitBreadcrumb[2] != null) {
                            products.put("cat.leafLevProp", splitBreadcrumb[2]);
                            products.put("cat.leafLevel", splitBreadcrumb[2]);
                            if (splitBreadcrumb.length > 3 && splitBreadcrumb[3] != null) {
                                products.put("cat.lev4prop", splitBreadcrumb[3]);
                                products.put("cat.lev4level", splitBreadcrumb[3]);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            products.put("cat.pageType", "Product View");

            // Built before the null check below, so a null product name appears as the text
            // "null", for example "Home:Men:Shirts:Casual:null".
            products.put("pageName.page", "Home" + ":" + breadcrumb + ":" + productInfoBean.productName);
            if (productInfoBean.productName != null){
                products.put("cat.productName", productInfoBean.productName);
            }

            if (stockstatus) {
                products.put("&&events", "event44");
                products.put("myapp.p_info", productInfoBean.category + " - " + "Out of stock");
            } else {
                products.put("myapp.p_info", productInfoBean.category + " - " + "In stock");
            }
            // Produces ";id;1;rating;;eVar36=meta" with ampersands in the meta level turned into
            // "and" and commas removed, so "Home & Kitchen, Decor" becomes "Home and Kitchen
            // Decor". An empty hierarchy throws here, and the outer catch skips every later step
            // in the try.
            products.put("&&products", ";" + productInfoBean.productId + ";" + "1" + ";" + productInfoBean.rating + ";;" +
                    "" + "eVar36=" + splitBreadcrumb[0].replaceAll("&", "and").replaceAll(",", "") + "");

            products.put("myapp.user_segment", getUserSegment(activity));
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pageDetail", "product");
                jsonObject.put("metaCat_id", productInfoBean.metaCategory);
                jsonObject.put("leafCat_id", productInfoBean.fabric);
                // Stored as a JSON string; leafCat_id is taken from the fabric field.
                products.put("productDetails", jsonObject.toString());
            } catch (Exception e) {

            }
            AnalyticsTracker.trackState(activity, "Home" + ":" + breadcrumb + ":" + productInfoBean.productName, products);
            try {
                Map<String, Object> eventValue = new HashMap<>();
                // Express-delivery products report the seller as the content id, and all others
                // report the product id. The price is taken from the rating field.
                if (productInfoBean.isExpressDelivery)
                    eventValue.put("af_content_id", productInfoBean.seller);
                else
                    eventValue.put("af_content_id", productInfoBean.productId);
                eventValue.put("af_currency", "INR");
                eventValue.put("af_content_type", "product");
                eventValue.put("af_price", productInfoBean.rating);
                AppsFlyerTracker.trackEvent(activity, "Product detail", eventValue);
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            MoEngageTracker.trackProductView(activity, "Product Page opened", productInfoBean, null, splitBreadcrumb[0]);
            // Target gets the same hierarchy array, so it needs at least three levels or
            // sendPdpMbox logs an exception and sends nothing.
            sendPdpMbox(splitBreadcrumb, productInfoBean, sellingPrice, exactMRP);


            com.moe.pushlibrary.MoEHelper.getInstance(activity).setUserAttribute("product_name", productInfoBean.productName);
            if (AppUtils2.isNotEmpty(productInfoBean.images) && productInfoBean.images.length > 0)
                com.moe.pushlibrary.MoEHelper.getInstance(activity).setUserAttribute("product_image", productInfoBean.images[0]);
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setUserAttribute("leaf_cat", productInfoBean.fabric);
            // sub_cat is set only when the hierarchy has at least two levels.
            if (AppUtils2.isNotEmpty(splitBreadcrumb) && splitBreadcrumb.length > 1)
                com.moe.pushlibrary.MoEHelper.getInstance(activity).setUserAttribute("sub_cat", splitBreadcrumb[1]);
            com.moe.pushlibrary.MoEHelper.getInstance(activity).setUserAttribute("product_id", productInfoBean.productId);

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        // Runs after the outer try, so view_item is logged even when an earlier step threw.
        logViewItem(activity, productInfoBean);
    }


    public static void trackCouponCopy(Activity activity, String couponCode) {
        try {
            Map<String, Object> productAttrs = new HashMap<>();
            productAttrs.put("ttcCouponCode", couponCode);
            AnalyticsTracker.trackFirebaseEvent(activity, "tap-to-copy-pdp", productAttrs, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the saved segment and offer with an underscore: "A" and "B" give "A_B", and with
     * neither saved the result is "_". It returns an empty string only when reading preferences
     * throws.
     */
    private static String getUserSegment(Activity activity) {
        try {
            String userSegment = PrefsHelper.getString(activity, "user_segment", "");
            String userOffer = PrefsHelper.getString(activity, "user_offer", "");
            return userSegment + "_" + userOffer;
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return "";
    }
}
