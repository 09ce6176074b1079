/*
 * Standalone Parcelable.Creator that hands all reading to RefundBean's Parcel constructor.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RefundBean objects from a Parcel.
 */
public class RefundBeanCreator implements Parcelable.Creator<RefundBean> {
    @Override
    public RefundBean createFromParcel(Parcel in) {
        return new RefundBean(in);
    }

    @Override
    public RefundBean[] newArray(int size) {
        // Gives Android a correctly typed array when unparcelling lists.
        return new RefundBean[size];
    }
}
