/*
 * Parcelable price tier whose four values are all strings, written and read in the order quantity,
 * price, shippingCost, minQuantity.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One bulk or wholesale price tier: quantity range, price, shipping cost and the lower quantity limit.
 */
public class PriceInfoBean implements Parcelable {
    /**
     * All four values stay as the strings sent, so a range or an amount is parsed, if at all, by
     * the reader; this minQuantity is a string, unlike WholesaleBean's int.
     */
    public String quantity;
    public String price;
    public String shippingCost;
    public String minQuantity;

    public PriceInfoBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.quantity);
        dest.writeString(this.price);
        dest.writeString(this.shippingCost);
        dest.writeString(this.minQuantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes; any drift would swap price and quantity.
     */
    protected PriceInfoBean(Parcel in) {
        this.quantity = in.readString();
        this.price = in.readString();
        this.shippingCost = in.readString();
        this.minQuantity = in.readString();
    }

    public static final Parcelable.Creator<PriceInfoBean> CREATOR = new Parcelable.Creator<PriceInfoBean>() {
        @Override
        public PriceInfoBean createFromParcel(Parcel source) {
            return new PriceInfoBean(source);
        }

        @Override
        public PriceInfoBean[] newArray(int size) {
            return new PriceInfoBean[size];
        }
    };
}
