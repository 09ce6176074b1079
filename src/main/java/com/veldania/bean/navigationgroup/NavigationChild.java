/*
 * Holds one child entry of a navigation menu group as public string fields, and lets it be passed
 * between Android components as a Parcelable. The parcel constructor reads the fields in exactly
 * the order writeToParcel writes them, and CREATOR sends unparcelling through that constructor.
 * getSeoName builds a path from headingUrl and an optional dynamic suffix.
 */
package com.veldania.bean.navigationgroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

public class NavigationChild implements Parcelable {
    public String dynamicURL;
    public String appUrlType;
    public String menuTopMerchId;
    public String menuGroupId;
    public String headingName;
    public String categoryId;
    public String position;
    public String spritePosition;
    public String status;
    public String styleProperty;
    public String headingUrl;

    public NavigationChild() {
    }

    /**
     * Returns headingUrl with dynamicURL appended when AppUtils2 reports dynamicURL as non-empty,
     * otherwise headingUrl alone; for example "/shoes" and "?s=1" give "/shoes?s=1". seoName
     * starts as headingUrl, so if the check throws, the exception is logged and headingUrl is
     * still returned.
     */
    public String getSeoName() {
        String seoName = headingUrl;
        try {

            if (AppUtils2.isNotEmpty(dynamicURL)) {
                seoName = headingUrl + dynamicURL;
            } else {

                seoName = headingUrl;
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return seoName;
    }

    // Parcelling part
    protected NavigationChild(Parcel parcel) {
        // Reads must follow the same field order as writeToParcel; adding or moving a field in
        // only one of the two shifts every later value into the wrong field.
        this.dynamicURL = parcel.readString();
        this.appUrlType = parcel.readString();
        this.menuTopMerchId = parcel.readString();
        this.menuGroupId = parcel.readString();
        this.headingName = parcel.readString();
        this.categoryId = parcel.readString();
        this.position = parcel.readString();
        this.spritePosition = parcel.readString();
        this.status = parcel.readString();
        this.styleProperty = parcel.readString();
        this.headingUrl = parcel.readString();

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(this.dynamicURL);
        parcel.writeString(this.appUrlType);
        parcel.writeString(this.menuTopMerchId);
        parcel.writeString(this.menuGroupId);
        parcel.writeString(this.headingName);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.position);
        parcel.writeString(this.spritePosition);
        parcel.writeString(this.status);
        parcel.writeString(this.styleProperty);
        parcel.writeString(this.headingUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigationChild> CREATOR = new Creator<NavigationChild>() {
        @Override
        public NavigationChild createFromParcel(Parcel source) {
            return new NavigationChild(source);
        }

        @Override
        public NavigationChild[] newArray(int size) {
            return new NavigationChild[size];
        }
    };
}
