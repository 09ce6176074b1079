// Stand-in for MoEngage's MoEPushHelper under the minified names the app calls, not the real SDK:
// d() = getInstance, l(ctx, n) = updatePushPermissionRequestCount, j(ctx, granted) =
// pushPermissionResponse, k(activity) = setUpNotificationChannels, i(activity) =
// requestPushPermission. Only the counts and answers are kept; push itself is not rebuilt.
package com.moengage.pushbase;

import android.app.Activity;
import android.content.Context;

import com.moengage.core.Logger;

public class a {

    private static final a INSTANCE = new a();

    private int permissionRequestCount;
    private Boolean permissionGranted;

    public static a d() {
        return INSTANCE;
    }

    public synchronized void l(Context context, int count) {
        permissionRequestCount += count;
    }

    public synchronized void j(Context context, boolean granted) {
        permissionGranted = granted;
    }

    public void k(Activity activity) {
        Logger.v("notification channels set up");
    }

    public void i(Activity activity) {
        Logger.v("push permission requested");
    }
}
