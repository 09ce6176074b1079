/*
 * Parses a sales-booster response string into three lists of discounted products, cart, wishlist
 * and visitor, found under response.products. parse builds the JSON, and for each of the three
 * keys the list reader turns every entry into a SaleBoosterData. It keeps only entries with a
 * name, a validity date and a discount, and tags each one with the landing page number of its
 * list. Invalid JSON or a missing "response" object gives null.
 */
package com.veldania.parser;

import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SalesBoosterParser {

    /**
     * method to parse the sallesBooster response.
     *
     * @param response raw response text
     * @return SalesBoosterBean, or null when the response is invalid
     */
    public SalesBoosterBean parse(String response){
        SalesBoosterBean bean = null;
        try {
            // new JSONObject throws on text that is not a JSON object, and getJSONObject throws
            // when "response" is absent; both land in the catch, which logs the raw text and
            // returns null.
            JSONObject jo = new JSONObject(response);
            JSONObject rat = jo.getJSONObject("response");
            bean = new SalesBoosterBean();

            JSONObject products = JsonUtils.getJsonObject("products", rat);
            // Without a "products" object the bean is still returned, with all three lists left
            // unset.
            if (products != null) {
                bean.cart = parseSaleBoosterData("cart", products);
                bean.wishlist = parseSaleBoosterData("wishlist", products);
                bean.visitor = parseSaleBoosterData("visitor", products);
            }
        }
        catch (Exception e) {
            LogUtils.logDebug("invalid response value: " + response);
            bean = null;
        }
        return bean;
    }

    /**
     * Returns null when the key is absent, and an empty list when the key is present but no array
     * is read. Entries that are not objects or fail validation are skipped.
     */
    private List<SaleBoosterData> parseSaleBoosterData(String type, JSONObject products) {
        List<SaleBoosterData> datas = null;
        if(products.has(type)){
            JSONArray jsonArray = JsonUtils.getJsonArray(type, products);
            datas = new ArrayList<SaleBoosterData>();
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // Elements that are not JSON objects come back null here and are passed over.
                    JSONObject product = JsonUtils.optJsonObjectAt(i, jsonArray);
                    if(product != null){
                        SaleBoosterData data = parseSaleBoosterData(product);
                        if(data != null){
                            // landing page: 1 = cart, 2 = wishlist, 3 = visitor
                            if(type.equalsIgnoreCase("cart")){
                                data.landingPage = 1;
                            }
                            else if(type.equalsIgnoreCase("wishlist")){
                                data.landingPage = 2;
                            }
                            else if(type.equalsIgnoreCase("visitor")){
                                data.landingPage = 3;
                            }
                            datas.add(data);
                        }
                    }
                }
            }
        }
        return datas;
    }

    private SaleBoosterData parseSaleBoosterData(JSONObject product) {
        SaleBoosterData data = new SaleBoosterData();
        data.productId = JsonUtils.optString("product_id", product);
        data.validTill = JsonUtils.optString("valid_till", product);
        data.discountByMerchant = JsonUtils.optString("discount_value", product);
        data.percentageDiscountByMerchant = JsonUtils.optString("percentage_discount_by_value", product);
        data.name = JsonUtils.optString("name", product);

        // The image path sits one level down, inside the product's "image" object.
        JSONObject imageJson = JsonUtils.getJsonObject("image", product);
        data.image = JsonUtils.optString("icon_image_path", imageJson);

        data.priceAfterSalesBoosterPromotion = JsonUtils.optString("final_price", product);

        // An entry is kept only when name, validTill and discountByMerchant are all non-empty;
        // image and final price are not checked.
        if(AppUtils2.isNotEmpty(data.name) && AppUtils2.isNotEmpty(data.validTill) && AppUtils2.isNotEmpty(data.discountByMerchant)){
            return data;
        }
        else{
            return null;
        }
    }
}
