/*
 * Sends older screens' events to AnalyticsTracker.trackAction as an action named by the event,
 * with the label and value carried in a map. A single instance holds the application context.
 */
package com.veldania.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Events of the older screens: a name with a label and a value, handed on to the app's Adobe
 * tracking as an action (AnalyticsTracker.trackAction).
 */
public class EventTracker {

    private static EventTracker instance;
    private final Context context;

    private EventTracker(Context context) {
        this.context = context;
    }

    public static EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void trackEvent(String event, String label, float value) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("event.label", label);
        // Boxed as a Float; a new map is built for each call.
        data.put("event.value", value);
        AnalyticsTracker.trackAction(context, event, data);
    }
}
