/*
 * Standalone Parcelable.Creator for RefundProductBean. The bean's Parcel constructor decides the
 * fields and their read order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RefundProductBean objects from a Parcel.
 */
public class RefundProductBeanCreator implements Parcelable.Creator<RefundProductBean> {
    @Override
    public RefundProductBean createFromParcel(Parcel in) {
        return new RefundProductBean(in);
    }

    @Override
    public RefundProductBean[] newArray(int size) {
        // Used when a typed array of these beans is unparcelled.
        return new RefundProductBean[size];
    }
}
