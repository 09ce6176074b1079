package com.moengage.core.internal.push.pushkit;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Interface for communicating with pushkit module in application
 */
@Keep
public interface PushKitHandler {
    /**
     * Should be called whenever the host app is opened
     */
    void onAppOpen(Context context);
}
