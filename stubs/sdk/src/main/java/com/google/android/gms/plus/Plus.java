// Stand-in for Google Play services' Google+ API (play-services-plus, long retired), not the real
// SDK. Plus.API is a sign-in Api, so a client that adds it fails to connect (see GoogleApiClient).
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final Api<Void> API = new Api<>("Plus.API", true);
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();

    private Plus() {
    }

    public static final class Account {
        /**
         * Does nothing here, whereas the real call clears the client's default account.
         */
        public void clearDefaultAccount(GoogleApiClient client) {
        }
    }
}
