/*
 * Holds a name and value string pair for one installment entry and moves it across Android
 * parcels. writeToParcel and the private Parcel constructor, reached through CREATOR, must handle
 * the two strings in the same order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class Installment implements Parcelable {
    public String name;
    public String value;

    public Installment() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.name);
        dest.writeString(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order here mirrors writeToParcel: name first, then value.
     */
    private Installment(Parcel in) {
        this.name = in.readString();
        this.value = in.readString();
    }

    public static final Parcelable.Creator<Installment> CREATOR = new Parcelable.Creator<Installment>() {
        @Override
        public Installment createFromParcel(Parcel source) {
            return new Installment(source);
        }

        @Override
        public Installment[] newArray(int size) {
            return new Installment[size];
        }
    };
}
