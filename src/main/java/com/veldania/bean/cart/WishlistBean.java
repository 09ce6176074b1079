/*
 * Holds one wishlist entry for display and carries it between Android components through Parcel,
 * including a nested ImageBean and WishlistProductPromotion. writeToParcel and the Parcel
 * constructor walk the fields in one shared order, mixing strings, one byte per boolean and nested
 * parcelables.
 */
package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;


public class WishlistBean implements Parcelable {
    public String wishlist_cart_id;
    public String productId;
    public String itemId;
    public boolean isVariant;
    public String productName;
    public String listPrice;
    public String price;
    /**
     * An explicit null is the same as the default; null strings are parcelled and read back as
     * null.
     */
    public String discountPercent = null;
    public String thirdPrice;
    public ImageBean image;
    public boolean isAddingToWishlist;
    public boolean isAddingToCart;
    public String productPrePriceTotal;
    public String sku;
    public String imageUrl;
    public WishlistProductPromotion wishlistProductPromotion;

    public WishlistBean() {
    }

    protected WishlistBean(Parcel in) {
        wishlist_cart_id = in.readString();
        productId = in.readString();
        itemId = in.readString();
        isVariant = in.readByte() != 0;
        productName = in.readString();
        listPrice = in.readString();
        price = in.readString();
        discountPercent = in.readString();
        thirdPrice = in.readString();
        // Uses the nested type's class loader so readParcelable can locate its CREATOR; a null
        // written by writeParcelable comes back as null.
        image = in.readParcelable(ImageBean.class.getClassLoader());
        // The two adding flags are parcelled like the other booleans, so a rebuilt copy keeps
        // whatever values they held.
        isAddingToWishlist = in.readByte() != 0;
        isAddingToCart = in.readByte() != 0;
        productPrePriceTotal = in.readString();
        sku = in.readString();
        imageUrl = in.readString();
        wishlistProductPromotion = in.readParcelable(WishlistProductPromotion.class.getClassLoader());
    }

    public static final Creator<WishlistBean> CREATOR = new Creator<WishlistBean>() {
        @Override
        public WishlistBean createFromParcel(Parcel in) {
            return new WishlistBean(in);
        }

        @Override
        public WishlistBean[] newArray(int size) {
            return new WishlistBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(wishlist_cart_id);
        dest.writeString(productId);
        dest.writeString(itemId);
        dest.writeByte((byte) (isVariant ? 1 : 0));
        dest.writeString(productName);
        dest.writeString(listPrice);
        dest.writeString(price);
        dest.writeString(discountPercent);
        dest.writeString(thirdPrice);
        // Passes flags on to the nested object and writes its class name first, which
        // readParcelable needs in order to pick the right CREATOR.
        dest.writeParcelable(image, flags);
        dest.writeByte((byte) (isAddingToWishlist ? 1 : 0));
        dest.writeByte((byte) (isAddingToCart ? 1 : 0));
        dest.writeString(productPrePriceTotal);
        dest.writeString(sku);
        dest.writeString(imageUrl);
        dest.writeParcelable(wishlistProductPromotion, flags);
    }
}
