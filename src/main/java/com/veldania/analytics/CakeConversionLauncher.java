/*
 * Builds a conversion pixel URL from the tracker ID, the identifier and the event fields. It then
 * hands the URL to CakeConversionTracker with the device's Android ID as the pixel key and sends
 * it.
 */
package com.veldania.analytics;

import android.content.Context;

import com.veldania.utils.AppUtils2;

import java.net.URLEncoder;

public class CakeConversionLauncher {
    public static void sendConversion(Context context, String base64CakeIdentifierString, String cakeTrackerId,
                                      String eventName, String eventValue, String productId) {
        try {
            // Only the tracker ID and the identifier pass through URLEncoder, and eventValue fills
            // both ect and p. Any exception while building the URL means no request is made.
            String baseUrl = "https://conversions.example/p.ashx?a=1" + "&t=" + URLEncoder.encode(cakeTrackerId, "UTF-8") + "&r=" +
                    URLEncoder.encode(base64CakeIdentifierString, "UTF-8") + "&f=pb&ect=" + eventValue + "&e=" + productId +
                    "&p=" + eventValue;
            CakeConversionTracker conversionTracker = new CakeConversionTracker(baseUrl, context);
            conversionTracker.addKey(AppUtils2.getAndroidId(context));
            conversionTracker.send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
