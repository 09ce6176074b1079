package com.veldania.listener;

/**
 * Callback pair for one request: the raw response string, or an error message.
 */
public interface VolleyRequestListener {

    void onResponse(String  response);

    void onError(String errorMsg);
}
