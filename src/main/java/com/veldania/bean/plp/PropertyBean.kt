package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

/**
 * status is private yet still parcelled, so it survives a round trip even though callers cannot
 * read it.
 */
data class PropertyBean(
    private var status: String? = null,
    var code: String? = null,
    var message: String? = null,
    var name: String? = null,
    var objectId: String? = null,
    var type: String? = null,
    var dispatch: String? = null,
    var url: String? = null,
    var filterString: String? = null,
    var seoName: String? = null,
    var bigSaleType: String? = ""
) : Parcelable {

    /**
     * Eleven strings in declaration order; a written null reads back as null, so bigSaleType's
     * empty default applies only when the argument is omitted.
     */
    private constructor(parcel: Parcel) : this(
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
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        parcel.writeString(code)
        parcel.writeString(message)
        parcel.writeString(name)
        parcel.writeString(objectId)
        parcel.writeString(type)
        parcel.writeString(dispatch)
        parcel.writeString(url)
        parcel.writeString(filterString)
        parcel.writeString(seoName)
        parcel.writeString(bigSaleType)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static field of that name, as unparcelling
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<PropertyBean> {
        override fun createFromParcel(parcel: Parcel): PropertyBean {
            return PropertyBean(parcel)
        }

        override fun newArray(size: Int): Array<PropertyBean?> {
            return arrayOfNulls(size)
        }
    }
}
