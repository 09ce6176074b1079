// Stand-in for Google Play services' Smart Lock IdentityProviders (play-services-auth), not the real SDK.
package com.google.android.gms.auth.api.credentials;

public final class IdentityProviders {

    public static final String GOOGLE = "https://accounts.google.com";

    private IdentityProviders() {
    }
}
