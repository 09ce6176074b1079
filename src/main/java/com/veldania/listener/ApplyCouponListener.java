package com.veldania.listener;

import org.json.JSONObject;

/**
 * Callback pair for applying a coupon: the result JSON on success, nothing on error.
 */
public interface ApplyCouponListener {

    void applyCouponListener(JSONObject jsonCoupon);
    void errorInApplyCoupon();
}
