/*
 * Reports that the My Orders returns page was opened by sending a state event under a fixed page
 * path and writing a Crashlytics log line; any exception is logged and not thrown.
 */
package com.veldania.tracking;

import android.content.Context;

import com.veldania.analytics.AnalyticsTracker;
import com.veldania.utils.LogUtils;

import java.util.Hashtable;

public class ReturnsPageTracker {

    public static void trackMyReturnsOpened(Context context){
        try {
            String pageName = "Home:My Account:My Orders:Returns";
            Hashtable<String, Object> hashtable=new Hashtable<>();
            // The same page name serves as the state name and as the pageName.page value.
            hashtable.put("pageName.page",pageName);
            AnalyticsTracker.trackState(context,pageName,hashtable);
            LogUtils.logCrashlytics("My Returns Fragment Opened.");
        }catch (Exception e){
            LogUtils.logException(e);
        }
    }
}
