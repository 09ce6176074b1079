/*
 * Holds a seller's details, its ids, names, icon link and two flags, and passes them through an
 * Android Parcel, writing and reading seven fields in one shared order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class VendorInfo implements Parcelable {
    public String companyId;
    public String iconUrl;
    public String companyName;
    public boolean isTrmMerchant;
    public String hbId;
    public String seoName;
    /**
     * hbEnabled is an int, not a boolean, so it travels with writeInt and keeps any value, not
     * just 0 or 1.
     */
    public int hbEnabled;

    public static final Creator<VendorInfo> CREATOR = new Creator<VendorInfo>() {
        @Override
        public VendorInfo createFromParcel(Parcel in) {
            return new VendorInfo(in);
        }

        @Override
        public VendorInfo[] newArray(int size) {
            return new VendorInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(companyId);
        dest.writeString(iconUrl);
        dest.writeString(companyName);
        // isTrmMerchant is packed as a byte of 1 or 0, and the reader maps any non-zero byte back
        // to true.
        dest.writeByte(isTrmMerchant ? (byte) 1 : 0);
        dest.writeString(hbId);
        dest.writeInt(hbEnabled);
        dest.writeString(seoName);
    }

    public VendorInfo() {
    }

    protected VendorInfo(Parcel in) {
        companyId = in.readString();
        iconUrl = in.readString();
        companyName = in.readString();
        isTrmMerchant = in.readByte() != 0;
        hbId = in.readString();
        hbEnabled = in.readInt();
        seoName= in.readString();
    }
}
