// Stand-in for Google Play services' GoogleSignInApi (play-services-auth), not the real SDK.
// Google Sign-In is not rebuilt: a silent sign-in always answers SIGN_IN_REQUIRED.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /**
     * This returns a bare Status, while the real call gives a GoogleSignInResult.
     */
    public PendingResult<Status> silentSignIn(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SIGN_IN_REQUIRED));
    }
}
