/*
 * Builds a POST whose body is a single multipart/form-data part holding one file, and passes the
 * server's answer back as decoded text. The constructor stores the part's fields and turns caching
 * off. Volley then calls getBodyContentType and getBody to send the request, and
 * parseNetworkResponse to decode the answer with RequestEngine.bodyText. Finally it calls
 * deliverResponse, which hands the text to the listener.
 */
package com.veldania.network;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** A multipart/form-data POST of one file; the answer is handed on as text. */
final class MultipartRequest extends Request<String> {

    /**
     * The boundary is fixed once per instance, so the Content-Type header and the body written by
     * getBody always name the same marker.
     */
    private final String boundary = "----veldania" + System.currentTimeMillis();
    private final String field;
    private final String fileName;
    private final String mimeType;
    private final byte[] data;
    private final Response.Listener<String> listener;

    MultipartRequest(String url, String field, String fileName, String mimeType, byte[] data,
                     Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.field = field;
        this.fileName = fileName;
        this.mimeType = mimeType;
        this.data = data;
        this.listener = listener;
        setShouldCache(false);
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The layout is the opening boundary line, the disposition with field and file name, the
        // part's content type, and a blank line; the raw bytes follow, and the closing boundary
        // ends in "--".
        String head = "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"" + field + "\"; filename=\"" + fileName + "\"\r\n"
                + "Content-Type: " + mimeType + "\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8), 0, head.getBytes(StandardCharsets.UTF_8).length);
        out.write(data, 0, data.length);
        byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8);
        out.write(tail, 0, tail.length);
        return out.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(RequestEngine.bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
