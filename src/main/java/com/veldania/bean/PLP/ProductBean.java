/*
 * Models one product tile in a product list, with ids, names, prices, image URLs at several sizes,
 * badges, wholesale and variant data, super-price values and cart and wishlist flags, and carries
 * it across an Android Parcel. The Parcel constructor reads 37 values in exactly the order
 * writeToParcel writes them, ending with superPercentage. imageUrl280, badgesInfo, isSponsered,
 * hasSimilar, impTracker and productBadge are not in that sequence, so a copy rebuilt from a
 * Parcel holds their defaults, such as productBadge 0.
 */
package com.veldania.bean.PLP;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.pdp.ProductVariants;
import com.veldania.bean.plp.BadgesInfo;

import java.util.ArrayList;

public class ProductBean implements Parcelable {
    public String productId;
    public boolean isCod;
    public String categoryId;
    public String seoName;
    /**
     * listPrice, price, thirdPrice, retailPrice and minimumChildPrice are strings here, so they
     * are parcelled with writeString and may be null, while superPrice and superPercentage are
     * ints.
     */
    public String listPrice;
    public String priceSeeInside;
    public boolean dealInsideBadge;
    public boolean specialOfferBadge;
    public boolean freebeeInside;
    public boolean freeShipping;
    public String productName;
    public String price;
    public String thirdPrice;
    public String imageUrl;
    public String imageUrl320;
    public String imageUrl200;
    public String averageRating;
    public boolean isNew;

    /**
     * mobileBoostIndex is an int in this class and is read with readInt, while
     * SimilarSearchProduct keeps a string with the same name.
     */
    public int mobileBoostIndex;
    public boolean isWholesaleProduct;
    public boolean wholesaleType;
    public int minQty;
    public String retailPrice;
    public String masterSeoName;
    public String minimumChildPrice;
    public String masterProductId;
    public boolean hasVariant;
    public boolean productOnBulkDiscount;
    public String minPriceLabel;
    public String imageUrl280;
    public ArrayList<BadgesInfo> badgesInfo;
    public int availableProductQty;
    /**
     * isSuperPriceFeature is an int, not a boolean, and travels as a full int, so values other
     * than 0 and 1 are kept.
     */
    public int isSuperPriceFeature;

    public boolean isSponsered;
    public boolean hasSimilar;
    public String impTracker;
    public int superPrice;
    public int superPercentage;

    /**
     * These two flags are included in the Parcel order, so their current values carry over to the
     * rebuilt copy.
     */
    public boolean isAddingToCart;
    public boolean isAddingToWishlist;

    public ProductVariants productVariants;
    public String setTargetUrl;
    public int productBadge = 0;

    public static final Creator<ProductBean> CREATOR = new Creator<ProductBean>() {
        @Override
        public ProductBean createFromParcel(Parcel in) {
            return new ProductBean(in);
        }

        @Override
        public ProductBean[] newArray(int size) {
            return new ProductBean[size];
        }
    };

    public ProductBean() {
    }

    protected ProductBean(Parcel in) {
        productId = in.readString();
        isCod = in.readByte() != 0;
        categoryId = in.readString();
        seoName = in.readString();
        listPrice = in.readString();
        priceSeeInside = in.readString();
        dealInsideBadge = in.readByte() != 0;
        specialOfferBadge = in.readByte() != 0;
        freebeeInside = in.readByte() != 0;
        freeShipping = in.readByte() != 0;
        productName = in.readString();
        price = in.readString();
        thirdPrice = in.readString();
        imageUrl = in.readString();
        imageUrl320 = in.readString();
        imageUrl200 = in.readString();
        averageRating = in.readString();
        isNew = in.readByte() != 0;
        mobileBoostIndex = in.readInt();
        isWholesaleProduct = in.readByte() != 0;
        wholesaleType = in.readByte() != 0;
        minQty = in.readInt();
        retailPrice = in.readString();
        masterSeoName = in.readString();
        minimumChildPrice = in.readString();
        masterProductId = in.readString();
        hasVariant = in.readByte() != 0;
        productOnBulkDiscount = in.readByte() != 0;
        minPriceLabel = in.readString();
        isAddingToCart = in.readByte() != 0;
        isAddingToWishlist = in.readByte() != 0;
        // readParcelable needs the ProductVariants class loader to find its CREATOR, and a null
        // written by writeParcelable reads back as null.
        productVariants = in.readParcelable(ProductVariants.class.getClassLoader());
        setTargetUrl = in.readString();
        availableProductQty = in.readInt();
        isSuperPriceFeature = in.readInt();
        superPrice = in.readInt();
        superPercentage = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productId);
        // Each boolean is cast to a byte of 1 or 0, and the constructor turns any non-zero byte
        // back into true.
        dest.writeByte((byte) (isCod ? 1 : 0));
        dest.writeString(categoryId);
        dest.writeString(seoName);
        dest.writeString(listPrice);
        dest.writeString(priceSeeInside);
        dest.writeByte((byte) (dealInsideBadge ? 1 : 0));
        dest.writeByte((byte) (specialOfferBadge ? 1 : 0));
        dest.writeByte((byte) (freebeeInside ? 1 : 0));
        dest.writeByte((byte) (freeShipping ? 1 : 0));
        dest.writeString(productName);
        dest.writeString(price);
        dest.writeString(thirdPrice);
        dest.writeString(imageUrl);
        dest.writeString(imageUrl320);
        dest.writeString(imageUrl200);
        dest.writeString(averageRating);
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeInt(mobileBoostIndex);
        dest.writeByte((byte) (isWholesaleProduct ? 1 : 0));
        dest.writeByte((byte) (wholesaleType ? 1 : 0));
        dest.writeInt(minQty);
        dest.writeString(retailPrice);
        dest.writeString(masterSeoName);
        dest.writeString(minimumChildPrice);
        dest.writeString(masterProductId);
        dest.writeByte((byte) (hasVariant ? 1 : 0));
        dest.writeByte((byte) (productOnBulkDiscount ? 1 : 0));
        dest.writeString(minPriceLabel);
        dest.writeByte((byte) (isAddingToCart ? 1 : 0));
        dest.writeByte((byte) (isAddingToWishlist ? 1 : 0));
        // writeParcelable records the class name before the object's own data, which lets
        // readParcelable rebuild it with the given class loader.
        dest.writeParcelable(productVariants, flags);
        dest.writeString(setTargetUrl);
        dest.writeInt(availableProductQty);
        dest.writeInt(isSuperPriceFeature);
        dest.writeInt(superPrice);
        // superPercentage is the last value written and read, and any new field has to take the
        // same position on both sides.
        dest.writeInt(superPercentage);
    }
}
