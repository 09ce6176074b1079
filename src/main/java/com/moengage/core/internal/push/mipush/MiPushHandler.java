package com.moengage.core.internal.push.mipush;

import android.content.Context;

import androidx.annotation.Keep;

/**
 * Interface for handling push for xiaomi's mi push service.
 */
@Keep
public interface MiPushHandler {
    /**
     * Should be called whenever the host app is opened
     */
    void onAppOpen(Context context);

    /**
     * Used to initialise the mi push module
     */
    void initialiseModule(Context context);

}
