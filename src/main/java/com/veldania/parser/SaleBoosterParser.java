/*
 * Parses the sales-booster response into a SalesBoosterBean with three lists, one each for the
 * cart, wishlist and visitor arrays under response.products. parseSalesBooster drives the flow and
 * parseSaleBoosterList handles one named array, tagging each kept entry with a landing-page code.
 * parseSaleBoosterItem maps a single object and discards incomplete ones.
 */
package com.veldania.parser;

import com.veldania.bean.home.SaleBoosterData;
import com.veldania.bean.home.SalesBoosterBean;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaleBoosterParser {
    /**
     * Reads every field first, then returns null if name, valid_till or discount_value fails
     * AppUtils2.isNotEmpty, so callers must drop null results. The image path comes from
     * icon_image_path inside the nested "image" object, not from the item itself.
     */
    private SaleBoosterData parseSaleBoosterItem(JSONObject saleBoosterResultJsonObject) {
        SaleBoosterData saleBoosterData = new SaleBoosterData();

        saleBoosterData.productId = JsonUtils.optString("product_id", saleBoosterResultJsonObject);
        saleBoosterData.validTill = JsonUtils.optString("valid_till", saleBoosterResultJsonObject);
        saleBoosterData.discountByMerchant = JsonUtils.optString("discount_value", saleBoosterResultJsonObject);
        saleBoosterData.percentageDiscountByMerchant = JsonUtils.optString("percentage_discount_by_value", saleBoosterResultJsonObject);
        saleBoosterData.name = JsonUtils.optString("name", saleBoosterResultJsonObject);
        saleBoosterData.image = JsonUtils.optString("icon_image_path", JsonUtils.getJsonObject("image", saleBoosterResultJsonObject));
        saleBoosterData.priceAfterSalesBoosterPromotion = JsonUtils.optString("final_price", saleBoosterResultJsonObject);

        if (!AppUtils2.isNotEmpty(saleBoosterData.name) || !AppUtils2.isNotEmpty(saleBoosterData.validTill) || !AppUtils2.isNotEmpty(saleBoosterData.discountByMerchant))
            return null;

        return saleBoosterData;
    }

    /**
     * Returns null when the type key is absent. It returns an empty list when the key exists but
     * holds no array or no valid items, so the bean can tell a missing section from an empty one.
     */
    private List<SaleBoosterData> parseSaleBoosterList(String type, JSONObject productJsonObject) {
        List<SaleBoosterData> saleBoosterDataList = null;

        if (productJsonObject.has(type)) {
            JSONArray saleBoosterJsonArray = JsonUtils.getJsonArray(type, productJsonObject);
            saleBoosterDataList = new ArrayList<>();

            if (saleBoosterJsonArray != null) {
                for (int itemCount = 0; itemCount < saleBoosterJsonArray.length(); itemCount++) {
                    JSONObject singleItemJsonObject = JsonUtils.optJsonObjectAt(itemCount, saleBoosterJsonArray);

                    if(singleItemJsonObject!=null) {
                        SaleBoosterData saleBoosterData = parseSaleBoosterItem(singleItemJsonObject);
                        if (saleBoosterData != null) {
                            // Type names are matched ignoring case and mapped to landingPage 1 for
                            // cart, 2 for wishlist and 3 for visitor. Any other type leaves
                            // landingPage untouched.
                            if(type.equalsIgnoreCase("cart")) {
                                saleBoosterData.landingPage = 1;
                            }else if(type.equalsIgnoreCase("wishlist")) {
                                saleBoosterData.landingPage = 2;
                            }else if(type.equalsIgnoreCase("visitor")) {
                                saleBoosterData.landingPage = 3;
                            }

                            saleBoosterDataList.add(saleBoosterData);
                        }
                    }
                }
            }
        }
        return saleBoosterDataList;
    }

    /**
     * Logs the raw response and returns null when it is not valid JSON or lacks a "response"
     * object. If "products" is missing, the bean is still returned but none of its three lists is
     * assigned.
     */
    public SalesBoosterBean parseSalesBooster(String response) {
        try {
            JSONObject rootJsonObj = new JSONObject(response);
            JSONObject responseJson = rootJsonObj.getJSONObject("response");
            SalesBoosterBean salesBoosterBean = new SalesBoosterBean();

            JSONObject productJsonObj = JsonUtils.getJsonObject("products",responseJson);
            if (productJsonObj != null) {
                salesBoosterBean.cart = parseSaleBoosterList("cart", productJsonObj);
                salesBoosterBean.wishlist = parseSaleBoosterList("wishlist", productJsonObj);
                salesBoosterBean.visitor = parseSaleBoosterList("visitor", productJsonObj);
            }

            return salesBoosterBean;
        } catch (Exception e) {
            LogUtils.logDebug("invalid response value: " + response);
            return null;
        }
    }
}
