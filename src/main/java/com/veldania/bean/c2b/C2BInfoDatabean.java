/*
 * Parcelable record of ten public string fields, so a device quote can ride in Intents across
 * several screens. writeToParcel writes the fields in declaration order, and the private Parcel
 * constructor reads them back in exactly that order; a mismatch would shift every later value into
 * the wrong field. Nothing here checks or converts a value.
 */
package com.veldania.bean.c2b;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The quoted device of a C2B sale (resalemobile user_info): passed from C2BActivity through login
 * and the address book to the pick-up order.
 */
public class C2BInfoDatabean implements Parcelable {
    public String productId;
    public String modelId;
    public String modelName;
    public String brandName;
    /**
     * Kept as the string received; no number parsing happens in this class.
     */
    public String purchasePrice;
    public String mobileScreen;
    public String mobileSwitch;
    public String screenText;
    public String switchText;
    public String productImagePath;

    public C2BInfoDatabean() {
    }

    /**
     * Private, so instances come either from the public no-arg constructor or from CREATOR when
     * unparcelling.
     */
    private C2BInfoDatabean(Parcel in) {
        productId = in.readString();
        modelId = in.readString();
        modelName = in.readString();
        brandName = in.readString();
        purchasePrice = in.readString();
        mobileScreen = in.readString();
        mobileSwitch = in.readString();
        screenText = in.readString();
        switchText = in.readString();
        productImagePath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A field added to the class must be written here and read in the constructor at the same
        // position, or it is lost when the bean crosses screens.
        dest.writeString(productId);
        dest.writeString(modelId);
        dest.writeString(modelName);
        dest.writeString(brandName);
        dest.writeString(purchasePrice);
        dest.writeString(mobileScreen);
        dest.writeString(mobileSwitch);
        dest.writeString(screenText);
        dest.writeString(switchText);
        dest.writeString(productImagePath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name; without it, reading the bean from an Intent fails.
     */
    public static final Creator<C2BInfoDatabean> CREATOR = new Creator<C2BInfoDatabean>() {
        public C2BInfoDatabean createFromParcel(Parcel in) {
            return new C2BInfoDatabean(in);
        }

        public C2BInfoDatabean[] newArray(int size) {
            return new C2BInfoDatabean[size];
        }
    };
}
