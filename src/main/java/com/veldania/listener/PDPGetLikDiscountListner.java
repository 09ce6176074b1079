/*
 * Success and Volley failure come through separate methods; because the values are Strings,
 * callers parse any numbers themselves.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;

import java.util.Map;

/**
 * Answer of the like-discount rule request, as key/value pairs.
 */
public interface PDPGetLikDiscountListner {
    void onResponse(Map<String, String> response);

    void onError(VolleyError error);
}
