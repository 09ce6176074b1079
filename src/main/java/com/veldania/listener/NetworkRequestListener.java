/*
 * Generic over the parsed type; each sender decides what non-zero status codes mean.
 */
package com.veldania.listener;

/**
 * Answer of one request of the older screens: the parsed value and a status code chosen by the
 * sender (0 on success).
 */
public interface NetworkRequestListener<T> {
    void onResponse(T response, int status);
}
