/*
 * Standalone Parcelable.Creator for ReturnDetailBean. The bean's Parcel constructor decides the
 * fields and their read order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ReturnDetailBean objects from a Parcel.
 */
public class ReturnDetailBeanCreator implements Parcelable.Creator<ReturnDetailBean> {
    @Override
    public ReturnDetailBean createFromParcel(Parcel in) {
        return new ReturnDetailBean(in);
    }

    @Override
    public ReturnDetailBean[] newArray(int size) {
        // Used when a typed array of these beans is unparcelled.
        return new ReturnDetailBean[size];
    }
}
