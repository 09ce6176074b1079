/*
 * Standalone Parcelable.Creator for ReturnsListBean. The bean's Parcel constructor decides the
 * fields and their read order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ReturnsListBean objects from a Parcel.
 */
public class ReturnsListBeanCreator implements Parcelable.Creator<ReturnsListBean> {
    @Override
    public ReturnsListBean createFromParcel(Parcel in) {
        return new ReturnsListBean(in);
    }

    @Override
    public ReturnsListBean[] newArray(int size) {
        // Used when a typed array of these beans is unparcelled.
        return new ReturnsListBean[size];
    }
}
