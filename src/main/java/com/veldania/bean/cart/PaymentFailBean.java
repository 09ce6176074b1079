/*
 * Describes a failed payment for display: an error code, a title and description, and three flags
 * for whether to show retry, cancel and support. The six fields go through the parcel in one fixed
 * order, and the private constructor behind CREATOR must read them back in that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class PaymentFailBean implements Parcelable {

    public String errorCode;
    public boolean showRetry;
    public boolean showCancel;
    public boolean showSupport;
    public String title;
    public String description;

    public PaymentFailBean() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.errorCode);
        // Each boolean is stored as one byte, 1 for true and 0 for false.
        dest.writeByte(this.showRetry ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showCancel ? (byte) 1 : (byte) 0);
        dest.writeByte(this.showSupport ? (byte) 1 : (byte) 0);
        dest.writeString(this.title);
        dest.writeString(this.description);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private PaymentFailBean(Parcel in) {
        this.errorCode = in.readString();
        // Any nonzero byte reads as true, so the 1 written for true maps back to true.
        this.showRetry = in.readByte() != 0;
        this.showCancel = in.readByte() != 0;
        this.showSupport = in.readByte() != 0;
        this.title = in.readString();
        this.description = in.readString();
    }


    public static final Creator<PaymentFailBean> CREATOR = new Creator<PaymentFailBean>() {
        @Override
        public PaymentFailBean createFromParcel(Parcel source) {
            return new PaymentFailBean(source);
        }

        @Override
        public PaymentFailBean[] newArray(int size) {
            return new PaymentFailBean[size];
        }
    };
}
