/*
 * Parcelable holder for one support thread entry with its attached files, so it can travel between
 * Android components inside an Intent or Bundle.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SupportThreads implements Parcelable {
    public String id, type, created, title, body, poster, source;
    public List<SupportFiles> files;

    public SupportThreads() {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.created);
        dest.writeString(this.title);
        dest.writeString(this.body);
        dest.writeString(this.poster);
        dest.writeString(this.source);
        // The attachment list goes last and is rebuilt through SupportFiles.CREATOR, so
        // SupportFiles must itself be Parcelable. A null list is written as a marker and read back
        // as null, not as an empty list.
        dest.writeTypedList(this.files);
    }

    /**
     * Reads in the same order writeToParcel writes; a new field has to be added at the same
     * position on both sides.
     */
    protected SupportThreads(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.created = in.readString();
        this.title = in.readString();
        this.body = in.readString();
        this.poster = in.readString();
        this.source = in.readString();
        this.files = in.createTypedArrayList(SupportFiles.CREATOR);
    }

    public static final Parcelable.Creator<SupportThreads> CREATOR = new Parcelable.Creator<SupportThreads>() {
        @Override
        public SupportThreads createFromParcel(Parcel source) {
            return new SupportThreads(source);
        }

        @Override
        public SupportThreads[] newArray(int size) {
            return new SupportThreads[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
