/*
 * Pairs a maximum attempt count with an enabled flag; both are fixed when the policy is built.
 */
package com.moengage.core.internal.model.remoteconfig;

public final class RetryPolicy {
    private final int maxAttempts;
    private final boolean enabled;

    public RetryPolicy(int maxAttempts, boolean enabled) {
        this.maxAttempts = maxAttempts;
        this.enabled = enabled;
    }

    public final int getMaxAttempts() {
        return maxAttempts;
    }

    public final boolean isEnabled() {
        return enabled;
    }
}
