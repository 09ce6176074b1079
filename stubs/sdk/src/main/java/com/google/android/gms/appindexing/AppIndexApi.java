// Stand-in for Google Play services' AppIndexApi (play-services-appindexing), not the real SDK:
// keeps the actions started and not yet ended; no index is reported to.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class AppIndexApi {

    private final List<Action> started = new ArrayList<>();

    /**
     * The client is ignored, so this succeeds even when it is not connected. The real API needs a
     * connected client.
     */
    public synchronized PendingResult<Status> start(GoogleApiClient client, Action action) {
        started.add(action);
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    public synchronized PendingResult<Status> end(GoogleApiClient client, Action action) {
        boolean known = started.remove(action);
        return new PendingResult<>(new Status(known ? CommonStatusCodes.SUCCESS : CommonStatusCodes.ERROR));
    }

}
