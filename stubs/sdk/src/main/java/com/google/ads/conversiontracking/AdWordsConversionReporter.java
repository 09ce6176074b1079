// Stand-in for Google's AdWords conversion-tracking library, not the real SDK. Nothing is
// reported to Google; the referrer is written to the log.
package com.google.ads.conversiontracking;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

public final class AdWordsConversionReporter {

    private AdWordsConversionReporter() {
    }

    public static boolean registerReferrer(Context context, Uri uri) {
        Log.d("AdWords", "referrer " + uri);
        return uri != null;
    }
}
