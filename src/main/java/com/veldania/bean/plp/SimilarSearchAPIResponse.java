/*
 * Carries a similar-items listing response and round-trips it through a Parcel, base fields first,
 * then similarTo, similarLabel and breadcrumbUrl.
 */
package com.veldania.bean.plp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Adds three strings to the base layout, and all are parceled.
 */
public class SimilarSearchAPIResponse extends PLPApiBean {
    private String similarTo;
    public String similarLabel;
    public String breadcrumbUrl;

    public SimilarSearchAPIResponse() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The three strings follow the base prefix in the same order on write and read. Reordering
     * only one side would swap their values.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.similarTo);
        dest.writeString(this.similarLabel);
        dest.writeString(this.breadcrumbUrl);
    }

    /**
     * super(in) consumes the base fields, which leaves the parcel at similarTo.
     */
    private SimilarSearchAPIResponse(Parcel in) {
        super(in);
        this.similarTo = in.readString();
        this.similarLabel = in.readString();
        this.breadcrumbUrl = in.readString();
    }

    public static final Parcelable.Creator<SimilarSearchAPIResponse> CREATOR = new Parcelable.Creator<SimilarSearchAPIResponse>() {
        @Override
        public SimilarSearchAPIResponse createFromParcel(Parcel source) {
            return new SimilarSearchAPIResponse(source);
        }

        @Override
        public SimilarSearchAPIResponse[] newArray(int size) {
            return new SimilarSearchAPIResponse[size];
        }
    };
}
