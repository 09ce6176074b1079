/*
 * Both methods carry the row position, so the caller can match an answer to the row that asked;
 * the sender sets the two flags.
 */
package com.veldania.listener;

import com.veldania.bean.cart.CartBean;

/**
 * Result of a cart change (add, update, remove): the cart returned by the server with the row
 * position the request was made for, or the position alone when the request failed.
 */
public interface CartItemListener {
    void onCartUpdated(CartBean cartBean, int position, boolean isReloadPage, boolean isError);

    void onCartError(int position);
}
