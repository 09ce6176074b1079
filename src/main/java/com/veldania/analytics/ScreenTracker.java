/*
 * Times screens and campaign widgets as Adobe timed actions. A start opens an action under the
 * given name with the id as "screen.id", and a stop ends the action of that name. trackStart and
 * trackStop make the same calls under campaign names.
 */
package com.veldania.analytics;

import android.content.Context;

import java.util.Hashtable;

/**
 * Time spent on a screen or a campaign widget: a start and its stop, under the same name, are one
 * Adobe timed action (OmnitureTrackingHelper.trackTimedActionStart/End) carrying the id.
 */
public class ScreenTracker {

    private static final ScreenTracker instance = new ScreenTracker();

    public static ScreenTracker getInstance(Context context) {
        // The context is ignored; every caller shares one instance created up front.
        return instance;
    }

    public void startScreen(String name, String id) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("screen.id", id);
        OmnitureTrackingHelper.trackTimedActionStart(name, data);
    }

    public void endScreen(String name, String id) {
        // Matched by name only and the id is not sent, so a stop under a given name ends that
        // action whatever id started it.
        OmnitureTrackingHelper.trackTimedActionEnd(name, null);
    }

    public void trackStart(String campaignName, String widgetId) {
        startScreen(campaignName, widgetId);
    }

    public void trackStop(String campaignName, String widgetId) {
        endScreen(campaignName, widgetId);
    }
}
