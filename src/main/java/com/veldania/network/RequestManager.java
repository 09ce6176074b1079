/*
 * A stateless facade for the screens. Volley work goes through VolleySingleton, which is looked up
 * again with the given context on every call, and image views are filled through Glide with the
 * options each method adds. The instance itself holds no fields, so getInstance mainly ensures the
 * Volley queue exists.
 */
package com.veldania.network;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;

/**
 * Entry point of the screens for images and queued requests: Glide loads into image views, the
 * Volley queue and image loader come from VolleySingleton.
 */
public class RequestManager {

    private static RequestManager instance;

    /**
     * Also builds the Volley queue on the first call, so that call's context decides which
     * application context the queue uses.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager();
        }
        VolleySingleton.getInstance(context);
        return instance;
    }

    public ImageLoader getImageLoader(Context context) {
        return VolleySingleton.getInstance(context).getImageLoader();
    }

    public <T> void addToRequestQueue(Context context, Request<T> request) {
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }

    /**
     * Drops the cached answer stored under the bare url and under the POST, PUT and DELETE keys of
     * the same url.
     */
    public static void removeCacheEntry(String url, Context context) {
        VolleySingleton.removeCacheData(url, context);
    }

    public static void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * placeholder shows while loading and error shows when the load fails; both are passed
     * straight to Glide.
     */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder, int error) {
        loadImageWithPlaceholder(context, url, imageView, placeholder, error);
    }

    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(url).placeholder(placeholder).error(error).into(imageView);
    }

    public static void loadImageWithListener(Context context, String url, ImageView imageView, RequestListener<Drawable> listener) {
        // The listener sees Glide's success or failure for this load before the image is set.
        Glide.with(context).load(url).listener(listener).into(imageView);
    }

    /** A thumbnail fills its view, cropped to the middle. */
    public static void loadThumbnail(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
