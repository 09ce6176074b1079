/*
 * response receives the text to share; onGetError receives the Volley failure of the same request.
 */
package com.veldania.listener;

import com.android.volley.VolleyError;

/**
 * Answer of the product page's invite-now share text request.
 */
public interface PDPInviteNowListner {
    void response(String shareMessage);

    void onGetError(VolleyError error);
}
