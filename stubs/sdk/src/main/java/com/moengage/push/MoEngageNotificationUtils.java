// Stand-in for MoEngage's MoEngageNotificationUtils (older SDK), not the real SDK.
// An intent is from MoEngage when its push_from extra says so (as MoEPushHelper decides).
package com.moengage.push;

import android.content.Intent;

public final class MoEngageNotificationUtils {

    private MoEngageNotificationUtils() {
    }

    public static boolean isFromMoEngagePlatform(Intent intent) {
        return intent != null && "moengage".equals(intent.getStringExtra("push_from"));
    }
}
