/*
 * Describes one product variant: a details bean, name, code, images, colour name and prices.
 * writeToParcel and the public Parcel constructor use the same field order, and CartProductBean
 * reads variants through CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CartProductVariantBean implements Parcelable {

    public boolean isSelected;
    public ProductVariantDetailsBean details;
    public String variantName;
    public String code;
    public ArrayList<ImageBean> images;
    public String colorName;
    public List<Price> prices;
    /**
     * isSelected and updating are never parcelled, so a variant rebuilt from a Parcel starts with
     * both false.
     */
    public boolean updating;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // details is written with its class name so the reader can resolve it with
        // ProductVariantDetailsBean's class loader. images and prices follow as typed lists, read
        // back with their element CREATORs.
        dest.writeParcelable(this.details, flags);
        dest.writeString(this.variantName);
        dest.writeString(this.code);
        dest.writeTypedList(this.images);
        dest.writeString(this.colorName);
        dest.writeTypedList(this.prices);
    }

    public CartProductVariantBean() {
    }

    public CartProductVariantBean(Parcel in) {
        this.details = in.readParcelable(ProductVariantDetailsBean.class.getClassLoader());
        this.variantName = in.readString();
        this.code = in.readString();
        this.images = in.createTypedArrayList(ImageBean.CREATOR);
        this.colorName = in.readString();
        this.prices = in.createTypedArrayList(Price.CREATOR);
    }

    public static final Creator<CartProductVariantBean> CREATOR = new Creator<CartProductVariantBean>() {
        @Override
        public CartProductVariantBean createFromParcel(Parcel source) {
            return new CartProductVariantBean(source);
        }

        @Override
        public CartProductVariantBean[] newArray(int size) {
            return new CartProductVariantBean[size];
        }
    };
}
