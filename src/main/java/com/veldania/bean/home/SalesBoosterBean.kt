/*
 * Groups sales-booster offers into three optional lists (cart, wishlist and visitor) and parcels
 * them as one unit. Each list is written as a presence flag (0 for null, 1 otherwise), then its
 * size, then each SaleBoosterData in place. The Parcel constructor reads the same three blocks in
 * the same order.
 */
package com.veldania.bean.home

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

data class SalesBoosterBean(
    @JvmField var cart:List<SaleBoosterData>? = null,
    @JvmField var wishlist:List<SaleBoosterData>? = null,
    @JvmField var visitor:List<SaleBoosterData>? = null,

) :  Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /** save object in parcel */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // A null list writes only the 0 flag, so a null cart and an empty cart stay distinct: the
        // empty one writes 1 and then size 0.
        if (cart == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(cart!!.size)
            for (aChildList in cart!!) {
                // Items are written inline rather than through writeParcelable, so no class name
                // precedes them, and the reader must call SaleBoosterData.CREATOR directly.
                aChildList.writeToParcel(out, flags)
            }
        }
        if (wishlist == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(wishlist!!.size)
            for (aChildList in wishlist!!) {
                aChildList.writeToParcel(out, flags)
            }
        }

        if (visitor == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(visitor!!.size)
            for (aChildList in visitor!!) {
                aChildList.writeToParcel(out, flags)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<SalesBoosterBean> {
        override fun createFromParcel(parcel: Parcel): SalesBoosterBean {
            return SalesBoosterBean(parcel)
        }

        override fun newArray(size: Int): Array<SalesBoosterBean?> {
            return arrayOfNulls(size)
        }
    }



    /** read object values from parcel */
     private constructor(`in`: Parcel) : this() {
        // Any nonzero flag means a list follows; a 0 flag leaves the field at its default null.
        // For example, flag 1 and size 2 read two SaleBoosterData records into cart.
        if (`in`.readInt() != 0) {
            val length = `in`.readInt()
            val list = ArrayList<SaleBoosterData>(length)
            for (i in 0 until length) {
                list.add(SaleBoosterData.CREATOR.createFromParcel(`in`))
            }
            cart = list
        }
        if (`in`.readInt() != 0) {
            val length = `in`.readInt()
            val list = ArrayList<SaleBoosterData>(length)
            for (i in 0 until length) {
                list.add(SaleBoosterData.CREATOR.createFromParcel(`in`))
            }
            wishlist = list
        }


        if (`in`.readInt() != 0) {
            val length = `in`.readInt()
            val list = ArrayList<SaleBoosterData>(length)
            for (i in 0 until length) {
                list.add(SaleBoosterData.CREATOR.createFromParcel(`in`))
            }
            visitor = list
        }
    }
}
