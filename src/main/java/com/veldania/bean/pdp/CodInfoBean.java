/*
 * Holds cash-on-delivery availability for a product as a message plus a flag. The class extends
 * VolleyResponse and can also be passed as a Parcel. Only these two fields are written here;
 * nothing inherited from VolleyResponse goes into the Parcel.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class for holding COD information.
 */
public class CodInfoBean extends VolleyResponse implements Parcelable {
    public String codMessage;
    public boolean codAvailable;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.codMessage);
        // The flag is stored as a byte, 1 for true and 0 for false; the constructor reads any
        // nonzero byte as true.
        dest.writeByte(this.codAvailable ? (byte) 1 : (byte) 0);
    }

    public CodInfoBean() {
    }

    private CodInfoBean(Parcel in) {
        this.codMessage = in.readString();
        this.codAvailable = in.readByte() != 0;
    }

    public static final Parcelable.Creator<CodInfoBean> CREATOR = new Parcelable.Creator<CodInfoBean>() {
        @Override
        public CodInfoBean createFromParcel(Parcel source) {
            return new CodInfoBean(source);
        }

        @Override
        public CodInfoBean[] newArray(int size) {
            return new CodInfoBean[size];
        }
    };
}
