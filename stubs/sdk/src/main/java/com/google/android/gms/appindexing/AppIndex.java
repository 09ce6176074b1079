// Stand-in for Google Play services' App Indexing API (play-services-appindexing), not the real
// SDK. There is no on-device index here: start/end record the action as the one now viewed and
// answer SUCCESS, so the app's logging and bookkeeping run.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api<Void> APP_INDEX_API = new Api<>("AppIndex.API", false);
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
