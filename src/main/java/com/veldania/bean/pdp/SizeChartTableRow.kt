/*
 * Holds one row of a size chart table as a list of SizeChartTableColumn cells, and parcels it as a
 * count followed by each cell in list order.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class SizeChartTableRow(@JvmField var tableColumns: ArrayList<SizeChartTableColumn>) : Parcelable {
    constructor(parcel: Parcel) : this(
            arrayListOf<SizeChartTableColumn>()
                    .apply {
                        // Unlike the row list in SizeChartBean, the cells carry no null flags, so
                        // every cell must be non-null. An empty row is written as just a 0 count.
                        repeat(parcel.readInt()
                        ) { add(SizeChartTableColumn.CREATOR.createFromParcel(parcel)) }
                    })

    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeInt(tableColumns.size)
        tableColumns.forEach { it.writeToParcel(this, flags) }
        Unit
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SizeChartTableRow> {
        override fun createFromParcel(parcel: Parcel): SizeChartTableRow =
                SizeChartTableRow(parcel)

        override fun newArray(size: Int): Array<SizeChartTableRow?> = arrayOfNulls(size)
    }


}
