/*
 * Packs three string fields (quantity range, price and shipping charge) into a Parcel and rebuilds
 * them in the same order, so the object can travel between Android components.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class BulkDiscount implements Parcelable{
    public String qtyRange;
    public String price;
    public String shippingCharge;


    public BulkDiscount() {

    }

    /**
     * Reads qtyRange, price and shippingCharge in the order writeToParcel writes them. A field
     * that was null when written comes back as null.
     */
    protected BulkDiscount(Parcel in) {
        this.qtyRange = in.readString();
        this.price = in.readString();
        this.shippingCharge = in.readString();
    }

    public static final Parcelable.Creator<BulkDiscount> CREATOR = new Parcelable.Creator<BulkDiscount>() {
        @Override
        public BulkDiscount createFromParcel(Parcel source) {
            return new BulkDiscount(source);
        }

        @Override
        public BulkDiscount[] newArray(int size) {
            return new BulkDiscount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.qtyRange);
        dest.writeString(this.price);
        dest.writeString(this.shippingCharge);
    }
}
