/*
 * Carries one product-list item as mutable fields and lets Android pass it between components
 * through a Parcel. writeToParcel writes every field in a fixed sequence, and the private Parcel
 * constructor reads them back in that same sequence, so the two must change together. Adding,
 * removing or reordering a field on one side shifts every later read. Booleans travel as ints, the
 * variants object as a nested Parcelable, and badges as a counted list.
 */
package com.veldania.bean.plp

import android.os.Parcel
import android.os.Parcelable
import com.veldania.bean.pdp.ProductVariants

/**
 * JvmField exposes each property to Java callers as a public field rather than through getters and
 * setters. The defaults let callers build an empty bean and fill it field by field.
 */
data class ProductBean(
    @JvmField var productId: String? = null,
    @JvmField var isCod: Boolean = false,
    @JvmField var categoryId: String? = null,
    @JvmField var seoName: String? = null,
    @JvmField var listPrice: String? = null,
    @JvmField var priceSeeInside: String? = null,
    @JvmField var dealInsideBadge: Boolean = false,
    @JvmField var specialOfferBadge: Boolean = false,
    @JvmField var freebeeInside: Boolean = false,
    @JvmField var freeShipping: Boolean = false,
    @JvmField var productName: String? = null,
    @JvmField var price: String? = null,
    @JvmField var thirdPrice: String? = null,
    @JvmField var imageUrl: String? = null,
    @JvmField var imageUrl320: String? = null,
    @JvmField var imageUrl280: String? = null,
    @JvmField var imageUrl200: String? = null,
    @JvmField var averageRating: String? = null,
    @JvmField var isNew: Boolean = false,
    @JvmField var mobileBoostIndex: Int = 0,
    @JvmField var isWholesaleProduct: Boolean = false,
    @JvmField var wholesaleType: Boolean = false,
    @JvmField var minQty: Int = 0,
    @JvmField var retailPrice: String? = null,
    @JvmField var masterSeoName: String? = null,
    @JvmField var minimumChildPrice: String? = null,
    @JvmField var masterProductId: String? = null,
    @JvmField var hasVariant: Boolean = false,
    @JvmField var productOnBulkDiscount: Boolean = false,
    @JvmField var minPriceLabel: String? = null,
    @JvmField var isAddingToCart: Boolean = false,
    @JvmField var isAddingToWishlist: Boolean = false,
    @JvmField var productVariants: ProductVariants? = null,
    @JvmField var setTargetUrl: String? = null,
    @JvmField var impTracker: String? = null,
    @JvmField var productBadge: Int = 0,
    @JvmField var badgesInfo: ArrayList<BadgesInfo>? = null,
    @JvmField var availableProductQty: Int = 0,
    @JvmField var isSponsered: Boolean = false,
    @JvmField var isSuperPriceFeature :Int =0,
    @JvmField var superPrice :Int =0,
    @JvmField var superPercentage: Int = 0,
    @JvmField var showExpressBadge :Int =0
) : Parcelable {

    // Rebuilds the bean by passing each Parcel read straight into the primary constructor. Kotlin
    // evaluates arguments left to right, so the read order is the argument order and must match
    // writeToParcel. Any nonzero int reads back as true, so the 1 written for true and the 0
    // written for false round-trip.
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
                // Each badge is read through BadgesInfo's own creator, so its layout must match
                // what BadgesInfo.writeToParcel produces. For example, a stored size of 2 reads
                // two consecutive badges before moving on to availableProductQty.
                repeat(size) { add(BadgesInfo.CREATOR.createFromParcel(parcel)) }
                // Without this, run would return the Unit from repeat; returning this hands the
                // filled list to the constructor argument.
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

    // Writes fields in exactly the order the Parcel constructor reads them. flags is only
    // forwarded to the nested variants and badge writes.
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
        // writeParcelable also records the class name, which is why the reader supplies
        // ProductVariants' class loader to resolve it. A null variants object is written and read
        // back as null.
        parcel.writeParcelable(productVariants, flags)
        parcel.writeString(setTargetUrl)
        parcel.writeString(impTracker)
        parcel.writeInt(productBadge)
        // A null list writes only the flag 0, and the reader then skips the size. An empty list
        // writes 1 then 0 and comes back as an empty list, so null and empty stay distinct.
        if (null == badgesInfo) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(badgesInfo!!.size)
            // The loop variable shadows the property, so inside the loop badgesInfo is the current
            // element being written.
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

    // Zero means the flattened data holds no file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // When unparceling, Android finds the creator through a static CREATOR field, and @JvmField
    // makes this companion property that static field.
    companion object {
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
