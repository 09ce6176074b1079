/*
 * Holds a delivery estimate for a product: the number of days, a date, a city, a COD flag and a
 * message. It arrives as a VolleyResponse and can be passed as a Parcel. writeToParcel and the
 * private Parcel constructor handle the five fields in one fixed order: the int first, then the
 * strings, with the boolean stored as a byte between them.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class for holding delivery information.
 */
public class DeliveryInfoBean extends VolleyResponse implements Parcelable {
    public int deliveryDays;
    public String deliveryDate;
    public String deliveryCity;
    public boolean codAvailable;
    public String deliveryMessage;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The wire order is days, date, city, COD byte, then message; the constructor reads the
        // same sequence, so any change here must also be made there.
        dest.writeInt(this.deliveryDays);
        dest.writeString(this.deliveryDate);
        dest.writeString(this.deliveryCity);
        dest.writeByte(this.codAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.deliveryMessage);
    }

    public DeliveryInfoBean() {
    }

    private DeliveryInfoBean(Parcel in) {
        this.deliveryDays = in.readInt();
        this.deliveryDate = in.readString();
        this.deliveryCity = in.readString();
        // Any nonzero byte reads as true, and writeToParcel only ever emits 1 or 0.
        this.codAvailable = in.readByte() != 0;
        this.deliveryMessage = in.readString();
    }

    public static final Parcelable.Creator<DeliveryInfoBean> CREATOR = new Parcelable.Creator<DeliveryInfoBean>() {
        @Override
        public DeliveryInfoBean createFromParcel(Parcel source) {
            return new DeliveryInfoBean(source);
        }

        @Override
        public DeliveryInfoBean[] newArray(int size) {
            return new DeliveryInfoBean[size];
        }
    };
}
