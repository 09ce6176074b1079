/*
 * Sends a GET request to a url only for its side effect and discards the reply, optionally tagging
 * the url with the device's Android id.
 */
package com.veldania.utils.network;

import android.app.Activity;

import com.android.volley.Request;
import com.veldania.network.TokenRequester;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

public class UrlOpener {

    /* Sends an uncached GET request to the url, adding the uid parameter unless excludeUID is set. */
    public static void openUrl(String strUrl, Activity activityContext, boolean excludeUID) {
        try {
            if (AppUtils2.isNotEmpty(strUrl)) {
                if (!excludeUID) {
                    // The id is joined with &, so a url ending in ?a=1 becomes ?a=1&uid= followed
                    // by the id, which assumes a query string is already present.
                    strUrl = strUrl + "&uid=" + AppUtils2.getAndroidId(activityContext);
                }

                TokenRequester loadMyCart = new TokenRequester(activityContext, null);
                loadMyCart.setMethod(Request.Method.GET);
                loadMyCart.setShouldCache(false);
                loadMyCart.execute(strUrl);
            }
        } catch (Exception exception) {
            LogUtils.logException(exception);
        }
    }
}
