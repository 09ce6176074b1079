/*
 * Carries a title and message through Android Parcels, written and read in that order.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

public class DowntimeMsg implements Parcelable {

    public String title;
    public String message;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(title);
        parcel.writeString(message);
    }

    public static final Creator<DowntimeMsg> CREATOR = new Creator<DowntimeMsg>() {
        public DowntimeMsg createFromParcel(Parcel in) {
            return new DowntimeMsg(in);
        }

        public DowntimeMsg[] newArray(int size) {
            return new DowntimeMsg[size];
        }
    };

    public DowntimeMsg() {
    }

    /**
     * This constructor is package-private, so code outside this package can rebuild a message from
     * a Parcel only through CREATOR. It must read title before message to match writeToParcel.
     */
    DowntimeMsg(Parcel in) {
        title = in.readString();
        message = in.readString();
    }
}
