/*
 * Holder of one recommendation block: a count plus a list of product rows, each row a public-field
 * record.
 */
package com.veldania.bean;

import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A block of recommended products (PersonalizeParser.parseRecommendations): the item count and up to 20 products.
 */
public class ProductGroupBean {
    /**
     * Set on its own; nothing here derives it from productList's size, so the two can differ.
     */
    public int count;
    public List<ProductItemBean> productList;

    public static class ProductItemBean {
        public String prodName;
        public String prodId;
        public String imageUrl;
        /**
         * Prices are ints, so only whole amounts fit, while percentage stays a string.
         */
        public int listPrice;
        public int thirdPrice;
        public int price;
        public int retail;
        public String percentage;
        public String brand;
        public int catId;
        public ArrayList<BadgesInfo> badgesInfo;
    }
}
