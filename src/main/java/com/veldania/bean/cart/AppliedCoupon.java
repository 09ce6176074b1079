/*
 * Wraps a list of coupon code strings so it can travel in an Android Parcel, written as a string
 * list and rebuilt through CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class AppliedCoupon implements Parcelable {

    public List<String> codes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(codes);
    }

    public static final Creator<AppliedCoupon> CREATOR = new Creator<AppliedCoupon>() {
        public AppliedCoupon createFromParcel(Parcel in) {
            return new AppliedCoupon(in);
        }

        public AppliedCoupon[] newArray(int size) {
            return new AppliedCoupon[size];
        }
    };

    public AppliedCoupon() {
    }

    public AppliedCoupon(Parcel in) {
        // Rebuilds the list written by writeStringList as a new ArrayList.
        codes = in.createStringArrayList();
    }
}
