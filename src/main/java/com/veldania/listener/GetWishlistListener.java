/*
 * Every method carries the position sent with the request, so a list screen can update the one row
 * that asked; add and remove report only a success flag.
 */
package com.veldania.listener;

import com.veldania.bean.cart.Wishlist;

/**
 * Wishlist answers for the older screens: the loaded list, the result of an add or a remove
 * with the position the request was made for, or a failure.
 */
public interface GetWishlistListener {
    void onGetWishlistResponse(Wishlist wishlist, int position);

    void onAddToWishlistResponse(boolean success, int position);

    void onRemoveToWishlistResponse(boolean success, int position);

    void onWishlistError(int position);
}
