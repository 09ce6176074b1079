/*
 * Holds one category entry and can be passed through a Parcel: names, ids, brand, image, SEO and
 * tracking fields, a count and a selection flag. Four helper methods turn an instance into a
 * placeholder entry labelled "Shop By Category" or "All Categories " by overwriting its id, label
 * and count. writeToParcel and the Parcel constructor share one field order and cover only part of
 * the fields.
 */
package com.veldania.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class MetacategoriesBean implements Parcelable {

	/**
	 * Static, so one value is shared by every instance, and it is never written to or read from
	 * the parcel.
	 */
	static String parent_category_breadcrumb;
	public String categoryName;
	public String categoryId;
	public String id;

	public String category_discib;

	public int topBrand;
	public String position;

	public String brandId;
	public String filterKey;
	public boolean isHeaderAlpha=false;
	public String seoName;
	public boolean isSelected;
	public String groupName;

	public String getSeoName() {
		return seoName;
	}

	public void setSeoName(String seoName) {
		this.seoName = seoName;
	}
	
	

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String imageUrl;
	public int count;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * Reads and writes categoryName, the same field the placeholder helpers set.
	 */
	public String getCategory() {
		return categoryName;
	}

	public void setCategory(String categoryName) {
		this.categoryName = categoryName;
	}

	public String digital_tracking_id;
	public String digital_tracking_type;
	public String hexColorCode;
	public String new_category_id;

	/**
	 * Mutates this instance and returns it, so it can be chained onto a constructor call. Only
	 * new_category_id, categoryName and count change; every other field keeps its value.
	 */
	public MetacategoriesBean DefaultSpinnerObject() {
		new_category_id = "0";
		categoryName = "Shop By Category";
		count = 0;
		return this;
	}

	/**
	 * Same as DefaultSpinnerObject but with the label "All Categories ", including the trailing
	 * space.
	 */
	public MetacategoriesBean allCatSpinnerObject() {
		new_category_id = "0";
		categoryName = "All Categories ";
		count = 0;
		return this;
	}

	/**
	 * The two DealsNearMe variants differ from the two above only in setting new_category_id to
	 * "-1" instead of "0", so the two kinds of placeholder carry different ids.
	 */
	public MetacategoriesBean DefaultSpinnerObjectDealsNearMe() {
		new_category_id = "-1";
		categoryName = "Shop By Category";
		count = 0;
		return this;
	}

	public MetacategoriesBean allCatSpinnerObjectDealsNearMe() {
		new_category_id = "-1";
		categoryName = "All Categories ";
		count = 0;
		return this;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * filterKey, isHeaderAlpha, groupName and the static breadcrumb are not written, so after a
	 * round trip they are null or false. new_category_id is written fourth, between count and id.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.categoryName);
		dest.writeString(this.categoryId);
		dest.writeInt(this.count);
		dest.writeString(this.new_category_id);
		dest.writeString(this.id);
		dest.writeString(this.position);
		dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
		dest.writeString(this.category_discib);
		dest.writeInt(this.topBrand);
		dest.writeString(this.brandId);
		dest.writeString(this.imageUrl);
		dest.writeString(this.seoName);
		dest.writeString(this.digital_tracking_id);
		dest.writeString(this.digital_tracking_type);
		dest.writeString(this.hexColorCode);
	}

	public MetacategoriesBean() {
	}

	/**
	 * Reads in the same order and with the same types as writeToParcel; any mismatch would assign
	 * every later field the wrong value.
	 */
	protected MetacategoriesBean(Parcel in) {
		this.categoryName = in.readString();
		this.categoryId = in.readString();
		this.count = in.readInt();
		this.new_category_id = in.readString();
		this.id = in.readString();
		this.position = in.readString();
		this.isSelected = in.readByte() != 0;
		this.category_discib = in.readString();
		this.topBrand = in.readInt();
		this.brandId = in.readString();
		this.imageUrl = in.readString();
		this.seoName = in.readString();
		this.digital_tracking_id = in.readString();
		this.digital_tracking_type = in.readString();
		this.hexColorCode = in.readString();
	}

	public static final Creator<MetacategoriesBean> CREATOR = new Creator<MetacategoriesBean>() {
		@Override
		public MetacategoriesBean createFromParcel(Parcel source) {
			return new MetacategoriesBean(source);
		}

		@Override
		public MetacategoriesBean[] newArray(int size) {
			return new MetacategoriesBean[size];
		}
	};
}
