/*
 * Helpers for marketing pushes. isAdobePush checks an Intent's extras for a "push_from" marker,
 * and trackAcsPush turns the delivery and message ids in a push Bundle into an "ACSPushTracking"
 * event for AnalyticsTracker.
 */
package com.veldania.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veldania.analytics.AnalyticsTracker;

import java.util.HashMap;
import java.util.Map;

public class AdobeNotificationUtils {

    public static boolean isAdobePush(Intent intent)
    {
        Bundle extras = intent.getExtras();
        return hasAdobeSource(extras);
    }

    /**
     * Returns true only when extras hold "push_from" equal to "adobe", ignoring case. Missing
     * extras are logged as an error and give false.
     */
    private static boolean hasAdobeSource(Bundle extras)
    {
        try {
            if (extras == null) {
                LogUtils.logError("AdobeNotificationUtils:No Intent extra available");
            } else {
                if (extras.containsKey("push_from")) {
                    // If the value is not a String, the cast throws, the exception is logged and
                    // the method returns false.
                    String adbSource = (String) extras.get("push_from");
                    return "adobe".equalsIgnoreCase(adbSource);
                }
            }
        }catch(Exception e)
        {
            LogUtils.logException(e);
        }
        return false;
    }

    public static void trackAcsPush(Bundle extras,Context context,int btnNumber)
    {
        if (extras!=null) {
            String deliveryId = null;
            String messageId = null;
            if (extras.containsKey("_dId")) {
                deliveryId = extras.getString("_dId");
            }
            if (extras.containsKey("_mId")) {
                messageId = extras.getString("_mId");
            }
            Map<String, Object> hm = new HashMap<>();
            // The event is sent only when both "_dId" and "_mId" are present; a push with either
            // one missing is dropped silently.
            if (deliveryId != null && messageId != null) {
                hm.put("deliveryId", deliveryId);
                hm.put("broadlogId", messageId);
                // btnNumber is passed through unchanged as the "action" value, letting the caller
                // tell which button was tapped.
                hm.put("action", btnNumber);

                AnalyticsTracker.trackAction(context,"ACSPushTracking", hm);
            }
        }
    }
}
