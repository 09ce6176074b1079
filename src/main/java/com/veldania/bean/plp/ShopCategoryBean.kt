/*
 * Stores one selectable category or filter option and carries it across a Parcel as six strings
 * plus the selection state. writeToParcel and the Parcel constructor must agree on the same field
 * order.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

data class ShopCategoryBean(
    @JvmField var catId: String? = null,
    @JvmField var catName: String? = null,
    @JvmField var image: String? = null,
    @JvmField var isSelected: Boolean = false,
    @JvmField var filterkey: String? = null,
    @JvmField var filterLabel: String? = null,
    @JvmField var optionId: String? = null
) : Parcelable {

    /**
     * isSelected sits fourth in the stream, between image and filterkey. It is read as an int and
     * taken as true when nonzero.
     */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(catId)
        parcel.writeString(catName)
        parcel.writeString(image)
        parcel.writeInt(if (isSelected) 1 else 0)
        parcel.writeString(filterkey)
        parcel.writeString(filterLabel)
        parcel.writeString(optionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<ShopCategoryBean> = object : Parcelable.Creator<ShopCategoryBean> {
            override fun createFromParcel(parcel: Parcel): ShopCategoryBean {
                return ShopCategoryBean(parcel)
            }

            override fun newArray(size: Int): Array<ShopCategoryBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
