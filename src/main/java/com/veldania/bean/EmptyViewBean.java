/*
 * Holds an int icon id, a title and a message for an empty-state view. All three are fixed at
 * construction and read only through getters. They are parcelled in the order iconId, title,
 * message, and the private Parcel constructor reads them back in that same order.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class EmptyViewBean implements Parcelable {
    private String message;
    private int iconId;
    private String title;

    /**
     * Arguments are stored as given, with no checks, so null title or message pass straight
     * through to the getters and the Parcel.
     */
    public EmptyViewBean(int iconId, String title, String message) {
        this.iconId = iconId;
        this.title = title;
        this.message = message;
    }



    public String getMessage() {
        return message;
    }

    public int getIconId() {
        return iconId;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.iconId);
        dest.writeString(this.title);
        dest.writeString(this.message);
    }

    private EmptyViewBean(Parcel in) {
        this.iconId = in.readInt();
        this.title = in.readString();
        this.message = in.readString();
    }

    public static final Creator<EmptyViewBean> CREATOR = new Creator<EmptyViewBean>() {
        public EmptyViewBean createFromParcel(Parcel source) {
            return new EmptyViewBean(source);
        }

        public EmptyViewBean[] newArray(int size) {
            return new EmptyViewBean[size];
        }
    };
}
