/*
 * Implementors write only onPermissionResult; the default onResult forwards to it, so an
 * implementation fits wherever a BooleanListener is expected.
 */
package com.veldania.listener;

/**
 * A BooleanListener whose answer arrives under the name onPermissionResult.
 */
public interface PermissionResultListener extends BooleanListener {
    void onPermissionResult(boolean isGranted);

    @Override
    default void onResult(boolean result) {
        onPermissionResult(result);
    }
}
