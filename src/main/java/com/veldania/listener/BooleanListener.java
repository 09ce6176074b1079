/*
 * PermissionResultListener extends it, renaming onResult to onPermissionResult.
 */
package com.veldania.listener;

/**
 * A yes/no answer, e.g. whether the requested runtime permissions were granted.
 */
public interface BooleanListener {
    void onResult(boolean result);
}
