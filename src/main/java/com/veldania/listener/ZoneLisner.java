/*
 * Implementors override only the two zone methods; the default onResult ignores the String item
 * and chooses between them by status alone.
 */
package com.veldania.listener;

/**
 * Answer of a pincode-to-zone lookup (NetworkRequests.applyPincode): code 0 means the zone was
 * found and saved, any other code that the pincode is unknown.
 */
public interface ZoneLisner extends GenericItemListener<String> {
    void onZoneReceived();

    void onZoneError();

    @Override
    default void onResult(String item, int status) {
        // For example, status 0 calls onZoneReceived, while 1 or -1 calls onZoneError.
        if (status == 0) {
            onZoneReceived();
        } else {
            onZoneError();
        }
    }
}
