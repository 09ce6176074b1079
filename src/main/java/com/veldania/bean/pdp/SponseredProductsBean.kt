/*
 * Carries one sponsored product's ids, names, URLs, prices and several other String and Int
 * values, and converts them to and from an Android Parcel. The secondary constructor reads the
 * seventeen primary-constructor values strictly in the order writeToParcel writes them, because a
 * Parcel holds only a sequence of typed values with no field names. The private fields
 * description, campaignId and extId are parceled like the public ones, so they survive the round
 * trip even though callers cannot read them directly.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class SponseredProductsBean(
        @JvmField
        var productId: String? = null,
        @JvmField
        var productName: String? = null,
        @JvmField
        var productUrl: String? = null,
        @JvmField
        var imageUrl: String? = null,
        private var description: String? = null,
        @JvmField
        var price: Int = 0,
        @JvmField
        var discountPerc: Int = 0,
        @JvmField
        var salePrice: Int = 0,
        @JvmField
        var targetUrl: String? = null,
        @JvmField
        var impTracker: String? = null,
        private var campaignId: Int = 0,
        private var extId: Long = 0L,
        @JvmField var listPrice: Int = 0,
        @JvmField var thirdPrice: Int = 0,
        @JvmField
        var superPrice: String? = null,
        @JvmField
        var superPercentage: String? = null,
        @JvmField
        var isSuperPriceFeature: Int = 0
) : Parcelable {
    /**
     * Position decides meaning: for example, the fifth read is description and the twelfth is
     * extId, read with readLong. Adding or reordering a field on only one side shifts every later
     * value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readLong(),
            parcel.readInt(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeString(productName)
        parcel.writeString(productUrl)
        parcel.writeString(imageUrl)
        parcel.writeString(description)
        parcel.writeInt(price)
        parcel.writeInt(discountPerc)
        parcel.writeInt(salePrice)
        parcel.writeString(targetUrl)
        parcel.writeString(impTracker)
        parcel.writeInt(campaignId)
        // extId is the only Long, so its write and its read must both use the Long variants, or
        // the ints after it are read at the wrong offsets.
        parcel.writeLong(extId)
        parcel.writeInt(listPrice)
        parcel.writeInt(thirdPrice)
        parcel.writeString(superPrice)
        parcel.writeString(superPercentage)
        parcel.writeInt(isSuperPriceFeature)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SponseredProductsBean> {
        override fun createFromParcel(parcel: Parcel): SponseredProductsBean {
            return SponseredProductsBean(parcel)
        }

        override fun newArray(size: Int): Array<SponseredProductsBean?> {
            return arrayOfNulls(size)
        }
    }
}
