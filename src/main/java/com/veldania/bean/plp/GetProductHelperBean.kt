/*
 * Bundles settings such as a base URL and its type, search and filter strings, page type and
 * several search flags so they can be passed in a Parcel. writeToParcel writes sixteen values and
 * createFromParcel reads them in the identical order. Booleans travel as 1 or 0 ints and strings
 * as nullable strings.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

data class GetProductHelperBean(@JvmField var baseUrlType: String? = null,
                                @JvmField var baseUrl: String? = null,
                                @JvmField var isOpenNewPLP : Boolean = false,
                                @JvmField var extraVal: String? = null,
                                @JvmField var autoSuggestPosition: Int = -1,
                                @JvmField var isTrendingResult: Boolean = false,
                                @JvmField var searchABRequestType : String = "",
                                @JvmField var filterString :String? = "",
                                @JvmField var pageType : String? = null,
                                @JvmField var isSearchInfered:Boolean = false, //value => true, false
                                @JvmField var isSpellcorrection : Boolean = false, //value =>, true, false
                                @JvmField var selectedSearchCat : String? = null,
                                @JvmField var isRecentSearch : Boolean = false, //value=> true, false
                                @JvmField var bigSaleType : String = "",
                                @JvmField var autoSuggestInput : String? = "",
                                @JvmField var isFromHomeBlock:Boolean = false): Parcelable {
    /**
     * Returns 0 since no field is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(baseUrlType)
            writeString(baseUrl)
            writeInt(if(isOpenNewPLP) 1 else 0)
            writeString(extraVal)
            // autoSuggestPosition defaults to -1 and passes through unchanged, so an unset -1
            // reads back as -1.
            writeInt(autoSuggestPosition)
            writeInt(if(isTrendingResult) 1 else 0)
            // searchABRequestType and bigSaleType are non-null, so createFromParcel maps a null
            // read to an empty string with ?: to satisfy their types.
            writeString(searchABRequestType)
            // filterString defaults to an empty string but is nullable, so an explicit null is
            // written as null and read back as null rather than as an empty string.
            writeString(filterString)
            writeString(pageType)
            writeInt(if(isSearchInfered) 1 else 0)
            writeInt(if(isSpellcorrection) 1 else 0)
            writeString(selectedSearchCat)
            writeInt(if(isRecentSearch) 1 else 0)
            writeString(bigSaleType)
            writeString(autoSuggestInput)
            writeInt(if (isFromHomeBlock) 1 else 0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetProductHelperBean> = object : Parcelable.Creator<GetProductHelperBean> {
            // Every readString and readInt runs in the argument order shown, which mirrors the
            // writes one to one. A new field has to be added at the same position in both methods.
            override fun createFromParcel(parcel: Parcel) : GetProductHelperBean {
                return with(parcel){
                    GetProductHelperBean(
                        baseUrlType = readString(),
                        baseUrl = readString(),
                        isOpenNewPLP = readInt() != 0,
                        extraVal = readString(),
                        autoSuggestPosition = readInt(),
                        isTrendingResult = readInt() != 0,
                        searchABRequestType = readString() ?: "",
                        filterString = readString(),
                        pageType = readString(),
                        isSearchInfered = readInt() != 0,
                        isSpellcorrection = readInt() != 0,
                        selectedSearchCat = readString(),
                        isRecentSearch = readInt() != 0,
                        bigSaleType = readString() ?: "",
                        autoSuggestInput = readString(),
                        isFromHomeBlock = readInt() != 0
                    )
                }
            }

            override fun newArray(size: Int): Array<GetProductHelperBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
