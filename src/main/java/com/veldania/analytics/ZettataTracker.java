/*
 * Sends page-view and add-to-cart hits to a remote storefront tracker as low-priority GET requests
 * through the app's RequestManager queue. The lazily created singleton fixes a session date when
 * it is constructed. Each track call rebuilds the user parameters from the Android ID, trims one
 * trailing separator from every page and SKU value, and concatenates them into the query string.
 * Responses and errors are only logged.
 */
package com.veldania.analytics;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.veldania.network.RequestManager;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class ZettataTracker {
    private static ZettataTracker instance;
    private String userParams = "";
    private String sessionDate;
    private final Request.Priority requestPriority=Request.Priority.LOW;
    private ZettataTracker() {
        final Calendar date = Calendar.getInstance();
        // Formatted only once, when the instance is built, so every hit from this instance reuses
        // the construction day even after midnight.
        sessionDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(date.getTime());
    }

    private String trimTrailingSeparator(String source){
        try {
            if(AppUtils2.isNotEmpty(source)){
                // Drops only the last character, and only when it is not a letter or digit. So
                // "home/" becomes "home", "home//" becomes "home/", and "home" is unchanged.
                if (source.substring(source.length() - 1).matches("[^A-Za-z0-9]*")) {
                    source = source.substring(0, source.length() - 1);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return source;
    }

    private String buildUserParams(Context context) {
        String userInfo = "";
        try {
            userInfo = AppUtils2.getAndroidId(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With Android ID X, the result is
        // userid=X&sessionid=<dd-MM-yyyy>+X&source=app&user_agent=androidapp. If the ID lookup
        // throws, X is empty.
        return "userid=" + userInfo + "&sessionid=" + sessionDate + "+" + userInfo + "&source=app&user_agent=androidapp";
    }

    public static ZettataTracker getInstance() {
        if (instance == null) {
            instance = new ZettataTracker();
        }
        return instance;
    }

    private static void logResponse(JSONObject jsonObject) {
        LogUtils.logInfoTag("volleyzettata", jsonObject.toString());
    }

    private static void logError(VolleyError error) {
        LogUtils.logDebugTag("volleyzettata", error.toString());
    }

    private void sendRequest(Context context, String url) {
        JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                json->logResponse(json),
                error->logError(error)) {

            // Overrides Volley's priority, so these hits are dispatched after any higher-priority
            // requests waiting in the same queue.
            @Override
            public Request.Priority getPriority() {
                return requestPriority;
            }
        };
        RequestManager.getInstance(context).addToRequestQueue(context, jsonRequest);

    }

    public void trackCart(Context context, String sku, String currentPage, String referredPage) {
        // Rebuilt on every call, so a change in the Android ID shows up on the next hit.
        userParams = buildUserParams(context);
        sku = trimTrailingSeparator(sku);
        currentPage = trimTrailingSeparator(currentPage);
        referredPage = trimTrailingSeparator(referredPage);
        sendRequest(context, "https://tracker-apac-sg.zettata.com/v1/storefront/tracker/cart?" + userParams + "&page_id=" + currentPage + "&ref_page_id=" + referredPage + "&sku=" + sku);
    }

    public void trackPageView(Context context, String currentPage, String referredPage) {
        userParams = buildUserParams(context);
        currentPage = trimTrailingSeparator(currentPage);
        referredPage = trimTrailingSeparator(referredPage);
        sendRequest(context, "https://tracker-apac-sg.zettata.com/v1/storefront/tracker/pageview?" + userParams + "&page_id=" + currentPage + "&ref_page_id=" + referredPage);
    }
}
