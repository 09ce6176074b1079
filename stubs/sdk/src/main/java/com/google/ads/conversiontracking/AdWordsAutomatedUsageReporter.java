// Stand-in for Google's AdWords conversion-tracking library (googleadwordsconversiontracking.jar),
// not the real SDK. Nothing is reported to Google; the call is written to the log.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

public final class AdWordsAutomatedUsageReporter {

    private AdWordsAutomatedUsageReporter() {
    }

    public static void enableAutomatedUsageReporting(Context context, String conversionId) {
        Log.d("AdWords", "automated usage reporting for " + conversionId);
    }
}
