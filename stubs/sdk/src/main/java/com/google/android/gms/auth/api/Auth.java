// Stand-in for Google Play services' Auth entry point (play-services-auth), not the real SDK.
// Smart Lock for Passwords and Google Sign-In are sign-in services and are not rebuilt: the
// credential store holds nothing and saves nothing, and Google Sign-In signs nobody in.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Api;

public final class Auth {

    public static final Api<Void> CREDENTIALS_API = new Api<>("Auth.CREDENTIALS_API", false);
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API", true);
    public static final CredentialsApi CredentialsApi = new CredentialsApi();
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
