/*
 * Describes one selectable add-on with six string fields and a checked flag, and moves it between
 * Android components as a Parcelable. The strings go first in a fixed order and the flag goes last
 * as a single byte. Reading mirrors that layout exactly.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class ExtendedWarranty implements Parcelable {

    /**
     * New instances start unchecked. This is the only non-string field, and it is written after
     * all six strings.
     */
    public boolean checked = false;

    public String pid;
    public String label;
    public String seoName;
    public String price;
    public String finalPrice;
    public String imageUrl;

    protected ExtendedWarranty(Parcel in) {
        pid = in.readString();
        label = in.readString();
        seoName = in.readString();
        price = in.readString();
        finalPrice = in.readString();
        imageUrl = in.readString();
        // The flag is stored as one byte. writeToParcel stores 1 for true and 0 for false, and any
        // nonzero byte reads back as true.
        checked = in.readByte() != 0;
    }

    public ExtendedWarranty() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pid);
        dest.writeString(label);
        dest.writeString(seoName);
        dest.writeString(price);
        dest.writeString(finalPrice);
        dest.writeString(imageUrl);
        dest.writeByte((byte) (checked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtendedWarranty> CREATOR = new Creator<ExtendedWarranty>() {
        @Override
        public ExtendedWarranty createFromParcel(Parcel in) {
            return new ExtendedWarranty(in);
        }

        @Override
        public ExtendedWarranty[] newArray(int size) {
            return new ExtendedWarranty[size];
        }
    };
}
