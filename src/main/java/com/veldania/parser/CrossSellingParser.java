/*
 * Flattens cross-selling groups into one list of WishlistBean, discarding the grouping: every
 * entry of every group's "data" array becomes a bean, in group order and then item order. Prices,
 * ids, name and discount are copied as strings, and the icon image path is wrapped in an
 * ImageBean. A parse failure stops the walk but still returns the beans built so far.
 */
package com.veldania.parser;

import com.veldania.bean.cart.ImageBean;
import com.veldania.bean.cart.WishlistBean;
import com.veldania.utils.JsonUtils;
import com.veldania.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrossSellingParser {

    /**
     * Never returns null; input that is not JSON yields an empty list.
     */
    public List<WishlistBean> parseCrossSellingProducts(String message) {

        List<WishlistBean> crossSellingBeans = new ArrayList<WishlistBean>();
        try {
            JSONObject responseJsonObject = JsonUtils.getJsonObject("response", new JSONObject(message));
            JSONArray crossSellingGroupArray = JsonUtils.getJsonArray("cross_selling_group_data", responseJsonObject);
            // A missing or empty group array leaves the list empty; a group whose data is missing
            // or empty is skipped.
            if(crossSellingGroupArray != null && crossSellingGroupArray.length() > 0) {
                for(int index = 0; index < crossSellingGroupArray.length(); index++) {
                    JSONObject crossSellingGroupJsonObject = JsonUtils.optJsonObjectAt(index, crossSellingGroupArray);
                    JSONArray crossSellingItemsArray = JsonUtils.getJsonArray("data", crossSellingGroupJsonObject);
                    if(crossSellingItemsArray != null && crossSellingItemsArray.length() > 0) {
                        for(int crossSellingIndex = 0; crossSellingIndex < crossSellingItemsArray.length(); crossSellingIndex++) {
                            JSONObject crossSellingProductJsonObject = JsonUtils.optJsonObjectAt(crossSellingIndex, crossSellingItemsArray);
                            WishlistBean wishlistBean = new WishlistBean();
                            wishlistBean.itemId = JsonUtils.optString("item_id", crossSellingProductJsonObject);
                            wishlistBean.discountPercent = JsonUtils.optString("discount_percent", crossSellingProductJsonObject);
                            wishlistBean.productId = JsonUtils.optString("product_id", crossSellingProductJsonObject);
                            wishlistBean.productName = JsonUtils.optString("name", crossSellingProductJsonObject);
                            wishlistBean.price = JsonUtils.optString("price", crossSellingProductJsonObject);
                            // listPrice is taken from base_price and thirdPrice from final_price.
                            wishlistBean.listPrice = JsonUtils.optString("base_price", crossSellingProductJsonObject);
                            wishlistBean.thirdPrice = JsonUtils.optString("final_price", crossSellingProductJsonObject);
                            // An ImageBean is attached to every product, even one with no image
                            // object.
                            ImageBean crossSellingImageBean = new ImageBean();
                            JSONObject imageJsonObject = JsonUtils.getJsonObject("image", crossSellingProductJsonObject);
                            crossSellingImageBean.url = JsonUtils.optString("icon_image_path", imageJsonObject);
                            wishlistBean.image =  crossSellingImageBean;
                            crossSellingBeans.add(wishlistBean);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Beans added before the exception stay in the returned list.
            LogUtils.logException(e);
        }

        return crossSellingBeans;
    }
}
