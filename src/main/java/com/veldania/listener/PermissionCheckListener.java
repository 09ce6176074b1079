/*
 * A single flag for the whole batch, so one denied permission makes it false.
 */
package com.veldania.listener;

/**
 * Told whether all the permissions asked through VeldaniaBaseActivity.checkPermissions were
 * granted.
 */
public interface PermissionCheckListener {
    void onPermissionGranted(boolean granted);
}
