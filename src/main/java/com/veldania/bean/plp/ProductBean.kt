package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable
import com.veldania.bean.pdp.ProductVariants

/**
 * Every constructor property is parcelled and also takes part in the generated equals and
 * hashCode, including the isAddingToCart and isAddingToWishlist flags.
 */
data class ProductBean(
    var productId: String? = null,
    var isCod: Boolean = false,
    var categoryId: String? = null,
    var seoName: String? = null,
    var listPrice: String? = null,
    var priceSeeInside: String? = null,
    var dealInsideBadge: Boolean = false,
    var specialOfferBadge: Boolean = false,
    var freebeeInside: Boolean = false,
    var freeShipping: Boolean = false,
    var productName: String? = null,
    var price: String? = null,
    var thirdPrice: String? = null,
    var imageUrl: String? = null,
    var imageUrl320: String? = null,
    var imageUrl280: String? = null,
    var imageUrl200: String? = null,
    var averageRating: String? = null,
    var isNew: Boolean = false,
    var mobileBoostIndex: Int = 0,
    var isWholesaleProduct: Boolean = false,
    var wholesaleType: Boolean = false,
    var minQty: Int = 0,
    var retailPrice: String? = null,
    var masterSeoName: String? = null,
    var minimumChildPrice: String? = null,
    var masterProductId: String? = null,
    var hasVariant: Boolean = false,
    var productOnBulkDiscount: Boolean = false,
    var minPriceLabel: String? = null,
    var isAddingToCart: Boolean = false,
    var isAddingToWishlist: Boolean = false,
    var productVariants: ProductVariants? = null,
    var setTargetUrl: String? = null,
    var impTracker: String? = null,
    var productBadge: Int = 0,
    var badgesInfo: ArrayList<BadgesInfo>? = null,
    var availableProductQty: Int = 0,
    var isSponsered: Boolean = false,
    var isSuperPriceFeature :Int =0,
    var superPrice :Int =0,
    var superPercentage: Int = 0,
    var showExpressBadge :Int =0
) : Parcelable {

    // Reads must follow the exact order and types of writeToParcel; one mismatch shifts every
    // later field. Any non-zero int reads back as true.
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readParcelable(ProductVariants::class.java.classLoader),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        // Badges are written as a presence flag, then the size, then each item
        if (parcel.readInt() == 0) null else parcel.readInt().let { size ->
            ArrayList<BadgesInfo>(size).run {
                // Each item is read by BadgesInfo's own creator, so it must consume exactly what
                // BadgesInfo.writeToParcel writes per item.
                repeat(size) { add(BadgesInfo.CREATOR.createFromParcel(parcel)) }
                this
            }
        },
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt()
    )

    // This field order is the parcel layout; a new field goes at the same position here and in the
    // parcel constructor.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(productId)
        parcel.writeInt(if (isCod) 1 else 0)
        parcel.writeString(categoryId)
        parcel.writeString(seoName)
        parcel.writeString(listPrice)
        parcel.writeString(priceSeeInside)
        parcel.writeInt(if (dealInsideBadge) 1 else 0)
        parcel.writeInt(if (specialOfferBadge) 1 else 0)
        parcel.writeInt(if (freebeeInside) 1 else 0)
        parcel.writeInt(if (freeShipping) 1 else 0)
        parcel.writeString(productName)
        parcel.writeString(price)
        parcel.writeString(thirdPrice)
        parcel.writeString(imageUrl)
        parcel.writeString(imageUrl320)
        parcel.writeString(imageUrl280)
        parcel.writeString(imageUrl200)
        parcel.writeString(averageRating)
        parcel.writeInt(if (isNew) 1 else 0)
        parcel.writeInt(mobileBoostIndex)
        parcel.writeInt(if (isWholesaleProduct) 1 else 0)
        parcel.writeInt(if (wholesaleType) 1 else 0)
        parcel.writeInt(minQty)
        parcel.writeString(retailPrice)
        parcel.writeString(masterSeoName)
        parcel.writeString(minimumChildPrice)
        parcel.writeString(masterProductId)
        parcel.writeInt(if (hasVariant) 1 else 0)
        parcel.writeInt(if (productOnBulkDiscount) 1 else 0)
        parcel.writeString(minPriceLabel)
        parcel.writeInt(if (isAddingToCart) 1 else 0)
        parcel.writeInt(if (isAddingToWishlist) 1 else 0)
        // writeParcelable also records the class, so a null productVariants reads back as null;
        // reading needs ProductVariants' class loader.
        parcel.writeParcelable(productVariants, flags)
        parcel.writeString(setTargetUrl)
        parcel.writeString(impTracker)
        parcel.writeInt(productBadge)
        // Null writes only the flag 0, while an empty list writes 1 then size 0, so null and empty
        // stay distinct after a round trip.
        if (null == badgesInfo) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // badgesInfo is a mutable property, so the null check above does not smart-cast it and
            // the assertion is needed.
            parcel.writeInt(badgesInfo!!.size)
            for (badgesInfo in badgesInfo!!) {
                badgesInfo.writeToParcel(parcel, flags)
            }
        }
        parcel.writeInt(availableProductQty)
        parcel.writeInt(if (isSponsered) 1 else 0)
        parcel.writeInt(isSuperPriceFeature)
        parcel.writeInt(superPrice)
        parcel.writeInt(superPercentage)
        parcel.writeInt(showExpressBadge)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, which is where the Android framework
         * looks for it when unparcelling.
         */
        @JvmField
        var CREATOR: Parcelable.Creator<ProductBean> = object : Parcelable.Creator<ProductBean> {
            override fun createFromParcel(parcel: Parcel): ProductBean {
                return ProductBean(parcel)
            }

            override fun newArray(size: Int): Array<ProductBean?> {
                return arrayOfNulls(size)
            }
        }
    }
}
