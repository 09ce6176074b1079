/*
 * requestCode is the only link between an answer and the call that caused it, on success and
 * failure alike.
 */
package com.veldania.listener;

import com.veldania.bean.cart.CartBean;

/**
 * Cart answer for the older screens: the cart with the caller's request code and two flags the
 * caller passed along, or the request code alone on failure.
 */
public interface GetCartListener {
    void onGetCartResponse(CartBean cartBean, int requestCode, boolean flag1, boolean flag2);

    void onGetCartError(int requestCode);
}
