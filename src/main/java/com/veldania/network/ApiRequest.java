/*
 * Each ApiRequest owns one RequestEngine. execute adapts the ResponseListener into the engine's
 * Delivery, so parsing, delivery of the result and errors all reach the same listener.
 */
package com.veldania.network;

import android.content.Context;

import com.android.volley.VolleyError;

import org.json.JSONException;

/**
 * A plain request (no user or client token): parseResponse turns the answer into T on the main
 * thread, onResponse gets it, onError gets failures and parser JSONExceptions. Defaults: GET, a
 * JSON body sent as application/json, no caching, one retry.
 */
public class ApiRequest<T> {

    /**
     * One listener covers the whole request: parseResponse turns the raw text into T, and
     * onResponse receives that T.
     */
    public interface ResponseListener<T> {
        void onResponse(T response);

        T parseResponse(String response) throws JSONException;

        void onError(VolleyError error);
    }

    private final RequestEngine engine;
    private final ResponseListener<T> listener;

    public ApiRequest(Context context, ResponseListener<T> listener) {
        this.engine = new RequestEngine(context);
        this.listener = listener;
    }

    public void execute(String url) {
        // A null listener hands the engine a null Delivery. Otherwise every callback is forwarded
        // one to one, so the JSONException thrown by parseResponse is left for the engine to
        // handle.
        engine.send(url, listener == null ? null : new RequestEngine.Delivery<T>() {
            @Override
            public T parse(String response) throws JSONException {
                return listener.parseResponse(response);
            }

            @Override
            public void deliver(T result) {
                listener.onResponse(result);
            }

            @Override
            public void onError(VolleyError error) {
                listener.onError(error);
            }
        });
    }

    /**
     * The setters write fields of this object's own engine, so they change the requests sent by
     * later execute calls; the method is one of Volley's Request.Method constants.
     */
    public void setMethod(int method) {
        engine.method = method;
    }

    public void setBody(String body) {
        engine.body = body;
    }

    public void setShouldCache(boolean shouldCache) {
        engine.shouldCache = shouldCache;
    }
}
