// Stand-in for the Facebook SDK's AppLinkData, not the real SDK. Deferred app links come from
// Facebook's servers, which are not reached here: the fetch always answers null (no link).
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public final class AppLinkData {

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Bundle argumentBundle;

    public AppLinkData(Bundle argumentBundle) {
        this.argumentBundle = argumentBundle;
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler handler) {
        // The handler always runs on the main thread here, while the real SDK may call it on a
        // background thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.onDeferredAppLinkDataFetched(null);
            }
        });
    }
}
