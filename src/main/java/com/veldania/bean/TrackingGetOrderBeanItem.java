/*
 * Parcelable holder for one order line item: product name, image reference, quantity, price and
 * options, all kept as strings as received.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class TrackingGetOrderBeanItem implements Parcelable {

    public String product_name;
    public String product_image;
    public String product_qty;
    public String product_prize;
    public String product_options;

    public TrackingGetOrderBeanItem() {
    }

    /**
     * Writes the five strings in declaration order, and the Parcel constructor reads them back in
     * the same order. Both sides must stay in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.product_name);
        dest.writeString(this.product_image);
        dest.writeString(this.product_qty);
        dest.writeString(this.product_prize);
        dest.writeString(this.product_options);
    }

    protected TrackingGetOrderBeanItem(Parcel in) {
        this.product_name = in.readString();
        this.product_image = in.readString();
        this.product_qty = in.readString();
        this.product_prize = in.readString();
        this.product_options = in.readString();
    }

    /**
     * Android finds this field by name to rebuild instances from a parcel, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<TrackingGetOrderBeanItem> CREATOR = new Creator<TrackingGetOrderBeanItem>() {
        @Override
        public TrackingGetOrderBeanItem createFromParcel(Parcel source) {
            return new TrackingGetOrderBeanItem(source);
        }

        @Override
        public TrackingGetOrderBeanItem[] newArray(int size) {
            return new TrackingGetOrderBeanItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
