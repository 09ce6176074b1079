/*
 * Wraps a single int price so it can be passed as a Parcel, where it is written and read as one
 * int.
 */
package com.veldania.bean.pdp;

import android.os.Parcel;
import android.os.Parcelable;

public class Prices implements Parcelable {
    public int price;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.price);
    }

    public Prices() {
    }

    /**
     * Reads back the only value writeToParcel writes; any field added later must be written and
     * read at the same position in both methods.
     */
    private Prices(Parcel in) {
        this.price = in.readInt();
    }

    public static final Parcelable.Creator<Prices> CREATOR = new Parcelable.Creator<Prices>() {
        @Override
        public Prices createFromParcel(Parcel source) {
            return new Prices(source);
        }

        @Override
        public Prices[] newArray(int size) {
            return new Prices[size];
        }
    };
}
