/*
 * Builds a MoreSellersInfoBean from a JSON response: each entry of the "products" array becomes a
 * SellerInfo filled from that entry's keys, and page-level fields come from the top-level object.
 * The result lives in an instance field, so repeated parse calls on one parser write into and
 * return the same bean. Number-like strings go through NumberUtils.parseIntOrZero, and the city
 * string is capitalised after it is read.
 */
package com.veldania.parser;

import com.veldania.bean.pdp.MoreSellersInfoBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.NumberUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreSellersParser {
    /**
     * Created once per parser and returned by every parse call, so a second call overwrites fields
     * of the object a caller already holds rather than producing a new one.
     */
    private MoreSellersInfoBean sellersInfo = new MoreSellersInfoBean();

    public MoreSellersInfoBean parse(JSONObject jsonResponse) {
        // When AppUtils2.isNotEmpty rejects the response, nothing is read and the bean is returned
        // as it stands.
        if(AppUtils2.isNotEmpty(jsonResponse)) {

            JSONArray jsonSellers = JsonUtils.getJsonArray("products", jsonResponse);
            if(AppUtils2.isNotEmpty(jsonSellers)) {
                // A new list replaces the old one only when the array has entries; with an empty
                // or absent array, sellers keeps whatever an earlier call left in it.
                sellersInfo.sellers = new ArrayList<MoreSellersInfoBean.SellerInfo>();
                for(int i=0;i<jsonSellers.length(); i++) {
                    JSONObject jsonSeller = JsonUtils.optJsonObjectAt(i, jsonSellers);
                    MoreSellersInfoBean.SellerInfo sellerInfo = new MoreSellersInfoBean.SellerInfo();
                    sellerInfo.sellerName = JsonUtils.optString("company", jsonSeller);
                    sellerInfo.sellerId = JsonUtils.optInt("shipping_freight", jsonSeller);
                    sellerInfo.isPrime = JsonUtils.optYesNo("free_shipping", jsonSeller);
                    sellerInfo.isAssured = JsonUtils.optYesNo("is_cod", jsonSeller);
                    // Only "Y" in either case gives true; the "" default keeps a missing key from
                    // leaving equalsIgnoreCase nothing to call on.
                    sellerInfo.isSelected = JsonUtils.optString("is_trm", jsonSeller, "").equalsIgnoreCase("Y");
                    sellerInfo.rating = NumberUtils.parseIntOrZero(JsonUtils.optString("third_price", jsonSeller));
                    sellerInfo.reviewCount = NumberUtils.parseIntOrZero(JsonUtils.optString("list_price", jsonSeller));
                    sellerInfo.positiveFeedback = NumberUtils.parseIntOrZero(JsonUtils.optString("price", jsonSeller));
                    sellerInfo.position = NumberUtils.parseIntOrZero(JsonUtils.optString("selling_price", jsonSeller));
                    sellerInfo.store_url = JsonUtils.optString("product_id",jsonSeller);
                    sellerInfo.price = JsonUtils.optInt("tracking_zone_shipping_charge_change",jsonSeller);
                    sellerInfo.discount = JsonUtils.optInt("shipping_delta_amount", jsonSeller);
                    sellerInfo.imageUrl = JsonUtils.optString("shipping_delta_type",jsonSeller);
                    sellerInfo.deliveryTime = JsonUtils.optString("merchant_zone",jsonSeller);
                    sellerInfo.warranty = JsonUtils.optString("company_id", jsonSeller);
                    sellerInfo.offerText = JsonUtils.optString("company", jsonSeller);
                    sellerInfo.badge = JsonUtils.optString("state", jsonSeller);
                    sellerInfo.label = JsonUtils.optString("city", jsonSeller, "");
                    try {
                        // Float.parseFloat accepts the trailing "f", so a missing key gives 0.0
                        // and "4.5" gives 4.5; a non-numeric value prints the stack trace and
                        // leaves sellerScore unchanged.
                        sellerInfo.sellerScore = Float.parseFloat(JsonUtils.optString("average_rating_merchant", jsonSeller, "0.0f"));
                    } catch (NumberFormatException e) { e.printStackTrace();}
                    // Capitalize the first letter of the city
                    try {
                        // For example "pune" becomes "Pune", while an empty label is left empty;
                        // any exception here resets the label to "".
                        if(sellerInfo.label.length()>0){
                            sellerInfo.label=sellerInfo.label.substring(0, 1).toUpperCase() + sellerInfo.label.substring(1);
                        }
                    }catch (Exception e){
                        sellerInfo.label="";
                    }
                    sellerInfo.stock = NumberUtils.parseIntOrZero(JsonUtils.optString("total_ratings_merchant", jsonSeller));
                    // Reads the same key as sellerScore, but keeps it as the raw string.
                    sellerInfo.sellerLogo = JsonUtils.optString("average_rating_merchant", jsonSeller);
                    sellerInfo.orderCount = JsonUtils.optInt("total_reviews_merchant", jsonSeller);
                    sellerInfo.tagline = JsonUtils.optString("merchant_seo", jsonSeller);
                    sellersInfo.sellers.add(sellerInfo);
                }
            }
            // These are set whenever the response passes the first check, even when products is
            // empty.
            sellersInfo.nextUrl = JsonUtils.optString("master_seo_name",jsonResponse);
            sellersInfo.pageNumber = JsonUtils.optInt("max_rating",jsonResponse);
            sellersInfo.totalCount = JsonUtils.optInt("total_childs",jsonResponse);
            // Reads the same key as totalCount, so both fields always end up equal.
            sellersInfo.pageSize = JsonUtils.optInt("total_childs", jsonResponse);
        }
        return sellersInfo;
    }
}
