/*
 * Builds a SimilarSearchBean from a similar-search response: the reported product count plus one
 * SimilarSearchProduct for each element of the "products" array. Prices and quantities are read as
 * ints, the rating as a double, and the COD, wholesale and variant flags through
 * JsonUtils.optYesNo.
 */
package com.veldania.parser;

import com.veldania.bean.PDP.SimilarSearchBean;
import com.veldania.bean.PDP.SimilarSearchProduct;
import com.veldania.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Parser for SimilarSearchAPI response parsing
 */

public class SimilarSearchParser {

    /**
     * products_count is taken from the response as given, not counted from the "products" array.
     * Each product field is read with a JsonUtils accessor or JsonUtils.optYesNo on that
     * product's object.
     */
    public SimilarSearchBean getSimilarSearchProducts(JSONObject responseBean) {
        // A bean is always returned on normal completion; nothing here catches exceptions, so a
        // failure inside a JsonUtils call reaches the caller.
        SimilarSearchBean similarSearchBean = new SimilarSearchBean();
        similarSearchBean.productsCount = JsonUtils.optInt("products_count", responseBean);

        JSONArray jsonArray = JsonUtils.getJsonArray("products", responseBean);
        // The list is assigned even when "products" is missing, so callers get an empty list
        // rather than null.
        List<SimilarSearchProduct> similarSearchProducts = new ArrayList<SimilarSearchProduct>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each completed iteration adds exactly one product with no filtering, so the list
                // keeps the array's order and length.
                SimilarSearchProduct similarSearchProduct = new SimilarSearchProduct();
                JSONObject productJSON = JsonUtils.optJsonObjectAt(i, jsonArray);
                similarSearchProduct.productId = JsonUtils.optInt("product_id", productJSON);
                similarSearchProduct.listPrice = JsonUtils.optInt("list_price", productJSON);
                similarSearchProduct.thirdPrice = JsonUtils.optInt("third_price", productJSON);
                similarSearchProduct.isCod = JsonUtils.optYesNo("is_cod", productJSON);
                similarSearchProduct.isWholesaleProduct = JsonUtils.optYesNo("is_wholesale_product", productJSON);
                similarSearchProduct.minQty = JsonUtils.optInt("min_qty", productJSON);
                similarSearchProduct.productName = JsonUtils.optString("product", productJSON);
                similarSearchProduct.imageUrl = JsonUtils.optString("image_url", productJSON);
                similarSearchProduct.price = JsonUtils.optInt("price", productJSON);
                similarSearchProduct.retailPrice = JsonUtils.optInt("retail_price", productJSON);
                similarSearchProduct.score = JsonUtils.optString("score", productJSON);
                similarSearchProduct.averageRating = JsonUtils.optDouble("average_rating", productJSON);
                similarSearchProduct.variant = JsonUtils.optYesNo("variant", productJSON);

                similarSearchProducts.add(similarSearchProduct);
            }
        }
        similarSearchBean.similarSearchProducts = similarSearchProducts;
        return similarSearchBean;
    }
}
