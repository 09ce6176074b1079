/*
 * Holds two strings, first and second, and copies them through an Android parcel. writeToParcel
 * and the private Parcel constructor used by CREATOR both handle first before second, and both
 * must keep that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class Momoe implements Parcelable {
    public String first;
    public String second;

    public Momoe() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.first);
        dest.writeString(this.second);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order mirrors writeToParcel exactly.
     */
    private Momoe(Parcel in) {
        this.first = in.readString();
        this.second = in.readString();
    }

    public static final Parcelable.Creator<Momoe> CREATOR = new Parcelable.Creator<Momoe>() {
        @Override
        public Momoe createFromParcel(Parcel source) {
            return new Momoe(source);
        }

        @Override
        public Momoe[] newArray(int size) {
            return new Momoe[size];
        }
    };
}
