// Stand-in for the Truecaller SDK's TruecallerSDK (2.x), not the real SDK. Truecaller sign-in is
// not rebuilt and no Truecaller app is here: the SDK is never usable, and a profile request
// reports onFailureProfileShared to the callback given at init.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Intent;

public class TruecallerSDK {

    private static TruecallerSDK instance;

    private ITrueCallback callback;

    public static synchronized void init(TruecallerSdkScope scope) {
        getInstance().callback = scope.callback;
    }

    public static synchronized TruecallerSDK getInstance() {
        if (instance == null) instance = new TruecallerSDK();
        return instance;
    }

    public boolean isUsable() {
        return false;
    }

    public void getUserProfile(Activity activity) {
        if (callback != null) {
            callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_AVAILABLE));
        }
    }

    /**
     * Always false in this stub; the SDK returns true when it has handled its own result.
     */
    public boolean onActivityResultObtained(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
