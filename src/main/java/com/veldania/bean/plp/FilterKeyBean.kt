/*
 * Describes one filter key with its display name, keys, count, selection state and an optional
 * list of MetacategoriesBean items, and round-trips it through a Parcel. writeToParcel emits the
 * scalars first, then a presence flag, a size and each item. createFromParcel reads the same
 * sequence back, using MetacategoriesBean.CREATOR on the same parcel for each item, so the item
 * writer and reader must consume equal data.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable
import com.veldania.bean.MetacategoriesBean

data class FilterKeyBean(@JvmField var filterName : String ? = null,
                         @JvmField var filterKey : String ? = null,
                         @JvmField var fsrcKey : String ? = null,
                         @JvmField var filterCount : Int = 0,
                         @JvmField var isSelected:Boolean = false,
                         @JvmField var filterItemList: ArrayList<MetacategoriesBean>? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(filterName)
            writeString(filterKey)
            writeString(fsrcKey)
            writeInt(filterCount)
            // Stored as 1 or 0, and the reader treats any nonzero value as selected.
            writeInt(if(isSelected) 1 else 0)
            // The 0/1 flag keeps null apart from empty: a list of two items writes 1, 2 and then
            // two item records, while an empty list writes 1, 0.
            if (filterItemList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(filterItemList!!.size)
                for (metacategoriesBean in filterItemList!!) {
                    metacategoriesBean.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FilterKeyBean> = object : Parcelable.Creator<FilterKeyBean> {
            override fun createFromParcel(parcel: Parcel) : FilterKeyBean {
                return with(parcel){
                    FilterKeyBean(
                        filterName = readString(),
                        filterKey = readString(),
                        fsrcKey = readString(),
                        filterCount = readInt(),
                        isSelected = readInt() != 0,
                        filterItemList = if (readInt() == 0) {
                            null
                        } else {
                            // The size doubles as the initial capacity, and repeat(size) reads
                            // exactly that many item records. A flag of 0 skips this branch and
                            // yields null.
                            readInt().let { size ->
                                ArrayList<MetacategoriesBean>(size).apply {
                                    repeat(size) {
                                        add(
                                            MetacategoriesBean.CREATOR.createFromParcel(
                                                parcel
                                            )
                                        )
                                    }
                                }
                            }
                        }
                    )
                }
            }

            override fun newArray(size: Int): Array<FilterKeyBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
