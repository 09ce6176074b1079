package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable

/**
 * autoSuggestPosition defaults to -1 and is parceled as a plain int, so that value survives a
 * round trip unchanged.
 */
data class GetProductHelperBean(var baseUrlType: String? = null,
                                var baseUrl: String? = null,
                                var isOpenNewPLP : Boolean = false,
                                var extraVal: String? = null,
                                var autoSuggestPosition: Int = -1,
                                var isTrendingResult: Boolean = false,
                                var searchABRequestType : String = "",
                                var filterString :String? = "",
                                var pageType : String? = null,
                                var isSearchInfered:Boolean = false, //value => true, false
                                var isSpellcorrection : Boolean = false, //value =>, true, false
                                var selectedSearchCat : String? = null,
                                var isRecentSearch : Boolean = false, //value=> true, false
                                var bigSaleType : String = "",
                                var autoSuggestInput : String? = "",
                                var isFromHomeBlock:Boolean = false): Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Sixteen values are written in declaration order, with booleans as 1 or 0. createFromParcel
     * must read them in the same sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeString(baseUrlType)
            writeString(baseUrl)
            writeInt(if(isOpenNewPLP) 1 else 0)
            writeString(extraVal)
            writeInt(autoSuggestPosition)
            writeInt(if(isTrendingResult) 1 else 0)
            writeString(searchABRequestType)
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
            override fun createFromParcel(parcel: Parcel) : GetProductHelperBean {
                return with(parcel){
                    // Booleans come back true for any non-zero int. searchABRequestType and
                    // bigSaleType are non-null, so a null from readString falls back to "".
                    // filterString and autoSuggestInput are nullable and keep a null even though
                    // their defaults are "".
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
