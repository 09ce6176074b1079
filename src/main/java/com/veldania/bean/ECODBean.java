/*
 * Carries a response-shaped payload of status, code, message and a list of Data items across
 * components as a Parcel. The Parcel constructor reads in the same order writeToParcel writes:
 * status, code, message, then the typed list, which is rebuilt through Data.CREATOR.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class ECODBean implements Parcelable {

    public String status;
    public List<Data> data;
    public int code;
    public String message;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeInt(this.code);
        dest.writeString(this.message);
        dest.writeTypedList(this.data);
    }

    public ECODBean() {
    }

    protected ECODBean(Parcel in) {
        this.status = in.readString();
        this.code = in.readInt();
        this.message = in.readString();
        // A null list written by writeTypedList comes back as null here, not as an empty list.
        this.data = in.createTypedArrayList(Data.CREATOR);
    }

    public static final Parcelable.Creator<ECODBean> CREATOR = new Parcelable.Creator<ECODBean>() {
        @Override
        public ECODBean createFromParcel(Parcel source) {
            return new ECODBean(source);
        }

        @Override
        public ECODBean[] newArray(int size) {
            return new ECODBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
