package com.veldania.bean.cart;

import android.os.Parcel;
import android.os.Parcelable;

import com.veldania.bean.ImageBean;

/**
 * One wishlist entry. Prices and the offer percent stay as strings and are not parsed here.
 */
public class WishlistBean implements Parcelable {
    public String wishlist_cart_id;
    public String product_id;
    public String item_id;
    public boolean isVariant;
    public String name;
    public String list_price;
    public String price;
    /**
     * Starts null, so a missing offer stays distinguishable from any value set later.
     */
    public String offerPercent = null;
    public String third_price;
    public ImageBean imageBean;
    public boolean isAddingToWishlist;
    public boolean isAddingToCart;
    public String productPrePriceTotal;
    public WishlistProductPromotion wishlistProductPromotion;

    public WishlistBean() {
    }

    /**
     * Read order must match writeToParcel exactly.
     */
    protected WishlistBean(Parcel in) {
        wishlist_cart_id = in.readString();
        product_id = in.readString();
        item_id = in.readString();
        isVariant = in.readByte() != 0;
        name = in.readString();
        list_price = in.readString();
        price = in.readString();
        offerPercent = in.readString();
        third_price = in.readString();
        // Nested Parcelables need their own class loader to be rebuilt. A null written by
        // writeParcelable reads back as null.
        imageBean = in.readParcelable(ImageBean.class.getClassLoader());
        // The in-progress flags are parcelled too, so an add-to-wishlist or add-to-cart state
        // survives recreation.
        isAddingToWishlist = in.readByte() != 0;
        isAddingToCart = in.readByte() != 0;
        productPrePriceTotal = in.readString();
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
        dest.writeString(product_id);
        dest.writeString(item_id);
        dest.writeByte((byte) (isVariant ? 1 : 0));
        dest.writeString(name);
        dest.writeString(list_price);
        dest.writeString(price);
        dest.writeString(offerPercent);
        dest.writeString(third_price);
        dest.writeParcelable(imageBean, flags);
        dest.writeByte((byte) (isAddingToWishlist ? 1 : 0));
        dest.writeByte((byte) (isAddingToCart ? 1 : 0));
        dest.writeString(productPrePriceTotal);
        dest.writeParcelable(wishlistProductPromotion, flags);
    }
}
