/*
 * Sends a GET conversion request through a shared Volley queue and remembers a session request ID
 * returned by the server. buildUrl appends the pixel keys, the stored request ID and the f=pb flag
 * to the base URL. onResponse parses the XML reply, and saveRequestId writes any
 * request_session_id to private SharedPreferences, so later sends carry it as an r parameter.
 */
package com.veldania.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class CakeConversionTracker {
    private String baseUrl;
    private Context context;
    private ArrayList<String> pixelKeys = new ArrayList<String>();
    /**
     * This field is static, so every tracker shares one queue, which the first sendRequest creates
     * from the application context.
     */
    private static RequestQueue queue;

    CakeConversionTracker(String baseUrl, Context context) {
        // Removes every whitespace character, so "a b\n" becomes "ab".
        this.baseUrl = baseUrl.replaceAll("\\s", "");
        this.context = context;
    }

    private String buildUrl(String requestUrl) {
        StringBuilder url = new StringBuilder(requestUrl);
        for (String pixelKey : pixelKeys) {
            url.append("&k=");
            url.append(pixelKey);
        }
        // The stored ID is read from preferences here and read again for the append. Null means no
        // earlier response has stored one.
        if (getRequestId() != null) {
            url.append("&r=");
            url.append(getRequestId());
        }
        // This is a plain substring check, so a base URL that already contains f=pb anywhere, as
        // the launcher's does, gets no second flag.
        if (!url.toString().contains("f=pb"))
            url.append("&f=pb");
        System.out.println("Conversion URL: " + url.toString());
        return url.toString();
    }

    private void sendRequest(String requestUrl) {
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
        StringRequest stringRequest = new StringRequest(Request.Method.GET, buildUrl(requestUrl),
                CakeConversionTracker.this::onResponse,
                CakeConversionTracker::onError);
        queue.add(stringRequest);
    }

    private String getRequestId() {
        // Uses the same preferences file and key as saveRequestId, so the two must change
        // together.
        SharedPreferences prefs = context.getSharedPreferences("CAKE_CONVERSION_PREFERENCES_TAG", Context.MODE_PRIVATE);
        return prefs.getString("SESSION_REQUEST_ID", null);
    }

    private void onResponse(String response) {
        Log.i("Cake", "response: " + response);
        parseResponse(response);
    }

    private static void onError(VolleyError error) {
        Log.i("Cake", "some error in request is");
    }

    private void parseResponse(String xml) {
        try {
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            XmlPullParser parser = factory.newPullParser();
            parser.setInput(new StringReader(xml));
            int parserState = parser.getEventType();
            // Walks every event up to END_DOCUMENT. Each matching start tag, compared
            // case-insensitively, overwrites the stored ID, so the last one wins. Malformed XML
            // stops the walk, and IDs saved before the error stay stored.
            while (parserState != XmlPullParser.END_DOCUMENT) {
                if (parserState == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("request_session_id")) {
                    String sessionRequestId = parser.nextText();
                    System.out.println("Request ID Found and Stored: " + sessionRequestId);
                    saveRequestId(sessionRequestId);
                }
                parserState = parser.next();
            }
        } catch (XmlPullParserException e) {
        } catch (IOException e) {
            // ignore
        }

    }

    private void saveRequestId(String sessionRequestId) {
        sessionRequestId = sessionRequestId.replaceAll("\\s", "");
        SharedPreferences prefs = context.getSharedPreferences("CAKE_CONVERSION_PREFERENCES_TAG", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("SESSION_REQUEST_ID", sessionRequestId);
        // apply updates the in-memory preferences at once and writes them to disk in the
        // background.
        editor.apply();
    }

    private boolean shouldSend() {
        return true;
    }

    void addKey(String value) {
        // Keys are appended in insertion order as repeated &k= parameters, and a null value throws
        // here.
        pixelKeys.add(value.replaceAll("\\s", ""));
    }

    void send() {
        if (shouldSend()) {
            if (baseUrl == null) {
                System.out.println("No conversion sent, base url is null");
                return;
            }
            sendRequest(baseUrl);
        } else
            System.out.println("Install Conversion already sent so not sending.");
    }
}
