/*
 * Holds four strings for one search result block, a title, name, SEO name and image URL, and
 * passes them through an Android Parcel.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

public class NPFSearchBean implements Parcelable {
    public String name;
    public String seoName;
    public String imageUrl;
    public String blockTitle;

    public static final Creator<NPFSearchBean> CREATOR = new Creator<NPFSearchBean>() {
        @Override
        public NPFSearchBean createFromParcel(Parcel in) {
            return new NPFSearchBean(in);
        }

        @Override
        public NPFSearchBean[] newArray(int size) {
            return new NPFSearchBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // blockTitle goes first, ahead of its place in the declarations, and the Parcel
        // constructor reads it first too. All four values are strings, so swapping the order on
        // either side would mix them up without raising any error.
        dest.writeString(blockTitle);
        dest.writeString(name);
        dest.writeString(seoName);
        dest.writeString(imageUrl);
    }

    public NPFSearchBean() {
    }

    protected NPFSearchBean(Parcel in) {
        blockTitle =in.readString();
        name = in.readString();
        seoName = in.readString();
        imageUrl = in.readString();
    }
}
