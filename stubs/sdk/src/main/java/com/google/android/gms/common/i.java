// Stand-in for the minified name the app calls for Google Play services' availability check
// (i.h(context) = isGooglePlayServicesAvailable), not the real SDK.
package com.google.android.gms.common;

import android.content.Context;

public final class i {

    private i() {
    }

    public static int h(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
    }
}
