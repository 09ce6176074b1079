/*
 * Holds one navigation menu group and its list of NavigationChild entries, and makes it Parcelable
 * so a whole group and its children travel together. The children list is written with
 * writeTypedList and rebuilt through NavigationChild.CREATOR, which parcels each child in its own
 * field order. childCount and getSeoName give null-tolerant access to the list size and to the
 * group's path.
 */
package com.veldania.bean.navigationgroup;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.utils.LogUtils;
import com.veldania.utils.AppUtils2;

import java.util.List;

public class NavigationGroup implements Parcelable {
    public String dynamicURL;
    public String appUrlType;
    public String menuGroupId;
    public String name;
    public String categoryId;
    public String position;
    public String spritePosition;
    public String seoName;
    public String styleProperty;
    public List<NavigationChild> children;
    public String iconUrl;

    public NavigationGroup() {
    }

    // Parcelling part
    protected NavigationGroup(Parcel parcel) {
        this.dynamicURL = parcel.readString();
        this.appUrlType = parcel.readString();
        this.menuGroupId = parcel.readString();
        this.name = parcel.readString();
        this.categoryId = parcel.readString();
        this.position = parcel.readString();
        this.spritePosition = parcel.readString();
        this.seoName = parcel.readString();
        this.styleProperty = parcel.readString();
        // createTypedArrayList mirrors writeTypedList below, and its position between
        // styleProperty and iconUrl must match. A null children list is written as a null marker
        // and read back as null, which childCount reports as 0.
        this.children = parcel.createTypedArrayList(NavigationChild.CREATOR);
        this.iconUrl = parcel.readString();

    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        parcel.writeString(this.dynamicURL);
        parcel.writeString(this.appUrlType);
        parcel.writeString(this.menuGroupId);
        parcel.writeString(this.name);
        parcel.writeString(this.categoryId);
        parcel.writeString(this.position);
        parcel.writeString(this.spritePosition);
        parcel.writeString(this.seoName);
        parcel.writeString(this.styleProperty);
        parcel.writeTypedList(this.children);
        parcel.writeString(this.iconUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NavigationGroup> CREATOR = new Creator<NavigationGroup>() {
        @Override
        public NavigationGroup createFromParcel(Parcel source) {
            return new NavigationGroup(source);
        }

        @Override
        public NavigationGroup[] newArray(int size) {
            return new NavigationGroup[size];
        }
    };

    public int childCount() {
        return children != null ? children.size() : 0;
    }

    /**
     * The local seoName hides the field of the same name. It starts as the field's value, so if
     * the emptiness check throws, the exception is logged and the stored seoName comes back
     * unchanged. With a non-empty dynamicURL the suffix is appended, so "men" and "/new" give
     * "men/new".
     */
    public String getSeoName() {
        String seoName = this.seoName;
        try {

            if (AppUtils2.isNotEmpty(dynamicURL)) {
                seoName = this.seoName + dynamicURL;
            } else {

                seoName = this.seoName;
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return seoName;
    }
}
