/*
 * Groups the offers attached to a product into one Parcelable: three SaleBoosterData offers plus
 * timing and cashback text. writeToParcel writes the three offers first, each through
 * writeParcelable, and then six strings. The Parcel constructor reads them back in that same
 * order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.home.SaleBoosterData;

public class Promotions implements Parcelable {

    public SaleBoosterData cbOffer;
    public SaleBoosterData sbOffer,cbLiteOffer;
    public String getLikeDiscount, startTime, endTime,cbTypeName,cbValue,showTimer;

    public Promotions() {
    }

    protected Promotions(Parcel in) {
        // readParcelable needs the SaleBoosterData class loader to find that class. A null offer
        // written by writeParcelable comes back as null, so any of the three may be absent.
        cbOffer = in.readParcelable(SaleBoosterData.class.getClassLoader());
        sbOffer = in.readParcelable(SaleBoosterData.class.getClassLoader());
        cbLiteOffer = in.readParcelable(SaleBoosterData.class.getClassLoader());
        // These strings, startTime, endTime and showTimer among them, travel as plain text with no
        // parsing, so their format is whatever the caller stored.
        getLikeDiscount = in.readString();
        startTime = in.readString();
        endTime = in.readString();
        cbTypeName = in.readString();
        cbValue = in.readString();
        showTimer = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(cbOffer, flags);
        dest.writeParcelable(sbOffer, flags);
        dest.writeParcelable(cbLiteOffer, flags);
        dest.writeString(getLikeDiscount);
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeString(cbTypeName);
        dest.writeString(cbValue);
        dest.writeString(showTimer);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Promotions> CREATOR = new Creator<Promotions>() {
        @Override
        public Promotions createFromParcel(Parcel in) {
            return new Promotions(in);
        }

        @Override
        public Promotions[] newArray(int size) {
            return new Promotions[size];
        }
    };
}
