/*
 * Holds one mid-filter entry as six nullable strings that Gson fills from the JSON keys named in
 * the annotations. The class implements Parcelable so it can be passed between Android components.
 * The parcel constructor reads the fields in exactly the order writeToParcel writes them. Any
 * field that is added, removed or reordered must change in both places, or values will land in the
 * wrong fields. CREATOR is the hook Parcel uses to rebuild instances.
 */
package com.veldania.bean.PLP

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * MidFilter Bean holds the attributes which are used in Mid Filter Adapter
 */
class MidFilterBean : Parcelable {
    /**
     * Attributes used in the MidFilterBean
     */
    @SerializedName("filtervalue")
    var filtervalue: String? = null

    @SerializedName("filterkey")
    var filterkey: String? = null

    @SerializedName("id")
    var id: String? = null

    @SerializedName("name")
    var name: String? = null

    @SerializedName("count")
    var count: String? = null

    @SerializedName("position")
    var position: String? = null

    /**
     * constructor
     */
    constructor(filtervalue: String?, filterkey: String?, id: String?, name: String?, count: String?, position: String?) {
        this.filtervalue = filtervalue
        this.filterkey = filterkey
        this.id = id
        this.name = name
        this.count = count
        this.position = position
    }

    /**
     * constructor with all attributes unset
     */
    constructor() : this(null, null, null, null, null, null)

    /**
     * constructor
     */
    constructor(parcel: Parcel) {
        // The read order must match writeToParcel: filtervalue, filterkey, id, name, count,
        // position.
        filtervalue = parcel.readString()
        filterkey = parcel.readString()
        id = parcel.readString()
        name = parcel.readString()
        count = parcel.readString()
        position = parcel.readString()
    }

    /**
     * writeToParcel for PLP bean parcelable
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Null fields are written as null, and readString gives them back as null.
        parcel.writeString(filtervalue)
        parcel.writeString(filterkey)
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(count)
        parcel.writeString(position)
    }

    override fun describeContents(): Int {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MidFilterBean> {
        /**
         * recreates the bean from the parcel
         */
        override fun createFromParcel(parcel: Parcel): MidFilterBean {
            return MidFilterBean(parcel)
        }

        override fun newArray(size: Int): Array<MidFilterBean?> {
            // Array slots start as null, which is why the element type is nullable.
            return arrayOfNulls(size)
        }
    }
}
