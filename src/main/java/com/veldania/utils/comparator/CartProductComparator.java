/*
 * Sorts cart products by their promotion coupon code in reverse, case-insensitive order. Any pair
 * that throws, such as one with no promotion, compares as equal.
 */
package com.veldania.utils.comparator;

import com.veldania.bean.cart.CartProductBean;

import java.util.Comparator;

public class CartProductComparator implements Comparator<CartProductBean> {

    @Override
    public int compare(CartProductBean lhs, CartProductBean rhs) {
        try {
            return rhs.promotion.couponCode.compareToIgnoreCase(lhs.promotion.couponCode);
        } catch (Exception e) {
            return 0;
        }
    }

}
