/*
 * Carries one sales-booster offer for a product and flattens it into an Android Parcel.
 * writeToParcel emits the ten fields in declaration order, and the private Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.veldania.bean.home

import android.os.Parcel
import android.os.Parcelable

data class SaleBoosterData(
     @JvmField var discountByMerchant: String? = null,
     @JvmField var percentageDiscountByMerchant: String? = null,
     @JvmField var productId: String? = null,
     @JvmField var validTill: String? = null,
     @JvmField var name: String? = null,
     @JvmField var image: String? = null,
     @JvmField var landingPage: Int = 0,
     @JvmField var priceAfterSalesBoosterPromotion: String? = null,
     @JvmField var codDiscountValue: Int = 0,
     @JvmField var extraCBCashbackMessage: String? =null

): Parcelable {
    /**
     * Returns 0 because no field is a file descriptor, which is the only special content this flag
     * reports.
     */
    override fun describeContents(): Int {
        return 0
    }

    /** save object in parcel */
    override fun writeToParcel(out: Parcel, flags: Int) {
        // Strings and ints go out in a fixed sequence; any change here must be mirrored in the
        // Parcel constructor, or every later field is read from the wrong slot.
        out.writeString(discountByMerchant)
        out.writeString(percentageDiscountByMerchant)
        out.writeString(productId)
        out.writeString(validTill)
        out.writeString(name)
        out.writeString(image)
        out.writeInt(landingPage)
        out.writeString(priceAfterSalesBoosterPromotion)
        out.writeInt(codDiscountValue)
        out.writeString(extraCBCashbackMessage)
    }

    companion object CREATOR : Parcelable.Creator<SaleBoosterData> {
        override fun createFromParcel(parcel: Parcel): SaleBoosterData {
            return SaleBoosterData(parcel)
        }

        override fun newArray(size: Int): Array<SaleBoosterData?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Starts from the all-default primary constructor, then overwrites each field; readString can
     * yield null, which the nullable types accept.
     */
    private constructor(`in`: Parcel) : this() {
        discountByMerchant = `in`.readString()
        percentageDiscountByMerchant = `in`.readString()
        productId = `in`.readString()
        validTill = `in`.readString()
        name = `in`.readString()
        image = `in`.readString()
        landingPage = `in`.readInt()
        priceAfterSalesBoosterPromotion = `in`.readString()
        codDiscountValue = `in`.readInt()
        extraCBCashbackMessage = `in`.readString()
    }
}
