/*
 * Each method carries the int the caller sent, a list position or a tag, so the answer can be
 * routed back to the view that asked; add and remove give only a flag.
 */
package com.veldania.listener;

import com.veldania.bean.cart.Wishlist;

/**
 * Results of the wishlist requests: the loaded list, an add or a remove (true when the server
 * accepted it) with the position or tag sent with the request, or a failure.
 */
public interface WishlistListener {
    void onWishlistLoaded(Wishlist wishlist, int position);

    void onAddedToWishlist(boolean success, int position);

    void onRemovedFromWishlist(boolean success, int position);

    void onWishlistError(int position);
}
