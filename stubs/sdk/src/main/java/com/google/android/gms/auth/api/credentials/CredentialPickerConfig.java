// Stand-in for Google Play services' Smart Lock CredentialPickerConfig (play-services-auth), not the real SDK.
package com.google.android.gms.auth.api.credentials;

public class CredentialPickerConfig {

    public static class Builder {
        public Builder setShowCancelButton(boolean show) {
            return this;
        }

        public CredentialPickerConfig build() {
            return new CredentialPickerConfig();
        }
    }
}
