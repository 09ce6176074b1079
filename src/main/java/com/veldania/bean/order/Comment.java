/*
 * Parcelable comment record: the public constructor takes all three values, and the parcel carries
 * id, comment and time as strings in that order.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One comment of a return's "commentlist": its id, text and formatted time.
 */
public class Comment implements Parcelable {
    public String id;
    public String comment;
    public String time;

    /**
     * The only public constructor, so every value must be known when the comment is built; fields
     * can still be reassigned later.
     */
    public Comment(String id, String comment, String time) {
        this.id = id;
        this.comment = comment;
        this.time = time;
    }

    /**
     * Private; it is reached through CREATOR and reads the strings in the order writeToParcel
     * writes them.
     */
    private Comment(Parcel in) {
        id = in.readString();
        comment = in.readString();
        time = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(comment);
        dest.writeString(time);
    }

    /**
     * Android finds this field by name when unparcelling a list of comments.
     */
    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
