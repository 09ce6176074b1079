package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class Variant(
        var variantId: String? = null,
        var optionId: String? = null,
        var variantName: String? = null,
        var hexColorCode: String? = null,
        var isSelected: Boolean = false,
        var disable: String? = null,
        var siblingThumbnail: String? = null,
        var amount: String? = null,
        var superPrice: Int = 0
) : Parcelable {
    /**
     * isSelected travels as an int. Any nonzero value reads back as true, which matches the 1 or 0
     * written below.
     */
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

    /**
     * The order must match the parcel constructor exactly. A new field has to be added at the same
     * position on both sides.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(variantId)
        parcel.writeString(optionId)
        parcel.writeString(variantName)
        parcel.writeString(hexColorCode)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(disable)
        parcel.writeString(siblingThumbnail)
        parcel.writeString(amount)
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
