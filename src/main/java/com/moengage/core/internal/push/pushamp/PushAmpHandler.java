package com.moengage.core.internal.push.pushamp;

import android.content.Context;

import androidx.annotation.Keep;

import com.moengage.core.internal.model.SdkInstance;

/**
 * Interface for handling push amp
 */
@Keep
public interface PushAmpHandler {
    /**
     * Should be called whenever the host app is opened
     */
    void onAppOpen(Context context, SdkInstance sdkInstance);

    /**
     * Initialise contract with the push amp handler creation
     */
    void initialise(Context context);


    /**
     * This callback should be called on logout request
     */
    void onLogout(Context context, SdkInstance sdkInstance);

    /**
     * Sets up push amp for background mode
     */
    void setupPushAmpForBackgroundMode(Context context, SdkInstance sdkInstance);

}
