// Stand-in for Google Play services' Smart Lock CredentialRequest (play-services-auth), not the real SDK.
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    public static class Builder {
        public Builder setPasswordLoginSupported(boolean supported) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
