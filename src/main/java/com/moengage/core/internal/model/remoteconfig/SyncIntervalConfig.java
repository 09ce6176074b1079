/*
 * Holds a sync interval in milliseconds, fixed at construction.
 */
package com.moengage.core.internal.model.remoteconfig;

public final class SyncIntervalConfig {
    private final long intervalMillis;

    public SyncIntervalConfig(long intervalMillis) {
        this.intervalMillis = intervalMillis;
    }
}
