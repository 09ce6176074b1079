/*
 * Holds the outcome of a device add call as a success flag and a token state, both fixed at
 * construction.
 */
package com.moengage.core.internal.model.network;

import com.moengage.core.internal.model.TokenState;

/**
 * Response class of add device response.
 */
public final class DeviceAddResponse {
    private final boolean success;

    private final TokenState tokenState;

    public DeviceAddResponse(boolean success, TokenState tokenState) {
        this.success = success;
        this.tokenState = tokenState;
    }

    public final TokenState getTokenState() {
        return tokenState;
    }

    public final boolean isSuccess() {
        return success;
    }

    /**
     * Prints both fields, e.g. DeviceAddResponse(isSuccess=true, tokenState=...), with the token
     * state's own toString.
     */
    @Override
    public String toString() {
        return "DeviceAddResponse(" +
                "isSuccess=" + success + ", " +
                "tokenState=" + tokenState + ')';
    }
}
