/*
 * Carries a vendor's id, icon URL, name, merchant flag, hb fields and SEO name, and turns them
 * into a Parcel and back so the object can pass between Android components. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order, because a Parcel holds values
 * by position with no field names.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class VendorInfo(
    @JvmField
    var companyId: String? = null,
    @JvmField
    var iconUrl: String? = null,
    @JvmField
    var companyName: String? = null,
    @JvmField
    var isTrmMerchant: Boolean = false,
    @JvmField
    var hbId: String? = null,
    @JvmField
    var hbEnabled: Int = 0,
    @JvmField
    var seoName: String? = null
) : Parcelable {

    /**
     * Returns 0 because no field is a file descriptor or other special object.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(companyId)
            writeString(iconUrl)
            writeString(companyName)
            // The flag is stored as 1 or 0, and createFromParcel maps any nonzero int back to
            // true.
            writeInt(if (isTrmMerchant) 1 else 0)
            writeString(hbId)
            writeInt(hbEnabled)
            writeString(seoName)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<VendorInfo> =
            object : Parcelable.Creator<VendorInfo> {
                override fun createFromParcel(source: Parcel): VendorInfo {
                    return VendorInfo(
                        companyId = source.readString(),
                        iconUrl = source.readString(),
                        companyName = source.readString(),
                        isTrmMerchant = source.readInt() != 0,
                        hbId = source.readString(),
                        hbEnabled = source.readInt(),
                        seoName = source.readString()
                    )
                }

                override fun newArray(size: Int): Array<VendorInfo?> {
                    return arrayOfNulls(size)
                }

            }
    }
}
