/*
 * Groups a banner block's id, title, object type and id, source, and a list of DealsBean banners,
 * and writes them into a Parcel with the strings first and the list last.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable
import com.veldania.bean.home.DealsBean

data class BannersBean(
    @JvmField var id: String? = null,
    @JvmField var title: String? = null,
    @JvmField var objectType: String? = null,
    @JvmField var objectId: String? = null,
    @JvmField var source: String? = null,
    @JvmField var bannersList: ArrayList<DealsBean>? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(title)
            writeString(objectType)
            writeString(objectId)
            writeString(source)
            // A leading 0 or 1 marks whether the list is null, so a null list stays distinct from
            // an empty one, which writes 1 then size 0. After the 1 come the size and each
            // DealsBean, written by its own writeToParcel.
            if (bannersList == null) {
                writeInt(0)
            } else {
                writeInt(1)
                writeInt(bannersList!!.size)
                for (dealsBean in bannersList!!) {
                    dealsBean.writeToParcel(dest, flags)
                }
            }
        }
    }

    companion object {
        @JvmField
        var CREATOR: Parcelable.Creator<BannersBean>? = null
    }


}
