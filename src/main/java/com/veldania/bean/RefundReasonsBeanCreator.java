/*
 * Standalone Parcelable.Creator for RefundReasonsBean. The bean's Parcel constructor decides the
 * fields and their read order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds RefundReasonsBean objects from a Parcel.
 */
public class RefundReasonsBeanCreator implements Parcelable.Creator<RefundReasonsBean> {
    @Override
    public RefundReasonsBean createFromParcel(Parcel in) {
        return new RefundReasonsBean(in);
    }

    @Override
    public RefundReasonsBean[] newArray(int size) {
        // Used when a typed array of these beans is unparcelled.
        return new RefundReasonsBean[size];
    }
}
