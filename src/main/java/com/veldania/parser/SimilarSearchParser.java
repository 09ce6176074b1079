package com.veldania.parser;

import com.veldania.bean.PDP.SimilarSearchBean;
import com.veldania.bean.PDP.SimilarSearchProduct;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.Utils;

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
     * Each product field is read with a JsonUtils accessor or Utils.setBooleanValue on that
     * product's object.
     */
    public SimilarSearchBean getSimilarSearchProducts(JSONObject responseBean) {
        SimilarSearchBean similarSearchBean = new SimilarSearchBean();
        similarSearchBean.productsCount = JsonUtils.getInt("products_count", responseBean);

        JSONArray jsonArray = JsonUtils.getJsonArray("products", responseBean);
        List<SimilarSearchProduct> similarSearchProducts = new ArrayList<SimilarSearchProduct>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                SimilarSearchProduct similarSearchProduct = new SimilarSearchProduct();
                JSONObject productJSON = JsonUtils.getJsonObject(i, jsonArray);
                // product_id is kept as an int here, unlike the string ids used by the personalize
                // parsers.
                similarSearchProduct.productId = JsonUtils.getInt("product_id", productJSON);
                similarSearchProduct.listPrice = JsonUtils.getInt("list_price", productJSON);
                similarSearchProduct.thirdPrice = JsonUtils.getInt("third_price", productJSON);
                similarSearchProduct.isCod = Utils.setBooleanValue(productJSON, "is_cod");
                similarSearchProduct.isWholesaleProduct = Utils.setBooleanValue(productJSON, "is_wholesale_product");
                similarSearchProduct.minQty = JsonUtils.getInt("min_qty", productJSON);
                similarSearchProduct.productName = JsonUtils.getString("product", productJSON);
                similarSearchProduct.imageUrl = JsonUtils.getString("image_url", productJSON);
                similarSearchProduct.price = JsonUtils.getInt("price", productJSON);
                similarSearchProduct.retailPrice = JsonUtils.getInt("retail_price", productJSON);
                similarSearchProduct.score = JsonUtils.getString("score", productJSON);
                // average_rating is the only field read as a double.
                similarSearchProduct.averageRating = JsonUtils.getDouble("average_rating", productJSON);
                similarSearchProduct.variant = Utils.setBooleanValue(productJSON, "variant");

                similarSearchProducts.add(similarSearchProduct);
            }
        }
        return similarSearchBean;
    }
}
