/*
 * Thin static bridge from the screens to Adobe Mobile analytics. Lifecycle start and pause go
 * through OmnitureTrackingHelper, while actions and states go straight to Analytics, and nothing
 * is kept here between calls.
 */
package com.veldania.analytics;

import android.app.Activity;
import android.content.Context;

import com.adobe.mobile.Analytics;

/**
 * Session of the older screens: a screen starts it when shown and ends it when stopped, which
 * starts and pauses Adobe's lifecycle collection; logEvent and trackView go to Adobe as an action
 * and a state.
 */
public class SessionTracker {

    public static void startSession(Context context) {
        // Only an Activity can start collection. Any other Context, or null, makes the call do
        // nothing.
        if (context instanceof Activity) {
            OmnitureTrackingHelper.collectLifecycleData((Activity) context);
        }
    }

    public static void endSession(Context context) {
        OmnitureTrackingHelper.pauseCollectingLifecycleData();
    }

    public static void stopSession(Context context) {
        endSession(context);
    }

    public static void logEvent(String event) {
        Analytics.trackAction(event, null);
    }

    public static void trackView(String view) {
        Analytics.trackState(view, null);
    }
}
