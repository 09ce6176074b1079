/*
 * Describes one selectable product variant, with ids, a name, a color code, a selection flag, a
 * thumbnail, an amount and an integer superPrice, and parcels its nine values in declaration
 * order.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class Variant(
        @JvmField
        var variantId: String? = null,
        @JvmField
        var optionId: String? = null,
        @JvmField
        var variantName: String? = null,
        @JvmField
        var hexColorCode: String? = null,
        @JvmField
        var isSelected: Boolean = false,
        @JvmField
        var disable: String? = null,
        @JvmField
        var siblingThumbnail: String? = null,
        @JvmField
        var amount: String? = null,
        @JvmField
        var superPrice: Int = 0
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(variantId)
        parcel.writeString(optionId)
        parcel.writeString(variantName)
        parcel.writeString(hexColorCode)
        // isSelected is stored as an int, 1 for true and 0 for false. The constructor treats any
        // nonzero int as true.
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(disable)
        parcel.writeString(siblingThumbnail)
        parcel.writeString(amount)
        // superPrice is an Int here and is written with writeInt, unlike the String superPrice of
        // SponseredProductsBean. The constructor must read it with readInt as the final value.
        parcel.writeInt(superPrice)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Variant> {
        override fun createFromParcel(parcel: Parcel): Variant {
            return Variant(parcel)
        }

        override fun newArray(size: Int): Array<Variant?> {
            return arrayOfNulls(size)
        }
    }
}
