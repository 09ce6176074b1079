package com.moengage.core.internal.push.fcm;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Interface for handling push for android's Firebase Cloud Messaging
 */
@Keep
public interface FcmHandler {
    /**
     * Method to register for push token
     */
    void registerForPushToken(Context context);

    /**
     * Should be called to initialise the FcmModule
     */
    void initialiseModule(Context context);
}
