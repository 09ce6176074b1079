/*
 * Holds a product id, a variant id, and two string maps of attributes and selected attributes,
 * plus a JSONObject of details. Getters and setters cover some of these fields. Only the ids and
 * the two maps go through the parcel; jsonDetails is not written, so it is null in a copy rebuilt
 * through CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

import org.json.JSONObject;

public class ProductVariantDetailsBean implements Parcelable {

	private String productId;
	private String variantId;
	/**
	 * Starts as an empty map, so getAttributes returns a map rather than null until setAttributes
	 * replaces it.
	 */
	private HashMap<String, String> attributes = new HashMap<>();
	public JSONObject jsonDetails;
	private HashMap<String, String> selectedAttributes = new HashMap<>();
	
	
	public ProductVariantDetailsBean(){}

	public String getProductId() {
		return productId;
	}

	/**
	 * Returns the stored map itself, so changes made through it change this bean.
	 */
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setVariantId(String variantId) {
		this.variantId = variantId;
	}

	public void setSelectedAttributes(HashMap<String, String> selectedAttributes) {
		this.selectedAttributes = selectedAttributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.productId);
        dest.writeString(this.variantId);
        // HashMap is Serializable, so each map is written whole, and a null map is read back as
        // null.
        dest.writeSerializable(this.attributes);
        dest.writeSerializable(this.selectedAttributes);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Package-private, so code outside this package rebuilds a bean from a parcel through CREATOR.
     */
    ProductVariantDetailsBean(Parcel in) {
        this.productId = in.readString();
        this.variantId = in.readString();
        this.attributes = (HashMap<String, String>) in.readSerializable();
        this.selectedAttributes = (HashMap<String, String>) in.readSerializable();
    }

    public static final Creator<ProductVariantDetailsBean> CREATOR = new Creator<ProductVariantDetailsBean>() {
        @Override
        public ProductVariantDetailsBean createFromParcel(Parcel source) {
            return new ProductVariantDetailsBean(source);
        }

        @Override
        public ProductVariantDetailsBean[] newArray(int size) {
            return new ProductVariantDetailsBean[size];
        }
    };
}
