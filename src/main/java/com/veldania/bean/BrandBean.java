/*
 * Mutable holder of one brand, filled through setters. Only the id and the name have getters, so
 * the image and the description cannot be read back through this class.
 */
package com.veldania.bean;

/**
 * One brand of the factory outlet: its id, name, logo image and description.
 */
public class BrandBean {

    /**
     * Fields stay null until set, and the setters store what they get without checks.
     */
    private String brandId;
    private String brandName;
    private String image;
    private String description;

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
