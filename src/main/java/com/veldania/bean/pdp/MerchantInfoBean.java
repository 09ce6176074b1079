/*
 * Holds the seller profile for a product page: name, trust and verification flags, phone, email,
 * rank, three nested Parcelables for vendor, rating and state data, and a premium flag. It arrives
 * as a VolleyResponse and is passed between screens as a Parcel. writeToParcel and the private
 * constructor walk the ten fields in one matching order. The nested objects go through
 * writeParcelable, which records their class name so that readParcelable can locate the matching
 * CREATOR through the supplied class loader.
 */
package com.veldania.bean.pdp;

import com.veldania.bean.VolleyResponse;
import com.veldania.bean.PDP.DetailRating;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class for holding merchant information.
 */
public class MerchantInfoBean extends VolleyResponse implements Parcelable {
    public String merchantName;
    public boolean isTrusted;
    public boolean isVerified;
    public String merchantPhone;
    public String merchantEmail;
    public int merchantRank;
    public VendorInfo vendorInfo;
    public DetailRating ratingInfo;
    public State stateInfo;
    /**
     * Starts false on new instances and is written last, after the nested objects.
     */
    public boolean isPremium=false;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.merchantName);
        dest.writeByte(this.isTrusted ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isVerified ? (byte) 1 : (byte) 0);
        dest.writeString(this.merchantPhone);
        dest.writeString(this.merchantEmail);
        dest.writeInt(this.merchantRank);
        // writeParcelable accepts null and readParcelable then returns null, so missing vendor,
        // rating or state data survives the round trip; each nested type must implement
        // Parcelable.
        dest.writeParcelable(this.vendorInfo, flags);
        dest.writeParcelable(this.ratingInfo, flags);
        dest.writeParcelable(this.stateInfo, flags);
        dest.writeByte(this.isPremium ?(byte)1:(byte)0);
    }

    public MerchantInfoBean() {
    }

    private MerchantInfoBean(Parcel in) {
        this.merchantName = in.readString();
        this.isTrusted = in.readByte() != 0;
        this.isVerified = in.readByte() != 0;
        this.merchantPhone = in.readString();
        this.merchantEmail = in.readString();
        this.merchantRank = in.readInt();
        // Each class loader is taken from the nested type itself, so that readParcelable can load
        // the app class named in the Parcel.
        this.vendorInfo = in.readParcelable(VendorInfo.class.getClassLoader());
        this.ratingInfo = in.readParcelable(DetailRating.class.getClassLoader());
        this.stateInfo = in.readParcelable(State.class.getClassLoader());
        // Read last, matching the final write in writeToParcel.
        this.isPremium=in.readByte()!=0;
    }

    public static final Parcelable.Creator<MerchantInfoBean> CREATOR = new Parcelable.Creator<MerchantInfoBean>() {
        @Override
        public MerchantInfoBean createFromParcel(Parcel source) {
            return new MerchantInfoBean(source);
        }

        @Override
        public MerchantInfoBean[] newArray(int size) {
            return new MerchantInfoBean[size];
        }
    };
}
