// Stand-in for Google's AdWords conversion-tracking library, not the real SDK. Nothing is
// reported to Google; the remarketing parameters are written to the log.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class AdWordsRemarketingReporter {

    private AdWordsRemarketingReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, Map<String, Object> parameters) {
        Log.d("AdWords", "remarketing " + conversionId + " " + parameters);
    }
}
