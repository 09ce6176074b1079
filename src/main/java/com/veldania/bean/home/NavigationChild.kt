/*
 * Holds one navigation menu entry as twelve nullable strings exposed as @JvmField fields, so Java
 * callers read and write them directly without getters. resolvedHeadingUrl joins headingUrl with
 * dynamicUrl when the latter passes AppUtils2.isNotEmpty. writeToParcel and CREATOR move the
 * twelve strings in one fixed order. NavigationGroup writes and reads its children through these
 * same two methods, so changing the layout here also changes the group's parcel layout.
 */
package com.veldania.bean.home

import android.os.Parcel
import android.os.Parcelable
import com.veldania.utils.AppUtils2
import com.veldania.utils.LogUtils

class NavigationChild(dynamicUrl: String? = null,
                      appUrlType: String? = null,
                      menuTopMerchId: String? = null,
                      menuGroupId: String? = null,
                      headingName: String? = null,
                      categoryId: String? = null,
                      position: String? = null,
                      spritePosition: String? = null,
                      status: String? = null,
                      styleProperty: String? = null,
                      headingUrl: String? = null,
                      seoName: String? = null) : Parcelable {
    @JvmField
    var dynamicUrl: String? = dynamicUrl
    @JvmField
    var appUrlType: String? = appUrlType
    @JvmField
    var menuTopMerchId: String? = menuTopMerchId
    @JvmField
    var menuGroupId: String? = menuGroupId
    @JvmField
    var headingName: String? = headingName
    @JvmField
    var categoryId: String? = categoryId
    @JvmField
    var position: String? = position
    @JvmField
    var spritePosition: String? = spritePosition
    @JvmField
    var status: String? = status
    @JvmField
    var styleProperty: String? = styleProperty
    @JvmField
    var headingUrl: String? = headingUrl
    @JvmField
    val seoName: String? = seoName

    val resolvedHeadingUrl: String?
        get() {
            try {
                // Appends dynamicUrl to headingUrl only when AppUtils2.isNotEmpty accepts it; for
                // example, headingUrl /men and dynamicUrl ?page=2 give /men?page=2. Otherwise, and
                // when an exception is logged, headingUrl comes back unchanged.
                if (AppUtils2.isNotEmpty(dynamicUrl)) {
                    return headingUrl + dynamicUrl
                }
            } catch (e: Exception) {
                LogUtils.logException(e)
            }

            return headingUrl
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Every field is a string, so the parcel is exactly twelve writeString calls; this order is
     * the contract that createFromParcel reads back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dynamicUrl)
        parcel.writeString(appUrlType)
        parcel.writeString(menuTopMerchId)
        parcel.writeString(menuGroupId)
        parcel.writeString(headingName)
        parcel.writeString(categoryId)
        parcel.writeString(position)
        parcel.writeString(spritePosition)
        parcel.writeString(status)
        parcel.writeString(styleProperty)
        parcel.writeString(headingUrl)
        parcel.writeString(seoName)
    }

    companion object CREATOR : Parcelable.Creator<NavigationChild> {
        override fun createFromParcel(parcel: Parcel): NavigationChild {
            // Reads twelve strings positionally into the constructor, in the same order
            // writeToParcel wrote them and the constructor declares them.
            return NavigationChild(
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<NavigationChild?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Null-safe comparison field by field; NavigationGroup.equals relies on this when it compares
     * children lists.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigationChild) return false

        if (dynamicUrl != other.dynamicUrl) return false
        if (appUrlType != other.appUrlType) return false
        if (menuTopMerchId != other.menuTopMerchId) return false
        if (menuGroupId != other.menuGroupId) return false
        if (headingName != other.headingName) return false
        if (categoryId != other.categoryId) return false
        if (position != other.position) return false
        if (spritePosition != other.spritePosition) return false
        if (status != other.status) return false
        if (styleProperty != other.styleProperty) return false
        if (headingUrl != other.headingUrl) return false
        if (seoName != other.seoName) return false

        return true
    }

    /**
     * The same 31-based fold over the fields that equals checks, with null counting as 0; an entry
     * with only seoName set to "a" hashes to 97, because every earlier step is 31 * 0 + 0.
     */
    override fun hashCode(): Int {
        var result = dynamicUrl?.hashCode() ?: 0
        result = 31 * result + (appUrlType?.hashCode() ?: 0)
        result = 31 * result + (menuTopMerchId?.hashCode() ?: 0)
        result = 31 * result + (menuGroupId?.hashCode() ?: 0)
        result = 31 * result + (headingName?.hashCode() ?: 0)
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (spritePosition?.hashCode() ?: 0)
        result = 31 * result + (status?.hashCode() ?: 0)
        result = 31 * result + (styleProperty?.hashCode() ?: 0)
        result = 31 * result + (headingUrl?.hashCode() ?: 0)
        result = 31 * result + (seoName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NavigationChild(dynamicURL=$dynamicUrl, appUrlType=$appUrlType, menuTopMerchId=$menuTopMerchId, menuGroupId=$menuGroupId, headingName=$headingName, categoryId=$categoryId, position=$position, spritePosition=$spritePosition, status=$status, styleProperty=$styleProperty, headingUrl=$headingUrl, seoName=$seoName)"
    }
}
