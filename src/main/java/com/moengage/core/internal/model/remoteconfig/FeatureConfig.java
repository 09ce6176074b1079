/*
 * Stores six feature flags from remote config, fixed at construction: in-app, push, geofence, rich
 * push, device attributes and logs.
 */
package com.moengage.core.internal.model.remoteconfig;

public final class FeatureConfig {
    private final boolean inAppEnabled;
    private final boolean pushEnabled;
    private final boolean geofenceEnabled;
    private final boolean richPushEnabled;
    private final boolean deviceAttributesEnabled;
    private final boolean logsEnabled;

    /**
     * Argument order matches field order; swapping two booleans at a call site still compiles but
     * sets the wrong features.
     */
    public FeatureConfig(boolean inAppEnabled, boolean pushEnabled, boolean geofenceEnabled, boolean richPushEnabled, boolean deviceAttributesEnabled, boolean logsEnabled) {
        this.inAppEnabled = inAppEnabled;
        this.pushEnabled = pushEnabled;
        this.geofenceEnabled = geofenceEnabled;
        this.richPushEnabled = richPushEnabled;
        this.deviceAttributesEnabled = deviceAttributesEnabled;
        this.logsEnabled = logsEnabled;
    }

    public final boolean isInAppEnabled() {
        return inAppEnabled;
    }
}
