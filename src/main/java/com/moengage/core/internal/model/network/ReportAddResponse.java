/*
 * Wraps a single success flag from a report add call, compared by value.
 */
package com.moengage.core.internal.model.network;

public final class ReportAddResponse {
    private final boolean success;

    public ReportAddResponse(boolean success) {
        this.success = success;
    }

    public final boolean isSuccess() {
        return success;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ReportAddResponse)) return false;

        final ReportAddResponse reportAddResponse = (ReportAddResponse) other;

        return success == reportAddResponse.success;
    }


    /**
     * Maps true to 1 and false to 0, so two instances with the same flag, which equals treats as
     * equal, always get the same hash.
     */
    @Override
    public int hashCode() {
        int result = success ? 1 : 0;
        return result;
    }

    @Override
    public String toString() {
        return "ReportAddResponse(isSuccess=" + success + ")";
    }
}
