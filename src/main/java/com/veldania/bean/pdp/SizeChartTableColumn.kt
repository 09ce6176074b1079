/*
 * Holds one cell of a size chart table and parcels it as two ints and a string, in that order.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class SizeChartTableColumn(@JvmField var rows: Int, @JvmField var columns: Int,
@JvmField var value: String) : Parcelable {
    /**
     * The !! turns a null string read from the parcel into a NullPointerException, so the parcel
     * must hold a non-null value at this position.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readInt(), parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(rows)
        writeInt(columns)
        writeString(value)
        Unit
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SizeChartTableColumn> {
        override fun createFromParcel(parcel: Parcel): SizeChartTableColumn =
                SizeChartTableColumn(parcel)

        override fun newArray(size: Int): Array<SizeChartTableColumn?> = arrayOfNulls(size)
    }


}
