/*
 * Standalone Parcelable.Creator for SupportTicketBean. The bean's Parcel constructor decides the
 * fields and their read order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds SupportTicketBean objects from a Parcel.
 */
public class SupportTicketBeanCreator implements Parcelable.Creator<SupportTicketBean> {
    @Override
    public SupportTicketBean createFromParcel(Parcel in) {
        return new SupportTicketBean(in);
    }

    @Override
    public SupportTicketBean[] newArray(int size) {
        // Used when a typed array of these beans is unparcelled.
        return new SupportTicketBean[size];
    }
}
