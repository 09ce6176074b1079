/*
 * Holds the listing fields that the category, page, search and similar-search responses extend:
 * query, sort, products, filters, paging URLs, counts, categories and display flags. Each subclass
 * extends the parcel layout by calling super.writeToParcel before writing its own fields, and
 * super(in) before reading them. The fields written here therefore form the prefix of every
 * subclass parcel. CREATOR rebuilds only this base type.
 */
package com.veldania.bean.plp;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.CategoryModel;
import com.veldania.bean.PLP.MidFilterBean;

import java.util.ArrayList;

public class PLPApiBean implements Parcelable {
    public String query;
    public String categoryId;
    public String categoryName;
    public boolean isGrid;
    public boolean isSponsored;
    public String sortOrder;
    public String sortLabel;
    public ArrayList<ProductBean> products;

    public ArrayList<FilterKeyBean> filters;
    public String nextPageUrl;
    public String prevPageUrl;
    public String currentPageUrl;
    /**
     * totalCount is 0 until something assigns it, and it is parceled as a plain int.
     */
    public int totalCount = 0;
    public String brandId;
    public String viewMode;
    public ArrayList<ShopCategoryBean> shopCategories;
    public ArrayList<CategoryModel> categories;
    /**
     * Fields from isSearchable down are not parceled, so copies rebuilt through CREATOR or a
     * subclass Parcel constructor lose them.
     */
    public boolean isSearchable;
    public boolean isPremium;

    public ArrayList<FilterKeyBean> appliedFilters;
    public String tagline;
    public ArrayList<MidFilterBean> midFilters;
    public String itemsPerPage;
    public boolean showSimilar;
    public boolean hasSubCats;
    public String typeAction;
    public String objectId;
    public String webUrl;
    public String mobileUrl;
    public String isDealCategory;
    // "Y" marks a static big sale page for the listing tracker; no response key fills it.
    public String staticBigSale;

    public PLPApiBean() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the fields from query through categories. Changing this list shifts where every
     * subclass's own fields begin, so the Parcel constructor must change in step.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.query);
        dest.writeString(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeByte(this.isGrid ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSponsored ? (byte) 1 : (byte) 0);
        dest.writeString(this.sortOrder);
        dest.writeString(this.sortLabel);
        dest.writeTypedList(this.products);
        dest.writeTypedList(this.filters);
        dest.writeString(this.nextPageUrl);
        dest.writeString(this.prevPageUrl);
        dest.writeString(this.currentPageUrl);
        dest.writeInt(this.totalCount);
        dest.writeString(this.brandId);
        dest.writeString(this.viewMode);
        dest.writeTypedList(this.shopCategories);
        dest.writeTypedList(this.categories);
    }

    /**
     * Package-private so that subclasses in this package can call super(in). It must consume
     * exactly what writeToParcel produced, which leaves the parcel positioned at the first
     * subclass field.
     */
    PLPApiBean(Parcel in) {
        this.query = in.readString();
        this.categoryId = in.readString();
        this.categoryName = in.readString();
        this.isGrid = in.readByte() != 0;
        this.isSponsored = in.readByte() != 0;
        this.sortOrder = in.readString();
        this.sortLabel = in.readString();
        // Each typed list needs its element type's CREATOR; ProductBean, FilterKeyBean,
        // ShopCategoryBean and CategoryModel are all rebuilt that way.
        this.products = in.createTypedArrayList(ProductBean.CREATOR);
        this.filters = in.createTypedArrayList(FilterKeyBean.CREATOR);
        this.nextPageUrl = in.readString();
        this.prevPageUrl = in.readString();
        this.currentPageUrl = in.readString();
        this.totalCount = in.readInt();
        this.brandId = in.readString();
        this.viewMode = in.readString();
        this.shopCategories = in.createTypedArrayList(ShopCategoryBean.CREATOR);
        this.categories = in.createTypedArrayList(CategoryModel.CREATOR);
    }

    public static final Parcelable.Creator<PLPApiBean> CREATOR = new Parcelable.Creator<PLPApiBean>() {
        @Override
        public PLPApiBean createFromParcel(Parcel source) {
            return new PLPApiBean(source);
        }

        @Override
        public PLPApiBean[] newArray(int size) {
            return new PLPApiBean[size];
        }
    };
}
