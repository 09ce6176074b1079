/*
 * Holds a size chart with a result string, row and column counts, an optional list of table rows,
 * an image URL, a brand and a category id, and converts it to and from an Android Parcel.
 * writeToParcel and the Parcel constructor must handle the fields in the same order: three
 * scalars, then the row list, then three strings. The row list is framed with presence flags, so
 * both a null list and null entries inside it survive the round trip.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class SizeChartBean(
        @JvmField
        var result: String? = "",
        @JvmField
        var rows: Int = 0,
        @JvmField
        var columns: Int = 0,
        @JvmField
        var tableRows: ArrayList<SizeChartTableRow?>? = ArrayList(),
        @JvmField
        var imageUrl: String? = "",
        @JvmField
        var brand: String? = "",
        @JvmField
        var categoryId: String? = ""
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readInt(),
            if (parcel.readInt() != 0) {
                // Rebuilds the list by reading a count, then a flag for each entry: a 0 gives a
                // null slot, and any other value reads a SizeChartTableRow.
                arrayListOf<SizeChartTableRow?>().apply {
                    repeat(parcel.readInt()) {
                        add(
                                if (parcel.readInt() == 0) null
                                else SizeChartTableRow.CREATOR.createFromParcel(parcel)
                        )
                    }
                }
            } else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(result)
        writeInt(rows)
        writeInt(columns)
        // Example: [rowA, null] is written as 1, 2, 1, rowA's cells, 0. A null list is written as
        // a single 0.
        tableRows?.let {
            writeInt(1)
            writeInt(it.size)
            for (i in it.indices)
                it[i]?.let { tableRow ->
                    writeInt(1)
                    tableRow.writeToParcel(this, flags)
                } ?: writeInt(0)
        } ?: writeInt(0)
        writeString(imageUrl)
        writeString(brand)
        writeString(categoryId)
        Unit
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SizeChartBean> {
        override fun createFromParcel(parcel: Parcel): SizeChartBean =
                SizeChartBean(parcel)

        override fun newArray(size: Int): Array<SizeChartBean?> =
                arrayOfNulls(size)
    }
}
