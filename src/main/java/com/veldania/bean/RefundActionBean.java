/*
 * Holds a refund action's description, action URL and label, and parcels two of them as strings by
 * position. The constructor reads description and then actionUrl, the order writeToParcel writes
 * them; label is only set and read through its accessors.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class RefundActionBean implements Parcelable {
    String description;
    String actionUrl;
    String label;
    public static final Creator<RefundActionBean> CREATOR = new RefundActionBeanCreator();

    /**
     * The read order must match writeToParcel: description first, then actionUrl.
     */
    protected RefundActionBean(Parcel in) {
        setDescription(in.readString());
        setActionUrl(in.readString());
    }

    public RefundActionBean() {

    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(getDescription());
        parcel.writeString(getActionUrl());
    }
}
