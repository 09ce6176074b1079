// Stand-in for MoEngage's PushManager (older SDK), not the real SDK. No push server is reached:
// the token is kept, and payloads handed over are written to the log (nothing is shown).
package com.moengage.push;

import android.content.Context;
import android.content.Intent;

import com.moengage.core.Logger;

public class PushManager {

    public interface PushHandler {
        void handlePushPayload(Context context, Intent intent);
    }

    private static final PushManager INSTANCE = new PushManager();

    private String token;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public PushHandler getPushHandler() {
        return new PushHandler() {
            @Override
            public void handlePushPayload(Context context, Intent intent) {
                Logger.v("push payload " + intent.getExtras());
            }
        };
    }

    public synchronized void refreshToken(Context context, String token) {
        this.token = token;
    }
}
