/*
 * Parcelable holder for one unboxing video entry: URL, date, thumbnail, the showOnPdp text,
 * username and content type, plus a display duration.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class UnBoxingVideosBean implements Parcelable {
    public String url;
    public String date;
    public String thumbnail;
    public String showOnPdp;
    public String username;
    public String contentType;
    /** "mm:ss" length the media adapters read from the video; not parcelled. */
    public String duration;

    public UnBoxingVideosBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes six strings in declaration order. Because duration is left out, a copy rebuilt from a
     * parcel has a null duration until something sets it again.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(url);
        parcel.writeString(date);
        parcel.writeString(thumbnail);
        parcel.writeString(showOnPdp);
        parcel.writeString(username);
        parcel.writeString(contentType);

    }

    /**
     * Reads the six strings back in the exact order writeToParcel wrote them.
     */
    protected UnBoxingVideosBean(Parcel parcel) {
        url = parcel.readString();
        date = parcel.readString();
        thumbnail = parcel.readString();
        showOnPdp = parcel.readString();
        username = parcel.readString();
        contentType = parcel.readString();
    }

    public static final Creator<UnBoxingVideosBean> CREATOR = new Creator<UnBoxingVideosBean>() {
        @Override
        public UnBoxingVideosBean createFromParcel(Parcel in) {
            return new UnBoxingVideosBean(in);
        }

        @Override
        public UnBoxingVideosBean[] newArray(int size) {
            return new UnBoxingVideosBean[size];
        }
    };
}
