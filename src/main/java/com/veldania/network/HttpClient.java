/*
 * One synchronous HttpURLConnection round trip. It resolves the address, applies headers and an
 * optional body, reads the success or error stream, and sniffs the text into JSON or plain text.
 * It blocks until the answer arrives, so it must not run on the main thread.
 */
package com.veldania.network;

import com.veldania.properties.ServiceUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

/**
 * A blocking HTTP call on the calling thread, for the old static pages. A path without a scheme
 * is taken under ServiceUrls.baseUrl.
 */
public class HttpClient {

    /**
     * Returns {status code (Integer), answer}: the answer is a JSONObject or JSONArray when the
     * body is one, else the body text.
     */
    public static Object[] request(String url, String body, String method, Hashtable<String, String> headers)
            throws IOException, JSONException {
        String address = url.startsWith("http://") || url.startsWith("https://") ? url : ServiceUrls.baseUrl + url;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            // The connect and read limits each take RequestEngine.TIMEOUT_MS, so a slow server can
            // hold the thread for about twice that.
            connection.setConnectTimeout(RequestEngine.TIMEOUT_MS);
            connection.setReadTimeout(RequestEngine.TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A GET never writes a body, and neither does a null or empty body, so setDoOutput
            // stays off for those.
            if (body != null && !body.isEmpty() && !"GET".equalsIgnoreCase(method)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            // getResponseCode performs the exchange, and a connection failure surfaces here as an
            // IOException.
            int status = connection.getResponseCode();
            // Status 400 and above are read from the error stream, so the server's error body
            // still comes back alongside the code; that stream can be null, which gives "".
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : read(in);
            // The status is boxed to Integer at index 0 and the parsed answer sits at index 1.
            return new Object[]{status, parse(text)};
        } finally {
            // In finally, so the connection is released even when writing, reading or JSON parsing
            // throws.
            connection.disconnect();
        }
    }

    /**
     * Trims only to detect the format, so plain text comes back with its original whitespace. A
     * body that starts with { or [ but is malformed throws JSONException out of request.
     */
    private static Object parse(String text) throws JSONException {
        String trimmed = text.trim();
        if (trimmed.startsWith("{")) return new JSONObject(trimmed);
        if (trimmed.startsWith("[")) return new JSONArray(trimmed);
        return text;
    }

    /**
     * Reads 8 KB chunks until end of stream and decodes as UTF-8 whatever charset the server
     * declares.
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
