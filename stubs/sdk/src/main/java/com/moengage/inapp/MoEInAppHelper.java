// Stand-in for MoEngage's MoEInAppHelper, not the real SDK. In-app campaigns come from MoEngage's
// servers, which are not reached here, so there is never one to show.
package com.moengage.inapp;

import android.app.Activity;

public class MoEInAppHelper {

    private static final MoEInAppHelper INSTANCE = new MoEInAppHelper();

    public static MoEInAppHelper getInstance() {
        return INSTANCE;
    }

    public void showInApp(Activity activity) {
    }
}
