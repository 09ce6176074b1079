/*
 * Wraps one RequestEngine for the current screens. The constructor turns on client-token auth and
 * caching, the setters write the engine's flags, and fetch adapts the listener into a
 * RequestEngine.Delivery and sends. Several setters are aliases of one flag, so the last call
 * among them wins. The engine reads the flags only when it builds the request, after the client
 * token arrives, so set them before fetch.
 */
package com.veldania.network;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONException;

import java.util.Map;

/**
 * One request of the current screens. The listener turns the answer into T on the main thread
 * (parseResponse), then gets it (onSuccess); a failed request or a JSONException of the parser
 * goes to onError. A null listener sends the request and ignores the answer.
 *
 * Defaults: GET, a JSON body sent as application/json, client token auth on, Volley caching on,
 * one retry. The flags are described in RequestEngine.
 */
public class TokenRequester<T> {

    public interface Listener<T> {
        T parseResponse(String response) throws JSONException;

        void onSuccess(T response);

        void onError(VolleyError error);
    }

    private final RequestEngine engine;
    /**
     * Typed as T, so parseResponse's result reaches onSuccess without a cast.
     */
    private final Listener<T> listener;

    public TokenRequester(Context context, Listener<T> listener) {
        this.engine = new RequestEngine(context);
        this.listener = listener;
        // These override the engine's defaults, where tokenAuth and shouldCache start false.
        engine.tokenAuth = true;
        engine.shouldCache = true;
    }

    public void fetch(String url) {
        // Each call sends a new request with the current flags. A JSONException from parseResponse
        // reaches onError as a ParseError.
        engine.send(url, listener == null ? null : new RequestEngine.Delivery<T>() {
            @Override
            public T parse(String response) throws JSONException {
                return listener.parseResponse(response);
            }

            @Override
            public void deliver(T result) {
                listener.onSuccess(result);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * Same as fetch.
     */
    public void execute(String url) {
        fetch(url);
    }

    public int getMethod() {
        return engine.method;
    }

    public void setMethod(int method) {
        engine.method = method;
    }

    /**
     * Returns the body as set; user token values added to a JSON body go into a per-request copy
     * and never show here.
     */
    public String getRequestBody() {
        return engine.body;
    }

    public void setRequestBody(String body) {
        engine.body = body;
    }

    /**
     * Alias of setRequestBody.
     */
    public void setBody(String body) {
        engine.body = body;
    }

    /**
     * Returns the caller's map as set; the engine copies it for each request and never changes it.
     */
    public Map<String, String> getCustomHeaders() {
        return engine.headers;
    }

    public void setCustomHeaders(Map<String, String> headers) {
        engine.headers = headers;
    }

    public void setHeaders(Map<String, String> headers) {
        engine.headers = headers;
    }

    /** Form params, sent when there is no request body. */
    public void setParams(Map<String, String> params) {
        // The map also carries the user token when setAppendToParams is on; a body set with
        // setRequestBody makes it unused.
        engine.params = params;
    }

    public void setContentType(String contentType) {
        engine.contentType = contentType;
    }

    public void setSendJsonContentType(boolean sendJsonContentType) {
        engine.sendJsonContentType = sendJsonContentType;
    }

    /** Adds user_id, ttl and token of the logged-in user to the request. */
    public void setUseTokenParams(boolean useTokenParams) {
        engine.useTokenParams = useTokenParams;
    }

    /**
     * Alias of setUseTokenParams; both write useTokenParams.
     */
    public void setTokenRequired(boolean tokenRequired) {
        engine.useTokenParams = tokenRequired;
    }

    /** With false the user token goes only where appendToParams/appendToBody put it. */
    public void setAppendTokenToUrl(boolean appendTokenToUrl) {
        engine.appendTokenToUrl = appendTokenToUrl;
    }

    public boolean isAppendToBody() {
        return engine.appendToBody;
    }

    /**
     * When the request has no JSON object body on a POST, PUT or PATCH, the token goes to the
     * query string instead.
     */
    public void setAppendToBody(boolean appendToBody) {
        engine.appendToBody = appendToBody;
    }

    public void setAppendToParams(boolean appendToParams) {
        engine.appendToParams = appendToParams;
    }

    /** Sends the client token of ClientTokenManager as Authorization: Bearer. */
    public void setTokenAuth(boolean tokenAuth) {
        engine.tokenAuth = tokenAuth;
    }

    public void setUseCache(boolean useCache) {
        engine.shouldCache = useCache;
    }

    /**
     * setUseCache, setShouldCache, setCacheEnabled and setCacheAllowed all write the same
     * shouldCache flag.
     */
    public void setShouldCache(boolean shouldCache) {
        engine.shouldCache = shouldCache;
    }

    public void setCacheEnabled(boolean cacheEnabled) {
        engine.shouldCache = cacheEnabled;
    }

    public void setCacheAllowed(boolean cacheAllowed) {
        engine.shouldCache = cacheAllowed;
    }

    /** With false a request that times out is not sent again. */
    public void setNetworkRetryAllowed(boolean retryAllowed) {
        engine.retryAllowed = retryAllowed;
    }

    /**
     * Alias of setNetworkRetryAllowed.
     */
    public void setShouldRetry(boolean shouldRetry) {
        engine.retryAllowed = shouldRetry;
    }

    /** Requests show no progress of their own; the screens show theirs. */
    public void setShowProgress(boolean showProgress) {
    }
}
