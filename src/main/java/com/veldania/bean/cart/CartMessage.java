/*
 * Parcelable holder of one cart message, so it can be passed along with cart data. The three
 * strings go into the parcel as message, type and module, and come back in that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cart-level message with its type (E, I, W) and module.
 */
public class CartMessage implements Parcelable {
    public String message;
    public String type;
    public String module;

    /**
     * Lets an instance be built empty and its public fields filled afterwards.
     */
    public CartMessage() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.message);
        dest.writeString(this.type);
        dest.writeString(this.module);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in the same order writeToParcel writes; a null string written there comes back as
     * null.
     */
    protected CartMessage(Parcel in) {
        this.message = in.readString();
        this.type = in.readString();
        this.module = in.readString();
    }

    public static final Parcelable.Creator<CartMessage> CREATOR = new Parcelable.Creator<CartMessage>() {
        @Override
        public CartMessage createFromParcel(Parcel source) {
            return new CartMessage(source);
        }

        @Override
        public CartMessage[] newArray(int size) {
            return new CartMessage[size];
        }
    };
}
