/*
 * Holds one badge's image identifier, position, and English and Hindi texts, and parcels them as
 * four nullable strings. The reader in CREATOR pulls them back in the same order the writer emits
 * them, so reordering only one side would shift every value into the wrong field.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

data class BadgesInfo(
    @JvmField var imageIdentifier: String? = null,
    @JvmField var position: String? = null,
    @JvmField var engText: String? = null,
    @JvmField var hindiText: String? = null
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(imageIdentifier)
            writeString(position)
            writeString(engText)
            writeString(hindiText)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BadgesInfo> =
            object : Parcelable.Creator<BadgesInfo> {
                // Named arguments do not change the read order: the reads still run top to bottom,
                // matching writeToParcel.
                override fun createFromParcel(source: Parcel): BadgesInfo {
                    return BadgesInfo(
                        imageIdentifier = source.readString(),
                        position = source.readString(),
                        engText = source.readString(),
                        hindiText = source.readString()
                    )
                }

                override fun newArray(size: Int): Array<BadgesInfo?> {
                    return arrayOfNulls(size)
                }
            }
    }
}
