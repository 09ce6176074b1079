/*
 * Names a payment method and lists its PaymentOption choices, together with a response string
 * mapped from the JSON key of the same name. Options go through the parcel as a typed list, so
 * each PaymentOption is written by its own writeToParcel and rebuilt by PaymentOption.CREATOR.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentMethod implements Parcelable {
    @SerializedName("response")
    public String response;
    public String name;
    public List<PaymentOption> options;

    public PaymentMethod() {
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.response);
        dest.writeString(this.name);
        dest.writeTypedList(options);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private PaymentMethod(Parcel in) {
        this.response = in.readString();
        this.name = in.readString();
        // createTypedArrayList reads the count that writeTypedList stored; a null options list was
        // written as -1 and comes back null.
        this.options = in.createTypedArrayList(PaymentOption.CREATOR);
    }

    public static final Creator<PaymentMethod> CREATOR = new Creator<PaymentMethod>() {
        @Override
        public PaymentMethod createFromParcel(Parcel source) {
            return new PaymentMethod(source);
        }

        @Override
        public PaymentMethod[] newArray(int size) {
            return new PaymentMethod[size];
        }
    };
}
