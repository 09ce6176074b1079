// Stand-in for Google Play services' GoogleAuthUtil (play-services-auth), not the real SDK.
// No Google token is ever issued here, so invalidating one has nothing to do.
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static void invalidateToken(Context context, String token) {
    }
}
