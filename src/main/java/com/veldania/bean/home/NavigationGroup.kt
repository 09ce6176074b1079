/*
 * Holds a navigation menu group: its own string fields, an optional list of NavigationChild
 * entries and an icon URL. Each child's parcel is nested inside the group's: a presence flag and a
 * count are written, then each child through NavigationChild's writeToParcel, and children are
 * read back through NavigationChild.CREATOR. childCount and resolvedSeoName are computed on each
 * access from current field values. equals and hashCode include the children list.
 */
package com.veldania.bean.home

import android.os.Parcel
import android.os.Parcelable
import com.veldania.utils.AppUtils2
import com.veldania.utils.LogUtils

class NavigationGroup(dynamicUrl: String? = null,
                      appUrlType: String? = null,
                      menuGroupId: String? = null,
                      name: String? = null,
                      categoryId: String? = null,
                      position: String? = null,
                      spritePosition: String? = null,
                      seoName: String? = null,
                      styleProperty: String? = null,
                      children: List<NavigationChild>? = null,
                      iconUrl: String? = null) : Parcelable {
    @JvmField
    var dynamicUrl: String? = dynamicUrl
    @JvmField
    var appUrlType: String? = appUrlType
    @JvmField
    var menuGroupId: String? = menuGroupId
    @JvmField
    var name: String? = name
    @JvmField
    var categoryId: String? = categoryId
    @JvmField
    var position: String? = position
    @JvmField
    var spritePosition: String? = spritePosition
    @JvmField
    var seoName: String? = seoName
    @JvmField
    var styleProperty: String? = styleProperty
    @JvmField
    var children: List<NavigationChild>? = children
    @JvmField
    var iconUrl: String? = iconUrl

    /**
     * A null children list counts as 0, the same as an empty one, so callers can loop up to
     * childCount without a null check.
     */
    val childCount: Int
        get() = if (children != null) children!!.size else 0


    val resolvedSeoName: String?
        get() {
            try {
                // When AppUtils2.isNotEmpty accepts dynamicUrl, the result is seoName followed
                // directly by dynamicUrl with no separator, so shoes and -sale give shoes-sale;
                // otherwise, or if anything throws, seoName is returned.
                if (AppUtils2.isNotEmpty(dynamicUrl)) {
                    return seoName + dynamicUrl
                }
            } catch (e: Exception) {
                LogUtils.logException(e)
            }

            return seoName
        }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Strings go first in declaration order, then the children block, then iconUrl;
     * createFromParcel must read in this same order or iconUrl picks up child data.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(dynamicUrl)
        parcel.writeString(appUrlType)
        parcel.writeString(menuGroupId)
        parcel.writeString(name)
        parcel.writeString(categoryId)
        parcel.writeString(position)
        parcel.writeString(spritePosition)
        parcel.writeString(seoName)
        parcel.writeString(styleProperty)
        // The flag keeps null and an empty list distinct after unparcelling: null writes just 0,
        // while an empty list writes 1 and then a size of 0.
        if (children == null) {
            parcel.writeInt(0);//0 marks a null list
        } else {
            parcel.writeInt(1)
            parcel.writeInt(children!!.size)//list size, then each child
            for (navigationChild in children!!) {
                // Each child is written inline with no class marker, so the reader must already
                // know these are NavigationChild records; two children produce 1, 2 and then
                // twenty-four strings.
                navigationChild.writeToParcel(parcel, flags)
            }
        }

        parcel.writeString(iconUrl)
    }

    companion object CREATOR : Parcelable.Creator<NavigationGroup> {
        override fun createFromParcel(parcel: Parcel): NavigationGroup {
            val dynamicUrl = parcel.readString()
            val appUrlType = parcel.readString()
            val menuGroupId = parcel.readString()
            val name = parcel.readString()
            val categoryId = parcel.readString()
            val position = parcel.readString()
            val spritePosition = parcel.readString()
            val seoName = parcel.readString()
            val styleProperty = parcel.readString()
            val children: ArrayList<NavigationChild>?
            if (parcel.readInt() == 0) {
                children = null
            } else {
                val size = parcel.readInt()
                children = ArrayList(size)
                for (i in 0 until size) {
                    children.add(NavigationChild.CREATOR.createFromParcel(parcel))
                }
            }
            // iconUrl comes after the children block, where writeToParcel put it.
            val iconUrl = parcel.readString()
            return NavigationGroup(dynamicUrl, appUrlType, menuGroupId, name, categoryId, position,
                    spritePosition, seoName, styleProperty, children, iconUrl)
        }

        override fun newArray(size: Int): Array<NavigationGroup?> {
            return arrayOfNulls(size)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigationGroup) return false

        if (dynamicUrl != other.dynamicUrl) return false
        if (appUrlType != other.appUrlType) return false
        if (menuGroupId != other.menuGroupId) return false
        if (name != other.name) return false
        if (categoryId != other.categoryId) return false
        if (position != other.position) return false
        if (spritePosition != other.spritePosition) return false
        if (seoName != other.seoName) return false
        if (styleProperty != other.styleProperty) return false
        // List inequality compares sizes and then each child in order with NavigationChild.equals;
        // a null list equals only another null list.
        if (children != other.children) return false
        if (iconUrl != other.iconUrl) return false

        return true
    }

    override fun hashCode(): Int {
        var result = dynamicUrl?.hashCode() ?: 0
        result = 31 * result + (appUrlType?.hashCode() ?: 0)
        result = 31 * result + (menuGroupId?.hashCode() ?: 0)
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (categoryId?.hashCode() ?: 0)
        result = 31 * result + (position?.hashCode() ?: 0)
        result = 31 * result + (spritePosition?.hashCode() ?: 0)
        result = 31 * result + (seoName?.hashCode() ?: 0)
        result = 31 * result + (styleProperty?.hashCode() ?: 0)
        // children contributes the list's own hashCode, built from its elements' hashes, which
        // keeps hashCode consistent with the list comparison in equals.
        result = 31 * result + (children?.hashCode() ?: 0)
        result = 31 * result + (iconUrl?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NavigationGroup(dynamicURL=$dynamicUrl, appUrlType=$appUrlType, menuGroupId=$menuGroupId, name=$name, categoryId=$categoryId, position=$position, spritePosition=$spritePosition, seoName=$seoName, styleProperty=$styleProperty, children=$children, iconUrl=$iconUrl)"
    }


}
