/*
 * Holds a category listing response on top of the shared listing fields and passes it between
 * Android components as a Parcelable. writeToParcel lets the base class write its fields first,
 * then appends the fields declared here. The private Parcel constructor reads the base part
 * through super(in), then reads the same fields in the same order. CREATOR is what the platform
 * calls to rebuild an instance.
 */
package com.veldania.bean.plp;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.MetacategoriesBean;

import java.util.ArrayList;

public class CategoryAPIResponse extends PLPApiBean {
    public boolean isFeatured;
    private String headerTitle;
    public ArrayList<BannersBean> banners;
    public String pageUrl;
    public String sortBy;
    public String filterText;
    public String searchKey;
    public ArrayList<MetacategoriesBean> metaCategories;
    public String canonicalUrl;
    public String footerText;
    public String catId;
    public String status;
    public String breadCrumb;
    public String catType;
    public boolean isDeliveryNeighLocation;
    public boolean c1xEnabled;
    public String midFilterValue;

    public CategoryAPIResponse() {}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field declared here is written, but not in declaration order. The Parcel constructor
     * reads this same sequence, so adding or moving a field means editing both methods together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(headerTitle);
        dest.writeString(pageUrl);
        dest.writeString(sortBy);
        dest.writeString(filterText);
        dest.writeString(searchKey);
        // Booleans travel as one byte, 1 for true and 0 for false, and any nonzero byte reads back
        // as true.
        dest.writeByte(this.isFeatured ? (byte) 1 : (byte) 0);
        dest.writeTypedList(banners);
        dest.writeTypedList(metaCategories);
        dest.writeString(canonicalUrl);
        dest.writeString(footerText);
        dest.writeString(catId);
        dest.writeString(status);
        dest.writeString(breadCrumb);
        dest.writeString(catType);
        dest.writeByte(this.isDeliveryNeighLocation ? (byte) 1 : (byte) 0);
        dest.writeByte(this.c1xEnabled ? (byte) 1 : (byte) 0);
        dest.writeString(midFilterValue);
    }

    /**
     * super(in) consumes the base prefix first, so reading starts at headerTitle.
     */
    private CategoryAPIResponse(Parcel in) {
        super(in);
        headerTitle = in.readString();
        pageUrl = in.readString();
        sortBy = in.readString();
        filterText = in.readString();
        searchKey = in.readString();
        this.isFeatured = in.readByte() != 0;
        // Each typed list is rebuilt element by element through BannersBean.CREATOR and
        // MetacategoriesBean.CREATOR.
        banners = in.createTypedArrayList(BannersBean.CREATOR);
        metaCategories = in.createTypedArrayList(MetacategoriesBean.CREATOR);
        canonicalUrl = in.readString();
        footerText = in.readString();
        catId = in.readString();
        status = in.readString();
        breadCrumb = in.readString();
        catType = in.readString();
        this.isDeliveryNeighLocation = in.readByte() != 0;
        this.c1xEnabled = in.readByte() != 0;
        midFilterValue = in.readString();
    }

    public static final Parcelable.Creator<CategoryAPIResponse> CREATOR = new Parcelable.Creator<CategoryAPIResponse>() {
        @Override
        public CategoryAPIResponse createFromParcel(Parcel source) {
            return new CategoryAPIResponse(source);
        }

        @Override
        public CategoryAPIResponse[] newArray(int size) {
            return new CategoryAPIResponse[size];
        }
    };
}
