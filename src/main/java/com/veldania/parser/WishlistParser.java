/*
 * Parses wishlist JSON into a Wishlist of WishlistBean items and keeps the static
 * AppConfig.WishlistIds and AppConfig.selectedItem in step with it. parseWishlist reads full
 * product objects, filling each bean field by field so one bad field never drops a product.
 * parseWishlistCount reads a status-wrapped response, returns the item count and rebuilds
 * WishlistIds without duplicates from a plain products array. It clears WishlistIds without
 * creating it, so parseWishlist must run first; otherwise it throws, and the catch returns null
 * after selectedItem was already overwritten.
 */
package com.veldania.parser;

import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.Wishlist;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.bean.cart.WishlistProductPromotion;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WishlistParser {

    /**
     * Builds a Wishlist from the response and also refills the shared AppConfig.WishlistIds
     * with product ids, in response order. Returns null only for a null response, and even then
     * the shared list has already been emptied.
     */
    public static Wishlist parseWishlist(JSONObject response) {
        // The reset comes before the null check, so a null response still leaves WishlistIds
        // empty rather than holding a previous wishlist's ids.
        if (AppConfig.WishlistIds !=null){
            // Clearing in place keeps the same list object for anyone already holding it.
            AppConfig.WishlistIds.clear();
        }else{
            AppConfig.WishlistIds =new ArrayList<String>();
        }
        if (response ==null){
            return null;
        }
        // available is set to true only when at least one product carries promotion details.
        Wishlist wishlistObject =new Wishlist();
        ArrayList<WishlistBean> wishlistBeans = new ArrayList<>();
        try{
            // Without a products key the result has an empty item list, not null.
            if(response.has("products")) {
                JSONArray productArray = response.getJSONArray("products");

                // A non-object entry throws here and ends the loop through the outer catch, and
                // the beans parsed before it are still returned.
                for(int i=0; i< productArray.length(); i++) {
                    JSONObject product =productArray.getJSONObject(i);
                    WishlistBean bean =new WishlistBean ();
                    try{if(product.has("wishlist_cart_id")) {
                        bean.wishlist_cart_id =product.getString("wishlist_cart_id");
                        // Overwritten for each product, so it ends as the last product's
                        // wishlist_cart_id.
                        AppConfig.selectedItem =product.getString("wishlist_cart_id");

                    }}catch(JSONException e){
                        e.printStackTrace();
                    }
                    try{
                        if(product.has("product_id")) {
                            bean.productId = product.getString("product_id");
                            if(AppConfig.WishlistIds !=null){
                                // Ids are added in response order and duplicates are kept, unlike
                                // parseWishlistCount; the null check always passes because the
                                // list was ensured at the top.
                                AppConfig.WishlistIds.add(product.getString("product_id"));
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                    try{if(product.has("item_id")) {
                        bean.itemId = product.getString("item_id");
                    }}catch(Exception e){
                        e.printStackTrace();
                    }
                    try{if(product.has("name")) {
                        bean.productName = product.getString("name");
                    }}catch(Exception e){
                        e.printStackTrace();
                    }
                    try{if(product.has("list_price")) {
                        bean.listPrice = product.getString("list_price");
                    }}catch(Exception e){
                        e.printStackTrace();
                    }
                    try{if(product.has("price")) {
                        bean.price = product.getString("price");
                    }}catch(Exception e){
                        e.printStackTrace();
                    }
                    try{if(product.has("third_price")) {
                        bean.thirdPrice = product.getString("third_price");
                    }}catch(Exception e){
                        e.printStackTrace();
                    }
                    try{if(product.has("tracking")) {
                        // Any tracking value other than "B", in any case, marks the item as one with variants. A
                        // missing key leaves the bean's default.
                        bean.isVariant = !product.getString("tracking").equalsIgnoreCase("B");
                    }}catch(Exception e){
                        e.printStackTrace();
                    }

                    // discountPercent is filled from the "amount" key.
                    bean.discountPercent =JsonUtils.optString("amount", product);

                    try{
                        // Image lookup order: product_images.M is used first, and only if it has
                        // icon_image_path. The top-level "image" object is tried only when that
                        // left image null.
                        if (product.has("product_images")) {
                            // If product_images is not an object, getJSONObject throws into the
                            // catch below, which also skips the "image" fallback for this product.
                            JSONObject productImageObject = JsonUtils.getJsonObject("M", product.getJSONObject("product_images"));
                            if (productImageObject !=null) {
                                if (productImageObject.has("icon_image_path")) {
                                    ImageBean imageBean =new ImageBean();
                                    try{
                                        // Repeats the outer check, so the url is always set when
                                        // this block runs.
                                        if (productImageObject.has("icon_image_path")) {
                                            imageBean.url =productImageObject.getString("icon_image_path");
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    try{
                                        if (productImageObject.has("alt")) {
                                            imageBean.alt =productImageObject.getString("alt");
                                        }
                                    }catch(JSONException e){
                                        e.printStackTrace();
                                    }
                                    bean.image=imageBean;
                                }
                            }
                        }
                        // Also reached when product_images.M exists but lacks icon_image_path,
                        // since image is still null then.
                        if(bean.image ==null && product.has("image")){
                            JSONObject productImageObject =product.getJSONObject("image");
                            // The fallback bean is attached even when it has neither url nor alt.
                            ImageBean imageBean =new ImageBean();
                            try{
                                if (productImageObject.has("icon_image_path")) {
                                    imageBean.url =productImageObject.getString("icon_image_path");
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            try{
                                if (productImageObject.has("alt")) {
                                    imageBean.alt =productImageObject.getString("alt");
                                }
                            }catch(JSONException e){
                                e.printStackTrace();
                            }
                            bean.image=imageBean;
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                    // The integer is turned into text, so 499 becomes "499".
                    bean.productPrePriceTotal = JsonUtils.optInt("product_pre_price_total", product) + "";

                    JSONObject productInCartPromotionDetail = JsonUtils.getJsonObject("product_in_cart_promotion_detail", product);
                    if(AppUtils2.isNotEmpty(productInCartPromotionDetail)) {
                        WishlistProductPromotion wishlistProductPromotion = new WishlistProductPromotion();
                        // totalPreDiscountFundedByMc is filled from discount_by_merchant and
                        // validFor is an integer turned into text.
                        wishlistProductPromotion.totalPreDiscountFundedByMc = JsonUtils.optInt("discount_by_merchant", productInCartPromotionDetail) + "";
                        wishlistProductPromotion.validFor = JsonUtils.optInt("valid_for", productInCartPromotionDetail) + "";
                        wishlistProductPromotion.validTill = JsonUtils.optString("valid_till", productInCartPromotionDetail);
                        bean.wishlistProductPromotion = wishlistProductPromotion;
                        wishlistObject.available = true;
                    }

                    wishlistBeans.add(bean);
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        // Assigned after the catch, so a failure part way through still returns the items built
        // before it.
        wishlistObject.items =wishlistBeans;
        return wishlistObject;
    }

    /**
     * Returns null when status is not 200, when there is no "response" key, or on any parse
     * failure. Otherwise returns the count and rewrites AppConfig.selectedItem and WishlistIds.
     */
    public Integer parseWishlistCount(String response){
        try{
            JSONObject jsonObject = new JSONObject(response);
            // getInt throws when status is missing, and the catch then returns null.
            if(jsonObject.getInt("status") != 200 ){
                return null;
            }
            if(jsonObject.has("response")){
                JSONObject responseObject = JsonUtils.getJsonObject("response", jsonObject);
                // Written before the count is read, so it changes even if a later step fails.
                AppConfig.selectedItem = JsonUtils.optString("wishlist_cart_id",responseObject);

                int itemCount = 0;
                try {
                    itemCount = JsonUtils.optInt("itemCount", responseObject);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int totalCount = JsonUtils.optInt("totalCount", responseObject);

                // The total count wins unless it is not positive while an item count is given
                if(totalCount > 0 || itemCount <= 0){
                    // Examples: totalCount 0 and itemCount 4 return 4; totalCount 6 and itemCount
                    // 4 return 6; both 0 return 0.
                    itemCount = totalCount;
                }
                // Here products is an array of id strings, read with getString rather than as
                // product objects.
                JSONArray productsArray = JsonUtils.getJsonArray("products", responseObject);
                if(productsArray != null){
                    // Expects WishlistIds to exist already, for example from parseWishlist.
                    // This method never creates it.
                    AppConfig.WishlistIds.clear();
                    for(int i=0;i < productsArray.length();i++){
                        // The contains check removes duplicates, so ["a","b","a"] leaves [a, b],
                        // at the cost of a linear scan for each entry.
                        if(!AppConfig.WishlistIds.contains(productsArray.getString(i))) {
                            AppConfig.WishlistIds.add(productsArray.getString(i));
                        }
                    }
                }else{
                    // Without a products array the shared list ends empty, not holding older ids.
                    AppConfig.WishlistIds.clear();
                }
                // Returned even when the status was 200 but no count keys were present.
                return itemCount;
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
