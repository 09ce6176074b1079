/*
 * Sends a category-view event to MoEngage with the category under "catName". A JSONException is
 * only printed and the event skipped, so the caller is never stopped.
 */
package com.veldania.analytics;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category viewed on an older screen, sent as a MoEngage event with the category name (as
 * MoEngageTracker.trackCategoryView does for a category bean).
 */
public class CategoryTracker {

    public static void trackCategory(Activity activity, String event, String category) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("catName", category);
            MoEngageTracker.sendMoeEventWithJson(event, jsonObject, activity);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
