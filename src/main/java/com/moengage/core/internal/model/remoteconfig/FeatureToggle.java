/*
 * Holds one on/off flag for a feature, set once at construction.
 */
package com.moengage.core.internal.model.remoteconfig;

public final class FeatureToggle {
    private final boolean enabled;

    public FeatureToggle(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
