package com.moengage.core.internal.push.base;

import android.content.Context;

import androidx.annotation.Keep;

import com.moengage.core.internal.model.SdkInstance;

import java.util.Map;

/**
 * Interface for communicating with the push base module
 */
@Keep
public interface PushBaseHandler {
    /**
     * Should navigate to the settings screen
     */
    void navigateToSettings(Context context);

    /**
     * Should be called whenever the host app is opened
     */
    void onAppOpen(Context context);

    /**
     * This should be called on logout request
     */
    void onLogout(Context context, SdkInstance sdkInstance);

    /**
     * Should request the push permission
     */
    void requestPushPermission(Context context, Map<String, String> configurationMap);

    /**
     * Should update the notification permission state
     */
    void updateNotificationPermission(Context context, SdkInstance sdkInstance);
}
