/*
 * Standalone Parcelable.Creator for RefundActionBean. The bean's Parcel constructor decides what
 * is read and in which order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RefundActionBean objects from a Parcel.
 */
public class RefundActionBeanCreator implements Parcelable.Creator<RefundActionBean> {
    @Override
    public RefundActionBean createFromParcel(Parcel in) {
        return new RefundActionBean(in);
    }

    @Override
    public RefundActionBean[] newArray(int size) {
        // Used when a typed array of these beans is unparcelled.
        return new RefundActionBean[size];
    }
}
