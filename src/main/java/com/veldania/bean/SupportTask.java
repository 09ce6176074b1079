/*
 * Parcelable holder for one support task step: a status, a date and an index.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportTask implements Parcelable {


    public String status, date;
    public int index;

    public SupportTask() {
    }

    /**
     * Writes status, date and index in that order. The Parcel constructor must read them in
     * exactly that order, because a parcel carries no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.date);
        dest.writeInt(this.index);
    }

    protected SupportTask(Parcel in) {
        this.status = in.readString();
        this.date = in.readString();
        this.index = in.readInt();
    }

    public static final Parcelable.Creator<SupportTask> CREATOR = new Parcelable.Creator<SupportTask>() {
        @Override
        public SupportTask createFromParcel(Parcel source) {
            return new SupportTask(source);
        }

        @Override
        public SupportTask[] newArray(int size) {
            return new SupportTask[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
