/*
 * Response model for a trending-products call, holding a product list and an item count alongside
 * whatever VolleyResponse carries.
 */
package com.veldania.bean;

import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;
import java.util.List;

public class TrendingProductsBean extends VolleyResponse{


    public List<Products> productsList;
    public int itemCount;

    /**
     * Products is an inner, non-static class, so every instance is tied to an enclosing
     * TrendingProductsBean and cannot be created without one.
     */
    public class Products {
     public String productId,productName,companyName,seo_name,
             discount,imageUrl;
        public int categoryId, retailPrice, price, listPrice,
               min_qty, mobile_boost_index, thirdPrice;
     public boolean is_cod, is_wholesale_product, wholesale_type,
              special_offer_badge, freebee_inside, price_see_inside,
              deal_inside_badge;

        public ArrayList<BadgesInfo> badgesInfo;

    }
}
