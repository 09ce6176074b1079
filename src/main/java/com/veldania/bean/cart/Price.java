/*
 * Parcelable price tier: the price travels as a string and the quantity as an int, written and
 * read in that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One price tier of a cart product: the price and the quantity it applies from.
 */
public class Price implements Parcelable {
    public String price;
    /**
     * Defaults to 0 when never set. In the parcel it is an int that follows the price string, so
     * writer and reader must both keep that order.
     */
    public int quantity;

    public Price() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.price);
        dest.writeInt(this.quantity);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    protected Price(Parcel in) {
        this.price = in.readString();
        this.quantity = in.readInt();
    }

    public static final Parcelable.Creator<Price> CREATOR = new Parcelable.Creator<Price>() {
        @Override
        public Price createFromParcel(Parcel source) {
            return new Price(source);
        }

        @Override
        public Price[] newArray(int size) {
            return new Price[size];
        }
    };
}
