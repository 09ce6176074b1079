/*
 * Holds one selectable reason, carries it through a Parcel, and uses its text as its string form.
 */
package com.veldania.bean.order;

import android.os.Parcel;
import android.os.Parcelable;

public class ReasonItem implements Parcelable {
    public String reasonId;
    public String reasonText;
    public String reasonCode;
    public boolean isSelectable;

    public ReasonItem() {

    }

    private ReasonItem(Parcel in) {
        reasonId = in.readString();
        reasonText = in.readString();
        // isSelectable sits between reasonText and reasonCode in the stream, so both methods must
        // keep that order.
        isSelectable = in.readByte() != 0;
        reasonCode = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reasonId);
        dest.writeString(reasonText);
        dest.writeByte((byte) (isSelectable ? 1 : 0));
        dest.writeString(reasonCode);
    }

    public static final Creator<ReasonItem> CREATOR = new Creator<ReasonItem>() {
        @Override
        public ReasonItem createFromParcel(Parcel in) {
            return new ReasonItem(in);
        }

        @Override
        public ReasonItem[] newArray(int size) {
            return new ReasonItem[size];
        }
    };

    @Override
    public String toString() {
        // Anything that renders the object through toString shows the reason text, which is null
        // when reasonText is unset.
        return reasonText;
    }
}
