// Stand-in for the Truecaller SDK's TrueClient (0.x), not the real SDK. Truecaller sign-in is not
// rebuilt and no Truecaller app is here: a profile request reports onFailureProfileShared.
package com.truecaller.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class TrueClient {

    private final ITrueCallback callback;

    public TrueClient(Context context, ITrueCallback callback) {
        this.callback = callback;
    }

    public void getTruecallerUserProfile(Activity activity) {
        callback.onFailureProfileShared(new TrueError(TrueError.ERROR_TYPE_TRUECALLER_NOT_AVAILABLE));
    }

    /**
     * Always false here; the SDK returns true for its own result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
