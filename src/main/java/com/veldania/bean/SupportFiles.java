/*
 * Carries one file path through a Parcel.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportFiles implements Parcelable {

    public String path;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The path is the only value written, so the reader reads exactly one string.
        dest.writeString(path);
    }

    public SupportFiles(){}

    /**
     * Mirrors writeToParcel by reading the single path string.
     */
    private SupportFiles(Parcel in) {
        path = in.readString();
    }

    /**
     * Android's Parcelable mechanism looks up this static field by name.
     */
    public static final Creator<SupportFiles> CREATOR = new Creator<SupportFiles>() {
        @Override
        public SupportFiles createFromParcel(Parcel in) {
            return new SupportFiles(in);
        }

        @Override
        public SupportFiles[] newArray(int size) {
            return new SupportFiles[size];
        }
    };
}
