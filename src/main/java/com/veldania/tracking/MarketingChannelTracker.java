/*
 * Reports marketing-channel attribution events to AnalyticsTracker. trackMarketingChannel compares
 * the current hour with two hour marks read from PrefsHelper. For each mark that has passed, it
 * adds that slot's "Direct"/"Home" values and sends one combined event. trackPushLanding always
 * sends both slots as push-notification values and also saves the tracking code to preferences.
 */
package com.veldania.tracking;

import android.content.Context;

import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.NumberUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;

public class MarketingChannelTracker {
    public void trackMarketingChannel(Context context){
        try
        {
            HashMap<String, Object> cvars = new HashMap<>();

            // Both marks default to 0 when missing, so a first call always reports both the 7 and
            // the 1 slot.
            int lastTraceMark = PrefsHelper.getInt(context, "marketingchannel_sevendaysupdatetime", 0);
            int lastLongTraceMark = PrefsHelper.getInt(context, "marketingchannel_onedaysupdatetime", 0);
            // The hour is packed as a ten-digit yyyyMMddHH integer, so a later hour always
            // compares as a larger number.
            int currentMark = NumberUtils.parseIntOrZero(AppUtils2.formatDateOffset("yyyyMMddHH", 0));

            if (currentMark > lastTraceMark)
            {
                cvars.put("myapp.channelvalue7", "Direct");
                cvars.put("myapp.channeldetail7", "Home");
            }

            if (currentMark > lastLongTraceMark)
            {
                cvars.put("myapp.channelvalue1", "Direct");
                cvars.put("myapp.channeldetail1", "Home");
            }

            // If neither mark has passed, the map stays empty and no event is sent.
            if (cvars.size()>0) {
                AnalyticsTracker.trackAction(context,"Marketing Channel", cvars);
            }
        }
        catch (Exception e1)
        {
            LogUtils.logException(e1);
        }
    }

    public void trackPushLanding(Context context)
    {
        HashMap<String, Object> cvars = new HashMap<>();
        cvars.put("tracking_code", "PushNotification");
        // The tracking code is saved to preferences as well as sent, so it stays available after
        // this event.
        PrefsHelper.putString(context, "tracking_code", "PushNotification");
        cvars.put("myapp.channelvalue7", "Push Notification");
        cvars.put("myapp.channeldetail7", "Splash Push");
        cvars.put("myapp.channelvalue1", "Push Notification");
        cvars.put("myapp.channeldetail1", "Splash Push");

        AnalyticsTracker.trackAction(context,"Push Notification Landing", cvars);
    }

}
