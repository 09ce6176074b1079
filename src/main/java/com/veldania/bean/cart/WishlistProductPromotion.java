/*
 * Carries three promotion strings for a wishlist item through Parcel, nested inside WishlistBean.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class WishlistProductPromotion implements Parcelable {
    public String totalPreDiscountFundedByMc;
    public String validFor;
    public String validTill;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor below must read these three strings in this same order.
        dest.writeString(totalPreDiscountFundedByMc);
        dest.writeString(validFor);
        dest.writeString(validTill);
    }

    /**
     * Leaves all three fields null; null strings are parcelled and restored as null.
     */
    public WishlistProductPromotion() {
    }

    protected WishlistProductPromotion(Parcel in) {
        totalPreDiscountFundedByMc = in.readString();
        validFor = in.readString();
        validTill = in.readString();
    }

    public static final Creator<WishlistProductPromotion> CREATOR = new Creator<WishlistProductPromotion>() {
        @Override
        public WishlistProductPromotion createFromParcel(Parcel in) {
            return new WishlistProductPromotion(in);
        }

        @Override
        public WishlistProductPromotion[] newArray(int size) {
            return new WishlistProductPromotion[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because only plain strings are written, with no file descriptors.
        return 0;
    }
}
