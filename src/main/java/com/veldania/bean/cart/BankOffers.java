package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two strings, iconUrl then offerText; the private constructor reads them back in this order, so
 * keep both in step.
 */
public class BankOffers implements Parcelable {

    public String iconUrl;

    public String offerText;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(iconUrl);
        parcel.writeString(offerText);
    }

    public static final Creator<BankOffers> CREATOR = new Creator<BankOffers>() {
        public BankOffers createFromParcel(Parcel in) {
            return new BankOffers(in);
        }

        public BankOffers[] newArray(int size) {
            return new BankOffers[size];
        }
    };

    public BankOffers() {
    }

    private BankOffers(Parcel in) {
        iconUrl = in.readString();
        offerText = in.readString();
    }
}
