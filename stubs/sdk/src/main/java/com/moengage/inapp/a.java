// Stand-in for MoEngage's MoEInAppHelper under the minified names the app calls
// (d() = getInstance, e(activity) = showInApp), not the real SDK. In-app campaigns come from
// MoEngage's servers, which are not reached here, so there is never one to show.
package com.moengage.inapp;

import android.app.Activity;

public class a {

    private static final a INSTANCE = new a();

    public static a d() {
        return INSTANCE;
    }

    public void e(Activity activity) {
    }
}
