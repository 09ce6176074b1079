/*
 * Bundles a main category's id, name and SEO path with a status, a message and a list of
 * FilterArray entries, and passes them between components as a Parcel. The fields are public, with
 * getters for reading. writeToParcel and the Parcel constructor share one field order, and the
 * list is rebuilt element by element through FilterArray.CREATOR.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class FeatureRecommendationBean implements Parcelable {

    public String status;

    public String getMainCategorySeoPath() {
        return mainCategorySeoPath;
    }

    public String mainCategoryId;
    public String mainCateoryName;
    public String message;
    public String mainCategorySeoPath;
    public List<FilterArray> filtersJonArray;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public String getMainCategoryId() {
        return mainCategoryId;
    }

    public String getMainCateoryName() {
        return mainCateoryName;
    }

    public List<FilterArray> getFiltersJonArray() {
        return filtersJonArray;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.status);
        dest.writeString(this.message);
        dest.writeString(this.mainCategoryId);
        dest.writeString(this.mainCateoryName);
        dest.writeString(this.mainCategorySeoPath);
        // writeTypedList calls each FilterArray's own writeToParcel; a null list is recorded so
        // the reader gets null back.
        dest.writeTypedList(this.filtersJonArray);
    }

    public FeatureRecommendationBean() {
    }

    protected FeatureRecommendationBean(Parcel in) {
        this.status = in.readString();
        this.message = in.readString();
        this.mainCategoryId = in.readString();
        this.mainCateoryName = in.readString();
        this.mainCategorySeoPath = in.readString();
        // Must stay the last read to match the writer, and it consumes exactly what FilterArray's
        // own parcel layout wrote, so changing that layout changes this read too.
        this.filtersJonArray = in.createTypedArrayList(FilterArray.CREATOR);
    }

    public static final Creator<FeatureRecommendationBean> CREATOR = new Creator<FeatureRecommendationBean>() {
        @Override
        public FeatureRecommendationBean createFromParcel(Parcel source) {
            return new FeatureRecommendationBean(source);
        }

        @Override
        public FeatureRecommendationBean[] newArray(int size) {
            return new FeatureRecommendationBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
