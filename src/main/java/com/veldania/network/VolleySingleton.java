/*
 * Creates one RequestQueue on the first getInstance, with a disk cache and an HTTP stack, and
 * starts it. It also builds an ImageLoader whose memory cache is an LruCache keyed by request URL.
 * Later getInstance calls ignore their context. removeCacheData uses RequestEngine.cacheKey, so
 * entries stored under a method prefix are found too.
 */
package com.veldania.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

/**
 * The app's one Volley request queue (disk cache in cacheDir/volley) and the image loader on top
 * of it, which keeps decoded bitmaps in a memory cache of an eighth of the heap.
 */
public class VolleySingleton {

    private static VolleySingleton instance;

    /**
     * Package-visible so RequestEngine can remove a cache entry before it queues a refreshed
     * request.
     */
    final RequestQueue requestQueue;
    private final ImageLoader imageLoader;

    private VolleySingleton(Context context) {
        requestQueue = new RequestQueue(new DiskBasedCache(new File(context.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        requestQueue.start();

        // Both sides are measured in KiB: the limit is max memory / 1024 / 8, and sizeOf returns
        // each bitmap's byte count / 1024. Example: a 64 MiB heap gives 8192 KiB, and a 1000x1000
        // ARGB_8888 bitmap counts as 3906.
        final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            // Prefers the application context, so the queue and cache directory do not depend on
            // the activity that asked first.
            Context app = context.getApplicationContext();
            instance = new VolleySingleton(app != null ? app : context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }

    /** Drops the cached answer of url, whichever method fetched it. */
    public static void removeCacheData(String url, Context context) {
        Cache cache = getInstance(context).requestQueue.getCache();
        cache.remove(url);
        // The GET key is the bare url, already removed above; this loop covers the "method-url"
        // keys of these three methods.
        for (int method : new int[]{Request.Method.POST, Request.Method.PUT, Request.Method.DELETE}) {
            cache.remove(RequestEngine.cacheKey(method, url));
        }
    }
}
