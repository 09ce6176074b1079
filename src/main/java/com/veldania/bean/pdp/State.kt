/*
 * Groups four nullable strings about a merchant's city and state, and parcels them as plain
 * strings in declaration order.
 */
package com.veldania.bean.pdp

import android.os.Parcel
import android.os.Parcelable

data class State (
        @JvmField
        var merchantCity: String? = null,
        @JvmField
        var stateShortForm: String? = null,
        @JvmField
        var stateId: String? = null,
        @JvmField
        var merchantState: String? = null
) : Parcelable {
    /**
     * All four values are strings, so reading them in a different order from writeToParcel would
     * not fail. It would silently swap values such as stateId and merchantState. Null strings are
     * read back as null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(merchantCity)
        parcel.writeString(stateShortForm)
        parcel.writeString(stateId)
        parcel.writeString(merchantState)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<State> {
        override fun createFromParcel(parcel: Parcel): State {
            return State(parcel)
        }

        override fun newArray(size: Int): Array<State?> {
            return arrayOfNulls(size)
        }
    }
}
