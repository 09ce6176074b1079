// Stand-in for MoEngage's MoEngageNotificationUtils (older SDK), not the real SDK.
// No MoEngage server sends pushes here, so no intent is ever from MoEngage.
package com.moengage.push;

import android.content.Intent;

public final class MoEngageNotificationUtils {

    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Intent intent) {
        return false;
    }
}
