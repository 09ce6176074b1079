/*
 * Sets up the application process. Once attached, it installs MultiDex; on creation it stores the
 * shared preferences, starts Firebase, AppsFlyer and MoEngage, and checks the push token. It then
 * runs two stored end-time checks against the current date. The preferences file "veldania" is
 * shared by AppConfig.preferences, the MoEngage install/update check and, through PrefsHelper, the
 * token and time values. Failures in most startup steps are caught and logged so the app keeps
 * launching.
 */
package com.veldania;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.moengage.core.MoEngage;
import com.moengage.core.config.NotificationConfig;
import com.veldania.properties.AppConfig;
import com.veldania.utils.CommonUtils;
import com.veldania.utils.LogUtils;
import com.veldania.utils.PrefsHelper;

import java.util.Map;

public class VeldaniaApplication extends MultiDexApplication {

    /**
     * Returns true only when Play Services reports SUCCESS for this context; any exception from
     * the check is logged and treated as unavailable.
     */
    private boolean isPlayServicesAvailable() {
        try {
            return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return false;
    }

    /**
     * The three null arguments are ignored, because doInBackground never reads its parameters.
     */
    private void registerPushToken() {
        new RegistrationTask(this).execute(null, null, null);
    }

    /**
     * Being static, the task holds no reference to the application object beyond the Context
     * passed in, which it keeps for writing to PrefsHelper.
     */
    static class RegistrationTask extends AsyncTask<String, String, Boolean> {
        private Context context;

        RegistrationTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the main thread, so the blocking token fetch and the sleeps do not stall
         * startup. The first fetch that does not throw is stored under "reg_id" and ends the loop
         * with true. If all ten attempts throw, it waits about 50 seconds in total and returns
         * false without storing anything.
         */
        @Override
        protected Boolean doInBackground(String... arg) {
            // Retry up to 10 times, waiting 5 seconds after each failure
            for (int i = 0; i < 10; i++) {
                try {
                    String regId = FirebaseInstanceId.getInstance().getToken();
                    LogUtils.logDebug("push token===" + regId);
                    PrefsHelper.putString(context, "reg_id", regId);
                    return true;
                } catch (Exception e) {
                    LogUtils.logDebug("ApplicationLoader" + e.getMessage());
                    try {
                        // An interrupted sleep is only logged, and the loop moves straight on to
                        // the next attempt.
                        Thread.sleep(5000);
                    } catch (Exception e1) {
                        LogUtils.logDebug("ApplicationLoader" + e1.getMessage());
                    }
                }
            }
            return false;
        }
    }

    private void initAppsFlyer() {
        // Each callback only writes to the debug log. Conversion and app-open data are printed key
        // by key, and failures print their message.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                for (String attrName : attributionData.keySet())
                    Log.d("LOG_TAG", "attribute: " + attrName + " = " + attributionData.get(attrName));
            }
        };

        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionListener, this);
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Runs after the base context is attached, so the secondary dex files load before onCreate
        // and any class they contain is used.
        MultiDex.install(this);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else in onCreate, so the static field holds the "veldania"
        // preferences from this point onward.
        AppConfig.preferences = getSharedPreferences("veldania", MODE_PRIVATE);
        try {
            // A Firebase start-up failure is only printed, so the AppsFlyer and MoEngage setup
            // below still runs.
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        initAppsFlyer();
        SharedPreferences sharedPrefs = null;
        try {
            sharedPrefs = this.getSharedPreferences("veldania", MODE_PRIVATE);
            // MoEngage must be initialised before MoEHelper is used to set the app status below.
            // Any exception in this block skips the status call without stopping onCreate.
            MoEngage.initialise(new MoEngage.Builder(this, "YOUR_MOENGAGE_APP_ID")
                    .configureNotificationMetaData(new NotificationConfig(R.drawable.notification_logo_icon_new, R.mipmap.ic_launcher, R.color.teal_color, true))
                    .build());
            // Only the presence of "is_new_install" in the "veldania" preferences is checked, not
            // its value. If the key is present, INSTALL is reported; if it is absent, UPDATE is
            // reported.
            if (sharedPrefs.contains("is_new_install"))
                com.moe.pushlibrary.MoEHelper.getInstance(getApplicationContext()).setAppStatus(com.moengage.core.model.AppStatus.INSTALL);
            else
                com.moe.pushlibrary.MoEHelper.getInstance(getApplicationContext()).setAppStatus(com.moengage.core.model.AppStatus.UPDATE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without Play Services no token is read, and the problem is reported through
        // LogUtils.logCrashlytics.
        if (isPlayServicesAvailable()) {
            String regId = FirebaseInstanceId.getInstance().getToken();
            LogUtils.logDebug("push token===" + regId);
            // Background registration starts only when the token is non-null and empty. A null or
            // non-empty token does not start it.
            if (regId != null && regId.length() == 0) {
                registerPushToken();
            }
        } else {
            LogUtils.logCrashlytics("No valid Google Play Services APK found.");
        }

        CommonUtils.isNewInstall(getApplicationContext());
        // Read once, so both end-time checks below compare against the same current date.
        int currentTime = CommonUtils.getCurrentDate();
        try {
            // The stored value is an end time compared with CommonUtils.getCurrentDate(), and 0
            // means none is set. With 1000 stored and a current time of 1200, 1000 - 1200 = -200
            // <= 0, so the referral code is cleared.
            int referralCodeValidity = PrefsHelper.getInt(getApplicationContext(), "referral_code_validity_duration", 0);
            if (referralCodeValidity > 0) {
                if (referralCodeValidity - currentTime <= 0) {
                    CommonUtils.clearReferralCode(getApplicationContext());
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        try {
            // Works like the referral check. Once a positive stored time has been reached or
            // passed, the sync_new_contacts flag is set to true, and a stored 0 leaves the flag
            // unchanged.
            int last_sync_time = PrefsHelper.getInt(getApplicationContext(), "last_sync_contacts_time", 0);
            if (last_sync_time > 0) {
                if (last_sync_time - currentTime <= 0) {
                    PrefsHelper.putBoolean(getApplicationContext(), "sync_new_contacts", true);
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }


    public static void onPushOpened(Activity activity, String messageText) {
    }

    public static void onNotificationAction(Activity activity, String notificationId, String actionType, int index) {
    }

    public static void onAppLinkOpened(Application application, String messageText, int actionType) {
    }

    public static void onDeepLinkReceived(String messageText, String deepLink, String campaignTitle, Activity activity) {
    }

}
