/*
 * Holds a block title, name, SEO name and image URL as four nullable strings and parcels them.
 * blockTitle is private but is still written and restored with the rest.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

data class NPFSearchBean(private var blockTitle : String? = null,
                        @JvmField var name : String ? = null,
                        @JvmField var seoName : String ? = null,
                        @JvmField var imageUrl : String ? = null): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(blockTitle)
            writeString(name)
            writeString(seoName)
            writeString(imageUrl)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<NPFSearchBean> = object : Parcelable.Creator<NPFSearchBean> {
            override fun createFromParcel(parcel: Parcel) : NPFSearchBean {
                return with(parcel){
                    // The constructor is called positionally, so the four reads fill blockTitle,
                    // name, seoName and imageUrl in that order, matching writeToParcel. Reordering
                    // the constructor parameters would silently swap values.
                    NPFSearchBean(readString(),
                        readString(),readString(), readString()
                    )
                }
            }

            override fun newArray(size: Int): Array<NPFSearchBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
