/*
 * Describes one shop category with its image and filter data, and is parcelable for passing
 * between components. Identity rests on catName alone, compared ignoring case. As a result, beans
 * that differ only in id, image, filter fields or the letter case of the name count as duplicates
 * in sets and map keys.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class ShopCategoryBean implements Parcelable {
    public String catName;
    public String catId;
    public String image;
    public String optionId;
    public String filterkey;
    public String filterLabel;
    /**
     * Not written to the Parcel, so a copy made through CREATOR starts unselected.
     */
    public boolean isSelected = false;

    public static final Creator<ShopCategoryBean> CREATOR = new Creator<ShopCategoryBean>() {
        @Override
        public ShopCategoryBean createFromParcel(Parcel in) {
            return new ShopCategoryBean(in);
        }
        @Override
        public ShopCategoryBean[] newArray(int size) {
            return new ShopCategoryBean[size];
        }
    };

    public ShopCategoryBean() {

    }

    @Override
    public boolean equals(Object o) {

        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;

        ShopCategoryBean comparableObject = (ShopCategoryBean) o;
        // A null catName makes this bean unequal to everything but itself; "Shoes" equals "SHOES".
        if (this.catName == null || !this.catName.equalsIgnoreCase(comparableObject.catName)) {
            return false;
        }
        return true;

    }


    @Override
    public int hashCode() {
        // Lowercasing with Locale.ROOT keeps the hash independent of the device locale, so "Shoes"
        // and "SHOES" hash alike; catName must be non-null here.
        return catName.toLowerCase(Locale.ROOT).hashCode();
    }

    /**
     * catId precedes catName both here and in writeToParcel, and these two orders must stay
     * identical.
     */
    protected ShopCategoryBean(Parcel in) {
        catId = in.readString();
        catName = in.readString();
        image = in.readString();
        filterkey = in.readString();
        filterLabel = in.readString();
        optionId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(catId);
        dest.writeString(catName);
        dest.writeString(image);
        dest.writeString(filterkey);
        dest.writeString(filterLabel);
        dest.writeString(optionId);
    }
}
