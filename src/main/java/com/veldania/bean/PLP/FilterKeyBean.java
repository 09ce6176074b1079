/*
 * Describes one filter group of a product list, with its name, key, count, selection state and a
 * list of MetacategoriesBean items, and round-trips it through an Android Parcel. Two instances
 * count as equal when their filterName values match ignoring case, so collections treat
 * differently cased copies of one filter as the same entry.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.MetacategoriesBean;

import java.util.ArrayList;
import java.util.Locale;

public class FilterKeyBean implements Parcelable {


    public String filterKey;
    public String filterName;


    public ArrayList<MetacategoriesBean> filterItemList;
    public int filterCount;
    public String fsrcKey;
    public boolean isSelected;

    public static final Creator<FilterKeyBean> CREATOR = new Creator<FilterKeyBean>() {
        @Override
        public FilterKeyBean createFromParcel(Parcel in) {
            return new FilterKeyBean(in);
        }

        @Override
        public FilterKeyBean[] newArray(int size) {
            return new FilterKeyBean[size];
        }
    };
    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null) return false;
        if (getClass() != o.getClass()) return false;
        FilterKeyBean other = (FilterKeyBean) o;
        boolean result = false;

        // A null filterName equals nothing but the same instance, so two beans that both have null
        // names are unequal.
        if (filterName != null && filterName.equalsIgnoreCase(other.filterName)) {
            result = true;
        }

        return result;
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT matches the case-insensitive equals, so "Brand" and
        // "BRAND" produce the same hash.
        return filterName.toLowerCase(Locale.ROOT).hashCode();
    }

    public FilterKeyBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filterName);
        dest.writeString(filterKey);
        dest.writeString(fsrcKey);
        dest.writeInt(filterCount);
        dest.writeByte(isSelected ? (byte) 1 : 0);
        // writeTypedList stores the items without class names, so the reader must use
        // MetacategoriesBean.CREATOR. A null list is written as a marker and comes back null.
        dest.writeTypedList(filterItemList);
    }

    protected FilterKeyBean(Parcel in) {
        filterName = in.readString();
        filterKey = in.readString();
        fsrcKey = in.readString();
        filterCount = in.readInt();
        isSelected = in.readByte() != 0;
        filterItemList = in.createTypedArrayList(MetacategoriesBean.CREATOR);
    }
}
