// Stand-in for Google Play services' PendingResult (play-services-base), not the real SDK.
// Holds a result that the stand-in API already decided and hands it to the callback on the main
// thread, later, as the real service answers.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /**
     * Each repeat call gets its own answer here, while the real result can be consumed only once.
     */
    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /** The result at once, for a caller on a worker thread. */
    public R await(long time, TimeUnit unit) {
        return result;
    }

}
