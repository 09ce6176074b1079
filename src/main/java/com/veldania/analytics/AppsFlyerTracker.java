/*
 * Static helpers around the AppsFlyer library. init sets the currency and user identifiers.
 * trackEventWithValue logs an event to AppsFlyer and then forwards the same event name as an
 * action_type to AdWordsRemarketingTracker. Each library call has its own try block, so a failure
 * in one path only prints a stack trace and does not stop the other.
 */
package com.veldania.analytics;

import android.app.Application;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.veldania.properties.AppConfig;
import com.veldania.utils.AppUtils2;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppsFlyerTracker {
    public static void init(Application application) {
        AppsFlyerLib.getInstance().setCurrencyCode("INR");
        try {
            // If reading the Android ID throws, the customer user ID below is skipped too, because
            // both calls share this try block.
            String id = AppUtils2.getAndroidId(application);
            AppsFlyerLib.getInstance().setAndroidIdData(id);
            String personifiedId =
                    PrefsHelper.getString(application
                            .getApplicationContext(), "omniture_visiter_marketing_id", "");
            AppsFlyerLib.getInstance().setCustomerUserId(personifiedId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void logEventDebug(String key, Map<String, Object> params) {
        if (params != null) {
            // Entries are logged only while AppConfig.isLoginPending is true, and nothing is
            // written otherwise.
            if (AppConfig.isLoginPending) {
                Iterator<Map.Entry<String, Object>> i = params.entrySet().iterator();
                StringBuilder stringBuilder = new StringBuilder();
                while (i.hasNext()) {
                    Map.Entry<String, Object> entry = i.next();
                    stringBuilder.append(" KEY = ").append(entry.getKey()).append(" VALUE = ").append(entry.getValue()).append("\n");
                }
                LogUtils.logDebugTag("trackAppsFlyer ", "Event Name: " + key + " " + stringBuilder);

            }
        }
    }

    private static void reportActionType(Context context, String actionName) {
        try {
            Map<String, Object> parameters = new HashMap<>();
            parameters.put("action_type", actionName);
            AdWordsRemarketingTracker.getAdWordsRemarketingTracker(context).reportWithConversionId(parameters);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackEventWithValue(Context context, String key, String value) {
        Map<String, Object> eventValues = new HashMap<>();
        // For key "add_to_cart" and value "5", AppsFlyer gets {action_value=5} and the remarketing
        // reporter gets {action_type=add_to_cart}.
        eventValues.put("action_value", value);
        trackEvent(context, key, eventValues);
        reportActionType(context, key);
    }

    public static void trackEvent(Context context, String key, Map<String, Object> eventValues) {
        try {
            AppsFlyerLib.getInstance().logEvent(context, key, eventValues);
            // Debug logging runs only after logEvent returns without throwing.
            logEventDebug(key, eventValues);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
