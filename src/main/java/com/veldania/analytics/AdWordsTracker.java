/*
 * Keeps a single application-context holder that turns on automated usage reporting and registers
 * referrer data with the AdWords conversion library.
 */
package com.veldania.analytics;

import android.content.Context;
import android.content.Intent;

import com.google.ads.conversiontracking.AdWordsAutomatedUsageReporter;
import com.google.ads.conversiontracking.AdWordsConversionReporter;

public class AdWordsTracker {
    private Context context;
    private static AdWordsTracker instance;

    /**
     * Unlike the remarketing tracker, this constructor does not check for null, so a null context
     * throws on getApplicationContext.
     */
    private AdWordsTracker(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AdWordsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AdWordsTracker(context);
        }
        return instance;
    }

    public void enableUsageReporting() {
        AdWordsAutomatedUsageReporter.enableAutomatedUsageReporting(context, "YOUR_ADWORDS_CONVERSION_ID");
    }

    public void trackReferrer(Intent intent) {
        // Only the intent's data URI is passed on, and a null intent throws NullPointerException
        // here.
        AdWordsConversionReporter.registerReferrer(context, intent.getData());
    }
}
