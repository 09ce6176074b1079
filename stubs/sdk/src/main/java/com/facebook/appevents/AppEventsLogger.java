// Stand-in for the Facebook SDK's AppEventsLogger, not the real SDK: nothing is sent to Facebook;
// the activation is written to the log.
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public final class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
        Log.d("AppEventsLogger", "activateApp " + applicationId);
    }
}
