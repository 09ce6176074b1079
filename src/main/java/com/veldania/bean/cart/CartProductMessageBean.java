/*
 * Parcelable holder of one cart product's four message texts. They are written and read as strings
 * in the fixed order error, info, warning, notice.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Messages of one cart product, each a bulleted text: error, info, warning and notice.
 */
public class CartProductMessageBean implements Parcelable {
    public String error;
    public String info;
    public String warning;
    public String notice;

    /**
     * Builds an empty instance; each field stays null until it is assigned.
     */
    public CartProductMessageBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.error);
        dest.writeString(this.info);
        dest.writeString(this.warning);
        dest.writeString(this.notice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The read order must match writeToParcel exactly, or the texts land in the wrong kind, such
     * as a warning shown as an error. A null written there reads back as null.
     */
    protected CartProductMessageBean(Parcel in) {
        this.error = in.readString();
        this.info = in.readString();
        this.warning = in.readString();
        this.notice = in.readString();
    }

    /**
     * Android finds this field by name when it rebuilds these beans from a parcel.
     */
    public static final Parcelable.Creator<CartProductMessageBean> CREATOR = new Parcelable.Creator<CartProductMessageBean>() {
        @Override
        public CartProductMessageBean createFromParcel(Parcel source) {
            return new CartProductMessageBean(source);
        }

        @Override
        public CartProductMessageBean[] newArray(int size) {
            return new CartProductMessageBean[size];
        }
    };
}
