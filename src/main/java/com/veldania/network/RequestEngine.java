/*
 * Builds and queues one Volley string request per send call, using the mutable flags its wrappers
 * set. Control runs from send(Delivery) to send(Callback) to the private send, which first gets a
 * client token when tokenAuth is on. Then enqueue resolves the SOA base, places the user token,
 * merges headers and picks a content type before adding an EngineRequest to the shared queue.
 * Answers return through the Callback, and the Delivery adapter parses them. A 401 on a bearer
 * request triggers at most one resend, with reauthorized set.
 */
package com.veldania.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.veldania.properties.ServiceUrls;
import com.veldania.utils.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The transport behind TokenRequester, NetworkRequest and ApiRequest. It turns the request flags
 * into the URL, headers and body of one Volley request and hands back the answer as a string.
 *
 * User identity: user_id, ttl, token (and secret, when the login stored one) of the logged-in
 * user go to the query string when useTokenParams and appendTokenToUrl are both set, into the
 * form params or the JSON body with appendToParams / appendToBody. A request that has neither a
 * params map nor a JSON body to carry them (a GET, for example) gets them in the query string.
 * Values the caller already put there are kept.
 *
 * Client auth: with tokenAuth the client token of ClientTokenManager is sent as
 * "Authorization: Bearer ..."; a 401 answer drops the cached token and the request is sent once
 * more with a fresh one.
 *
 * SOA base: a URL under ServiceUrls.soaUrl is moved to the base given by the startup config
 * (pref soa_api_url, else ServiceUrls.soaApiUrl) when that differs.
 */
final class RequestEngine {

    /**
     * The raw string level of an answer; send(Delivery) wraps a Delivery into one of these.
     */
    interface Callback {
        void onResponse(String response);

        void onError(VolleyError error);
    }

    /** How a request type reads an answer and whom it tells; a failed parse reaches onError as a ParseError. */
    interface Delivery<T> {
        T parse(String response) throws JSONException;

        void deliver(T result);

        void onError(VolleyError error);
    }

    static final int TIMEOUT_MS = 30000;
    static final String JSON_CONTENT_TYPE = "application/json; charset=UTF-8";

    /**
     * The application context when one exists. It is null only when the caller passed null, and
     * every send then fails with "No context".
     */
    final Context context;
    int method = Request.Method.GET;
    String body;
    Map<String, String> headers;
    Map<String, String> params;
    String contentType;
    boolean sendJsonContentType = true;
    boolean useTokenParams;
    /**
     * Defaults to true, so useTokenParams alone is enough to put the user token in the query
     * string.
     */
    boolean appendTokenToUrl = true;
    boolean appendToBody;
    boolean appendToParams;
    boolean tokenAuth;
    boolean shouldCache;
    /**
     * Becomes a retry count of 1 in DefaultRetryPolicy; false gives 0.
     */
    boolean retryAllowed = true;
    boolean refreshCache;

    RequestEngine(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context == null ? null : context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    /** Sends the request and hands the parsed answer on; with no delivery the answer is dropped. */
    <T> void send(final String url, final Delivery<T> delivery) {
        send(url, new Callback() {
            @Override
            public void onResponse(String response) {
                if (delivery == null) return;
                T result;
                // Only parse is guarded; an exception thrown inside deliver is not caught here and
                // does not become an onError call.
                try {
                    result = delivery.parse(response);
                } catch (JSONException e) {
                    delivery.onError(new ParseError(e));
                    return;
                }
                delivery.deliver(result);
            }

            @Override
            public void onError(VolleyError error) {
                if (delivery != null) delivery.onError(error);
            }
        });
    }

    void send(final String url, final Callback callback) {
        send(url, callback, false);
    }

    /**
     * reauthorized is true for the resend after a 401. It is also passed as true when tokenAuth is
     * off, where bearer is null anyway, so the 401 branch of enqueue never applies to those
     * requests.
     */
    private void send(final String url, final Callback callback, final boolean reauthorized) {
        // Fails through the callback without touching the queue; the context is checked before the
        // URL.
        if (context == null || url == null) {
            callback.onError(new VolleyError(context == null ? "No context" : "No url"));
            return;
        }
        if (!tokenAuth) {
            enqueue(url, null, callback, true);
            return;
        }
        // The token arrives asynchronously, and enqueue runs inside onToken, so the engine's
        // fields are read at that point, not when send is called.
        ClientTokenManager.getInstance().getAccessToken(context, new ClientTokenManager.TokenCallback() {
            @Override
            public void onToken(String token) {
                enqueue(url, token, callback, reauthorized);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    private void enqueue(final String url, final String bearer, final Callback callback, final boolean reauthorized) {
        // soaBase runs first, so every later step works on the rewritten URL, while the cache key
        // still uses the caller's url.
        String requestUrl = soaBase(context, url);
        String requestBody = body;
        // The params are copied, so the user token goes into a per-request map and the caller's
        // map is left unchanged across sends.
        Map<String, String> requestParams = params == null ? null : new HashMap<>(params);
        // userToken is read only when some flag will use it; otherwise the empty map makes every
        // later placement a no-op.
        Map<String, String> user = (useTokenParams || appendToBody || appendToParams) ? userToken(context) : new HashMap<String, String>();
        boolean toUrl = useTokenParams && appendTokenToUrl;
        // Placement order is: the params map when appendToParams is set and a map exists; else a
        // JSON object body of a POST, PUT or PATCH; else the query string. For example,
        // appendToBody on a GET with body "{}" skips the body, because GET is not treated as
        // carrying one, and the token goes to the URL.
        if (!user.isEmpty() && (appendToBody || appendToParams)) {
            boolean carriesBody = method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH;
            JSONObject json = carriesBody ? jsonObject(requestBody) : null;
            if (appendToParams && requestParams != null) {
                for (Map.Entry<String, String> e : user.entrySet()) {
                    // Keys the caller already set win; only missing ones are added.
                    if (!requestParams.containsKey(e.getKey())) requestParams.put(e.getKey(), e.getValue());
                }
            } else if (json != null) {
                try {
                    for (Map.Entry<String, String> e : user.entrySet()) {
                        if (!json.has(e.getKey())) json.put(e.getKey(), e.getValue());
                    }
                } catch (JSONException ignored) {
                    // keys are plain strings; put cannot fail here
                }
                requestBody = json.toString();
            } else {
                // Forcing the URL here ignores appendTokenToUrl, so a request asked to carry the
                // token in params or body still sends it instead of dropping it.
                toUrl = true;
            }
        }
        if (toUrl) {
            // This runs after the placement above, so with useTokenParams and appendTokenToUrl
            // both on, the token can land in the params or body and in the query string.
            requestUrl = appendQuery(requestUrl, user);
        }

        Map<String, String> requestHeaders = new HashMap<>();
        String type = contentType;
        // A Content-Type among the custom headers is kept out of the header map and becomes the
        // body content type, overriding contentType; Volley sends that header from
        // getBodyContentType.
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if ("Content-Type".equalsIgnoreCase(e.getKey())) type = e.getValue();
                else requestHeaders.put(e.getKey(), e.getValue());
            }
        }
        // application/json is chosen only for a string body when neither contentType nor the
        // headers gave a type; a params-only request keeps Volley's default.
        if (type == null && requestBody != null && sendJsonContentType) type = JSON_CONTENT_TYPE;
        // Set after the custom headers are copied, so it replaces any Authorization header the
        // caller passed.
        if (bearer != null) requestHeaders.put("Authorization", "Bearer " + bearer);

        // The cache key comes from the caller's url and method, not requestUrl, so added token
        // values or an SOA rewrite do not change it.
        EngineRequest request = new EngineRequest(method, requestUrl, cacheKey(method, url), requestBody, requestParams,
                requestHeaders, type,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onResponse(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only a bearer request that is not already a retry is resent; a second
                        // 401 goes to onError.
                        if (bearer != null && !reauthorized && error.networkResponse != null && error.networkResponse.statusCode == 401) {
                            ClientTokenManager.getInstance().invalidate(context);
                            send(url, callback, true);
                        } else {
                            callback.onError(error);
                        }
                    }
                });
        request.setShouldCache(shouldCache);
        // The timeout is 30 s and the retry count is 1 or 0. With a backoff multiplier of 1,
        // Volley doubles the timeout, so the retry waits up to 60 s.
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, retryAllowed ? 1 : 0, 1f));
        VolleySingleton volley = VolleySingleton.getInstance(context);
        // The entry is removed before the request is queued, so Volley's cache lookup for this
        // request misses and the server is asked again.
        if (refreshCache) {
            volley.requestQueue.getCache().remove(request.getCacheKey());
        }
        volley.addToRequestQueue(request);
    }

    /** The key Volley would give the caller's own URL, so removeCacheData(url) finds the entry. */
    static String cacheKey(int method, String url) {
        // Example: a GET of "p/a" keys as "p/a", while a POST (method 1) keys as "1-p/a".
        // DEPRECATED_GET_OR_POST is keyed like a GET.
        return method == Request.Method.GET || method == Request.Method.DEPRECATED_GET_OR_POST ? url : method + "-" + url;
    }

    /**
     * Example: with soaUrl "x/soa/" and base "y/v2", the base becomes "y/v2/" and "x/soa/users"
     * becomes "y/v2/users". URLs outside soaUrl, or a base equal to it, pass unchanged.
     */
    static String soaBase(Context context, String url) {
        String base = PrefsHelper.getString(context, "soa_api_url", "");
        if (base == null || base.isEmpty()) base = ServiceUrls.soaApiUrl;
        String soaUrl = ServiceUrls.soaUrl;
        // url is never null here, because send rejects a null url before enqueue runs.
        if (base == null || base.isEmpty() || soaUrl == null || !url.startsWith(soaUrl)) return url;
        if (!base.endsWith("/")) base = base + "/";
        return base.equals(soaUrl) ? url : base + url.substring(soaUrl.length());
    }

    /** user_id, ttl, token and secret of the logged-in user; empty when nobody is logged in. */
    static Map<String, String> userToken(Context context) {
        // LinkedHashMap keeps the order user_id, ttl, token, secret, so query strings list them in
        // a stable order. ttl and token are always added once a user id exists; secret is added
        // only when non-empty.
        Map<String, String> values = new LinkedHashMap<>();
        String userId = PrefsHelper.getString(context, "user_id", "");
        if (userId == null || userId.isEmpty()) return values;
        values.put("user_id", userId);
        values.put("ttl", PrefsHelper.getString(context, "ttl", ""));
        values.put("token", PrefsHelper.getString(context, "token", ""));
        String secret = PrefsHelper.getString(context, "secret", "");
        if (secret != null && !secret.isEmpty()) values.put("secret", secret);
        return values;
    }

    static String appendQuery(String url, Map<String, String> values) {
        StringBuilder sb = new StringBuilder(url);
        for (Map.Entry<String, String> e : values.entrySet()) {
            // A key already in the original url, as the first or a later query parameter, is
            // skipped. The check reads url, not sb, which is enough because map keys are unique.
            if (url.contains("?" + e.getKey() + "=") || url.contains("&" + e.getKey() + "=")) continue;
            // The separator is taken from the builder, so the first added value gets '?' only when
            // the URL had none. Example: "p?a=1" plus user_id 7 gives "p?a=1&user_id=7".
            sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(encode(e.getValue()));
        }
        return sb.toString();
    }

    private static String encode(String value) {
        try {
            // A null value becomes an empty parameter value.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns null both for no body and for text that is not a JSON object, such as an array;
     * enqueue then falls back to the query string.
     */
    private static JSONObject jsonObject(String text) {
        if (text == null) return null;
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    static String bodyText(NetworkResponse response) {
        try {
            // Decodes with the charset named in the response's Content-Type, or UTF-8 when none is
            // given; an unsupported charset name also falls back to UTF-8.
            return new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return new String(response.data, StandardCharsets.UTF_8);
        }
    }

    /** One request as the engine built it: a string answer, the caller's URL as cache key. */
    static final class EngineRequest extends Request<String> {
        private final String cacheKey;
        private final String body;
        private final Map<String, String> params;
        /**
         * The request's own copy of the headers, filled once in the constructor and returned by
         * getHeaders.
         */
        private final Map<String, String> headers = new HashMap<>();
        private final String contentType;
        private final Response.Listener<String> listener;

        EngineRequest(int method, String url, String cacheKey, String body, Map<String, String> params,
                      Map<String, String> headers, String contentType,
                      Response.Listener<String> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.cacheKey = cacheKey;
            this.body = body;
            this.params = params;
            this.contentType = contentType;
            this.listener = listener;
            if (headers != null) this.headers.putAll(headers);
        }

        @Override
        public String getCacheKey() {
            return cacheKey;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            // When no string body is set, Volley encodes this map as the body; when the map is
            // null, no body is sent.
            return params;
        }

        @Override
        public String getBodyContentType() {
            // Falls back to Volley's form-urlencoded type when enqueue found no type.
            return contentType != null ? contentType : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            // A string body wins, and the params map is then never encoded.
            return body != null ? body.getBytes(StandardCharsets.UTF_8) : super.getBody();
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            return Response.success(bodyText(response), HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(String response) {
            listener.onResponse(response);
        }
    }
}
