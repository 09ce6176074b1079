/*
 * Holds a support issue's title and id and carries them through a Parcel, title first.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SupportIssueBean implements Parcelable {

    private String title;
    private String id;

    public SupportIssueBean(){}

    /**
     * Reads title then id through the setters, the same order writeToParcel writes them.
     */
    private SupportIssueBean(Parcel in){
        setTitle(in.readString());
        setId(in.readString());
    }

    public static final Parcelable.Creator<SupportIssueBean> CREATOR
            = new Parcelable.Creator<SupportIssueBean>() {

        public SupportIssueBean createFromParcel(Parcel in) {
            return new SupportIssueBean(in);
        }

        public SupportIssueBean[] newArray(int size) {
            return new SupportIssueBean[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Private, so code outside the class can read the title only through toString.
     */
    private String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Returns the title as the display text; this is null if the title was never set.
        return this.title;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Title is written before id; the Parcel constructor depends on this order.
        dest.writeString(getTitle());
        dest.writeString(getId());
    }
}
