/*
 * Carries one deal's data as mutable properties and makes it Parcelable so it can be passed
 * between Android components. writeToParcel and the CREATOR companion work as a pair: the first
 * writes eighteen fields in a fixed order, and the second reads them back in that order straight
 * into the constructor. Both sequences and the constructor's parameter order must therefore change
 * together. getTrackingUrl derives a link from linkUrl and a stored preference, and equals and
 * hashCode cover every field.
 */
package com.veldania.bean.home

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.veldania.utils.LogUtils
import com.veldania.utils.PrefsHelper

/**
 * Holds the data of a deal.
 *
 */

class DealsBean(var dealId: Int = 0,
                var title: String? = null,
                var groupId: Int = 0,
                var bannerUrl: String? = null,
                var objectType: String? = null,
                var objectId: Int = 0, linkUrl: String? = null,
                var fromTimestamp: String? = null,
                var toTimestamp: String? = null,
                var displayTimer: String? = null,
                var stock: String? = null,
                var width: Int = 0,
                var seoName: String? = null,
                val position: Int = 0,
                /**
                 * Product zone
                 */
                var productZone: String? = null,
                var listExpandable: Int = 0,
                /**
                 * Html block
                 */
                var htmlBlock: String? = null,
                var qoUrl: String? = null) : Parcelable {
    /**
     * linkUrl is a plain constructor parameter, not a constructor property, so this declaration
     * creates the property with a custom setter; the value from the constructor is stored directly
     * and never passes through that setter.
     */
    var linkUrl: String? = linkUrl
        set(value) {
            try {

                field = value
            } catch (e: Exception) {
                LogUtils.logException(e)
            }
        }

    /**
     * Get the link url, with the marketing visitor id appended for coverfox deals.
     *
     * @param pContext - app context
     * @return String
     */
    fun getTrackingUrl(pContext: Context): String? {
        // Starts from linkUrl and rewrites it only when title matches one fixed value, ignoring
        // case; any other title, null included, returns linkUrl unchanged.
        var url = linkUrl
        try {
            if (title.equals("coverfox", true)) {
                // The preference is read with an empty default, so a missing entry leaves a bare
                // trailing vid=; a stored id of 42 turns d?a=1 into d?a=1&vid=42.
                val omnitureVid = PrefsHelper.getString(pContext, "omniture_visiter_marketing_id", "")
                url = "$linkUrl&vid=$omnitureVid"
            }
        } catch (e: Exception) {
            LogUtils.logException(e)
        }

        return url
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Parcel stores no field names, so createFromParcel depends on this exact sequence; inserting
     * or reordering a field here without matching it there shifts every later value onto the wrong
     * property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(dealId)
        parcel.writeString(title)
        parcel.writeInt(groupId)
        parcel.writeString(bannerUrl)
        parcel.writeString(objectType)
        parcel.writeInt(objectId)
        parcel.writeString(linkUrl)
        parcel.writeString(fromTimestamp)
        parcel.writeString(toTimestamp)
        parcel.writeString(displayTimer)
        parcel.writeString(stock)
        parcel.writeInt(width)
        parcel.writeString(seoName)
        parcel.writeInt(position)
        parcel.writeString(productZone)
        parcel.writeInt(listExpandable)
        parcel.writeString(htmlBlock)
        parcel.writeString(qoUrl)
    }

    companion object CREATOR : Parcelable.Creator<DealsBean> {
        override fun createFromParcel(parcel: Parcel): DealsBean {
            // Each read is positional and lands in the constructor parameter at the same place, so
            // the int and string reads must follow writeToParcel exactly.
            return DealsBean(
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readInt(),
                    parcel.readString(),
                    parcel.readString())
        }

        override fun newArray(size: Int): Array<DealsBean?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Compares all eighteen properties with null-safe ==, so two deals are equal only when every
     * field matches.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DealsBean) return false
        if (dealId != other.dealId) return false
        if (title != other.title) return false
        if (groupId != other.groupId) return false
        if (bannerUrl != other.bannerUrl) return false
        if (objectType != other.objectType) return false
        if (objectId != other.objectId) return false
        if (linkUrl != other.linkUrl) return false
        if (fromTimestamp != other.fromTimestamp) return false
        if (toTimestamp != other.toTimestamp) return false
        if (displayTimer != other.displayTimer) return false
        if (stock != other.stock) return false
        if (width != other.width) return false
        if (seoName != other.seoName) return false
        if (position != other.position) return false
        if (productZone != other.productZone) return false
        if (listExpandable != other.listExpandable) return false
        if (htmlBlock != other.htmlBlock) return false
        if (qoUrl != other.qoUrl) return false

        return true
    }

    /**
     * Multiply-by-31 fold over the same fields that equals checks, with 0 for a null string, so
     * equal deals always hash alike and int overflow just wraps; a deal whose fields are all zero
     * or null hashes to 0.
     */
    override fun hashCode(): Int {
        var result = dealId
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + groupId
        result = 31 * result + (bannerUrl?.hashCode() ?: 0)
        result = 31 * result + (objectType?.hashCode() ?: 0)
        result = 31 * result + objectId
        result = 31 * result + (linkUrl?.hashCode() ?: 0)
        result = 31 * result + (fromTimestamp?.hashCode() ?: 0)
        result = 31 * result + (toTimestamp?.hashCode() ?: 0)
        result = 31 * result + (displayTimer?.hashCode() ?: 0)
        result = 31 * result + (stock?.hashCode() ?: 0)
        result = 31 * result + width
        result = 31 * result + (seoName?.hashCode() ?: 0)
        result = 31 * result + position
        result = 31 * result + (productZone?.hashCode() ?: 0)
        result = 31 * result + listExpandable
        result = 31 * result + (htmlBlock?.hashCode() ?: 0)
        result = 31 * result + (qoUrl?.hashCode() ?: 0)
        return result
    }

    /**
     * Some labels differ from the property names, such as id for dealId, so log output does not
     * map one to one onto properties.
     */
    override fun toString(): String {
        return "DealsBean(id=$dealId, title=$title, group_id=$groupId, banner_url=$bannerUrl, object_type=$objectType, object_id=$objectId, link_url=$linkUrl, from_timestamp=$fromTimestamp, to_timestamp=$toTimestamp, display_timer=$displayTimer, stock=$stock, width=$width, seo_name=$seoName, position=$position, productZone=$productZone, isListExpandable=$listExpandable, htmlBlock=$htmlBlock, qo_url=$qoUrl)"
    }


}
