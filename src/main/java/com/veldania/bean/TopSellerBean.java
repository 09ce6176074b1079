/*
 * Read-only record of one top seller: the fields are private with getters only, and no constructor
 * or setter here fills them. Serializable lets it be put whole into an Intent or a Bundle.
 */
package com.veldania.bean;

import java.io.Serializable;

/**
 * One top-selling product of a category on the top seller screen: its id, name, image, MRP, price
 * and CluesBucks, the amounts as the server writes them.
 */
public class TopSellerBean implements Serializable {

    private String productId;
    private String name;
    private String image;
    /**
     * The amounts are strings, so any formatting or arithmetic is left to the caller.
     */
    private String mrp;
    private String price;
    private String bucks;

    public String getProductId() {
        return productId;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getMrp() {
        return mrp;
    }

    public String getPrice() {
        return price;
    }

    public String getBucks() {
        return bucks;
    }
}
