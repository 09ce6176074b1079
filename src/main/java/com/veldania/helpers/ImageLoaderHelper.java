/*
 * Extends Volley's ImageLoader so that image requests answered with HTTP 404 are reported through
 * LogUtils.sendErrorLog before the caller's listener sees the error. The four-argument get wraps
 * the caller's listener with the view type and product id attached. It then passes that wrapper
 * through the two-argument get to the base loader. Error level and reason strings for the report
 * are derived from the VolleyError subclass.
 */
package com.veldania.helpers;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.veldania.utils.LogUtils;

public class ImageLoaderHelper extends ImageLoader {

    private Context context;
    /**
     * Overwritten on each call to either get.
     */
    private ImageListener imageListener;

    public ImageLoaderHelper(Context context, RequestQueue queue, ImageCache imageCache) {
        super(queue, imageCache);
        this.context = context;
    }

    public ImageContainer get(String requestUrl, String viewType, String boundProductId, final ImageListener listener) {
        imageListener = getImageListener(requestUrl, listener, viewType, boundProductId);
        // Routes through the override below, which hands the wrapper it receives to the base
        // loader.
        return get(requestUrl, imageListener);
    }

    @Override
    public ImageContainer get(String requestUrl, ImageListener listener) {
        imageListener = getImageListener(requestUrl, listener, "", "");
        return super.get(requestUrl, listener);
    }

    private ImageListener getImageListener(final String requestUrl, final ImageListener listener, String viewType, String boundProductId) {
        final String module = viewType;
        final String requestParam = boundProductId;
        return new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // Successful responses, including immediate cache hits, go straight to the
                // caller's listener.
                listener.onResponse(response, isImmediate);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                try {
                    if (error.networkResponse != null) {
                        // Only a 404 with a network response is reported; other statuses and
                        // errors without a response are not logged here.
                        if (error.networkResponse.statusCode == 404) {
                            // Bytes are decoded with the platform default charset.
                            String failureData = new String(error.networkResponse.data);
                            LogUtils.sendErrorLog(context, module, "", error.networkResponse.statusCode, "image_not_found", requestUrl, requestParam, failureData, getErrorLevel(error),
                                            getErrorReason(error), "");
                        }
                    }
                } catch (Exception e) {
                    // A failure while reporting is logged and does not stop the caller from
                    // receiving the error.
                    LogUtils.logException(e);
                }
                listener.onErrorResponse(error);
            }
        };
    }

    private String getErrorLevel(VolleyError error) {
        String error_level = "ERROR";
        try
        {
            // Example: a TimeoutError gives "INFO", while a ServerError or AuthFailureError keeps
            // "ERROR".
            if (error instanceof TimeoutError || error instanceof NoConnectionError || error instanceof NetworkError || error instanceof ParseError)
            {
                error_level = "INFO";
            }
        }
        catch (Exception e) {
            LogUtils.logException(e);
        }
        return error_level;
    }

    private String getErrorReason(VolleyError error) {
        String error_reason = null;
        try
        {
            if (error instanceof AuthFailureError) {
                error_reason = "AuthFailureError";
            }
            else if (error instanceof NetworkError) {
                // Network errors whose message names UnknownHostException get their own reason; a
                // null message throws and is caught below.
                if(error.getMessage().contains("UnknownHostException")){
                    error_reason = "UnknownHostError";
                }else
                    error_reason = "NetworkError";
            }
            else if (error instanceof ParseError) {
                error_reason = "ParseError";
            }
            else if (error instanceof ServerError) {
                error_reason = "ServerError";
            }
            else if (error instanceof TimeoutError) {
                error_reason = "TimeoutError";
            }
            else if (error.getCause().getMessage().toLowerCase().contains("bad url")) {
                error_reason = "BadURLError";
            }
            else if (error instanceof NoConnectionError) {
                error_reason = "NoConnectionError";
            }
            else {
                error_reason = error.getMessage();
            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
            // Any exception while classifying falls back to the raw message, which may be null.
            error_reason = error.getMessage();
        }
        return error_reason;
    }
}
