/*
 * Standalone Parcelable.Creator that leaves all reading to CheckoutBean's Parcel constructor.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CheckoutBean objects from a Parcel.
 */
public class CheckoutBeanCreator implements Parcelable.Creator<CheckoutBean> {
    @Override
    public CheckoutBean createFromParcel(Parcel in) {
        return new CheckoutBean(in);
    }

    @Override
    public CheckoutBean[] newArray(int size) {
        // Lets Android allocate typed arrays when a list of these beans is unparcelled.
        return new CheckoutBean[size];
    }
}
