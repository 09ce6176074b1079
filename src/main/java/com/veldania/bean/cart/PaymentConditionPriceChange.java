/*
 * Holds a list of condition strings and passes it through a parcel. A leading flag byte lets a
 * null list be restored as null instead of as an empty list. The Parcel constructor reads the flag
 * first and reads list data only when the flag is 1.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PaymentConditionPriceChange implements Parcelable {

    public List<String> conditions;


    public PaymentConditionPriceChange() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Byte 0 marks a null list, and nothing else is written after it.
        if (conditions == null) {
            dest.writeByte((byte) (0x00));
        } else {
            dest.writeByte((byte) (0x01));
            dest.writeList(conditions);
        }
    }

    public PaymentConditionPriceChange(Parcel in) {
        if (in.readByte() == 0x01) {
            conditions = new ArrayList<String>();
            // readList appends into the fresh list; the String class loader is enough because the
            // elements are plain strings.
            in.readList(conditions, String.class.getClassLoader());
        } else {
            conditions = null;
        }
    }

    public static final Creator<PaymentConditionPriceChange> CREATOR = new Creator<PaymentConditionPriceChange>() {
        @Override
        public PaymentConditionPriceChange createFromParcel(Parcel source) {
            return new PaymentConditionPriceChange(source);
        }

        @Override
        public PaymentConditionPriceChange[] newArray(int size) {
            return new PaymentConditionPriceChange[size];
        }
    };
}
