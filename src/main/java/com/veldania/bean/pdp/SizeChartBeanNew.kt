/*
 * Pairs a unit string with an optional SizeChartBean and parcels both, writing the unit first and
 * then a presence flag followed by the nested chart.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class SizeChartBeanNew(
        @JvmField
        var unit: String? = "",
        @JvmField
        var sizeChartBean: SizeChartBean? = SizeChartBean()
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() == 0) null
            else SizeChartBean.CREATOR.createFromParcel(parcel)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) = parcel.run {
        writeString(unit)
        // A 1 flag makes the constructor delegate to SizeChartBean.CREATOR. A 0 restores
        // sizeChartBean as null, not as the default empty chart.
        sizeChartBean?.let {
            writeInt(1)
            it.writeToParcel(this, flags)
        } ?: (writeInt(0))
        Unit
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<SizeChartBeanNew> {
        override fun createFromParcel(parcel: Parcel): SizeChartBeanNew =
                SizeChartBeanNew(parcel)

        override fun newArray(size: Int): Array<SizeChartBeanNew?> =
                arrayOfNulls(size)
    }
}
