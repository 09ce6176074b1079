/*
 * Keeps an uploaded image's id and url and carries them through a Parcel, writing id before url
 * and reading them back in that order.
 */
package com.veldania.bean.myaccount;

import android.os.Parcel;
import android.os.Parcelable;

public class UploadedImages implements Parcelable {
    public String id;
    public String url;

    /**
     * Yields only the url, so any display built on toString shows the link text rather than the
     * id, and null when url is unset.
     */
    @Override
    public String toString() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.url);
    }

    public UploadedImages(){
        super();
    }

    protected UploadedImages(Parcel in) {
        super();
        this.id = in.readString();
        this.url = in.readString();
    }

    public static final Parcelable.Creator<UploadedImages> CREATOR = new Parcelable.Creator<UploadedImages>() {
        @Override
        public UploadedImages createFromParcel(Parcel in) {
            return new UploadedImages(in);
        }

        @Override
        public UploadedImages[] newArray(int size) {
            return new UploadedImages[size];
        }
    };
}
