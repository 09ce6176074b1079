/*
 * Holds a set of string attributes and moves them across a Parcel as eleven strings, written and
 * read in the same sequence from status to bigSaleType. The companion object itself serves as the
 * creator that rebuilds the bean from that sequence.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

data class PropertyBean(
    private var status: String? = null,
    @JvmField var code: String? = null,
    @JvmField var message: String? = null,
    @JvmField var name: String? = null,
    @JvmField var objectId: String? = null,
    @JvmField var type: String? = null,
    @JvmField var dispatch: String? = null,
    @JvmField var url: String? = null,
    @JvmField var filterString: String? = null,
    @JvmField var seoName: String? = null,
    @JvmField var bigSaleType: String? = ""
) : Parcelable {

    /**
     * Reads the eleven strings in constructor-argument order. A null written for bigSaleType comes
     * back as null, not as its empty-string default.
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
     * Naming the companion CREATOR makes Kotlin publish it as a static field of that name, which
     * is where Android looks for the creator.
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
