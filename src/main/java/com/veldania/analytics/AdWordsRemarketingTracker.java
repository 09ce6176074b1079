/*
 * Holds one process-wide reporter that sends remarketing parameters to the AdWords conversion
 * library, using the application context captured on first access.
 */
package com.veldania.analytics;

import android.content.Context;

import com.google.ads.conversiontracking.AdWordsRemarketingReporter;

import java.util.Map;

public class AdWordsRemarketingTracker {
    private Context context;
    private static AdWordsRemarketingTracker instance;

    private AdWordsRemarketingTracker(Context context) {
        if(context != null) {
            this.context = context.getApplicationContext();
        }
    }

    /**
     * The first call's context is kept for the process, and later calls ignore their argument. A
     * null first context therefore leaves reportWithConversionId doing nothing for good.
     */
    public static synchronized AdWordsRemarketingTracker getAdWordsRemarketingTracker(Context context) {
        if (instance == null) {
            instance = new AdWordsRemarketingTracker(context);
        }
        return instance;
    }

    public void reportWithConversionId(Map<String, Object> parameters) {
        if(context != null)
        AdWordsRemarketingReporter.reportWithConversionId(context, "YOUR_ADWORDS_CONVERSION_ID", parameters);
    }
}
