/*
 * Adapts the older screens' listener to RequestEngine. Each instance owns one engine, and the
 * setters write its flags directly. execute wraps the listener into a RequestEngine.Delivery and
 * sends it. The engine reads its fields when it builds each request, so set them before execute.
 * Every execute call sends a new request with the same settings.
 */
package com.veldania.network;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONException;

import java.util.Map;

/**
 * One request of the older screens. The listener turns the answer into its type on the main
 * thread (parseData), then gets it (onResponse); a failed request or a JSONException of the
 * parser goes to onError. A null listener sends the request and ignores the answer.
 *
 * Defaults: GET, a JSON body sent as application/json, no auth, no caching, one retry.
 * setSecureRequest adds the user token (RequestEngine.useTokenParams), setSecureParam /
 * setSecureBody put it into the params / body, setIsTokenRequired(false) keeps it out of the
 * URL, setSoaRequest sends the client token as Authorization: Bearer.
 */
public class NetworkRequest<T> {

    public interface ResponseListener<T> {
        T parseData(String response) throws JSONException;

        void onResponse(T response);

        void onError(VolleyError error);
    }

    private final RequestEngine engine;
    /**
     * Held with a wildcard type; delivery captures it as R, so parseData's result and onResponse's
     * argument share one type without this class being typed by it.
     */
    private final ResponseListener<?> listener;

    public NetworkRequest(Context context, ResponseListener<?> listener) {
        this.engine = new RequestEngine(context);
        this.listener = listener;
    }

    /** The class names the raw answer the caller expects; every answer is read as text. */
    public NetworkRequest(Context context, Class<?> classType, ResponseListener<?> listener) {
        this(context, listener);
    }

    public void execute(String url) {
        engine.send(url, listener == null ? null : delivery(listener));
    }

    /**
     * Maps the listener one to one: parse calls parseData, deliver calls onResponse, and onError
     * passes the error on.
     */
    private static <R> RequestEngine.Delivery<R> delivery(final ResponseListener<R> listener) {
        return new RequestEngine.Delivery<R>() {
            @Override
            public R parse(String response) throws JSONException {
                return listener.parseData(response);
            }

            @Override
            public void deliver(R result) {
                listener.onResponse(result);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        };
    }

    public void setRequestMethod(int method) {
        engine.method = method;
    }

    public void setBody(String body) {
        engine.body = body;
    }

    public void setHeader(Map<String, String> headers) {
        engine.headers = headers;
    }

    public void setParams(Map<String, String> params) {
        engine.params = params;
    }

    /**
     * With false, a string body that has no content type of its own goes out with Volley's default
     * form type instead of application/json.
     */
    public void setBodyContentType(boolean sendJsonContentType) {
        engine.sendJsonContentType = sendJsonContentType;
    }

    public void setSetBodyContentType(String contentType) {
        engine.contentType = contentType;
    }

    public void setSecureRequest(boolean secureRequest) {
        engine.useTokenParams = secureRequest;
    }

    public void setSecureParam(boolean secureParam) {
        engine.appendToParams = secureParam;
    }

    public void setSecureBody(boolean secureBody) {
        engine.appendToBody = secureBody;
    }

    /**
     * False keeps the user token off the query string. The exception is when setSecureParam or
     * setSecureBody is on and the request has no params map or JSON body to carry the token; the
     * engine then still puts it in the URL.
     */
    public void setIsTokenRequired(boolean tokenRequired) {
        engine.appendTokenToUrl = tokenRequired;
    }

    public void setSoaRequest(boolean soaRequest) {
        engine.tokenAuth = soaRequest;
    }

    /**
     * The engine's shouldCache starts false, so caching stays off unless this is called with true.
     */
    public void setApiCacheAllowed(boolean cacheAllowed) {
        engine.shouldCache = cacheAllowed;
    }

    /** A pull to refresh drops the cached answer first, so the server is asked again. */
    public void setIsFromHomeSwipeToRefresh(boolean fromSwipeToRefresh) {
        engine.refreshCache = fromSwipeToRefresh;
    }

    /**
     * True lets DefaultRetryPolicy resend once after a timeout; false gives no retry.
     */
    public void setRetry(boolean retry) {
        engine.retryAllowed = retry;
    }
}
