/*
 * Carries three category id strings across Android component boundaries. writeToParcel writes
 * metaCatId, leafCatId and subCatId in that order, and the Parcel constructor reads them back in
 * that same order.
 */
package com.veldania.bean.PDP;

import android.os.Parcel;
import android.os.Parcelable;

public class CategoryInfo implements Parcelable {
    public String metaCatId;
    public String leafCatId;
    public String subCatId;

    public CategoryInfo(){

    }
    /**
     * This constructor is public, so code can build an instance from a Parcel directly as well as
     * through CREATOR. The three reads must stay in the same order as the writes in writeToParcel.
     */
    public CategoryInfo(Parcel parcel)
    {
        this.metaCatId = parcel.readString();
        this.leafCatId = parcel.readString();
        this.subCatId = parcel.readString();
    }

    public static final Creator<CategoryInfo> CREATOR = new Creator<CategoryInfo>() {
        @Override
        public CategoryInfo createFromParcel(Parcel in) {
            return new CategoryInfo(in);
        }

        @Override
        public CategoryInfo[] newArray(int size) {
            return new CategoryInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(metaCatId);
        dest.writeString(leafCatId);
        dest.writeString(subCatId);
    }
}
