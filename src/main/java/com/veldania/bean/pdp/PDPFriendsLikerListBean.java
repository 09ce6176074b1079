/*
 * Pairs a display name with a user id. Both are set through setters, only the name can be read
 * back, and the object is parcelled as two strings, name first.
 */
package com.veldania.bean.pdp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bean class for holding the friends list data
 *
 */
public class PDPFriendsLikerListBean implements Parcelable {

    private String name;
    private String userId;
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(userId);
    }
    public PDPFriendsLikerListBean() {
    }
    /**
     * Reads the two strings in the same order as writeToParcel. If a read throws, the exception is
     * printed and swallowed, so the bean is still created with the fields read so far and the rest
     * left null.
     */
    private PDPFriendsLikerListBean(Parcel in) {
        try {
            this.name = in.readString();
            this.userId = in.readString();
        } catch (Exception E) {
            E.printStackTrace();
        }
    }
    public static final Parcelable.Creator<PDPFriendsLikerListBean> CREATOR = new Parcelable.Creator<PDPFriendsLikerListBean>() {
        @Override
        public PDPFriendsLikerListBean createFromParcel(Parcel source) {
            return new PDPFriendsLikerListBean(source);
        }

        @Override
        public PDPFriendsLikerListBean[] newArray(int size) {
            return new PDPFriendsLikerListBean[size];
        }
    };

}
