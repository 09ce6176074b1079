/*
 * Pairs a title with a list of FaqData and carries both through a Parcel. The list is written as a
 * typed list and rebuilt with FaqData.CREATOR, so the reader gets a new list of new FaqData
 * objects.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * <p/>
 * FaqResponse Bean Class
 */

public class FaqResponse implements Parcelable {
    public String title;
    public List<FaqData> faqList;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeTypedList(faqList);
    }

    public FaqResponse() {
    }

    private FaqResponse(Parcel in) {
        this.title = in.readString();
        // createTypedArrayList returns null when a null list was written, so faqList may be null
        // after unparceling.
        this.faqList = in.createTypedArrayList(FaqData.CREATOR);
    }

    public static final Creator<FaqResponse> CREATOR = new Creator<FaqResponse>() {
        public FaqResponse createFromParcel(Parcel source) {
            return new FaqResponse(source);
        }

        public FaqResponse[] newArray(int size) {
            return new FaqResponse[size];
        }
    };
}
