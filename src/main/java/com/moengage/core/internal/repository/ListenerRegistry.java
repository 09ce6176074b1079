/*
 * Keeps analytics and lifecycle listeners in two insertion-ordered sets, where a listener added
 * twice appears once.
 */
package com.moengage.core.internal.repository;

import com.moengage.core.listeners.AnalyticsListener;
import com.moengage.core.listeners.LifecycleListener;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ListenerRegistry {

    private final Set<AnalyticsListener> analyticsListeners = new LinkedHashSet<>();

    private final Set<LifecycleListener> lifecycleListeners = new LinkedHashSet<>();

    /**
     * Returns the live set, so callers add or remove listeners directly and every holder sees the
     * change.
     */
    public final Set<AnalyticsListener> getAnalyticsListeners() {
        return this.analyticsListeners;
    }

    public final Set<LifecycleListener> getLifecycleListeners() {
        return this.lifecycleListeners;
    }
}
