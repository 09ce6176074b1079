// Stand-in for MoEngage's MoEPushHelper (real name), not the real SDK. No MoEngage server sends
// pushes here, so no payload is ever from MoEngage; one handed over anyway is only logged.
package com.moengage.pushbase;

import android.content.Context;

import com.moengage.core.Logger;

import java.util.Map;

public class MoEPushHelper {

    private static final MoEPushHelper INSTANCE = new MoEPushHelper();

    public static MoEPushHelper getInstance() {
        return INSTANCE;
    }

    public boolean isFromMoEngagePlatform(Map<String, String> payload) {
        return false;
    }

    public void handlePushPayload(Context context, Map<String, String> payload) {
        Logger.v("push payload " + payload);
    }
}
