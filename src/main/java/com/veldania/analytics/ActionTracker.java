/*
 * Forwards older screens' action maps to AnalyticsTracker, taking the action name from the map's
 * "action_type" entry.
 */
package com.veldania.analytics;

import android.content.Context;

import java.util.Map;

/**
 * Actions of the older screens. The map names the action under "action_type" and is handed on,
 * with the rest of its values, to AnalyticsTracker.trackAction.
 */
public class ActionTracker {

    private static ActionTracker instance;
    private final Context context;

    private ActionTracker(Context context) {
        this.context = context;
    }

    public static ActionTracker getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the single instance never holds on to the first
            // caller's activity.
            instance = new ActionTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void trackAction(Map<String, Object> actionVars) {
        // A map without "action_type" is tracked under the name "null", since String.valueOf turns
        // a missing value into that text.
        AnalyticsTracker.trackAction(context, String.valueOf(actionVars.get("action_type")), actionVars);
    }
}
