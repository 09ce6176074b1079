// Stand-in for MoEngage's PushManager (older SDK), not the real SDK. No push server is reached:
// the token is kept, and payloads handed over go to the MoEPushHelper stand-in, which shows them.
package com.moengage.push;

import android.content.Context;
import android.content.Intent;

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
                java.util.Map<String, String> payload = new java.util.HashMap<>();
                if (intent.getExtras() != null) {
                    for (String key : intent.getExtras().keySet()) payload.put(key, intent.getStringExtra(key));
                }
                com.moengage.pushbase.MoEPushHelper.getInstance().handlePushPayload(context, payload);
            }
        };
    }

    public synchronized void refreshToken(Context context, String token) {
        this.token = token;
    }
}
