/*
 * Describes one product line in a refund or return as a Parcelable written and read by position.
 * Besides identifiers, brand, category, image URL, size and colour, it keeps price and quantity as
 * unparsed strings, plus a map of extra attributes. The constructor reads in the same order
 * writeToParcel writes, with the attribute map sixth, between price and quantity.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class RefundProductBean implements Parcelable {
    String productId, brand, category, imageUrl, price, quantity, size, color;
    HashMap<String, String> attributes;
    public static final Creator<RefundProductBean> CREATOR = new RefundProductBeanCreator();

    /**
     * The sixth value is a Serializable map, not a string. Moving it in only one method puts the
     * map where the other method expects a string.
     */
    protected RefundProductBean(Parcel in) {
        setProductId(in.readString());
        setBrand(in.readString());
        setCategory(in.readString());
        setImageUrl(in.readString());
        setPrice(in.readString());
        // The cast is unchecked, so the value comes back as whatever map object writeToParcel
        // serialized.
        setAttributes((HashMap<String, String>) in.readSerializable());
        setQuantity(in.readString());
        setSize(in.readString());
        setColor(in.readString());
    }

    public RefundProductBean() {

    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setAttributes(HashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * Returns the stored map itself, not a copy.
     */
    public HashMap<String, String> getAttributes() {
        return attributes;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getProductId());
        parcel.writeString(getBrand());
        parcel.writeString(getCategory());
        parcel.writeString(getImageUrl());
        parcel.writeString(getPrice());
        parcel.writeSerializable(getAttributes());
        parcel.writeString(getQuantity());
        parcel.writeString(getSize());
        parcel.writeString(getColor());

    }
}
