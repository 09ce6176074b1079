/*
 * Carries a gift certificate's code and value as strings and moves them across Android parcels.
 * writeToParcel writes the two strings in a fixed order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class GiftCert implements Parcelable {
    public String certCode;
    public String certValue;

    public GiftCert() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.certCode);
        dest.writeString(this.certValue);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must mirror writeToParcel's order, because parcels carry no field names: swapping
     * these lines would put the value into certCode.
     */
    private GiftCert(Parcel in) {
        this.certCode = in.readString();
        this.certValue = in.readString();
    }

    public static final Parcelable.Creator<GiftCert> CREATOR = new Parcelable.Creator<GiftCert>() {
        @Override
        public GiftCert createFromParcel(Parcel source) {
            return new GiftCert(source);
        }

        @Override
        public GiftCert[] newArray(int size) {
            return new GiftCert[size];
        }
    };
}
