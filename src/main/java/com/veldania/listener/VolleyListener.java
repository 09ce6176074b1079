/*
 * Two outcomes with one method each: the parsed VolleyResponse bean on success and the Volley
 * error otherwise.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;
import com.veldania.bean.VolleyResponse;

/**
 * Answer of a request whose parsed result is a VolleyResponse bean, or its failure.
 */
public interface VolleyListener {
    void onResponse(VolleyResponse response);

    void onError(VolleyError error);
}
