// Stand-in for the AppsFlyer SDK's AppsFlyerLib (4.x trackEvent and 6.x init/start/logEvent), not
// the real SDK. AppsFlyer's attribution servers are not reached: start() reports
// onConversionDataFail to the conversion listener, and events go to the log under the tag
// AppsFlyer. The install id is made once and kept in the app's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {

    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerConversionListener conversionListener;
    private String devKey, customerUserId, currencyCode, androidId, uninstallToken;
    private boolean debugLog;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * Only the key and listener are kept; the context is ignored and nothing is set up, unlike the
     * SDK's init, which prepares the library for start.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        conversionListener = listener;
        return this;
    }

    public void start(Context context) {
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConversionDataFail("AppsFlyer servers are not reachable");
            }
        });
    }

    public void setDebugLog(boolean debugLog) {
        this.debugLog = debugLog;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d(TAG, "event " + eventName + " " + eventValues + (customerUserId == null ? "" : " user " + customerUserId));
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        logEvent(context, eventName, eventValues);
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(UUID.randomUUID().getLeastSignificantBits());
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /**
     * These setters only store their values, and nothing in this class sends them, whereas the SDK
     * attaches them to what it reports.
     */
    public void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public void setAndroidIdData(String id) {
        androidId = id;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }
}
