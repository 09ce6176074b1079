/*
 * Holds one filter and sort preset: a display title, a filter parameter and value, a sort field
 * and order, and two further strings. It is parcelled as seven strings in a fixed order. It is the
 * element type of FeatureRecommendationBean's list, which writes and reads it through
 * writeTypedList and CREATOR.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class FilterArray implements Parcelable {

    public String title;
    public String filterParam;
    public String filterValue;
    public String sortBy;
    public String sortOrder;
    public String fsrc;
    public String filterString;

    public String getTitle() {
        return title;
    }

    public String getFilterParam() {
        return filterParam;
    }

    public String getFilterValue() {
        return filterValue;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getFsrc() {
        return fsrc;
    }

    public String getFilterString() {
        return filterString;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.filterParam);
        dest.writeString(this.filterValue);
        dest.writeString(this.sortBy);
        dest.writeString(this.sortOrder);
        dest.writeString(this.fsrc);
        dest.writeString(this.filterString);
    }

    public FilterArray() {
    }

    /**
     * Reads in the same order as writeToParcel. A new field must go at the same position in both
     * methods, or this read and any enclosing list read fall out of step.
     */
    protected FilterArray(Parcel in) {
        this.title = in.readString();
        this.filterParam = in.readString();
        this.filterValue = in.readString();
        this.sortBy = in.readString();
        this.sortOrder = in.readString();
        this.fsrc = in.readString();
        this.filterString = in.readString();
    }

    public static final Creator<FilterArray> CREATOR = new Creator<FilterArray>() {
        @Override
        public FilterArray createFromParcel(Parcel source) {
            return new FilterArray(source);
        }

        @Override
        public FilterArray[] newArray(int size) {
            return new FilterArray[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
