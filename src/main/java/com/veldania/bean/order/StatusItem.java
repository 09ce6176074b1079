/*
 * Parcelable status entry: two strings, status then description, written and read in that order.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of a return's "statuslist": a status and its description.
 */
public class StatusItem implements Parcelable {
    public String status;
    public String description;

    /**
     * Builds an empty entry whose fields stay null until they are assigned.
     */
    public StatusItem() {
    }

    /**
     * Private; CREATOR calls it, and it must keep the read order of writeToParcel so a description
     * is never taken as the status.
     */
    private StatusItem(Parcel in) {
        status = in.readString();
        description = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(description);
    }

    public static final Creator<StatusItem> CREATOR = new Creator<StatusItem>() {
        @Override
        public StatusItem createFromParcel(Parcel in) {
            return new StatusItem(in);
        }

        @Override
        public StatusItem[] newArray(int size) {
            return new StatusItem[size];
        }
    };
}
