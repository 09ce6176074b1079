/*
 * Sends Google Analytics hits through Firebase Analytics: screen views, events with category,
 * action and label, and custom dimensions keyed by index. Every hit passes through send, which
 * logs and swallows any exception, so tracking never breaks the caller. trackEvents and track
 * simply call trackEvent and trackScreen.
 */
package com.veldania.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.veldania.utils.LogUtils;

/**
 * Google Analytics hits of the app: screen views, events (category, action, label) and custom
 * dimensions, handed on to Firebase Analytics.
 */
public class GoogleTracker {

    public static void trackScreen(Context context, String screenName) {
        // A null value makes this a plain screen view with no dimension.
        trackCustomDimension(context, screenName, null, 0);
    }

    /**
     * A screen view carrying the custom dimension of the given index; a null value sends the
     * screen view alone.
     */
    public static void trackCustomDimension(Context context, String screenName, String value, int index) {
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", screenName);
        if (value != null) {
            // Example: index 3 with value "x" adds "dimension3" to the screen_view bundle.
            bundle.putString("dimension" + index, value);
        }
        send(context, "screen_view", bundle);
    }

    public static void trackEvent(String category, String action, String label, Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        bundle.putString("action", action);
        bundle.putString("label", label);
        send(context, "ga_event", bundle);
    }

    public static void trackEvents(String category, String action, String label, Context context) {
        trackEvent(category, action, label, context);
    }

    public static void track(Context context, String screenName) {
        trackScreen(context, screenName);
    }

    /**
     * Sets the Adobe marketing cloud id as a user-level custom dimension, sent with every later
     * hit.
     */
    public static void trackCustomDimensionOmnitureId(Context context, String marketingId, int index) {
        try {
            // Uses the same "dimension" plus index naming as trackCustomDimension, but sets it as
            // a user property rather than as a field of one event; a failure is only logged.
            FirebaseAnalytics.getInstance(context).setUserProperty("dimension" + index, marketingId);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    private static void send(Context context, String event, Bundle bundle) {
        try {
            FirebaseAnalytics.getInstance(context).logEvent(event, bundle);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }
}
